/*
 * Supplies four fixed share icons as square cells, each a quarter of the screen width left after a
 * 150 dip margin, and reuses cells through a ViewHolder tag.
 */
package com.QuabeRo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.QuabeRo.R;
import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.tools.ImageHandler;

public class ShareAdapter extends BaseAdapter {
	Context context;
	LayoutInflater mInflater;
	ViewHolder mHolder;
	int img_width;
	/**
	 * Icon drawables in display order; getView indexes this array by position, so its length must
	 * match the 4 returned by getCount.
	 */
	int[] share_img = { R.drawable.share_wechat, R.drawable.share_wechatmoments,R.drawable.share_qq,R.drawable.share_qzone};

	public ShareAdapter(Context context) {
		this.mInflater = LayoutInflater.from(context);
		// On a 1080-pixel screen where dip2px returns 450, each cell is (1080 - 450) / 4 = 157
		// pixels, because integer division drops the remainder.
		img_width = (QuabeRoApplication.screen_width - ImageHandler
				.dip2px(context, 150)) / 4;
	}

	@Override
	public int getCount() {
		return 4;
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
			convertView = mInflater.inflate(R.layout.item_shareimg,null);
			mHolder.imgview=(ImageView) convertView.findViewById(R.id.imgview);
			ViewGroup.LayoutParams LP = mHolder.imgview.getLayoutParams();
			LP.width = img_width;
			LP.height = img_width;
			mHolder.imgview.setLayoutParams(LP);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.imgview.setImageResource(share_img[position]);

		return convertView;
	}

	class ViewHolder {
		ImageView imgview;
	}

}
