/*
 * Pages through a list of ShopImgBean entries, binding each to an item_showimg view with its
 * image, description and a page counter. Images load through the shared ImageLoader with
 * default_img as the placeholder, and views are reused through a ViewHolder tag.
 */
package com.QuabeRo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.QuabeRo.R;
import com.QuabeRo.bean.ShopImgBean;
import com.QuabeRo.common.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShowImageAdapter extends BaseAdapter {
	Context context;
	LayoutInflater mInflater;
	ViewHolder mHolder;
	List<ShopImgBean> shopImgList;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once and reused for every image: memory and disk caching, with default_img for the
	 * loading, empty-URI and failure states.
	 */
	DisplayImageOptions options;

	public ShowImageAdapter(Context context, List<ShopImgBean> shopImgList) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.shopImgList = shopImgList;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return shopImgList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_showimg, null);
			mHolder.img = (ImageView) convertView.findViewById(R.id.img);
			mHolder.img_content = (TextView) convertView
					.findViewById(R.id.img_content);
			mHolder.page_txt = (TextView) convertView
					.findViewById(R.id.page_txt);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// The stored path is appended to Utils.PIC_URL to form the full image address.
		imageLoader.displayImage(Utils.PIC_URL + shopImgList.get(position).IMGS,
				mHolder.img, options, null);

		mHolder.img_content.setText(shopImgList.get(position).DESCRIPTION);
		// One-based counter over the list size: with 5 entries, position 0 reads "1/5" and the
		// last reads "5/5".
		mHolder.page_txt.setText((position+1)+"/"+getCount());
		return convertView;
	}

	/**
	 * Holds the three views found when a page is first inflated, so recycled pages skip
	 * findViewById.
	 */
	class ViewHolder {
		ImageView img;
		TextView img_content, page_txt;
	}
}
