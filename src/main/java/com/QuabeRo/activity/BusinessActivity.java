/*
 * Shows a paged list of merchants from a SOAP service, or the user's saved merchants when the
 * starting intent carries stauts 1. Each fetch runs on a worker thread that builds its request
 * from the activity's filter fields (types, areaname, sorting, page, pageSize), parses the JSON
 * reply into ShopBean rows and posts a message to handler. The handler then updates the list on
 * the main thread. Three tabs open PindanPopupWindow menus for sub-category, area and sort order,
 * and picking an item sets that filter, goes back to page 1 and fetches again. Category and area
 * menus are read from lists cached on QuabeRoApplication; when a cache is empty it is fetched
 * first and the menu opens through handler message 2.
 */
package com.QuabeRo.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.QuabeRo.view.PindanPopupWindow;
import com.QuabeRo.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 商户
 */
@SuppressLint("HandlerLeak")
public class BusinessActivity extends BaseActivity implements XListView.IXListViewListener {

	LinearLayout top_tab, bottom_linear, fenlei_linear, paixu_linear,
			quancheng_linear; // 上tab、下tab、分类按钮、排序按钮、区域按钮
	TextView fenlei_txt, quancheng_txt, paixu_txt, address_txt;
	ImageView fenlei_img, quancheng_img, paixu_img, fenlei_line, quancheng_line, paixu_line;
	XListView xlistview;
	BusinessAdapter mAdapter; // 适配器
	String areaname = ""; // 地区
	/**
	 * The tab whose menu data is being fetched. Handler case 2 reads its id to choose which popup
	 * to open, so it is set before PostFenlei or PostQuyu starts.
	 */
	View clickView = null; // 点击按钮
	Handler mHandler = new Handler();
	/**
	 * One-based page number sent as "pages". onLoadMore raises it before the request, and handler
	 * case 0 lowers it again when a later page fails.
	 */
	int page = 1;
	int pageSize = 10;
	String search = ""; // 按名称搜索
	String sorting = ""; // 排序规则
	String[] sortingStr = { "距离最近", "价格最低", "评分最高" }; // 排序
	/**
	 * Read once from the intent, default 0. Only 0 shows the tab bars, and only 1 sends fetches to
	 * PostCollect instead of PostShop.
	 */
	int stauts = 0; // 用来判断是否是收藏列表进入商户
	String types = ""; // 类型
	/**
	 * Keeps the top-level category from the intent title. It stays fixed and keys type_hash, while
	 * types changes to the picked sub-category.
	 */
	String classType = "";
	/**
	 * Id of the tab whose menu is open. The dismiss listener uses it to restore that tab's look
	 * and then sets it back to 0.
	 */
	int popup_view;
	/**
	 * shopList holds every row shown and is replaced by a fresh list when a page-1 request starts.
	 * arrayList holds only the latest response's rows, and handler case 1 appends them to
	 * shopList.
	 */
	List<ShopBean> shopList, arrayList;
	PindanPopupWindow menuWindow = null; // 弹出菜单

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseSetContentView(R.layout.activity_business);
		String title = getIntent().getStringExtra("title");
		// The title serves both as the first type filter and as the category key for the
		// sub-category menu.
		types = title;
		classType = title;
		stauts = getIntent().getIntExtra("stauts", 0);
		// The area filter starts as the current city name.
		areaname = QuabeRoApplication.myLocationCity; 
		setTitleContent(title);
		setTitleLeftBtn(R.drawable.back_btn);
		// Fills the shared sort list once, so the sort menu and itemsOnClickForSort index the same
		// three labels.
		if (QuabeRoApplication.sortingList == null
				|| QuabeRoApplication.sortingList.size() == 0) {
			QuabeRoApplication.sortingList = new ArrayList<String>();
			for (int i = 0; i < sortingStr.length; i++) {
				QuabeRoApplication.sortingList.add(sortingStr[i]);
			}
		}
		initLayout();
		setListener();
		// This progress dialog is dismissed by handler case 0 or 1 when the first fetch reports.
		CustomProgress.getInstance(this, R.string.load_str, false);
		if (stauts == 1) {
			new PostCollect().start(); // 收藏
		} else {
			new PostShop().start(); // 商户
		}
	}

	@Override
	public void initLayout() {
		top_tab = (LinearLayout) findViewById(R.id.top_tab);
		bottom_linear = (LinearLayout) findViewById(R.id.bottom_linear);
		address_txt = (TextView) findViewById(R.id.address_txt);
		paixu_linear = (LinearLayout) findViewById(R.id.paixu_linear);
		// The filter and address bars are shown only for the plain merchant list.
		if (stauts == 0) {
			top_tab.setVisibility(View.VISIBLE);
			bottom_linear.setVisibility(View.VISIBLE);
			address_txt.setText(QuabeRoApplication.myLocationAddress);
		} else {
			top_tab.setVisibility(View.GONE);
			bottom_linear.setVisibility(View.GONE);
		}

		fenlei_linear = (LinearLayout) findViewById(R.id.fenlei_linear);
		paixu_linear = (LinearLayout) findViewById(R.id.paixu_linear);
		quancheng_linear = (LinearLayout) findViewById(R.id.quancheng_linear);

		fenlei_txt = (TextView) findViewById(R.id.fenlei_txt);
		quancheng_txt = (TextView) findViewById(R.id.quancheng_txt);
		paixu_txt = (TextView) findViewById(R.id.paixu_txt);

		fenlei_img = (ImageView) findViewById(R.id.fenlei_img);
		quancheng_img = (ImageView) findViewById(R.id.quancheng_img);
		paixu_img = (ImageView) findViewById(R.id.paixu_img);

		fenlei_line = (ImageView) findViewById(R.id.fenlei_line);
		quancheng_line = (ImageView) findViewById(R.id.quancheng_line);
		paixu_line = (ImageView) findViewById(R.id.paixu_line);

		xlistview = (XListView) findViewById(R.id.xlistview);
		xlistview.setDivider(null);
		xlistview.setDividerHeight(0);
		xlistview.setPullLoadEnable(true);
		xlistview.setXListViewListener(this);

		// With an empty title or city, the layout's own label text is kept.
		if (!TextUtils.isEmpty(types)) {
			fenlei_txt.setText(types);
		}
		if (!TextUtils.isEmpty(areaname)) {
			quancheng_txt.setText(areaname);
		}
	}

	@Override
	public void setListener() {
		getTitleView().setOnLeftClickListener(new TitleView.OnLeftClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		fenlei_linear.setOnClickListener(new View.OnClickListener() { // 分类
					@Override
					public void onClick(View v) {
						// popup_view is set before the menu opens so the dismiss listener knows
						// which tab to restore.
						popup_view = R.id.fenlei_linear;
						fenlei_txt.setTextColor(getResources().getColor(
								R.color.tab_normal_bg_sel));
						fenlei_img.setImageResource(R.drawable.down_p);
						fenlei_line.setVisibility(View.VISIBLE);
						// With no cached categories, the tab is remembered and PostFenlei fetches
						// them, then handler message 2 opens the menu.
						if (QuabeRoApplication.typesList == null
								|| QuabeRoApplication.typesList.size() == 0) {
							clickView = fenlei_linear;
							QuabeRoApplication.typesList = new ArrayList<String>();
							new PostFenlei().start();
						} else {
							// The menu lists the sub-categories stored under classType, not the
							// top-level list.
							menuWindow = new PindanPopupWindow(
									BusinessActivity.this,
									itemsOnClickForTypes,
									QuabeRoApplication.type_hash.get(classType));

							// 显示窗口
							menuWindow.showAsDropDown(fenlei_linear);
							setPopupClick();
						}
					}
				});

		paixu_linear.setOnClickListener(new View.OnClickListener() { // 排序
					@Override
					public void onClick(View v) {
						popup_view = R.id.paixu_linear;
						paixu_txt.setTextColor(getResources().getColor(
								R.color.tab_normal_bg_sel));
						paixu_img.setImageResource(R.drawable.down_p);
						paixu_line.setVisibility(View.VISIBLE);
						// The sort list is always filled in onCreate, so this menu never waits for
						// a fetch.
						System.out.println("-->>>>"+QuabeRoApplication.sortingList.toString());
						menuWindow = new PindanPopupWindow(
								BusinessActivity.this, itemsOnClickForSort,
								QuabeRoApplication.sortingList);
						// 显示窗口
						menuWindow.showAsDropDown(fenlei_linear);
						setPopupClick();
					}
				});

		quancheng_linear.setOnClickListener(new View.OnClickListener() { // 全城
					@Override
					public void onClick(View v) {
						popup_view = R.id.quancheng_linear;
						quancheng_txt.setTextColor(getResources().getColor(
								R.color.tab_normal_bg_sel));
						quancheng_img.setImageResource(R.drawable.down_p);
						quancheng_line.setVisibility(View.VISIBLE);
						// The area list is also fetched again after the city changes. The flag is
						// cleared and the list emptied first because PostQuyu appends to this
						// list.
						if (QuabeRoApplication.areanameList == null
								|| QuabeRoApplication.areanameList.size() == 0 || QuabeRoApplication.isChangeCity) {
							clickView = quancheng_linear;
							QuabeRoApplication.isChangeCity = false;
							QuabeRoApplication.areanameList = new ArrayList<String>();
							new PostQuyu().start();
						} else {
							menuWindow = new PindanPopupWindow(
									BusinessActivity.this,
									itemsOnClickForArea,
									QuabeRoApplication.areanameList);
							// 显示窗口
							menuWindow.showAsDropDown(fenlei_linear);
							setPopupClick();
						}
					}
				});
	}

	// 设置消失监听
	public void setPopupClick() {
		// The listener is attached to the current menuWindow instance, so this must run after each
		// new PindanPopupWindow is built.
		menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				switch (popup_view) {

				case R.id.fenlei_linear: // 分类
					fenlei_txt.setTextColor(getResources().getColor(
							R.color.white_color));
					fenlei_img.setImageResource(R.drawable.down_n);
					fenlei_line.setVisibility(View.GONE);
					popup_view = 0;
					break;

				case R.id.quancheng_linear: // 全城
					quancheng_txt.setTextColor(getResources().getColor(
							R.color.white_color));
					quancheng_img.setImageResource(R.drawable.down_n);
					quancheng_line.setVisibility(View.GONE);
					popup_view = 0;
					break;

				case R.id.paixu_linear: // 排序
					paixu_txt.setTextColor(getResources().getColor(
							R.color.white_color));
					paixu_img.setImageResource(R.drawable.down_n);
					paixu_line.setVisibility(View.GONE);
					popup_view = 0;
					break;
				}
			}
		});
	}

	AdapterView.OnItemClickListener itemsOnClickForArea = new AdapterView.OnItemClickListener() { // 区域
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// A new filter restarts at page 1 so PostShop replaces shopList instead of appending.
			pageSize = 10;
			page = 1;
			// Position 0 is the "全城" entry added by PostQuyu, and that text is sent as the area
			// name like any other.
			areaname = QuabeRoApplication.areanameList.get(position);
			quancheng_txt.setText(areaname);
			menuWindow.dismiss();
			CustomProgress.getInstance(BusinessActivity.this, R.string.load_str,
					false);
			new PostShop().start();
		}
	};

	AdapterView.OnItemClickListener itemsOnClickForSort = new AdapterView.OnItemClickListener() { // 排序
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			pageSize = 10;
			page = 1;
			// The label text itself is sent as the sort value, for example "价格最低".
			sorting = QuabeRoApplication.sortingList.get(position);
			paixu_txt.setText(sorting);
			menuWindow.dismiss();
			CustomProgress.getInstance(BusinessActivity.this, R.string.load_str,
					false);
			new PostShop().start();
		}
	};

	AdapterView.OnItemClickListener itemsOnClickForTypes = new AdapterView.OnItemClickListener() { // 分类
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			pageSize = 10;
			page = 1;
			// 菜单项来自当前大类的子类列表
			types = QuabeRoApplication.type_hash.get(classType).get(position);
			fenlei_txt.setText(types);
			menuWindow.dismiss();
			CustomProgress.getInstance(BusinessActivity.this, R.string.load_str,
					false);
			new PostShop().start();
		}
	};

	/**
	 * Created on the main thread during field setup, so all list and view updates from the workers
	 * run here. what 0 means failure or no rows, 1 means rows were parsed, and 2 means menu data
	 * is ready.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				CustomProgress.dismiss();
				onLoad();
				// After a failure, pull-to-load stays off until a later success turns it on again.
				xlistview.setPullLoadEnable(false);
				// a filter without results shows no rows, not those of the last one
				if (page == 1) {
					mAdapter = new BusinessAdapter(BusinessActivity.this, shopList);
					xlistview.setAdapter(mAdapter);
				}
				// a failed load-more asks for the same page next time
				if (page > 1) {
					page--;
				}
				Toast.makeText(BusinessActivity.this, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;

			case 1:
				CustomProgress.dismiss();
				// the shown list grows here, on the thread that notifies its view
				shopList.addAll(arrayList);
				if (page == 1) {
					// On page 1 shopList holds only this response. For example, 7 rows turn
					// load-more off, and 10 rows leave it on.
					if (shopList.size() < 10) {
						xlistview.setPullLoadEnable(false);
					} else {
						xlistview.setPullLoadEnable(true);
					}
					onLoad();
					mAdapter = new BusinessAdapter(BusinessActivity.this,
							shopList);
					xlistview.setAdapter(mAdapter);
				} else {
					// Later pages check only this page's rows in arrayList. shopList was extended
					// in place above, so a notify is enough here and no new adapter is built.
					if (arrayList.size() < 10) {
						xlistview.setPullLoadEnable(false);
					} else {
						xlistview.setPullLoadEnable(true);
					}
					onLoad();
					mAdapter.notifyDataSetChanged();
				}
				break;

			case 2: // 数据加载后弹出菜单
				// Sent by PostFenlei and PostQuyu whether or not their fetch succeeded, so the
				// menu shows whatever the cache holds.
				switch (clickView.getId()) {
				case R.id.fenlei_linear:
					menuWindow = new PindanPopupWindow(
							BusinessActivity.this,
							itemsOnClickForTypes,
							QuabeRoApplication.type_hash.get(classType));
					// 显示窗口
					menuWindow.showAsDropDown(clickView);
					setPopupClick();
					break;

				case R.id.quancheng_linear:
					menuWindow = new PindanPopupWindow(
							BusinessActivity.this,
							itemsOnClickForArea,
							QuabeRoApplication.areanameList);
					// 显示窗口
					menuWindow.showAsDropDown(clickView);
					setPopupClick();
					break;
				}
				break;
			}
		}
	};

	/**
	 * Stops both the refresh and load-more indicators, whichever one started the fetch.
	 */
	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
		xlistview.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// A pull-down refresh reloads from page 1, which makes the worker build a new shopList.
		pageSize = 10;
		page = 1;
		if (stauts == 1) {
			new PostCollect().start(); // 收藏
		} else {
			new PostShop().start();
		}
	}

	@Override
	public void onLoadMore() {
		// Asks for the next page. shopList is kept, and handler case 1 appends the new rows to it.
		page = page + 1;
		if (stauts == 1) {
			new PostCollect().start(); // 收藏
		} else {
			new PostShop().start();
		}
	}

	/**
	 * 获取商户列表接口
	 */
	class PostShop extends Thread {
		@Override
		public void run() {
			// The filter fields are read on this worker thread when the request is built.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("lat1", QuabeRoApplication.my_lat); // 当前纬度
			params.put("lng1", QuabeRoApplication.my_lng); // 当前经度
			params.put("typename", types); // 类型
			params.put("pgsiz", pageSize + "");
			params.put("pages", page + "");
			params.put("areaname", areaname);
			params.put("sorting", sorting);
			params.put("search", search); // 搜索
			String shop_str = SoapUtils.postSoap(Utils.getMerchantListService,
					params);
System.out.println("shop+_str---->>"+shop_str);
			// A new Message has what 0, so any path that never sets it reports failure with this
			// text. That includes a true result with an empty data array.
			Message message = new Message();
			message.obj = "暂无数据!";
			// Only page 1 starts a new shopList. Later pages leave it for handler case 1 to
			// extend.
			if (page == 1) {
				shopList = new ArrayList<ShopBean>();
			}
			arrayList = new ArrayList<ShopBean>();
			if (shop_str != null) {
				try {
					// The reply is a JSON array whose first object carries a boolean "result" and
					// a "data" array of merchants.
					if (new JSONArray(shop_str).getJSONObject(0).getBoolean(
							"result")) {
						try {
							JSONArray shop_array = new JSONArray(shop_str)
									.getJSONObject(0).getJSONArray("data");
							if (shop_array.length() > 0) {
								for (int i = 0; i < shop_array.length(); i++) {
									// getString throws JSONException when any field is missing.
									// The inner catch then reports what 0, and the rows parsed so
									// far never reach shopList.
									JSONObject localJSONObject = (JSONObject) shop_array
											.opt(i);
									ShopBean localShopBean = new ShopBean();
									localShopBean.IDKEY = localJSONObject
											.getString("IDKEY");
									localShopBean.TITLE = localJSONObject
											.getString("TITLE");
									localShopBean.INTRODUCTION = localJSONObject
											.getString("INTRODUCTION");
									localShopBean.AVERAGEPRICE = localJSONObject
											.getString("AVERAGEPRICE");
									localShopBean.THUMBNAIL = localJSONObject
											.getString("THUMBNAIL");
									localShopBean.DETAILCHART = localJSONObject
											.getString("DETAILCHART");
									localShopBean.COMPREHENSIVEINDEX = localJSONObject
											.getString("COMPREHENSIVEINDEX");
									localShopBean.AVERAGEINDEX = localJSONObject
											.getString("AVERAGEINDEX");
									localShopBean.LUXURYINDEX = localJSONObject
											.getString("LUXURYINDEX");
									localShopBean.HOTINDEX = localJSONObject
											.getString("HOTINDEX");
									localShopBean.BEAUTIFULINDEX = localJSONObject
											.getString("BEAUTIFULINDEX");
									localShopBean.EVALUATIONNUM = localJSONObject
											.getString("EVALUATIONNUM");
									localShopBean.DISCOUNTDETAILS = localJSONObject
											.getString("DISCOUNTDETAILS");
									localShopBean.RECOMMEND = localJSONObject
											.getString("RECOMMEND");
									localShopBean.CONTENTS = localJSONObject
											.getString("CONTENTS");
									localShopBean.TELEPHONE = localJSONObject
											.getString("TELEPHONE");
									localShopBean.LINKMAN = localJSONObject
											.getString("LINKMAN");
									localShopBean.LATITUDE = localJSONObject
											.getString("LATITUDE");
									localShopBean.ADDRESS = localJSONObject
											.getString("ADDRESS");
									localShopBean.DISTANCE = localJSONObject
											.getString("DISTANCE");
									localShopBean.BEERIDKEY = localJSONObject
											.getString("BEERIDKEY");
									localShopBean.OREIGNWINEIDKEY = localJSONObject
											.getString("OREIGNWINEIDKEY");
									localShopBean.SOFTDRINKIDKEY = localJSONObject
											.getString("SOFTDRINKIDKEY");
									localShopBean.BASECODEIDKEY = localJSONObject
											.getString("BASECODEIDKEY");
									localShopBean.AREASIDKEY = localJSONObject
											.getString("AREASIDKEY");
									localShopBean.ATMOSPHERE = localJSONObject
											.getString("ATMOSPHERE");
									localShopBean.DAILYRECOMMENDATION = localJSONObject
											.getString("DAILYRECOMMENDATION");
									arrayList.add(localShopBean);
								}
								message.what = 1;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							message.what = 0;
							message.obj = "暂无数据!";
						}
					} else {
						message.what = 0;
						message.obj = "暂无数据!";
					}
				} catch (JSONException e) {
					e.printStackTrace();
					message.what = 0;
					message.obj = "暂无数据!";
				}
			} else {
				message.what = 0;
				message.obj = "暂无数据!";
			}
			handler.sendMessage(message);
		}
	}

	/**
	 * 获取分类列表接口
	 */
	class PostFenlei extends Thread {
		@Override
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			// An empty ParentIdkey is sent. The reply marks top-level categories with PARENTIDKEY
			// "0" and gives the others their parent's IDKEY.
			params.put("ParentIdkey", "");
			String type_str = SoapUtils.postSoap(
					Utils.getMerchantTypelistlService, params);
			System.out.println("type--->>" + type_str);
			if (type_str != null) {
				try {
					if (new JSONArray(type_str).getJSONObject(0).getBoolean(
							"result")) {
						JSONArray type_array = new JSONArray(type_str).getJSONObject(0)
								.getJSONArray("data");
						HashMap<String, String> name_hash = new HashMap<String, String>();
						HashMap<String, List<String>> child_hash = new HashMap<String, List<String>>();
						
						QuabeRoApplication.typesList = new ArrayList<String>();
						// the merchants tab reads this list too: its position 0 clears the filter
						QuabeRoApplication.typesList.add("全部分类");
						for (int i = 0; i < type_array.length(); i++) {
							JSONObject type_obj = type_array.getJSONObject(i);
							
							if (type_obj.getString("PARENTIDKEY").equals("0")) {
								QuabeRoApplication.typesList
										.add(type_obj.getString("NAMES"));
								name_hash.put(type_obj.getString("IDKEY"),
										type_obj.getString("NAMES"));
							}
						}
						// Children are grouped under their parent's name. For example, {IDKEY 5,
						// PARENTIDKEY 0, NAMES A} and {IDKEY 9, PARENTIDKEY 5, NAMES B} give
						// typesList ["全部分类", "A"] and type_hash {"A": ["B"]}.
						for (int i = 0; i < type_array.length(); i++) {
							JSONObject type_obj = type_array.getJSONObject(i);
							if (!type_obj.getString("PARENTIDKEY").equals("0")) {
								List<String> childList = new ArrayList<String>();
								if (child_hash.containsKey(
										name_hash.get(type_obj.getString("PARENTIDKEY")))) {
									childList = child_hash.get(
											name_hash.get(type_obj.getString("PARENTIDKEY")));
								} 

								childList.add(type_obj
										.getString("NAMES"));
								child_hash.put(name_hash.get(type_obj.getString("PARENTIDKEY")), childList);
							}
						}
						
						// The grouped map replaces the shared type_hash only when the reply's
						// result is true.
						QuabeRoApplication.type_hash = (HashMap<String, List<String>>) child_hash.clone();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Message 2 is sent after success or failure, so the menu opens either way.
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * 获取区域列表接口
	 */
	class PostQuyu extends Thread {
		@Override
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			// Asks for the areas under the current city's id.
			params.put("ParentIdkey", QuabeRoApplication.myLocationCityId);
			String quyu_str = SoapUtils.postSoap(
					Utils.getProvinceslistlService, params);
			if (quyu_str != null) {
				try {
					if (new JSONArray(quyu_str).getJSONObject(0).getBoolean(
							"result")) {
						JSONArray quyu_array = new JSONArray(quyu_str)
								.getJSONObject(0).getJSONArray("data");
						// Appends to the list the click handler just emptied. "全城" comes first, so
						// it takes menu position 0.
						QuabeRoApplication.areanameList.add("全城");
						for (int i = 0; i < quyu_array.length(); i++) {
							JSONObject quyu_obj = quyu_array.getJSONObject(i);
							QuabeRoApplication.areanameList.add(quyu_obj
									.getString("NAMES"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * 获取收藏列表接口
	 */
	class PostCollect extends Thread {
		@Override
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("lat1", QuabeRoApplication.my_lat); // 当前纬度
			params.put("lng1", QuabeRoApplication.my_lng); // 当前经度
			// Asks for saved items of the merchant type belonging to the logged-in user. This
			// reads QuabeRoApplication.userBean, so that object must be set.
			params.put("type", "商户");
			params.put("pgsiz", pageSize + "");
			params.put("pages", page + "");
			params.put("useridkey", QuabeRoApplication.userBean.IDKEY);
			String shop_str = SoapUtils.postSoap(
					Utils.getMyCollectionListService, params);
System.out.println("str---->>>"+shop_str);
			Message message = new Message();
			message.obj = "暂无数据!";
			// Same paging rule as PostShop: page 1 starts a new shopList.
			if (page == 1) {
				shopList = new ArrayList<ShopBean>();
			}
			arrayList = new ArrayList<ShopBean>();
			if (shop_str != null) {
				try {
					if (new JSONArray(shop_str).getJSONObject(0).getBoolean(
							"result")) {
						try {
							JSONArray shop_array = new JSONArray(shop_str)
									.getJSONObject(0).getJSONArray("data");
							if (shop_array.length() > 0) {
								for (int i = 0; i < shop_array.length(); i++) {
									JSONObject localJSONObject = (JSONObject) shop_array
											.opt(i);
									ShopBean localShopBean = new ShopBean();
									localShopBean.IDKEY = localJSONObject
											.getString("IDKEY");
									localShopBean.TITLE = localJSONObject
											.getString("TITLE");
									localShopBean.INTRODUCTION = localJSONObject
											.getString("INTRODUCTION");
									localShopBean.AVERAGEPRICE = localJSONObject
											.getString("AVERAGEPRICE");
									localShopBean.THUMBNAIL = localJSONObject
											.getString("THUMBNAIL");
									localShopBean.DETAILCHART = localJSONObject
											.getString("DETAILCHART");
									localShopBean.COMPREHENSIVEINDEX = localJSONObject
											.getString("COMPREHENSIVEINDEX");
									localShopBean.AVERAGEINDEX = localJSONObject
											.getString("AVERAGEINDEX");
									localShopBean.LUXURYINDEX = localJSONObject
											.getString("LUXURYINDEX");
									localShopBean.HOTINDEX = localJSONObject
											.getString("HOTINDEX");
									localShopBean.BEAUTIFULINDEX = localJSONObject
											.getString("BEAUTIFULINDEX");
									localShopBean.EVALUATIONNUM = localJSONObject
											.getString("EVALUATIONNUM");
									localShopBean.DISCOUNTDETAILS = localJSONObject
											.getString("DISCOUNTDETAILS");
									localShopBean.RECOMMEND = localJSONObject
											.getString("RECOMMEND");
									localShopBean.CONTENTS = localJSONObject
											.getString("CONTENTS");
									localShopBean.TELEPHONE = localJSONObject
											.getString("TELEPHONE");
									localShopBean.LINKMAN = localJSONObject
											.getString("LINKMAN");
									localShopBean.LATITUDE = localJSONObject
											.getString("LATITUDE");
									localShopBean.ADDRESS = localJSONObject
											.getString("ADDRESS");
									// A JSON null distance is stored as "0". Unlike PostShop,
									// these rows also leave out DAILYRECOMMENDATION.
									if (localJSONObject.isNull("DISTANCE")) {
										localShopBean.DISTANCE = "0";
									} else {
										localShopBean.DISTANCE = localJSONObject
												.getString("DISTANCE");
									}
									localShopBean.BEERIDKEY = localJSONObject
											.getString("BEERIDKEY");
									localShopBean.OREIGNWINEIDKEY = localJSONObject
											.getString("OREIGNWINEIDKEY");
									localShopBean.SOFTDRINKIDKEY = localJSONObject
											.getString("SOFTDRINKIDKEY");
									localShopBean.BASECODEIDKEY = localJSONObject
											.getString("BASECODEIDKEY");
									localShopBean.AREASIDKEY = localJSONObject
											.getString("AREASIDKEY");
									localShopBean.ATMOSPHERE = localJSONObject
											.getString("ATMOSPHERE");
									arrayList.add(localShopBean);
								}
								// Reached only when data has at least one row. An empty array
								// keeps what 0 and shows the no-data toast.
								message.what = 1;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							message.what = 0;
							message.obj = "暂无数据!";
						}
					} else {
						message.what = 0;
						message.obj = "暂无数据!";
					}
				} catch (JSONException e) {
					e.printStackTrace();
					message.what = 0;
					message.obj = "暂无数据!";
				}
			} else {
				message.what = 0;
				message.obj = "暂无数据!";
			}
			handler.sendMessage(message);
		}
	}

}
