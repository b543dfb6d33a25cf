/*
 * Renders one FindBean post together with its FindCommendBean comments in a single list. Row 0
 * carries the post's header (head image, name and text) above the first comment, and later rows
 * show only a comment. When there are no comments, one row still appears holding just the header.
 * Both the bean and the list are held by reference, so the owner updates them and calls
 * notifyDataSetChanged.
 */
package com.QuabeRo.adapter;

import android.content.Context;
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
import com.QuabeRo.bean.FindBean;
import com.QuabeRo.bean.FindCommendBean;
import com.QuabeRo.common.Utils;
import com.QuabeRo.tools.ImageHandler;
import com.QuabeRo.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 发现评论
 * 
 */
public class FindCommendAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	List<FindCommendBean> findList;
	Context context;
	ViewHolder mHolder;
	FindBean mFindBean;
	DisplayImageOptions peo_options;
	DisplayImageOptions options;
	int img_width;

	public FindCommendAdapter(Context context, FindBean findbean,
			List<FindCommendBean> findlist) {
		mInflater = LayoutInflater.from(context);
		findList = findlist;
		mFindBean = findbean;
		// Same sizing as the find list: screen width less dip2px(80), divided by three, used as
		// each picture's square side.
		img_width = (QuabeRoApplication.screen_width - ImageHandler
				.dip2px(context, 80)) / 3;
		// Post pictures fall back to default_img and head images to peo_head_default while
		// loading, for an empty URI or on failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).cacheInMemory(true)
				.cacheOnDisc(true).build();
		peo_options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.peo_head_default)
				.showImageForEmptyUri(R.drawable.peo_head_default)
				.showImageOnFail(R.drawable.peo_head_default)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		// With no comments the count is 1, so the header row at position 0 still draws; getView
		// then hides its comment part because 0 is not below a size of 0.
		return findList.size() == 0 ? 1 : findList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not a comment bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are found once per inflated row and cached in the ViewHolder tag for reuse.
		if (null == convertView) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_find_comment, null);
			mHolder.find_linear = (LinearLayout) convertView
					.findViewById(R.id.find_linear);
			mHolder.pic_img1 = (ImageView) convertView
					.findViewById(R.id.pic_img1);
			mHolder.pic_img2 = (ImageView) convertView
					.findViewById(R.id.pic_img2);
			mHolder.pic_img3 = (ImageView) convertView
					.findViewById(R.id.pic_img3);
			mHolder.peo_head_img = (RoundImageView) convertView
					.findViewById(R.id.peo_head_img);
			mHolder.nickname_txt = (TextView) convertView
					.findViewById(R.id.nickname_txt);
			mHolder.content_txt = (TextView) convertView
					.findViewById(R.id.content_txt);
			mHolder.pinglun_peo_head_img = (RoundImageView) convertView
					.findViewById(R.id.pinglun_peo_head_img);
			mHolder.pinglun_peo_name_txt = (TextView) convertView
					.findViewById(R.id.pinglun_peo_name_txt);
			mHolder.pinglun_data_txt = (TextView) convertView
					.findViewById(R.id.pinglun_data_txt);
			mHolder.pinglun_content_txt = (TextView) convertView
					.findViewById(R.id.pinglun_content_txt);
			mHolder.find_commend_linear = (LinearLayout) convertView
					.findViewById(R.id.find_commend_linear);
			// A single LayoutParams instance sized img_width by img_width is shared by the three
			// picture views.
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
		// Only position 0 shows find_linear with the post's head image, name and content; other
		// rows must set it GONE, because they may reuse a view that was bound as row 0.
		if (position == 0) {
			mHolder.find_linear.setVisibility(View.VISIBLE);
			imageLoader.displayImage(Utils.PIC_URL + mFindBean.USERIMG,
					mHolder.peo_head_img, peo_options, null);
			mHolder.nickname_txt.setText(mFindBean.USERNAME);
			mHolder.content_txt.setText(mFindBean.CONTENTS);
		} else {
			mHolder.find_linear.setVisibility(View.GONE);
		}

		// The pictures come from mFindBean on every row, regardless of position. Empty IMGS hides
		// all three; otherwise the first 1 to 3 '#'-separated names are drawn.
		if (TextUtils.isEmpty(mFindBean.IMGS)) {
			mHolder.pic_img1.setVisibility(View.GONE);
			mHolder.pic_img2.setVisibility(View.GONE);
			mHolder.pic_img3.setVisibility(View.GONE);
		} else {
			String[] urls = mFindBean.IMGS
					.split("#");
			switch (Math.min(urls.length, 3)) {
			case 1:
				mHolder.pic_img1.setVisibility(View.VISIBLE);
				mHolder.pic_img2.setVisibility(View.INVISIBLE);
				mHolder.pic_img3.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(Utils.PIC_URL + urls[0],
						mHolder.pic_img1, options, null);
				break;
			case 2:
				mHolder.pic_img1.setVisibility(View.VISIBLE);
				mHolder.pic_img2.setVisibility(View.VISIBLE);
				mHolder.pic_img3.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(Utils.PIC_URL + urls[0],
						mHolder.pic_img1, options, null);
				imageLoader.displayImage(Utils.PIC_URL + urls[1],
						mHolder.pic_img2, options, null);
				break;
			case 3:
				mHolder.pic_img1.setVisibility(View.VISIBLE);
				mHolder.pic_img2.setVisibility(View.VISIBLE);
				mHolder.pic_img3.setVisibility(View.VISIBLE);
				imageLoader.displayImage(Utils.PIC_URL + urls[0],
						mHolder.pic_img1, options, null);
				imageLoader.displayImage(Utils.PIC_URL + urls[1],
						mHolder.pic_img2, options, null);
				imageLoader.displayImage(Utils.PIC_URL + urls[2],
						mHolder.pic_img3, options, null);
				break;
			}
		}

		// A comment is drawn only when the position indexes findList; the header-only row shown
		// for an empty list fails this test and hides find_commend_linear.
		if (position < findList.size()) {
			mHolder.find_commend_linear.setVisibility(View.VISIBLE);
			imageLoader.displayImage(Utils.PIC_URL
					+ findList.get(position).USERIMG,
					mHolder.pinglun_peo_head_img, peo_options, null);
			mHolder.pinglun_peo_name_txt
					.setText(findList.get(position).USERNAME);
			// Each 'T' in SUBMITTIMES becomes a space, so a value like "xTy" displays as "x y".
			mHolder.pinglun_data_txt.setText(findList.get(position).SUBMITTIMES
					.replace("T", " "));
			mHolder.pinglun_content_txt
					.setText(findList.get(position).CONTENTS);
		} else {
			mHolder.find_commend_linear.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Cached child views of one item_find_comment row, stored as that row's tag.
	 */
	class ViewHolder {
		ImageView pic_img1, pic_img2, pic_img3;
		TextView nickname_txt, content_txt, pinglun_peo_name_txt,
				pinglun_data_txt, pinglun_content_txt;
		LinearLayout find_linear, find_commend_linear;
		RoundImageView peo_head_img, pinglun_peo_head_img;
	}
}
