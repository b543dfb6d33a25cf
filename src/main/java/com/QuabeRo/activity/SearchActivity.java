/*
 * Searches merchants by keyword and shows the results in a paged XListView with pull-to-refresh
 * and load-more. Both the search button and the keyboard's send action reset page to 1, store the
 * keyword in search and start PostShop; refresh restarts from page 1, and load-more asks for the
 * next page. PostShop posts the location, the filters and the paging values, parses one page into
 * arrayList, and sends a Message to handler. On the main thread, handler appends arrayList to
 * shopList and either installs a new adapter (page 1) or notifies the existing one. It enables
 * load-more only when a page returns at least ten shops. The page, search, shopList and arrayList
 * fields are shared between the UI thread and the worker threads.
 */
package com.QuabeRo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.QuabeRo.R;
import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.adapter.BusinessAdapter;
import com.QuabeRo.bean.ShopBean;
import com.QuabeRo.common.SoapUtils;
import com.QuabeRo.common.Utils;
import com.QuabeRo.tools.CustomProgress;
import com.QuabeRo.tools.XListView;
import com.QuabeRo.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity 
	implements XListView.IXListViewListener{

	EditText search_edit;
	LinearLayout search_btn;
	XListView xlistview;

	/**
	 * areaname, sorting and types are never reassigned in this class, so every request sends them
	 * empty.
	 */
	String areaname = "";

	Handler mHandler = new Handler();
	BusinessAdapter mAdapter;
	/**
	 * page is 1-based; pageSize stays 10, which matches the threshold of ten the handler uses to
	 * decide whether more pages exist.
	 */
	int  page = 1, pageSize = 10;
	String search = "", sorting = "", types = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseSetContentView(R.layout.activity_search);
		setTitleContent("搜索");
		setTitleLeftBtn(R.drawable.back_btn);

		initLayout();
		setListener();
	}

	@Override
	public void initLayout() {
		search_edit = (EditText) findViewById(R.id.search_edit);
		search_btn = (LinearLayout) findViewById(R.id.search_btn);
		xlistview = (XListView) findViewById(R.id.xlistview);
		
		xlistview.setDivider(null);
		xlistview.setDividerHeight(0);
		// Load-more starts enabled, and handler switches it off after a short or failed page.
		xlistview.setPullLoadEnable(true);
		xlistview.setXListViewListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void setListener() {
		getTitleView().setOnLeftClickListener(
				new TitleView.OnLeftClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
				// Only the IME send action starts a search; returning false still lets the default
				// editor handling run.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
				    page = 1;				    
					search = search_edit.getText().toString();
					CustomProgress.getInstance(SearchActivity.this, R.string.load_str, false); 
					new PostShop().start();
				}
				return false;
			}
		});
		search_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 page = 1;
				 search = search_edit.getText().toString();
				 CustomProgress.getInstance(SearchActivity.this, R.string.load_str, false); 
				 new PostShop().start();
			}
		});
		 
	}
	
	 /**
	  * Stops both the refresh and the load-more indicators, because one callback serves whichever
	  * of them started the request.
	  */
	 private void onLoad() {
	      xlistview.stopRefresh();
	      xlistview.stopLoadMore();
	      xlistview.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Reuses the stored search keyword rather than rereading the edit box; page 1 makes
		// PostShop start a fresh shopList.
		pageSize = 10;
		page = 1;
		new PostShop().start();   
	}

	@Override
	public void onLoadMore() {
		// Asks for the next page, which the handler appends to shopList.
		page ++;
		new PostShop().start();
	}
	
	class PostShop extends Thread {
		@Override
		public void run() {
			HashMap<String, String> parmas = new HashMap<String, String>();
			parmas.put("lat1", QuabeRoApplication.my_lat);
			parmas.put("lng1", QuabeRoApplication.my_lng);
			parmas.put("types", types);
			parmas.put("pgsiz", pageSize + "");
			parmas.put("pages", page + "");
			parmas.put("areaname", areaname);
			parmas.put("sorting", sorting);
			parmas.put("search", search);
			String shop_str = SoapUtils.postSoap(Utils.getMerchantListService,
					parmas);
			System.out.println("shop+_str---->>" + shop_str);
			Message msg = new Message();
			// This text is the default, and every failure path below sends it too, including an
			// empty data array.
			msg.obj = "暂无数据!";
			// Only a first page replaces shopList; later pages keep the list the adapter already
			// wraps. arrayList is recreated for each request, so it holds just this response.
			if(page == 1) {
				shopList = new ArrayList<ShopBean>();
			}
			 arrayList = new ArrayList<ShopBean>();
			if (shop_str != null) {
				try {
					JSONArray array = new JSONArray(shop_str);
					// The response is a JSON array whose first object has a boolean "result" and a
					// "data" array of merchant objects.
					if (array.getJSONObject(0).getBoolean("result")) {
						try {
							JSONArray shop_array = new JSONArray(shop_str)
									.getJSONObject(0).getJSONArray("data");
							// An empty data array leaves msg.what at its default 0, the no-data
							// branch.
							if (shop_array.length() > 0) {
								for (int i = 0; i < shop_array.length(); i++) {
									// Each merchant needs every field read below; getString throws
									// on any missing key.
									JSONObject json = (JSONObject) shop_array
											.opt(i);
									ShopBean shop = new ShopBean();
									shop.IDKEY = json.getString("IDKEY");
									shop.TITLE = json.getString("TITLE");
									shop.INTRODUCTION = json
											.getString("INTRODUCTION");
									shop.AVERAGEPRICE = json
											.getString("AVERAGEPRICE");
									shop.THUMBNAIL = json.getString("THUMBNAIL");
									shop.DETAILCHART = json
											.getString("DETAILCHART");
									shop.COMPREHENSIVEINDEX = json
											.getString("COMPREHENSIVEINDEX");
									shop.AVERAGEINDEX = json
											.getString("AVERAGEINDEX");
									shop.LUXURYINDEX = json
											.getString("LUXURYINDEX");
									shop.HOTINDEX = json.getString("HOTINDEX");
									shop.BEAUTIFULINDEX = json
											.getString("BEAUTIFULINDEX");
									shop.EVALUATIONNUM = json
											.getString("EVALUATIONNUM");
									shop.DISCOUNTDETAILS = json
											.getString("DISCOUNTDETAILS");
									shop.RECOMMEND = json.getString("RECOMMEND");
									shop.CONTENTS = json.getString("CONTENTS");
									shop.TELEPHONE = json.getString("TELEPHONE");
									shop.LINKMAN = json.getString("LINKMAN");
									shop.LATITUDE = json.getString("LATITUDE");
									shop.ADDRESS = json.getString("ADDRESS");
									shop.DISTANCE = json.getString("DISTANCE");
									shop.BEERIDKEY = json.getString("BEERIDKEY");
									shop.OREIGNWINEIDKEY = json
											.getString("OREIGNWINEIDKEY");
									shop.SOFTDRINKIDKEY = json
											.getString("SOFTDRINKIDKEY");
									shop.BASECODEIDKEY = json
											.getString("BASECODEIDKEY");
									shop.AREASIDKEY = json.getString("AREASIDKEY");
									shop.ATMOSPHERE = json.getString("ATMOSPHERE");
									shop.DAILYRECOMMENDATION = json
											.getString("DAILYRECOMMENDATION");
									arrayList.add(shop);
								}
								// A missing field in any item drops the page and reports
								// "暂无数据!".
								msg.what = 1;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							msg.what = 0;
							msg.obj = "暂无数据!";
						}
					} else {
						msg.what = 0;
						msg.obj = "暂无数据!";
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = 0;
					msg.obj = "暂无数据!";
				}

			} else {
				msg.what = 0;
				msg.obj = "暂无数据!";
			}
			handler.sendMessage(msg);
		}

	}
	
	  /**
	   * Runs on the main thread, where it is created, so list and adapter changes happen there
	   * rather than in PostShop.
	   */
	  Handler handler = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		switch (msg.what) {
				case 0:
					CustomProgress.dismiss();
					onLoad();
					// After any failure load-more stays off until a later successful response
					// turns it back on.
					xlistview.setPullLoadEnable(false);
					// a search without results shows no rows, not those of the last one
					if(page == 1) {
						mAdapter = new BusinessAdapter(SearchActivity.this, shopList);
						xlistview.setAdapter(mAdapter);
					}
					// a failed load-more asks for the same page next time
					if(page > 1) {
						page--;
					}
					Toast.makeText(SearchActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					CustomProgress.dismiss();
					// the shown list grows here, on the thread that notifies its view
					shopList.addAll(arrayList);
					if(page == 1) {
						// The first page decides by its own size: 7 shops disable load-more, while
						// exactly 10 keep it on. If the next page then comes back empty, it goes
						// through case 0, which sets page back to 1.
						if(shopList.size() < 10)
							xlistview.setPullLoadEnable(false);
						else
							xlistview.setPullLoadEnable(true);
						onLoad();
						mAdapter = new BusinessAdapter(SearchActivity.this, shopList);
						xlistview.setAdapter(mAdapter);
					}else {
						// Later pages are judged by arrayList alone, because shopList already
						// includes the earlier pages.
						if(arrayList.size() < 10)
							xlistview.setPullLoadEnable(false);
						else
							xlistview.setPullLoadEnable(true);
						onLoad();
						// The adapter built for page 1 wraps shopList itself, so a notify is
						// enough to show the appended rows.
						mAdapter.notifyDataSetChanged();
					}
					break;
				}
	    	}
	    };
	    /**
	     * shopList accumulates every page of the current search, and arrayList is the latest page
	     * only. PostShop writes arrayList, and handler adds it to shopList.
	     */
	    List<ShopBean> shopList,arrayList;

}
