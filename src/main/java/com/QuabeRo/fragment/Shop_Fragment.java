/*
 * Shows a paged list of merchants from a SOAP service, filtered by category, area and sort order,
 * each chosen from a drop-down tab. Every fetch runs on a worker thread (PostShop, PostFenlei,
 * PostQuyu) that posts a Message to handler: what 0 reports a failed shop page, 1 a parsed page,
 * and 2 a filter list ready to show. PostShop reads the shared fields page, pageSize, types,
 * areaname, sorting and search, so each filter listener sets its field and resets page to 1 before
 * starting a fetch. Filter lists are cached in static fields of QuabeRoApplication, and the
 * popup's dismiss listener restores the tab chosen by popup_view.
 */
package com.QuabeRo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Receives XListView's pull-to-refresh and load-more callbacks: onRefresh restarts at page 1, and
 * onLoadMore advances page and appends results.
 */
public class Shop_Fragment extends BaseFragment implements XListView.IXListViewListener {
	View view;
	TitleView title_view;
	XListView xlistview;
	BusinessAdapter mAdapter;

	TextView address_txt, fenlei_txt, quancheng_txt, paixu_txt;
	LinearLayout fenlei_linear, quancheng_linear, paixu_linear;
	ImageView fenlei_img, quancheng_img, paixu_img, fenlei_line,
			paixu_line, quancheng_line;

	@SuppressWarnings("deprecation")
	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
		xlistview.setRefreshTime("刚刚");
	}

	PindanPopupWindow menuWindow;
	
	String areaname = "";

	/**
	 * Remembers which tab started a filter-list download, so the what 2 branch of handler knows
	 * which popup to build and where to anchor it.
	 */
	View clickView = null;

	Handler mHandler = new Handler();

	/**
	 * One-based and sent as "pages". onLoadMore raises it before fetching, and handler lowers it
	 * again when a later page fails, so it names the last page actually shown.
	 */
	int page = 1;
	int pageSize = 10;
	String search = "";
	String sorting = "";
	/**
	 * Default sort labels. The chosen label text itself, not its index, is sent to the service as
	 * sorting.
	 */
	String sortingStr[] = { "距离最近", "价格最低", "评分最高" };
	String types = "";

	/**
	 * shopList is the list bound to the adapter and grows across pages. arrayList holds only the
	 * items parsed for the latest page, and its size decides whether more pages may exist.
	 */
	List<ShopBean> shopList,arrayList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Fills the shared sort list only when it is missing or empty, so later fragment instances
		// reuse it.
		if(QuabeRoApplication.sortingList == null ||QuabeRoApplication.sortingList.size()==0){
			QuabeRoApplication.sortingList = new ArrayList<String>();
			for (int i = 0; i < sortingStr.length; i++) {
				QuabeRoApplication.sortingList.add(sortingStr[i]);
			}
		}
		areaname = QuabeRoApplication.myLocationCity;

		// Shows a progress dialog and fetches the first page with empty filters and the located
		// city as area. handler dismisses the dialog on either outcome.
		CustomProgress.getInstance(getActivity(), R.string.load_str, false);
		new PostShop().start();
	}
	int popup_view;
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field and returned again when the fragment's view is
		// recreated, so lookups and text setup run once; the click listeners below are attached on
		// every call.
		if (view == null) {

			view = inflater.inflate(R.layout.fragment_shop, container, false);

			title_view = (TitleView) view.findViewById(R.id.title_view);
			title_view.setLeftBtnText(null);
			title_view.setRightBtnBackGround(0);
			title_view.setTitleText("商户");

			xlistview = (XListView) view.findViewById(R.id.xlistview);
			xlistview.setDivider(null);
			xlistview.setDividerHeight(0);
			// Load-more starts enabled. handler turns it off after a failed fetch or a page with
			// fewer than 10 items.
			xlistview.setPullLoadEnable(true);
			xlistview.setXListViewListener(this);

			address_txt = (TextView) view.findViewById(R.id.address_txt);
			fenlei_linear = (LinearLayout) view.findViewById(R.id.fenlei_linear);
			paixu_linear = (LinearLayout) view.findViewById(R.id.paixu_linear);
			quancheng_linear = (LinearLayout) view.findViewById(R.id.quancheng_linear);

			fenlei_txt = (TextView) view.findViewById(R.id.fenlei_txt);
			quancheng_txt = (TextView) view.findViewById(R.id.quancheng_txt);
			paixu_txt = (TextView) view.findViewById(R.id.paixu_txt);

			fenlei_img = (ImageView) view.findViewById(R.id.fenlei_img);
			quancheng_img = (ImageView) view.findViewById(R.id.quancheng_img);
			paixu_img = (ImageView) view.findViewById(R.id.paixu_img);

			fenlei_line = (ImageView) view.findViewById(R.id.fenlei_line);
			quancheng_line = (ImageView) view.findViewById(R.id.quancheng_line);
			paixu_line = (ImageView) view.findViewById(R.id.paixu_line);
			
			if(TextUtils.isEmpty(QuabeRoApplication.myLocationAddress)){
				address_txt.setText("无法获取位置信息");
			}else{
				address_txt.setText(QuabeRoApplication.myLocationAddress);
			}
			
			if(!TextUtils.isEmpty(QuabeRoApplication.myLocationCity)){
				quancheng_txt.setText(QuabeRoApplication.myLocationCity);
			}
			
		}
		fenlei_linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records the open tab, so the dismiss listener set by setPopupClick resets this
				// tab's highlight.
				popup_view = R.id.fenlei_linear;
				fenlei_txt.setTextColor(getResources().getColor(R.color.tab_normal_bg_sel));
				fenlei_img.setImageResource(R.drawable.down_p);
				fenlei_line.setVisibility(View.VISIBLE);
				// With no cached categories the cache is reset and downloaded, and the popup opens
				// later from the what 2 message. Otherwise it opens at once from the cache.
				if(QuabeRoApplication.typesList == null || QuabeRoApplication.typesList.size() == 0){
					clickView = fenlei_linear;
					QuabeRoApplication.typesList = new ArrayList<String>();
					QuabeRoApplication.type_hash = new HashMap<String, List<String>>();
					new PostFenlei().start();
				}else{
					
					menuWindow = new PindanPopupWindow(getActivity(),itemsOnClickForTypes, QuabeRoApplication.typesList);
					menuWindow.setVisible(View.VISIBLE);
					menuWindow.showAsDropDown(fenlei_linear);
					setPopupClick(); 
				}
				 
			}
		});

		paixu_linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup_view = R.id.paixu_linear;
				paixu_txt.setTextColor(getResources().getColor(R.color.tab_normal_bg_sel));
				paixu_img.setImageResource(R.drawable.down_p);
				paixu_line.setVisibility(View.VISIBLE);
				System.out.println("-->>>>"+QuabeRoApplication.sortingList.toString());
				menuWindow = new PindanPopupWindow(getActivity(),itemsOnClickForSort, QuabeRoApplication.sortingList);
				menuWindow.setVisible(View.GONE);
				menuWindow.showAsDropDown(fenlei_linear);
				setPopupClick(); 
				 
			}
		});

		quancheng_linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup_view = R.id.quancheng_linear;
				quancheng_txt.setTextColor(getResources().getColor(R.color.tab_normal_bg_sel));
				quancheng_img.setImageResource(R.drawable.down_p);
				quancheng_line.setVisibility(View.VISIBLE);
				
				// The area list is also reloaded when isChangeCity is set. The flag is cleared
				// before the download, so one city change causes one reload. PostQuyu appends to
				// the empty list created here.
				if(QuabeRoApplication.areanameList == null || QuabeRoApplication.areanameList.size() == 0 || QuabeRoApplication.isChangeCity){
					clickView = quancheng_linear;
					QuabeRoApplication.isChangeCity = false;
					QuabeRoApplication.areanameList = new ArrayList<String>();
					new PostQuyu().start();
				}else{
					menuWindow = new PindanPopupWindow(getActivity(),itemsOnClickForArea, QuabeRoApplication.areanameList);
					menuWindow.setVisible(View.GONE);
					menuWindow.showAsDropDown(fenlei_linear);
					setPopupClick(); 
				}
				 
			}
		});
		return view;
	}

	/**
	 * Must be called after each new menuWindow, because the listener is attached to that one
	 * instance. On dismiss it resets the tab named by popup_view to white text, closed arrow and
	 * hidden underline, then sets popup_view to 0 so a repeated dismiss changes nothing.
	 */
	public void setPopupClick() {
		menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				switch (popup_view) {
				case R.id.fenlei_linear:
					fenlei_txt.setTextColor(getResources().getColor(R.color.white_color));
					fenlei_img.setImageResource(R.drawable.down_n);
					fenlei_line.setVisibility(View.GONE);
					popup_view = 0;
					break;

				case R.id.quancheng_linear:
					quancheng_txt.setTextColor(getResources().getColor(R.color.white_color));
					quancheng_img.setImageResource(R.drawable.down_n);
					quancheng_line.setVisibility(View.GONE);
					popup_view = 0;
					break;

				case R.id.paixu_linear:
					paixu_txt.setTextColor(getResources().getColor(R.color.white_color));
					paixu_img.setImageResource(R.drawable.down_n);
					paixu_line.setVisibility(View.GONE);
					popup_view = 0;
					break;

				default:
					break;
				}

			}

		});
	}

	@Override
	public void release() {

	}

	@Override
	public void init() {

	}

	@Override
	public void onResume() {
		super.onResume();

	}
	
	/**
	 * Posts the current filters and page. The reply is expected as a JSON array whose first object
	 * holds a boolean result and a data array. A null reply, result false, a parse error and an
	 * empty data array all end with what 0.
	 */
	class PostShop extends Thread {

		@Override
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("lat1", QuabeRoApplication.my_lat);
			params.put("lng1", QuabeRoApplication.my_lng);

			params.put("typename", types);
			params.put("pgsiz", pageSize + "");
			params.put("pages", page + "");
			params.put("areaname", areaname);
			params.put("sorting", sorting);
			params.put("search", search);
			String shop_str = SoapUtils.postSoap(Utils.getMerchantListService,
					params);
			System.out.println("shop+_str---->>" + shop_str);

			// obj starts as the no-data text, so every path that leaves what at 0 still has a
			// toast message.
			Message message = new Message();
			message.obj = "暂无数据!";
			// A new shopList is made only for page 1, so later pages are appended to the same list
			// the adapter already holds.
			if(page == 1){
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
							// An empty data array leaves message.what at 0, so the handler takes
							// the no-data branch.
							if (shop_array.length() > 0) {
								for (int i = 0; i < shop_array.length(); i++) {
									JSONObject shopObj = (JSONObject) shop_array
											.opt(i);
									ShopBean shopBean = new ShopBean();
									// getString throws if any key is missing, which reports the
									// whole page as no data. Nothing reaches shopList, which the
									// handler extends on success only.
									shopBean.IDKEY = shopObj.getString("IDKEY");
									shopBean.TITLE = shopObj.getString("TITLE");
									shopBean.INTRODUCTION = shopObj
											.getString("INTRODUCTION");
									shopBean.AVERAGEPRICE = shopObj
											.getString("AVERAGEPRICE");
									shopBean.THUMBNAIL = shopObj
											.getString("THUMBNAIL");
									shopBean.DETAILCHART = shopObj
											.getString("DETAILCHART");
									shopBean.COMPREHENSIVEINDEX = shopObj
											.getString("COMPREHENSIVEINDEX");
									shopBean.AVERAGEINDEX = shopObj
											.getString("AVERAGEINDEX");
									shopBean.LUXURYINDEX = shopObj
											.getString("LUXURYINDEX");
									shopBean.HOTINDEX = shopObj
											.getString("HOTINDEX");
									shopBean.BEAUTIFULINDEX = shopObj
											.getString("BEAUTIFULINDEX");
									shopBean.EVALUATIONNUM = shopObj
											.getString("EVALUATIONNUM");
									shopBean.DISCOUNTDETAILS = shopObj
											.getString("DISCOUNTDETAILS");
									shopBean.RECOMMEND = shopObj
											.getString("RECOMMEND");
									shopBean.CONTENTS = shopObj
											.getString("CONTENTS");
									
									shopBean.TELEPHONE = shopObj
											.getString("TELEPHONE");
									shopBean.LINKMAN = shopObj
											.getString("LINKMAN");
									
									shopBean.LATITUDE = shopObj
											.getString("LATITUDE");
									shopBean.ADDRESS = shopObj
											.getString("ADDRESS");
									shopBean.DISTANCE = shopObj
											.getString("DISTANCE");
									
									shopBean.BEERIDKEY = shopObj.getString("BEERIDKEY");
									shopBean.OREIGNWINEIDKEY = shopObj
											.getString("OREIGNWINEIDKEY");
									shopBean.SOFTDRINKIDKEY = shopObj
											.getString("SOFTDRINKIDKEY");
									shopBean.BASECODEIDKEY = shopObj
											.getString("BASECODEIDKEY");
									shopBean.AREASIDKEY = shopObj
											.getString("AREASIDKEY");
									shopBean.ATMOSPHERE = shopObj
											.getString("ATMOSPHERE");
									shopBean.DAILYRECOMMENDATION = shopObj
											.getString("DAILYRECOMMENDATION");

									arrayList.add(shopBean);
								}
								// Set only after every item of the page parsed, so a partly parsed
								// page is never shown.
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
			// handler handles the message on its own looper thread, where the list view and toast
			// are touched.
			handler.sendMessage(message);
		}
	}
	
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// a tab whose screen was left before the answer came has nowhere to show it
			if(getActivity() == null){
				return;
			}

			switch (msg.what) {
			case 0:
				CustomProgress.dismiss();
				onLoad();
				// After a failure only load-more is disabled. Pull-to-refresh stays available to
				// try again from page 1.
				xlistview.setPullLoadEnable(false);
				// a filter without results shows no rows, not those of the last one
				if(page == 1){
					mAdapter = new BusinessAdapter(getActivity(), shopList);
					xlistview.setAdapter(mAdapter);
				}
				// a failed load-more asks for the same page next time
				if(page > 1){
					page--;
				}
				Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();

				break;

			case 1:
				CustomProgress.dismiss();
				// the shown list grows here, on the thread that notifies its view
				shopList.addAll(arrayList);
				//判断list的数量
				if(page == 1){
					// Example: a first page of 10 items keeps load-more on, while 7 items turn it
					// off, because a short page is taken as the last.
					if(shopList.size()<10){
						xlistview.setPullLoadEnable(false);
					}else{
						xlistview.setPullLoadEnable(true);
					}
					onLoad();
					mAdapter = new BusinessAdapter(getActivity(), shopList);
					xlistview.setAdapter(mAdapter);
				}else{
					// Later pages are judged by arrayList alone: page 3 returning 4 items turns
					// load-more off even though shopList then holds 24.
					if(arrayList.size()<10){
						xlistview.setPullLoadEnable(false);
					}else{
						xlistview.setPullLoadEnable(true);
					}
					onLoad();
					// Notifying is enough here because mAdapter was built on the same shopList
					// object that was just extended.
					mAdapter.notifyDataSetChanged();
				}
				
				break;

			case 2:
				// PostFenlei and PostQuyu send what 2 even after a null reply or parse error, so
				// the popup opens with whatever list was built, possibly empty.
				switch (clickView.getId()) {
				case R.id.quancheng_linear:
					menuWindow = new PindanPopupWindow(getActivity(),itemsOnClickForArea, QuabeRoApplication.areanameList);
					menuWindow.setVisible(View.GONE);
					menuWindow.showAsDropDown(clickView);
					setPopupClick();
					break;

				case R.id.fenlei_linear:
					menuWindow = new PindanPopupWindow(getActivity(),itemsOnClickForTypes, QuabeRoApplication.typesList);
					menuWindow.setVisible(View.VISIBLE);
					menuWindow.showAsDropDown(clickView);
					setPopupClick();
					break;
				}
				break;

			
			}
		};
	};
	
	AdapterView.OnItemClickListener itemsOnClickForArea = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			pageSize = 10;
			page = 1;
			 
			// Position 0 is the whole-city entry that PostQuyu puts first. It clears areaname so
			// no area filter is sent, while the tab label still shows that entry's text.
			if(position == 0){
				areaname = "";
				quancheng_txt.setText(QuabeRoApplication.areanameList.get(position));
			}else{
				areaname=QuabeRoApplication.areanameList.get(position);
				quancheng_txt.setText(areaname);
			}

			menuWindow.dismiss();

			CustomProgress.getInstance(getActivity(), R.string.load_str, false);
			new PostShop().start(); 
		}
	};

	AdapterView.OnItemClickListener itemsOnClickForSort = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			pageSize = 10;
			page = 1;
			 
			// The chosen label becomes both the sorting parameter and the tab text.
			sorting = QuabeRoApplication.sortingList.get(position);
			paixu_txt.setText(sorting);
			 

			menuWindow.dismiss();

			CustomProgress.getInstance(getActivity(), R.string.load_str, false);
			new PostShop().start();
		 
		}
	};

	AdapterView.OnItemClickListener itemsOnClickForTypes = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			System.out.println("click---->>>"+QuabeRoApplication.typesList.get(position));
			// Position 0 is the all-categories entry and fetches at once with an empty typename.
			// Any other position only opens the second level through setChilde, with
			// itemsOnClickForTypes2 as its listener, and fetches nothing.
			if(position==0){
				pageSize = 10;
				page = 1;
				types = "";
				fenlei_txt.setText("全部分类");

				menuWindow.dismiss();

				CustomProgress.getInstance(getActivity(), R.string.load_str, false);
				new PostShop().start(); 
			}else{
				menuWindow.setChilde(QuabeRoApplication.typesList.get(position) , itemsOnClickForTypes2);
			}
			
		}
	};
	AdapterView.OnItemClickListener itemsOnClickForTypes2 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			pageSize = 10;
			page = 1;
			// The child name is read from QuabeRoApplication.typesList_child at the clicked
			// position and sent as typename.
			types = QuabeRoApplication.typesList_child.get(position);
			fenlei_txt.setText(types);

			menuWindow.dismiss();

			CustomProgress.getInstance(getActivity(), R.string.load_str, false);
			new PostShop().start();
		}
	};

	/**
	 * Builds a two-level category tree from a flat row list. Pass one collects rows whose
	 * PARENTIDKEY is "0" into typesList and maps their IDKEY to their name. Pass two groups every
	 * other row under its parent's name. Using two passes lets a child listed before its parent
	 * still find the parent's name.
	 */
	class PostFenlei extends Thread {

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ParentIdkey", "");
			String type_str = SoapUtils
					.postSoap(Utils.getMerchantTypelistlService, params);
			System.out.println("type--->>" + type_str);
			if (type_str != null) {
				try {
					if (new JSONArray(type_str).getJSONObject(0).getBoolean(
							"result")) {
						JSONArray type_array = new JSONArray(type_str)
								.getJSONObject(0).getJSONArray("data");
						
						HashMap<String, String> name_hash = new HashMap<String, String>();
						HashMap<String, List<String>> child_hash = new HashMap<String, List<String>>();
						
						child_hash.put("全部分类", new ArrayList<String>());
						
						QuabeRoApplication.typesList = new ArrayList<String>();
						QuabeRoApplication.typesList.add("全部分类");
						//第一层
						for(int i = 0;i<type_array.length();i++){
							JSONObject type_obj = type_array.getJSONObject(i);
							if(type_obj.getString("PARENTIDKEY").equals("0")){
								QuabeRoApplication.typesList.add(type_obj.getString("NAMES"));
								name_hash.put(type_obj.getString("IDKEY"), type_obj.getString("NAMES"));
							}
						}
						//第二层
						for(int i = 0;i<type_array.length();i++){
							JSONObject type_obj = type_array.getJSONObject(i);
							if(!type_obj.getString("PARENTIDKEY").equals("0")){
								List<String> childList;
								// Example: rows {IDKEY "5", PARENTIDKEY "0", NAMES "A"} and
								// {PARENTIDKEY "5", NAMES "B"} give typesList [all, A] and
								// child_hash {A: [B]}. A row whose parent is not top-level looks
								// up a null name and is grouped under the null key.
								if(child_hash.containsKey(name_hash.get(type_obj.getString("PARENTIDKEY")))){
									childList = child_hash.get(name_hash.get(type_obj.getString("PARENTIDKEY")));
								}else{
									childList = new ArrayList<String>();
								}
								childList.add(type_obj.getString("NAMES"));
								child_hash.put(name_hash.get(type_obj.getString("PARENTIDKEY")), childList);
							}
						}
						
						// HashMap.clone copies the map but not its lists, so type_hash shares the
						// child lists built above.
						QuabeRoApplication.type_hash = (HashMap<String, List<String>>) child_hash.clone();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The click handler already replaced typesList with an empty list. After a failed
			// download the popup shows that list, or only the all-categories entry if parsing
			// stopped after it was added.
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Loads the areas under the located city's id into the list the area click handler just
	 * emptied, with the whole-city entry first so position 0 means no area filter.
	 */
	class PostQuyu extends Thread {

		@Override
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ParentIdkey", QuabeRoApplication.myLocationCityId);
			
			String quyu_str = SoapUtils
					.postSoap(Utils.getProvinceslistlService, params);

			if (quyu_str != null) {
				try {
					if (new JSONArray(quyu_str).getJSONObject(0).getBoolean(
							"result")) {
						JSONArray quyu_array = new JSONArray(quyu_str)
								.getJSONObject(0).getJSONArray("data");

						QuabeRoApplication.areanameList.add("全城");
						for (int i = 0; i < quyu_array.length(); i++) {
							JSONObject quyu_obj = quyu_array.getJSONObject(i);
							QuabeRoApplication.areanameList.add(quyu_obj.getString("NAMES"));
						}
					 
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onRefresh() {
		// No progress dialog here, because the list shows its own refresh header. Page 1 makes
		// PostShop start a fresh shopList, and handler rebinds the adapter.
		pageSize = 10;
		page = 1;
		new PostShop().start(); 
	}

	@Override
	public void onLoadMore() {
		// page is raised before the fetch. If that page fails, handler lowers it again so the next
		// load-more asks for the same page.
		page ++;
		new PostShop().start();
	}
	
}
