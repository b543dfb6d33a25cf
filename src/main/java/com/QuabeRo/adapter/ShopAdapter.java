/*
 * Binds a list of ShopsBean items to recycled item_shop rows that show a thumbnail, name,
 * introduction and price; the shared ImageLoader loads the thumbnails asynchronously. A single
 * ShopBean given at construction is shared by every row and travels with the tapped item, so
 * DefaultShopActivity receives both. Child views are found once per inflation and cached in a
 * ViewHolder kept as the row's tag.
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
import com.QuabeRo.activity.DefaultShopActivity;
import com.QuabeRo.bean.ShopBean;
import com.QuabeRo.bean.ShopsBean;
import com.QuabeRo.common.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShopAdapter extends BaseAdapter {
	Context context;
	LayoutInflater mInflater;
	ViewHolder mHolder;
	/**
	 * Passed unchanged to DefaultShopActivity with whichever item is tapped; no row displays it.
	 */
	ShopBean mShopBean;
	List<ShopsBean> shopsList;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions shops_options;

	public ShopAdapter(Context context, List<ShopsBean> shopsList,ShopBean mShopBean) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.shopsList = shopsList;
		this.mShopBean=mShopBean;
		shops_options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return shopsList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_shop,null);
			mHolder.item_layout=(LinearLayout) convertView.findViewById(R.id.item_layout);
			mHolder.shops_img=(ImageView) convertView.findViewById(R.id.shops_img);
			mHolder.shops_name=(TextView) convertView.findViewById(R.id.shops_name);
			mHolder.shops_content=(TextView) convertView.findViewById(R.id.shops_content);
			mHolder.shops_price=(TextView) convertView.findViewById(R.id.shops_price);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// The thumbnail path is appended to Utils.PIC_URL, and default_img shows while loading,
		// for an empty URI and on failure.
		imageLoader.displayImage(Utils.PIC_URL+shopsList.get(position).THUMBNAIL, mHolder.shops_img, shops_options, null);
		// The name and introduction get fixed label prefixes and the price gets the ￥ sign, all by
		// string concatenation.
		mHolder.shops_name.setText("名称:"+shopsList.get(position).NAMES);
		mHolder.shops_content.setText("简介:"+shopsList.get(position).INTRODUCTION);
		mHolder.shops_price.setText("￥"+shopsList.get(position).PRICE);
		
		// Replaced on each bind so a recycled row opens the item at its current position, not the
		// one it was inflated for.
		mHolder.item_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DefaultShopActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("shopBean",
						shopsList.get(position));
				bundle.putSerializable("mShopBean", mShopBean);
				intent.putExtra("bundle", bundle);
				// Plain startActivity, so no result comes back; both beans travel inside the one
				// Bundle stored under "bundle".
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
		
	class ViewHolder{
		LinearLayout item_layout;
		ImageView shops_img;
		TextView shops_name,shops_content,shops_price;
	}
}
