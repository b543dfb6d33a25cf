/*
 * Builds the home page banner from a list of adverts. With no adverts it shows the fixed
 * banner_pic background and sets up no pager. Otherwise it builds one picture address and one dot
 * per advert and hands both, with the adverts, to BannerAdapter. It repaints the dots on every
 * page change, starting with page 0.
 */
package com.QuabeRo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.QuabeRo.R;
import com.QuabeRo.adapter.BannerAdapter;
import com.QuabeRo.bean.ActivityBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播: a pager of the news pictures with one dot per page.
 */
public class BannerView extends FrameLayout {

	/**
	 * setPoint highlights a dot by its index in this list, which is also the page index.
	 */
	List<ImageView> pointList = new ArrayList<ImageView>();

	public BannerView(Context context, List<ActivityBean> activityList) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.banner, this);
		ViewPager banner_vwp = (ViewPager) findViewById(R.id.banner_vwp);
		LinearLayout layout_point = (LinearLayout) findViewById(R.id.layout_point);
		if (activityList.size() == 0) {
			findViewById(R.id.layout_banner).setBackgroundResource(R.drawable.banner_pic);
			return;
		}
		// BannerAdapter opens advert p-1 from page p, so page p must show that advert's picture.
		int n = activityList.size();
		List<String> img_list = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			// Shifted by one: with adverts A, B and C, pages 0, 1 and 2 show C, A and B.
			img_list.add(activityList.get((i + n - 1) % n).IMGS);
			ImageView point = (ImageView) inflater.inflate(R.layout.point, layout_point, false);
			layout_point.addView(point);
			pointList.add(point);
		}
		// The adapter takes its page count from the dots.
		banner_vwp.setAdapter(new BannerAdapter(context, pointList, img_list, activityList));
		banner_vwp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setPoint(position);
			}
		});
		setPoint(0);
	}

	void setPoint(int position) {
		for (int i = 0; i < pointList.size(); i++) {
			// Exactly one dot gets the focused image for a valid page; a position outside the list
			// leaves every dot unfocused.
			pointList.get(i).setImageResource(i == position ? R.drawable.ic_focus_s : R.drawable.ic_focus_);
		}
	}
}
