/*
 * Shows two paged lists of group orders, one the current user published (我发布的) and one they joined
 * (我参与的), and switches between them with two tab buttons. Each load runs on a worker thread,
 * PostPindan or PostJoinPindan. The thread posts the shared page and pageSize fields to a SOAP
 * service, parses the JSON reply into beans and sends handler a message code. On the main thread,
 * handler appends the page to the active tab's list and either builds a new adapter (page 1) or
 * notifies the existing one. The active tab is read from whether send_img is visible, so the tab
 * buttons, refresh, load-more and handler all depend on that one view state.
 */
package com.QuabeRo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.QuabeRo.R;
import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.adapter.MyPindanAdapter;
import com.QuabeRo.adapter.MyPindanAdapter2;
import com.QuabeRo.bean.PindanBean;
import com.QuabeRo.bean.PindanDingdanBean;
import com.QuabeRo.common.SoapUtils;
import com.QuabeRo.common.Utils;
import com.QuabeRo.tools.CustomProgress;
import com.QuabeRo.tools.XListView;
import com.QuabeRo.view.SelectPayWindow;
import com.QuabeRo.view.TitleView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼单管理列表
 */
public class MyPindanListActivity extends BaseActivity implements XListView.IXListViewListener{

	/**
	 * Two tab buttons; whichever underline image is VISIBLE marks the active tab, and the other is
	 * GONE.
	 */
	FrameLayout send_btn,join_btn;
	ImageView send_img,join_img;
	TextView send_txt,join_txt;
	
	XListView xlistview;
	MyPindanAdapter mAdapter;
	MyPindanAdapter2 mAdapter2;
	Handler mHandler = new Handler();
	/**
	 * page is written on the main thread and read by the worker threads. pageSize is reset to 10
	 * on each tab switch, and 10 is also the row count below which handler turns load-more off.
	 */
	int page = 1,pageSize = 10;
	/**
	 * mList and mList2 accumulate every row shown for each tab. arrayList and arrayList2 hold only
	 * the last page fetched; a worker writes them and handler reads them.
	 */
	List<PindanBean> mList,arrayList;
	List<PindanDingdanBean> mList2,arrayList2;
	
	/**
	 * req and msgApi are handed unchanged to each adapter that handler creates, together with
	 * menuWindow.
	 */
	PayReq req;
	IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
	SelectPayWindow menuWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseSetContentView(R.layout.activity_mypindan);
		// The request object is created and the app is registered with the WeChat API before any
		// adapter can receive them.
		req = new PayReq();
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		setTitleContent("拼单发布");
		setTitleLeftBtn(R.drawable.back_btn);
		initLayout();
		setListener();
		
		// The progress dialog stays up until handler gets message 0 or a page for the active tab.
		CustomProgress.getInstance(MyPindanListActivity.this, R.string.load_str, false);
		// The first load always fetches the published list; handler shows it only if send_img is
		// visible by then, and drops message 1 otherwise.
		new PostPindan().start();
	}
	
	@Override
	public void initLayout() {
		send_btn = (FrameLayout) findViewById(R.id.send_btn);
		join_btn = (FrameLayout) findViewById(R.id.join_btn);
		
		send_img = (ImageView) findViewById(R.id.send_img);
		join_img = (ImageView) findViewById(R.id.join_img);
		send_txt = (TextView) findViewById(R.id.send_txt);
		join_txt = (TextView) findViewById(R.id.join_txt);
		
		xlistview = (XListView) findViewById(R.id.xlistview);
		xlistview.setDivider(null);
		xlistview.setDividerHeight(0);
		// Load-more starts enabled; handler turns it off once a page comes back with fewer than 10
		// rows.
		xlistview.setPullLoadEnable(true);
		xlistview.setXListViewListener(this);
	}

	@Override
	public void setListener() {
		getTitleView().setOnLeftClickListener(new TitleView.OnLeftClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		send_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the tab that is already active does nothing. Only a real switch
				// recolours the labels, swaps the underline and reloads from page 1.
				if(send_img.getVisibility() == View.GONE){
					send_txt.setTextColor(getResources().getColor(R.color.tab_normal_bg_sel));
					join_txt.setTextColor(getResources().getColor(R.color.white_color));
					send_img.setVisibility(View.VISIBLE);
					join_img.setVisibility(View.GONE);
					pageSize = 10;
					// page must be 1 before the thread starts, so that the worker replaces mList
					// rather than appending to it.
					page = 1;
					CustomProgress.getInstance(MyPindanListActivity.this, R.string.load_str, false);
					new PostPindan().start();
				}
			}
		});
		join_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(join_img.getVisibility() == View.GONE){
					join_txt.setTextColor(getResources().getColor(R.color.tab_normal_bg_sel));
					send_txt.setTextColor(getResources().getColor(R.color.white_color));
					join_img.setVisibility(View.VISIBLE);
					send_img.setVisibility(View.GONE);
					pageSize = 10;
					page = 1;
					CustomProgress.getInstance(MyPindanListActivity.this, R.string.load_str, false);
					new PostJoinPindan().start();
				}
			}
		});
	}
	
	/**
	 * 处理加载结果
	 */
	Handler handler = new Handler() {
		// Message 1 means rows of 我发布的 were parsed, message 2 rows of 我参与的; a page for the tab
		// no longer shown is dropped. Message 0 covers a null response, result false and malformed JSON.
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0:
				CustomProgress.dismiss();
				onLoad();
				// a failed load-more asks for the same page again next time
				if(page > 1){
					page--;
				}
				Toast.makeText(MyPindanListActivity.this, "暂无数据!", Toast.LENGTH_SHORT).show();
				break;

			case 1:
			case 2:
				// For example, message 2 while send_img is visible gives false != true, so the
				// message breaks out without touching any list.
				if((msg.what == 1) != (send_img.getVisibility() == View.VISIBLE)){
					break;
				}
				CustomProgress.dismiss();
				// the active tab's list grows here, on the thread that notifies its view
				if(send_img.getVisibility() == View.VISIBLE){
					mList.addAll(arrayList);
				}else{
					mList2.addAll(arrayList2);
				}
				// On page 1 the threshold is checked against the whole list, which has just been
				// replaced. Seven rows turn load-more off; ten keep it on.
				if(page == 1){
					if(send_img.getVisibility() == View.VISIBLE){
						if(mList.size() < 10){
							xlistview.setPullLoadEnable(false);
						}else{
							xlistview.setPullLoadEnable(true);
						}
						onLoad();
						// A new adapter is built over the freshly replaced list, so a refresh or
						// tab switch discards the rows shown before.
						mAdapter = new MyPindanAdapter(MyPindanListActivity.this, mList,menuWindow,req,msgApi);
						xlistview.setAdapter(mAdapter);
					}else{
						if(mList2.size() < 10){
							xlistview.setPullLoadEnable(false);
						}else{
							xlistview.setPullLoadEnable(true);
						}
						onLoad();
						mAdapter2 = new MyPindanAdapter2(MyPindanListActivity.this, mList2,menuWindow,req,msgApi);
						xlistview.setAdapter(mAdapter2);
					}
				}else{
					// Past page 1, the active tab's adapter (mAdapter or mAdapter2) already exists
					// from its first page.
					if(send_img.getVisibility() == View.VISIBLE){
						// Past page 1 the check uses only the fetched page, not the total. A third
						// page of 10 rows keeps load-more on; one of 4 rows turns it off.
						if(arrayList.size() < 10){
							xlistview.setPullLoadEnable(false);
						}else{
							xlistview.setPullLoadEnable(true);
						}
						onLoad();
						mAdapter.notifyDataSetChanged();
					}else{
						if(arrayList2.size() < 10){
							xlistview.setPullLoadEnable(false);
						}else{
							xlistview.setPullLoadEnable(true);
						}
						onLoad();
						mAdapter2.notifyDataSetChanged();
					}
				}
				break;

				
			}
			
		}
	};
	
	/**
	 * 结束刷新和加载
	 */
	private void onLoad() {
		// Called on every outcome, success or failure, so that neither the pull header nor the
		// load-more footer keeps spinning.
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
		xlistview.setRefreshTime("刚刚");
	}


	@Override
	public void onRefresh() {
		// Resetting to page 1 makes the worker replace the list on success. No progress dialog is
		// shown here, because the pull header already shows the load.
		page = 1;
		if(send_img.getVisibility() == View.VISIBLE){
			new PostPindan().start();
		}else{
			new PostJoinPindan().start();
		}
	}


	@Override
	public void onLoadMore() {
		// The page number is advanced before the thread starts, and the thread sends this new
		// value. A tab whose first page was never shown (no adapter yet) asks for that page.
		page = (send_img.getVisibility() == View.VISIBLE ? mAdapter : mAdapter2) == null ? 1 : page + 1;
		if(send_img.getVisibility() == View.VISIBLE){
			new PostPindan().start();
		}else{
			new PostJoinPindan().start();
		}
	}
	
	/*************************************** 我参与的 *******************************/
	class PostJoinPindan extends Thread{
		@Override
		public void run() {
			// The joined list sends the user id under "useridkey", while PostPindan sends it under
			// "userid".
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("useridkey", QuabeRoApplication.userBean.IDKEY);
			params.put("pgsiz", pageSize+"");
			params.put("pages", page+"");
			System.out.println("params--->>>"+params.toString());
			// A null reply from postSoap leads straight to message 0.
			String pindan_result = SoapUtils.postSoap(Utils.getGetUserPartakeListService, params);
			System.out.println("pindan_result--->>>"+pindan_result);
			
			if(pindan_result != null){
				try {
					// The reply must be a JSON array whose first object carries a boolean "result"
					// and a "data" array of rows; a missing key throws JSONException, which also
					// ends in message 0.
					JSONArray array = new JSONArray(pindan_result);
					JSONObject object = array.getJSONObject(0);
					boolean result = object.getBoolean("result");
					if(result){
						// As in PostPindan, mList2 is replaced only after the server reports success,
						// so a failed refresh keeps the rows shown before.
						if(page == 1){
							mList2 = new ArrayList<PindanDingdanBean>();
						}
						arrayList2 = new ArrayList<PindanDingdanBean>();
						JSONArray array2 = object.getJSONArray("data");
						for(int i = 0;i < array2.length();i++){
							JSONObject object2 = (JSONObject) array2.opt(i);
							PindanDingdanBean pindanDingdanBean = new PindanDingdanBean();
							pindanDingdanBean.IDKEY = object2.getString("IDKEY");
							pindanDingdanBean.CODES = object2.getString("CODES");
							pindanDingdanBean.USERIDKEY = object2.getString("USERIDKEY");
							pindanDingdanBean.USERNAME = object2.getString("USERNAME");
							pindanDingdanBean.TYPES = object2.getString("TYPES");
							pindanDingdanBean.ORDERIDKEY = object2.getString("ORDERIDKEY");
							pindanDingdanBean.ORDERCODE = object2.getString("ORDERCODE");
							pindanDingdanBean.PERNUM = object2.getString("PERNUM");
							pindanDingdanBean.AMOUNT = object2.getString("AMOUNT");
							arrayList2.add(pindanDingdanBean);
						}
						// handler reads arrayList2 only after this message, so the list must be
						// complete before it is sent.
						handler.sendEmptyMessage(2);
					}else{
						handler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}else{
				handler.sendEmptyMessage(0);
			}
		}
	}
	
	/*************************************** 我发布的 *******************************/
	class PostPindan extends Thread{
		@Override
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("userid", QuabeRoApplication.userBean.IDKEY);
			params.put("pgsiz", pageSize+"");
			params.put("pages", page+"");
			System.out.println("params--->>>"+params.toString());
			String pindan_result = SoapUtils.postSoap(Utils.getMyPutTogetherOrderListService, params);
			System.out.println("pindan_result--->>>"+pindan_result);
			
			if(pindan_result != null){
				try {
					JSONArray array = new JSONArray(pindan_result);
					JSONObject object = array.getJSONObject(0);
					boolean result = object.getBoolean("result");
					if(result){
						// mList is replaced only after the server reports success, so a failed
						// refresh keeps the rows shown before.
						if(page == 1){
							mList = new ArrayList<PindanBean>();
						}
						// A fresh list for each page, so handler's addAll never sees rows from an
						// earlier page.
						arrayList = new ArrayList<PindanBean>();
						JSONArray array2 = object.getJSONArray("data");
						for(int i = 0;i < array2.length();i++){
							JSONObject object2 = (JSONObject) array2.opt(i);
							PindanBean pindanBean = new PindanBean();
							pindanBean.IDKEY = object2.getString("IDKEY");
							pindanBean.CODES = object2.getString("CODES");
							pindanBean.USERIDKEY = object2.getString("USERIDKEY");
							pindanBean.USERNAME = object2.getString("USERNAME");
							pindanBean.PROMOTERNUM = object2.getString("PROMOTERNUM");
							pindanBean.TOTALNUMBER = object2.getString("TOTALNUMBER");
							pindanBean.CITYS = object2.getString("CITYS");
							pindanBean.AREAS = object2.getString("AREAS");
							pindanBean.MERCHANTIDKEY = object2.getString("MERCHANTIDKEY");
							pindanBean.MERCHANTNAME = object2.getString("MERCHANTNAME");
							pindanBean.TIP = object2.getString("TIP");
							pindanBean.BEER = object2.getString("BEER");
							pindanBean.BEERUNIT = object2.getString("BEERUNIT");
							// getString turns a JSON null into the text "null". That value, or an
							// empty string, is stored as "0" for each of the three unit fields.
							if(TextUtils.isEmpty(pindanBean.BEERUNIT)||pindanBean.BEERUNIT.equals("null")){
								pindanBean.BEERUNIT = "0";
							}
							pindanBean.OREIGNWINE = object2.getString("OREIGNWINE");
							pindanBean.OREIGNWINEUNIT = object2.getString("OREIGNWINEUNIT");
							if(TextUtils.isEmpty(pindanBean.OREIGNWINEUNIT)||pindanBean.OREIGNWINEUNIT.equals("null")){
								pindanBean.OREIGNWINEUNIT = "0";
							}
							pindanBean.SOFTDRINK  = object2.getString("SOFTDRINK");
							pindanBean.SOFTDRINKUNIT = object2.getString("SOFTDRINKUNIT");
							if(TextUtils.isEmpty(pindanBean.SOFTDRINKUNIT)||pindanBean.SOFTDRINKUNIT.equals("null")){
								pindanBean.SOFTDRINKUNIT = "0";
							}
							pindanBean.PERCAPITA = object2.getString("PERCAPITA");
							pindanBean.STARTTIMES = object2.getString("STARTTIMES");
							pindanBean.ENDTIMES = object2.getString("ENDTIMES");
							pindanBean.BYTIMES = object2.getString("BYTIMES");
							pindanBean.CONTENTS = object2.getString("CONTENTS");
							pindanBean.TYPES = object2.getString("TYPES");
							arrayList.add(pindanBean);
						}
						// Sent only after every row parsed; a single bad row sends message 0
						// instead and drops the whole page.
						handler.sendEmptyMessage(1);
					}else{
						handler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}else{
				handler.sendEmptyMessage(0);
			}
		}
	}

}
