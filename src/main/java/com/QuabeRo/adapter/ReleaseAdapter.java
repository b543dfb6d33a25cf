/*
 * Binds FindBean entries to recycled item_find rows. Each row shows the poster's avatar, nickname,
 * text, praise and evaluation counts, and up to three square thumbnails parsed from a
 * '#'-separated string. The shared ImageLoader loads all images asynchronously, using two option
 * sets built once in the constructor. Child views are cached in a ViewHolder kept as the row's
 * tag. Tapping the row or its comment icon opens FindActivity for a result, passing the entry and
 * its index.
 */
package com.QuabeRo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.QuabeRo.R;
import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.activity.FindActivity;
import com.QuabeRo.bean.FindBean;
import com.QuabeRo.common.Utils;
import com.QuabeRo.tools.ImageHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ReleaseAdapter extends BaseAdapter {
	/**
	 * Held as an Activity rather than a plain Context because the click handlers call
	 * startActivityForResult, which Context does not have.
	 */
	Activity context;
	LayoutInflater mInflater;
	ViewHolder mHolder;
	List<FindBean> findList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	DisplayImageOptions peo_options;
	int img_width;

	public ReleaseAdapter(Activity context, List<FindBean> findList) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.findList = findList;
		// Three thumbnails split the screen width left after an 80 dip margin; on a 1080-pixel
		// screen where dip2px returns 240, each is (1080 - 240) / 3 = 280 pixels.
		img_width = (QuabeRoApplication.screen_width - ImageHandler
				.dip2px(context, 80)) / 3;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// Like options, but avatars use peo_head_default as the loading, empty-URI and failure
		// image.
		peo_options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.peo_head_default)
				.showImageForEmptyUri(R.drawable.peo_head_default)
				.showImageOnFail(R.drawable.peo_head_default)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return findList.size();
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
			convertView = mInflater.inflate(R.layout.item_find, null);
			mHolder.item_linear = (LinearLayout) convertView
					.findViewById(R.id.item_linear);
			mHolder.pic_img1 = (ImageView) convertView
					.findViewById(R.id.pic_img1);
			mHolder.pic_img2 = (ImageView) convertView
					.findViewById(R.id.pic_img2);
			mHolder.pic_img3 = (ImageView) convertView
					.findViewById(R.id.pic_img3);
			mHolder.nickname_txt = (TextView) convertView
					.findViewById(R.id.nickname_txt);
			mHolder.pinglun_content_txt = (TextView) convertView
					.findViewById(R.id.pinglun_content_txt);
			mHolder.peo_head_img = (ImageView) convertView
					.findViewById(R.id.peo_head_img);
			mHolder.commend_img = (ImageView) convertView
					.findViewById(R.id.commend_img);
			mHolder.zan_num = (TextView) convertView.findViewById(R.id.zan_num);
			mHolder.pinglun_num = (TextView) convertView
					.findViewById(R.id.pinglun_num);
			// One LayoutParams object from the first thumbnail is resized and applied to all
			// three, keeping them equal squares; recycled rows keep it, so this runs only on
			// inflation.
			ViewGroup.LayoutParams params = mHolder.pic_img1.getLayoutParams();
			params.width = img_width;
			params.height = img_width;
			mHolder.pic_img1.setLayoutParams(params);
			mHolder.pic_img2.setLayoutParams(params);
			mHolder.pic_img3.setLayoutParams(params);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		imageLoader.displayImage(
				Utils.PIC_URL + findList.get(position).USERIMG,
				mHolder.peo_head_img, peo_options, null);

		mHolder.nickname_txt.setText(findList.get(position).USERNAME);
		mHolder.pinglun_content_txt.setText(findList.get(position).CONTENTS);
		// Concatenating with an empty string passes a String, which selects the CharSequence
		// overload of setText instead of the int overload that would treat the number as a
		// resource id.
		mHolder.zan_num.setText(findList.get(position).PRAISENUM + "");
		mHolder.pinglun_num.setText(findList.get(position).EVALUATIONNUM + "");

		// Listeners are replaced on each bind so a recycled row captures the current position
		// rather than the one it was inflated for.
		mHolder.item_linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FindActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("findbean", findList.get(position));
				intent.putExtra("bundle", bundle);
				intent.putExtra("position", position);
				// Request code 20 sends any reply to this Activity's onActivityResult, and the
				// position extra carries the index of the tapped entry.
				context.startActivityForResult(intent, 20);
			}
		});

		mHolder.commend_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FindActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("findbean", findList.get(position));
				intent.putExtra("bundle", bundle);
				intent.putExtra("position", position);
				context.startActivityForResult(intent, 20);
			}
		});

		// With no image string, all three thumbnails become GONE and the image row collapses
		// entirely.
		if (TextUtils.isEmpty(findList.get(position).IMGS)) {
			mHolder.pic_img1.setVisibility(View.GONE);
			mHolder.pic_img2.setVisibility(View.GONE);
			mHolder.pic_img3.setVisibility(View.GONE);
		} else {
			// image paths are separated by '#'; up to three are shown
			String[] imgs = findList.get(position).IMGS.split("#");
			// Caps the count at three, so "a#b#c#d" shows only a, b and c; for "a#b" the third
			// slot becomes INVISIBLE and keeps its layout space, unlike the GONE used when there
			// are no images.
			switch (Math.min(imgs.length, 3)) {
			// Every case sets all three visibilities explicitly, because a recycled row may still
			// carry GONE or INVISIBLE from an earlier entry.
			case 1:
				mHolder.pic_img1.setVisibility(View.VISIBLE);
				mHolder.pic_img2.setVisibility(View.INVISIBLE);
				mHolder.pic_img3.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(Utils.PIC_URL + imgs[0],
						mHolder.pic_img1, options, null);
				break;
			case 2:
				mHolder.pic_img1.setVisibility(View.VISIBLE);
				mHolder.pic_img2.setVisibility(View.VISIBLE);
				mHolder.pic_img3.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(Utils.PIC_URL + imgs[0],
						mHolder.pic_img1, options, null);
				imageLoader.displayImage(Utils.PIC_URL + imgs[1],
						mHolder.pic_img2, options, null);
				break;
			case 3:
				mHolder.pic_img1.setVisibility(View.VISIBLE);
				mHolder.pic_img2.setVisibility(View.VISIBLE);
				mHolder.pic_img3.setVisibility(View.VISIBLE);
				imageLoader.displayImage(Utils.PIC_URL + imgs[0],
						mHolder.pic_img1, options, null);
				imageLoader.displayImage(Utils.PIC_URL + imgs[1],
						mHolder.pic_img2, options, null);
				imageLoader.displayImage(Utils.PIC_URL + imgs[2],
						mHolder.pic_img3, options, null);
				break;
			}
		}
		return convertView;
	}

	class ViewHolder {
		LinearLayout item_linear;
		ImageView peo_head_img, pic_img1, pic_img2, pic_img3, commend_img;
		TextView nickname_txt, pinglun_content_txt, zan_num, pinglun_num;

	}
}
