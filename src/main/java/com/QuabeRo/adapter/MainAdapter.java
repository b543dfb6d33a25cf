/*
 * Feeds a ListView whose first row carries a banner and four shortcut buttons and whose rows each
 * show one shop from shopList. getView inflates item_main only for a new view, caches its children
 * in a ViewHolder stored as the view's tag, then shows or hides the top block by position and
 * fills the shop block from shopList at the same index. Taps start other activities through the
 * held Context: the banner, the pindan button and the shop row open their own screens, and the
 * three category buttons go through intoBusiness. Both lists are held by reference, so changes to
 * them show on the next getView.
 */
package com.QuabeRo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.QuabeRo.R;
import com.QuabeRo.activity.BannerActivity;
import com.QuabeRo.activity.BusinessActivity;
import com.QuabeRo.activity.DefaultBusinessActivity;
import com.QuabeRo.activity.PindanActivity;
import com.QuabeRo.bean.ActivityBean;
import com.QuabeRo.bean.ShopBean;
import com.QuabeRo.common.Utils;
import com.QuabeRo.view.BannerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class MainAdapter extends BaseAdapter{

	Context context;
	/**
	 * Last BannerView created; it is overwritten each time a row is inflated, so it refers only to
	 * the most recent one.
	 */
	BannerView banner;
	LayoutInflater mInflater;
	/**
	 * Holder of the row being bound; it is reassigned on every getView call, so it only has
	 * meaning inside one call.
	 */
	ViewHolder mHolder;
	List<ActivityBean> activityList;
	List<ShopBean> shopList;
	/**
	 * Shared image loader singleton used to fetch shop thumbnails asynchronously into the row's
	 * ImageView.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	public MainAdapter(Context context,List<ActivityBean> activityList,List<ShopBean> shopList) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.activityList=activityList;
		this.shopList=shopList;
		// The same placeholder drawable is shown while loading, for an empty URI and on failure;
		// loaded images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_img) // 設置圖片在下載期間顯示的圖片
		.showImageForEmptyUri(R.drawable.default_img)// 設置圖片Uri為空或是錯誤的時候顯示的圖片
		.showImageOnFail(R.drawable.default_img) // 設置圖片加載/解碼過程中錯誤時候顯示的圖片
		.cacheInMemory(true)// 設置下載的圖片是否緩存在內存中
		.cacheOnDisc(true)// 設置下載的圖片是否緩存在SD卡中
		.build();
	}
	@Override
	public int getCount() {
		// An empty shopList still yields one row, so the banner and buttons at position 0 are
		// shown while getView hides the shop block. With 3 shops the count is 3, and the header
		// shares row 0 with the first shop.
		return shopList.size()<=0?1:shopList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a shop bean; callers needing data must index
		// shopList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflation and findViewById run only for a new view; a recycled view brings its holder
		// back through the tag.
		if (null == convertView) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_main, null);
			mHolder.top_linear=(LinearLayout) convertView.findViewById(R.id.top_linear);

			mHolder.frame=(FrameLayout) convertView.findViewById(R.id.frame);
			mHolder.jiudian_btn=(ImageView) convertView.findViewById(R.id.jiudian_btn);
			mHolder.ktv_btn=(ImageView) convertView.findViewById(R.id.ktv_btn);
			mHolder.jiuba_btn=(ImageView) convertView.findViewById(R.id.jiuba_btn);
			mHolder.pindan_btn=(ImageView) convertView.findViewById(R.id.pindan_btn);
			mHolder.item_layout=(LinearLayout) convertView.findViewById(R.id.item_layout);
			mHolder.shop_img = (ImageView) convertView.findViewById(R.id.shop_img);
			mHolder.haohua_star_img=(ImageView) convertView.findViewById(R.id.haohua_star_img);
			mHolder.huola_star_img=(ImageView) convertView.findViewById(R.id.huola_star_img);
			mHolder.liangli_star_img=(ImageView) convertView.findViewById(R.id.liangli_star_img);

			mHolder.title_txt = (TextView) convertView.findViewById(R.id.title_txt);
			mHolder.address_txt = (TextView) convertView.findViewById(R.id.address_txt);
			mHolder.far_txt = (TextView) convertView.findViewById(R.id.far_txt);
			
			//给BannerView传入图片地址
			banner=new BannerView(context, activityList);
			// Each inflated row gets its own BannerView over activityList, added to the frame
			// once; recycled rows keep the banner they were built with.
			mHolder.frame.addView(banner);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Only row 0 shows the header block. A recycled view that once served row 0 keeps its
		// click listeners, but they sit inside top_linear, which is hidden for other rows.
		if(position==0){
			mHolder.top_linear.setVisibility(View.VISIBLE);
			mHolder.frame.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(context,BannerActivity.class);
					context.startActivity(intent);
				}
			});
			//酒店
			mHolder.jiudian_btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// All three category buttons pass a title string and status 0 to intoBusiness.
					intoBusiness(context, "酒店", 0);
				}
			});
			//KTV
			mHolder.ktv_btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					intoBusiness(context, "ktv", 0);
				}
			});
			//酒吧
			mHolder.jiuba_btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					intoBusiness(context, "酒吧", 0);
				}
			});
			//拼单
			mHolder.pindan_btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(context,PindanActivity.class);
					context.startActivity(intent);
				}
			});
			
		}else{
			mHolder.top_linear.setVisibility(View.GONE);
		}
		// This guard matters because getCount reports 1 for an empty list; without it
		// shopList.get(0) would throw.
		if(shopList.size()>0){
			// LUXURYINDEX, HOTINDEX and BEAUTIFULINDEX below go through Integer.parseInt, so a
			// null or non-numeric value throws NumberFormatException while the row is bound.
			mHolder.item_layout.setVisibility(View.VISIBLE);
			//设置图片
			imageLoader.displayImage(Utils.PIC_URL+shopList.get(position).THUMBNAIL, mHolder.shop_img,options,null);
			//标题
			mHolder.title_txt.setText("标题:"+shopList.get(position).TITLE);
			//豪华星星
			switch (Integer.parseInt(shopList.get(position).LUXURYINDEX)) {
			// Values 0 to 4 select the matching drawable; any other value leaves the image view
			// unchanged.
			case 0:
				mHolder.haohua_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_0);
				break;
			case 1:
				mHolder.haohua_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_1);
				break;
			case 2:
				mHolder.haohua_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_2);
				break;
			case 3:
				mHolder.haohua_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_3);
				break;
			case 4:
				mHolder.haohua_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_4);
				break;

			default:
				break;
			}
			//火辣星星
			switch (Integer.parseInt(shopList.get(position).HOTINDEX)) {
			case 0:
				mHolder.huola_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_0);
				break;
			case 1:
				mHolder.huola_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_1);
				break;
			case 2:
				mHolder.huola_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_2);
				break;
			case 3:
				mHolder.huola_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_3);
				break;
			case 4:
				mHolder.huola_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_4);
				break;

			default:
				break;
			}
			//靓丽星星
			switch (Integer.parseInt(shopList.get(position).BEAUTIFULINDEX)) {
			case 0:
				mHolder.liangli_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_0);
				break;
			case 1:
				mHolder.liangli_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_1);
				break;
			case 2:
				mHolder.liangli_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_2);
				break;
			case 3:
				mHolder.liangli_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_3);
				break;
			case 4:
				mHolder.liangli_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_4);
				break;

			default:
				break;
			}
			//地址
			mHolder.address_txt.setText("地址:"+shopList.get(position).ADDRESS);
			// DISTANCE is parsed as a float and scaled by 0.001 before the km label: "1234" gives
			// 1.234, which the "#.#" pattern rounds to "1.2" and shows as "<1.2 km". A null or
			// non-numeric DISTANCE throws.
			float farDou=(float) (0.001*Float.parseFloat(shopList.get(position).DISTANCE));
			DecimalFormat decimalFormat=new DecimalFormat("#.#");
			mHolder.far_txt.setText("<"+decimalFormat.format(farDou)+" km");
			mHolder.item_layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(context,DefaultBusinessActivity.class);
					Bundle bundle=new Bundle();
					// The listener is set again on every bind, so the bean read here at tap time
					// is the one at the row's current position; it travels as a Serializable under
					// "shopbean" inside the Bundle extra "bundle".
					bundle.putSerializable("shopbean", shopList.get(position));
					intent.putExtra("bundle", bundle);
					context.startActivity(intent);
				}
			});
		}else{
			mHolder.item_layout.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the child views of one item_main row so findViewById runs only at inflation.
	 */
	class ViewHolder {
		LinearLayout top_linear;
		
		FrameLayout frame;
		ImageView jiudian_btn,ktv_btn,jiuba_btn,pindan_btn;
		LinearLayout item_layout;
		ImageView shop_img;
		ImageView haohua_star_img;//豪华
		ImageView huola_star_img;//火辣
		ImageView liangli_star_img;//靓丽
		TextView title_txt,address_txt,far_txt;
	}
	
	/**
	 * Opens BusinessActivity with the title under "title" and the status under the key "stauts";
	 * the receiving screen must read that exact key.
	 */
	public void intoBusiness(Context context,String title,int status){
		Intent intent=new Intent(context,BusinessActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("stauts", status);
		context.startActivity(intent);
	}
}
