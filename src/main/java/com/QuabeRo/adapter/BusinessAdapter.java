/*
 * Binds a list of ShopBean records to list rows, one row per shop, and opens
 * DefaultBusinessActivity for the shop whose row is tapped. getView inflates item_business only
 * when no recycled row is given, caches its child views in a ViewHolder stored as the row's tag,
 * and later calls reuse that holder and only rebind data. Each bind loads the thumbnail through
 * the shared ImageLoader with the placeholder options built in the constructor, maps three 0–4
 * index strings to star images, and formats a metre distance as kilometres.
 */
package com.QuabeRo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.QuabeRo.R;
import com.QuabeRo.activity.DefaultBusinessActivity;
import com.QuabeRo.bean.ShopBean;
import com.QuabeRo.common.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class BusinessAdapter extends BaseAdapter {
	Context context;
	LayoutInflater mInflater;
	/**
	 * Holder of the row most recently bound; it is reassigned on every getView call, so it only
	 * means something inside that call.
	 */
	ViewHolder mHolder;
	List<ShopBean> shopList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once in the constructor: default_img is shown while loading, for an empty URL and on
	 * failure, and loaded images are cached in memory and on disk.
	 */
	DisplayImageOptions options;

	public BusinessAdapter(Context context, List<ShopBean> shopList) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.shopList = shopList;

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	/**
	 * One row per shop; the list is kept by reference, so changes to it show after the owner calls
	 * notifyDataSetChanged.
	 */
	public int getCount() {
		return shopList.size();
	}

	/**
	 * Returns the position itself rather than the ShopBean, so callers that need the bean must
	 * index shopList.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every field is rebound on each call because a recycled convertView still shows the previous
	 * shop's data.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_business, null);
			mHolder.item_layout = (LinearLayout) convertView
					.findViewById(R.id.item_layout);
			mHolder.shop_img = (ImageView) convertView
					.findViewById(R.id.shop_img);
			mHolder.haohua_star_img = (ImageView) convertView
					.findViewById(R.id.haohua_star_img);
			mHolder.huola_star_img = (ImageView) convertView
					.findViewById(R.id.huola_star_img);
			mHolder.liangli_star_img = (ImageView) convertView
					.findViewById(R.id.liangli_star_img);
			mHolder.title_txt = (TextView) convertView
					.findViewById(R.id.title_txt);
			mHolder.address_txt = (TextView) convertView
					.findViewById(R.id.address_txt);
			mHolder.far_txt = (TextView) convertView.findViewById(R.id.far_txt);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// The thumbnail URL is Utils.PIC_URL followed by the shop's THUMBNAIL path.
		imageLoader.displayImage(Utils.PIC_URL + shopList.get(position).THUMBNAIL, mHolder.shop_img,
						options, null);
		mHolder.title_txt.setText("标题:"+shopList.get(position).TITLE);
		// LUXURYINDEX must be a numeric string: a non-number throws NumberFormatException, and a
		// number outside 0–4 sets no image, so the view keeps what a recycled row last showed.
		switch (Integer.parseInt(shopList.get(position).LUXURYINDEX)) 
		{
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

		}
		// HOTINDEX follows the same 0–4 mapping and parse rule.
		switch (Integer.parseInt(shopList.get(position).HOTINDEX)) 
		{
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

		}
		// BEAUTIFULINDEX follows the same 0–4 mapping and parse rule.
		switch (Integer.parseInt(shopList.get(position).BEAUTIFULINDEX)) 
		{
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

		}
		mHolder.address_txt.setText("地址:"+shopList.get(position).ADDRESS);
		// distance is given in metres; shown in kilometres
		float far=(float)(0.001*Float.parseFloat(shopList.get(position).DISTANCE));
		// The pattern keeps at most one decimal and drops a trailing zero, so 1234 m becomes 1.234
		// and shows "<1.2 km", while 3000 m shows "<3 km".
		DecimalFormat    df   = new DecimalFormat("#.#");
		mHolder.far_txt.setText("<"+df.format(far)+" km");
		// A new listener is set on each bind, so a tap opens the shop at this row's current
		// position, not the one the row first showed.
		mHolder.item_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						DefaultBusinessActivity.class);
				Bundle bundle = new Bundle();
				// The whole ShopBean travels serialized inside a Bundle under "shopbean", and that
				// Bundle is the "bundle" extra, so the receiving activity must read both keys.
				bundle.putSerializable("shopbean", shopList.get(position));
				intent.putExtra("bundle", bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row instead of once per
	 * bind.
	 */
	class ViewHolder {
		LinearLayout item_layout;
		ImageView shop_img;
		ImageView haohua_star_img;
		ImageView huola_star_img;
		ImageView liangli_star_img;
		TextView title_txt;
		TextView address_txt;
		TextView far_txt;
	}
}
