/*
 * Pages a banner of remote images in a ViewPager, with one page for each entry of imageViews. Each
 * page is inflated fresh, and its picture is loaded from Utils.PIC_URL plus the matching img_list
 * entry through the shared ImageLoader, with default_img shown while loading or on failure. A
 * click opens BannerActivity with the title, release time, image and content of one advert. Pages
 * are added to the pager in instantiateItem and removed in destroyItem; saveState returns null, so
 * nothing is kept across restores.
 */
package com.QuabeRo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.QuabeRo.R;
import com.QuabeRo.activity.BannerActivity;
import com.QuabeRo.bean.ActivityBean;
import com.QuabeRo.common.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressWarnings("deprecation")
public class BannerAdapter extends PagerAdapter {
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Only its size is read: it sets the page count and the modulo bound, while page views are
	 * inflated anew each time.
	 */
	private List<ImageView> imageViews;
	
	List<ActivityBean> adverts;

	private List<String> img_list;

	private Context context;
	
	DisplayImageOptions options;

	int page;

	public BannerAdapter(Context context, List<ImageView> imageViews,  List<String> img_list,List<ActivityBean> adverts) {
		this.imageViews = imageViews;
		this.context = context;
		this.img_list = img_list;
		this.adverts = adverts;

		options = new DisplayImageOptions.Builder()
				
				// 加载中显示的图片
				.showImageOnLoading(R.drawable.default_img)
				// 图片URL为空的时候
				.showImageForEmptyUri(R.drawable.default_img)
				// 加载图片过程中出错
				.showImageOnFail(R.drawable.default_img)
				// 是否缓存到内存
				.cacheInMemory(true)
				// 判断是否下载到本地SD卡
				.cacheOnDisc(true)
				.build();

	}

	@Override
	public void startUpdate(View arg0) {
	}

	@Override
	public Object instantiateItem(View view, int position) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Keeps the index within imageViews' size; img_list needs at least that many entries and
		// adverts at least one.
		position %= imageViews.size();
		page = position;
		// each page keeps its own index for the click handler
		final int index = position;
		View v = inflater.inflate(R.layout.imageview, null);
		ImageView im = (ImageView) v;
		asynLoadImge(im, Utils.PIC_URL+img_list.get(position));
		
		im.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				Intent intent = new Intent(context, BannerActivity.class);
				
				// Adverts are offset by one page: page 0 opens the last advert and page i opens
				// adverts[i-1], so with 3 adverts pages 0, 1 and 2 open adverts 2, 0 and 1.
				if(index == 0){
					intent.putExtra("title", adverts.get(adverts.size()-1).TITLE);
					intent.putExtra("data", adverts.get(adverts.size()-1).RELEASETIME);
					intent.putExtra("img", adverts.get(adverts.size()-1).IMGS);
					intent.putExtra("content", adverts.get(adverts.size()-1).CONTENTS);
				}else{
					intent.putExtra("title", adverts.get(index-1).TITLE);
					intent.putExtra("data", adverts.get(index-1).RELEASETIME);
					intent.putExtra("img", adverts.get(index-1).IMGS);
					intent.putExtra("content", adverts.get(index-1).CONTENTS);
				}
				context.startActivity(intent);
				
			}
		});
		
		 ((ViewPager)view).addView(v);
		return v;
	}

	/**
	 * 异步加载图片
	 * 
	 * @param imageView
	 * @param url
	 */
	private void asynLoadImge(ImageView imageView, String url) {

		imageLoader.displayImage(url, imageView, options, null);

	}

	@Override
	public void destroyItem(View view, int position, Object object) {
			 ((ViewPager)view).removeView((View)object);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are matched by identity, since instantiateItem returns the inflated view itself as
		// the page key.
		return arg0 == arg1;
	}

	@Override
	public int getCount() {
		return imageViews.size();
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void finishUpdate(View arg0) {
	}

}
