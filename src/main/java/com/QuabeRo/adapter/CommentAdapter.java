/*
 * Shows one shop's reviews as list rows, with a shop header (name, star image and review count) on
 * the first row. getView inflates item_commentlist only when no recycled row is given, caches its
 * views in a ViewHolder tag, and on each call sets whether the header and the comment section are
 * visible before binding them. A comment can carry several photos, each built as a square
 * ImageView and loaded through the shared ImageLoader. When the list is empty, a single row still
 * appears, so the header is shown with no comment under it. intoBusiness is a separate helper that
 * starts BusinessActivity.
 */
package com.QuabeRo.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.QuabeRo.R;
import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.activity.BusinessActivity;
import com.QuabeRo.bean.FindCommendBean;
import com.QuabeRo.common.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	Context context;
	LayoutInflater mInflater;
	ViewHolder mHolder;
	List<FindCommendBean> commendList;
	/**
	 * These are header values for the first row: star is shown as "<star>星" and also picks a star
	 * image, and commendNum is shown as the review count.
	 */
	String name;
	String star;
	String commendNum;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions shops_options;
	int width;
	/**
	 * When 1, the header on the first row is hidden; any other value shows it.
	 */
	int type=0;
	public CommentAdapter(Context context, String name, String star,String commendNum, List<FindCommendBean> commendList,int type) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.name=name;
		this.star=star;
		this.commendNum=commendNum;
		this.commendList = commendList;
		this.type=type;

		shops_options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_img)
		.showImageForEmptyUri(R.drawable.default_img)
		.showImageOnFail(R.drawable.default_img).cacheInMemory(true)
				.cacheOnDisc(true).build();
		// This is the side of each photo in pixels, one third of two thirds of the screen width
		// with integer division, so a 1080-pixel screen gives 720/3 = 240.
		width=QuabeRoApplication.screen_width*2/3/3;
	}

	public int getCount() {
		// There is always at least one row: an empty list still yields the header row at position
		// 0, and getView hides its comment section.
		return commendList.size()==0?1:commendList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Row 0 may hold both the header and the first comment, while later rows hide the header;
	 * visibility is set on every call because recycled rows keep their previous state.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_commentlist, null);
			mHolder.top_layout = (RelativeLayout) convertView
					.findViewById(R.id.top_layout);
			mHolder.shop_name = (TextView) convertView
					.findViewById(R.id.shop_name);
			mHolder.shop_xing = (ImageView) convertView
					.findViewById(R.id.shop_xing);
			mHolder.shop_content = (TextView) convertView
					.findViewById(R.id.shop_content);
			mHolder.top_line=(ImageView)convertView.findViewById(R.id.top_line);

			mHolder.comment_name_txt=(TextView)convertView.findViewById(R.id.comment_name_txt);
			mHolder.comment_content_txt=(TextView)convertView.findViewById(R.id.comment_content_txt);
			mHolder.comment_time_txt=(TextView)convertView.findViewById(R.id.comment_time_txt);
			mHolder.comment_start_img=(ImageView)convertView.findViewById(R.id.comment_start_img);
			mHolder.commend_linear=(LinearLayout)convertView.findViewById(R.id.commend_linear);
			mHolder.img_linear=(LinearLayout)convertView.findViewById(R.id.img_linear);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
if(position==0)
{
	if(type==1)
	{
		mHolder.top_layout.setVisibility(View.GONE);
		mHolder.top_line.setVisibility(View.GONE);
	}else{
		mHolder.top_layout.setVisibility(View.VISIBLE);
		mHolder.top_line.setVisibility(View.VISIBLE);
	}
	mHolder.shop_name.setText(name);
	mHolder.shop_content.setText(star+"星"+"  "+commendNum+"人评价");
	// An empty star counts as 0; any other value must parse as an integer, and one outside 0–5
	// leaves the image a recycled row last had.
	switch (TextUtils.isEmpty(star)?0:Integer.parseInt(star)) {
	case 0:
		mHolder.shop_xing.setImageResource(R.drawable.shangpin_ico_shoucang_0);
		break;
	case 1:
		mHolder.shop_xing.setImageResource(R.drawable.shangpin_ico_shoucang_1);
		break;
	case 2:
		mHolder.shop_xing.setImageResource(R.drawable.shangpin_ico_shoucang_2);
		break;
	case 3:
		mHolder.shop_xing.setImageResource(R.drawable.shangpin_ico_shoucang_3);
		break;
	case 4:
		mHolder.shop_xing.setImageResource(R.drawable.shangpin_ico_shoucang_4);
		break;
	case 5:
		mHolder.shop_xing.setImageResource(R.drawable.shangpin_ico_shoucang_5);
		break;
	}
}else{
	mHolder.top_layout.setVisibility(View.GONE);
	mHolder.top_line.setVisibility(View.GONE);
}
// This is false only when the list is empty, for the lone header row, since getCount otherwise
// equals the list size.
if(position<commendList.size())
{
	mHolder.commend_linear.setVisibility(View.VISIBLE);

	mHolder.comment_name_txt.setText(commendList.get(position).USERNAME);
	mHolder.comment_content_txt.setText(commendList.get(position).CONTENTS);
	mHolder.comment_time_txt.setText(commendList.get(position).SUBMITTIMES);
	// This star follows the same empty-as-0 and 0–5 rule as the header star.
	switch (TextUtils.isEmpty(commendList.get(position).STAR)?0:Integer.parseInt(commendList.get(position).STAR)) {
	case 0:
		mHolder.comment_start_img.setImageResource(R.drawable.shangpin_ico_shoucang_0);
		break;
	case 1:
		mHolder.comment_start_img.setImageResource(R.drawable.shangpin_ico_shoucang_1);
		break;
	case 2:
		mHolder.comment_start_img.setImageResource(R.drawable.shangpin_ico_shoucang_2);
		break;
	case 3:
		mHolder.comment_start_img.setImageResource(R.drawable.shangpin_ico_shoucang_3);
		break;
	case 4:
		mHolder.comment_start_img.setImageResource(R.drawable.shangpin_ico_shoucang_4);
		break;
	case 5:
		mHolder.comment_start_img.setImageResource(R.drawable.shangpin_ico_shoucang_5);
		break;
	}
	String str=commendList.get(position).IMGS;
	// clear images left over from a recycled row
	mHolder.img_linear.removeAllViews();
	if(!TextUtils.isEmpty(str))
	{
		// image paths are joined with '#'
		String[] arr=str.split("#");
		for(int i=0;i<arr.length;i++)
		{
			ImageView img=new ImageView(context);
			// Each photo is a new square view of side width; for example "a.jpg#b.jpg" gives two
			// 240-pixel squares on a 1080-pixel screen, with a 10-pixel left margin on every photo
			// but the first.
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(width,width);
			if(i!=0)
			{
				layoutParams.setMargins(10, 0, 0, 0);
			}else{
				layoutParams.setMargins(0, 0, 0, 0);
			}
			img.setLayoutParams(layoutParams);
			img.setAdjustViewBounds(true);
			// Center-crop fills the square and trims the overflow of images that are not square.
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Each path is prefixed with Utils.PIC_URL, and default_img shows while loading or on
			// failure.
			imageLoader.displayImage(Utils.PIC_URL+arr[i], img,
					shops_options, null);
			mHolder.img_linear.addView(img);
		}
	}
}else{
	mHolder.commend_linear.setVisibility(View.GONE);
}
		return convertView;
	}
	/**
	 * Starts BusinessActivity with the shop name as the "title" extra and type as the "stauts"
	 * extra, using the context passed in rather than the adapter's.
	 */
	public void intoBusiness(Context context, String shop_name, int type) {
		Intent intent = new Intent(context, BusinessActivity.class);
		intent.putExtra("title", shop_name);
		intent.putExtra("stauts", type);
		context.startActivity(intent);
	}

	/**
	 * Cached child views of one row, kept as that row's tag.
	 */
	class ViewHolder {
		RelativeLayout top_layout;
		TextView shop_name;
		ImageView shop_xing;
		TextView shop_content;
		ImageView top_line;
		TextView comment_name_txt;
		TextView comment_content_txt;
		TextView comment_time_txt;
		ImageView comment_start_img;
		LinearLayout commend_linear;
		LinearLayout img_linear;
	}
}
