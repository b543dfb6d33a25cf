/*
 * Shows a splash frame over a three-page guide pager with dot indicators, starts the application's
 * shared location client, and after SPLASH_DELAY_MILLIS lets mHandler choose the next step. On a
 * first launch the splash is hidden so the guide pages show. Otherwise goHome stores the not-first
 * flag and opens MainActivity. On the last page, a leftward fling wider than a third of the screen
 * also calls goHome. dispatchTouchEvent feeds every touch to the gesture detector and cancels the
 * touch that triggered that fling.
 */
package com.QuabeRo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.QuabeRo.R;
import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.adapter.ViewPagerAdapter;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity {
	/**
	 * Milliseconds the splash stays up; onCreate passes it to sendEmptyMessageDelayed, so the
	 * first-launch check runs once after this delay.
	 */
	private static final long SPLASH_DELAY_MILLIS = 3000;
	private static final int GO_GUIDE = 1001;
	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	private List<View> views;
	private GestureDetector gestureDetector;
	
	/**
	 * dots[i] mirrors guide page i; currentIndex is the selected page, kept in step by
	 * setCurrentDot and read by onFling to detect the last page.
	 */
	private ImageView[] dots; 
	private int currentIndex; 

	private FrameLayout logo_frame;
	
	/**
	 * One third of the screen width in pixels, set in onCreate; for example 1080 px wide gives
	 * 360, the minimum horizontal fling distance that leaves the guide.
	 */
	private int flaggingWidth;
	
	/** 标记为已不是第一次启动 */
	private void changeFirst() {
		// Writes false under "isFirstIn" in the same preference file getIsFirst reads; commit
		// writes synchronously, so the flag is stored before MainActivity starts.
		SharedPreferences preferences = this
				.getSharedPreferences(
						QuabeRoApplication.isFirst_name,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("isFirstIn", false);
		edit.commit();
	}

	/**
	 * Returns true when the key was never written, so a fresh install shows the guide until goHome
	 * has run once.
	 */
	private boolean getIsFirst() {
		SharedPreferences preferences = this
				.getSharedPreferences(
						QuabeRoApplication.isFirst_name,
						Context.MODE_PRIVATE);
		return preferences.getBoolean("isFirstIn", true);
	}

	
	/** 启动画面结束后：第一次启动则显示引导页，否则进入主界面 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs only once, for the delayed GO_GUIDE message posted in onCreate.
			if (getIsFirst()) {
				goGuide();
			} else {
				goHome();
			}

		}

	};
	
	/** 隐藏启动画面，显示引导页 */
	private void goGuide() {
		// Hiding the splash reveals the pager under it. The first-launch flag stays true here, so
		// leaving before goHome shows the guide again on the next start.
		logo_frame.setVisibility(View.GONE);
		logo_frame=null;
	}
	/** 进入主界面 */
	private void goHome() {
		changeFirst();
		Intent intent = new Intent(GuideActivity.this, MainActivity.class);
		startActivity(intent);
		GuideActivity.this.finish();
	}

	
	private class GuideViewTouch extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			boolean flagging=false;
			// Acts only on the third page (index 2), and only when horizontal movement exceeds
			// vertical. With flaggingWidth 360, a fling from x 900 to x 400 gives 500 and goes
			// home. A fling from x 400 to x 900 gives -500, which passes the outer distance check
			// but not the leftward one, so false is returned.
			if(currentIndex ==2){
				if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
						- e2.getY())) {
					if ((e1.getX() - e2.getX() <= -flaggingWidth) || (e1.getX() - e2.getX() >=  flaggingWidth)) {
						if (e1.getX() - e2.getX() >= flaggingWidth) {
							goHome();
							flagging=true;
						}
					}
				}
			}
			// A true result makes dispatchTouchEvent turn the event into ACTION_CANCEL before the
			// pager sees it.
			return flagging;
		}

	}

	
	int message_type=0;
	private LocationClient mLocationClient;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "bd09ll";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// The client is owned by the application; its options must be set before start and
		// requestLocation.
		mLocationClient = ((QuabeRoApplication) getApplication()).mLocationClient;
		initLocation();
		mLocationClient.start();
		mLocationClient.requestLocation();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		flaggingWidth = dm.widthPixels / 3;
		// The detector is built before initViews so dispatchTouchEvent can use it for every touch.
		gestureDetector = new GestureDetector(new GuideViewTouch());
		
		initViews();		
		initDots();
	
		// The pending message is removed in onDestroy, so leaving during the splash never triggers
		// the handler.
		mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
	}
	//初始化定位
		private void initLocation() {
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(tempMode);// 设置定位模式
			option.setCoorType(tempcoor);// 返回的定位结果是百度经纬度
			option.setScanSpan(1000);
			option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
			option.setOpenGps(true);// 打开gps
			option.setLocationNotify(true);
			option.setIgnoreKillProcess(true);
			mLocationClient.setLocOption(option);
		}

	
	/**
	 * 初始化引导图片列表
	 */
	@SuppressLint("InflateParams")
	private void initViews() {
		logo_frame = (FrameLayout) findViewById(R.id.logo_frame);
		LayoutInflater inflater = LayoutInflater.from(this);

		views = new ArrayList<View>();
		//初始化引导图片列表
		View view1 = inflater.inflate(R.layout.guide_page_one, null);
		View view2 = inflater.inflate(R.layout.guide_page_two, null);
		View view3 = inflater.inflate(R.layout.guide_page_three, null);
		views.add(view1);
		views.add(view2);
		views.add(view3);
		
		// 初始化Adapter
		vpAdapter = new ViewPagerAdapter(views);

		vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(vpAdapter);

		// 绑定回调
		vp.setOnPageChangeListener(new MyPageChangeListener());
	}
	
	/**
	 * 初始化图片下那排小点
	 */
	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

		// Assumes the layout ll holds at least views.size() ImageView children, one per page in
		// the same order.
		dots = new ImageView[views.size()];

		// 循环取得小点图片
		for (int i = 0; i < views.size(); i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setImageResource(R.drawable.guide_dot_n);// 都设为未选中状态
		}

		currentIndex = 0;
		dots[currentIndex].setImageResource(R.drawable.guide_dot_p);// 设置为选中状态
	}
	
	/**
	 * 设置当前的引导页
	 */
	private void setCurrentDot(int position) {
		// Ignores positions outside 0..size-1 and reselection of the current page, so only the old
		// dot is cleared and the new one set.
		if (position < 0 || position > views.size() - 1
				|| currentIndex == position) {
			return;
		}

		dots[position].setImageResource(R.drawable.guide_dot_p);
		dots[currentIndex].setImageResource(R.drawable.guide_dot_n);

		currentIndex = position;
	}
	
	/**
	 * 手势识别到进入主界面的滑动时，取消本次触摸事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The event still goes to super, but as a cancel, so the pager drops the gesture that
		// already started goHome.
		if (gestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 指引页面改变时调用
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			//设置底部小点选中状态
			setCurrentDot(position);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 启动画面未结束就离开时，不再进入主界面
		mHandler.removeMessages(GO_GUIDE);
		super.onDestroy();
	}
}
