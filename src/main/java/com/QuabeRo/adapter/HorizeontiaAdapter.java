/*
 * Shows a row of shop pictures, one ShopImgBean per item, each loaded from Utils.PIC_URL plus the
 * bean's IMGS name with default_img as placeholder and fallback. Tapping any picture opens
 * ImageListActivity with the whole imglist_str given to the constructor, whichever item was
 * tapped.
 */
package com.QuabeRo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.QuabeRo.R;
import com.QuabeRo.activity.ImageListActivity;
import com.QuabeRo.bean.ShopImgBean;
import com.QuabeRo.common.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商家图片
 * 
 */
public class HorizeontiaAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	List<ShopImgBean> imgList;
	ViewHolder mHolder;
	Context context;
	/**
	 * Passed unchanged as the "imglist" extra on every tap; its contents are not read here.
	 */
	String imgList_str;
	DisplayImageOptions options;

	public HorizeontiaAdapter(Context context, List<ShopImgBean> imglist, String imglist_str) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		imgList = imglist;
		imgList_str = imglist_str;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		// One item per bean; an empty list shows nothing.
		return imgList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the ShopImgBean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The single ImageView is found once per inflated view and cached in the tag.
		if (null == convertView) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_img, null);
			mHolder.imgview = (ImageView) convertView.findViewById(R.id.imgview);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(Utils.PIC_URL
				+ imgList.get(position).IMGS, mHolder.imgview,
				options, null);
		
		// The listener is set again on each bind and does not use position, so every item opens
		// the same list.
		mHolder.imgview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context, ImageListActivity.class);
				mIntent.putExtra("imglist", imgList_str);
				context.startActivity(mIntent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView imgview;
	}

}
