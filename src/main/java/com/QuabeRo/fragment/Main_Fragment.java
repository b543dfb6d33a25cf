/*
 * Builds the home screen: one worker thread fetches a news/activity list and then a merchant list,
 * and a single message tells handler to build MainAdapter from both. The merchant request is
 * filtered by the stored location, area name, type, sorting and search text. The title's left
 * button shows the current city and opens the city picker; the right button opens search. If no
 * city id is stored, PostCity looks it up by city name and stores it in QuabeRoApplication, and
 * mhandler then refreshes the city label. onResume reloads both lists when the application-wide
 * flag isMainMustPost is set.
 */
package com.QuabeRo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.QuabeRo.R;
import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.activity.CitySelectActivity;
import com.QuabeRo.activity.SearchActivity;
import com.QuabeRo.adapter.MainAdapter;
import com.QuabeRo.bean.ActivityBean;
import com.QuabeRo.bean.ShopBean;
import com.QuabeRo.common.SoapUtils;
import com.QuabeRo.common.Utils;
import com.QuabeRo.tools.CustomProgress;
import com.QuabeRo.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main_Fragment extends BaseFragment {
	View view;
	TitleView title_view;
	MainAdapter mAdapter;
	ListView list_group;
	/**
	 * Filter values sent to the merchant service. This class only assigns areaname, from the
	 * current city; the other three stay empty.
	 */
	String areaname = "", search = "", sorting = "", types = "";
	List<ActivityBean> activityList;
	List<ShopBean> shopList;
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// areaname is read before the thread starts, so a later change of city only takes effect
		// on the next reload.
		areaname = QuabeRoApplication.myLocationCity;
		CustomProgress.getInstance(getActivity(), R.string.load_str, false);
		new PostActivities().start();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached, so the city lookup and the title setup only run on the
		// first inflation.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_main, container, false);
			title_view = (TitleView) view.findViewById(R.id.title_view);
			title_view.setRightBtnBackGround(R.drawable.search_btn);
			title_view.setTitleText("首页");
			list_group = (ListView) view.findViewById(R.id.list_group);
		
			if (TextUtils.isEmpty(QuabeRoApplication.myLocationCity)) {
				title_view.setLeftBtnText("选择城市");
			} else {
				title_view.setLeftBtnText(QuabeRoApplication.myLocationCity);
			}
			// The city id is fetched only when none is stored yet.
			if (TextUtils.isEmpty(QuabeRoApplication.myLocationCityId)) {
				new PostCity().start();
			}
		}
		title_view.setOnLeftClickListener(new TitleView.OnLeftClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						CitySelectActivity.class);
				startActivity(intent);
			}
		});
		title_view.setOnRightClickListener(new TitleView.OnRightClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});
		return view;
	}

	public void initLayout(View view) {

	}

	@Override
	public void init() {

	}

	@Override
	public void release() {
		System.out.println("---release");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning activity result refreshes the left button with whatever city is currently
		// stored.
		title_view.setLeftBtnText(QuabeRoApplication.myLocationCity);
		title_view.invalidate();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This runs after every PostActivities run, even a failed one, so the progress dialog
			// always closes; the adapter is rebuilt from the current lists each time.
			CustomProgress.dismiss();
			mAdapter = new MainAdapter(getActivity(), activityList, shopList);
			list_group.setAdapter(mAdapter);
		}
	};

	class PostActivities extends Thread {
		@Override
		public void run() {
			String activityes_str = SoapUtils.postSoap(Utils.getGetNewsService, null);
			// Both lists are recreated at the start of each run, so a failed fetch shows empty
			// lists rather than the previous data.
			activityList = new ArrayList<ActivityBean>();
			shopList = new ArrayList<ShopBean>();
			System.out.println("--->>" + activityes_str);
			if (activityes_str != null) {
				try {
					JSONArray array = new JSONArray(activityes_str);
					// Same reply shape as elsewhere: the first object carries a boolean "result"
					// and a "data" array.
					if (array.getJSONObject(0).getBoolean("result")) {
						JSONArray array2 = new JSONArray(activityes_str)
								.getJSONObject(0).getJSONArray("data");
						for (int i = 0; i < array2.length(); i++) {
							JSONObject obj = (JSONObject) array2.opt(i);
							ActivityBean bean = new ActivityBean();
							bean.IDKEY = obj.getString("IDKEY");
							bean.TITLE = obj.getString("TITLE");
							bean.IMGS = obj.getString("IMGS");
							bean.RELEASETIME = obj.getString("RELEASETIME");
							bean.CONTENTS = obj.getString("CONTENTS");
							bean.THUMBNAIL = obj.getString("THUMBNAIL");
							activityList.add(bean);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			HashMap<String, String> shopHashMap = new HashMap<String, String>();
			shopHashMap.put("lat1", QuabeRoApplication.my_lat);
			shopHashMap.put("lng1", QuabeRoApplication.my_lng);
			shopHashMap.put("typename", types);
			// Always asks for the first 10 merchants; this screen does no paging.
			shopHashMap.put("pgsiz", "10");
			shopHashMap.put("pages", "1");
			shopHashMap.put("areaname",areaname);
			shopHashMap.put("sorting", sorting);
			shopHashMap.put("search", search);
			String shop_str = SoapUtils.postSoap(Utils.getMerchantListService,
					shopHashMap);
			System.out.println("shop_str-->>>"+shop_str);
			if (shop_str != null) {
				try {
					JSONArray array1 = new JSONArray(shop_str);
					if (array1.getJSONObject(0).getBoolean("result")) {
						JSONArray array2 = new JSONArray(shop_str)
								.getJSONObject(0).getJSONArray("data");
						for (int i = 0; i < array2.length(); i++) {
							JSONObject localJSONObject = (JSONObject) array2.opt(i);
							ShopBean bean = new ShopBean();
							bean.IDKEY = localJSONObject.getString("IDKEY");
							bean.TITLE = localJSONObject.getString("TITLE");
							bean.INTRODUCTION = localJSONObject.getString("INTRODUCTION");
							bean.AVERAGEPRICE = localJSONObject.getString("AVERAGEPRICE");
							bean.THUMBNAIL = localJSONObject.getString("THUMBNAIL");
							bean.DETAILCHART = localJSONObject.getString("DETAILCHART");
							bean.COMPREHENSIVEINDEX = localJSONObject.getString("COMPREHENSIVEINDEX");
							
							bean.AVERAGEINDEX = localJSONObject.getString("AVERAGEINDEX");
							bean.LUXURYINDEX = localJSONObject.getString("LUXURYINDEX");
							bean.HOTINDEX = localJSONObject.getString("HOTINDEX");
							bean.BEAUTIFULINDEX = localJSONObject.getString("BEAUTIFULINDEX");
							bean.EVALUATIONNUM = localJSONObject.getString("EVALUATIONNUM");
							bean.DISCOUNTDETAILS = localJSONObject.getString("DISCOUNTDETAILS");
							bean.RECOMMEND = localJSONObject.getString("RECOMMEND");
							bean.CONTENTS = localJSONObject.getString("CONTENTS");
							
							bean.TELEPHONE = localJSONObject.getString("TELEPHONE");
							bean.LINKMAN = localJSONObject.getString("LINKMAN");
							bean.LATITUDE = localJSONObject.getString("LATITUDE");
							bean.ADDRESS = localJSONObject.getString("ADDRESS");
							bean.DISTANCE = localJSONObject.getString("DISTANCE");
							bean.BEERIDKEY=localJSONObject.getString("BEERIDKEY");
							bean.OREIGNWINEIDKEY=localJSONObject.getString("OREIGNWINEIDKEY");
							bean.SOFTDRINKIDKEY=localJSONObject.getString("SOFTDRINKIDKEY");
							bean.BASECODEIDKEY=localJSONObject.getString("BASECODEIDKEY");
							bean.AREASIDKEY=localJSONObject.getString("AREASIDKEY");
							bean.ATMOSPHERE=localJSONObject.getString("ATMOSPHERE");
							bean.DAILYRECOMMENDATION=localJSONObject.getString("DAILYRECOMMENDATION");
							
							shopList.add(bean);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Sent whether or not either request succeeded.
			handler.sendMessage(Message.obtain());
		}
	}
	class PostCity extends Thread {

		@Override
		public void run() {
			// Without a city name there is nothing to look up, and no message is sent, so the
			// title keeps its current text.
			if (TextUtils.isEmpty(QuabeRoApplication.myLocationCity)) {
				return;
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("names", QuabeRoApplication.myLocationCity);
			String city_str = SoapUtils.postSoap(Utils.getprovincesIDByNameslService, params);
			if (city_str != null) {
				try {
					// The id of the first match is taken; an empty "data" array leaves the stored
					// id unset.
					JSONArray array = new JSONArray(city_str).getJSONObject(0).getJSONArray("data");
					if (array.length() > 0) {
						QuabeRoApplication.myLocationCityId = array.getJSONObject(0).getString("IDKEY");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Sent even when the lookup failed, so the label is refreshed in every case where a
			// name exists.
			mhandler.sendEmptyMessage(0);
		}
	};

	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// without a city the title keeps "选择城市"
				if (!TextUtils.isEmpty(QuabeRoApplication.myLocationCity)) {
					title_view.setLeftBtnText(QuabeRoApplication.myLocationCity);
				}
				break;
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing the label on every resume also picks up a city chosen in CitySelectActivity.
		mhandler.sendEmptyMessage(0);
		// The flag is cleared before the reload starts, so each time it is set causes exactly one
		// reload.
		if (QuabeRoApplication.isMainMustPost) {
			QuabeRoApplication.isMainMustPost=false;
			areaname = QuabeRoApplication.myLocationCity;
			CustomProgress.getInstance(getActivity(), R.string.load_str, false);
			new PostActivities().start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
