/*
 * Lists group orders from a paged SOAP service in an XListView, with pull-to-refresh, load-more
 * and a region filter. The background threads PostPindan and PostQuyu fetch and parse the data
 * into the shared fields arrayList and mList and into QuabeRoApplication.areanameList. Each then
 * posts a message to handler, which runs on the main thread: 0 means the load failed, 1 means a
 * page is ready, and 2 means the region list can be shown. page, pageSize and areaname are set on
 * the main thread before a thread starts, and the thread reads them while building its request.
 * The title's right button leads to login, phone binding or order creation, depending on the
 * user's state.
 */
package com.QuabeRo.activity;

import android.content.Intent;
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
import com.QuabeRo.adapter.PindanAdapter;
import com.QuabeRo.bean.PindanBean;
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
 * 拼单列表
 *
 */
public class PindanActivity extends BaseActivity implements XListView.IXListViewListener {

	Handler mHandler = new Handler();
	XListView xlistview;
	PindanAdapter mAdapter;
	List<PindanBean> mList;
	List<PindanBean> arrayList;

	/**
	 * page is 1-based and is sent as "pages"; pageSize is sent as "pgsiz".
	 */
	int page = 1;
	int pageSize = 10;

	LinearLayout top_linear;//选择地域
	TextView select_address_txt;
	ImageView select_address_img;
	
	View clickView;
	/**
	 * Stays null until a region is picked, and is sent as the areaname parameter exactly as it
	 * stands.
	 */
	String areaname;
	
	PindanPopupWindow menuWindow;
	
	/**
	 * The Handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views and the adapter.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				CustomProgress.dismiss();
				onLoad();
				// a failed load-more asks for the same page again next time
				if (page > 1) {
					page--;
				}
				Toast.makeText(PindanActivity.this, "暂无数据!", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				CustomProgress.dismiss();
				// the shown list grows here, on the thread that notifies its view
				mList.addAll(arrayList);
				// On the first page a new adapter is set over the freshly built mList, and fewer
				// than pageSize rows turns load-more off; for example, 7 rows with pageSize 10
				// means there is no further page.
				if (page == 1) {
					if (mList.size() < pageSize) {
						xlistview.setPullLoadEnable(false);
					} else {
						xlistview.setPullLoadEnable(true);
					}
					onLoad();
					mAdapter = new PindanAdapter(PindanActivity.this, mList);
					xlistview.setAdapter(mAdapter);
				} else {
					// For later pages only the new batch is counted: a full batch of 10 keeps the
					// footer on. notifyDataSetChanged works because mAdapter holds the same mList
					// object that has just grown.
					if (arrayList.size() < pageSize) {
						xlistview.setPullLoadEnable(false);
					} else {
						xlistview.setPullLoadEnable(true);
					}
					onLoad();
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 2://地域
				// This message arrives whether or not the region fetch succeeded, so the popup may
				// be built over an empty list.
				menuWindow = new PindanPopupWindow(PindanActivity.this,itemsOnClick,QuabeRoApplication.areanameList);
				menuWindow.showAsDropDown(clickView);
				setPopupClick();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		BaseSetContentView(R.layout.activity_pindan);
		setTitleContent("拼单");
		setTitleLeftBtn(R.drawable.back_btn);
		setTitleRightBtn("发布");
		initLayout();
		setListener();
		
		// The progress dialog shown here is dismissed by handler case 0 or case 1.
		CustomProgress.getInstance(PindanActivity.this, R.string.load_str, false);
		new PostPindan().start();
	}

	@Override
	public void initLayout() {
		xlistview = (XListView) findViewById(R.id.xlistview);
		xlistview.setDivider(null);
		xlistview.setDividerHeight(0);
		// Load-more starts enabled, and handler case 1 switches it off after a short page.
		xlistview.setPullLoadEnable(true);
		xlistview.setXListViewListener(this);
		
		top_linear = (LinearLayout) findViewById(R.id.top_linear);
		select_address_txt = (TextView) findViewById(R.id.select_address_txt);
		select_address_img = (ImageView) findViewById(R.id.select_address_img);
	}

	@Override
	public void setListener() {
		getTitleView().setOnLeftClickListener(new TitleView.OnLeftClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		getTitleView().setOnRightClickListener(new TitleView.OnRightClickListener() {
			public void onClick(View v) {
				// A logged-in user with a bound phone goes to CreatePindanActivity; a logged-in
				// user without one is sent to bind a phone; anyone else goes to login.
				if (Utils.isLogin()) {
					if (Utils.hasBind()) {
						Intent intent = new Intent(PindanActivity.this, CreatePindanActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(PindanActivity.this, "请先绑定手机号!", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(PindanActivity.this, BindPhoneActivity.class);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(PindanActivity.this,LoginActivity.class);
					intent.putExtra("TYPE", 1);
					startActivity(intent);
				}
			}
		});

		top_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The highlight stays while the popup is open, and the dismiss listener from
				// setPopupClick restores it.
				select_address_txt.setTextColor(getResources().getColor(R.color.tab_normal_bg_sel));
				select_address_img.setImageResource(R.drawable.down_p);
				clickView = top_linear;
				
				// The cached region list is reused unless it is missing or empty or the city has
				// changed. Otherwise it is cleared, the flag is reset and PostQuyu refills the
				// list, and the popup opens later through message 2.
				if(QuabeRoApplication.areanameList!=null&&QuabeRoApplication.areanameList.size()!=0&&!QuabeRoApplication.isChangeCity){
					menuWindow = new PindanPopupWindow(PindanActivity.this,itemsOnClick,QuabeRoApplication.areanameList);
					menuWindow.showAsDropDown(top_linear);
					setPopupClick();
				}else{
					QuabeRoApplication.areanameList = new ArrayList<String>();
					QuabeRoApplication.isChangeCity = false;
					new PostQuyu().start();
				}
				
				
			}
		});
	}

	/**
	 * 区域
	 */
	public void setPopupClick(){
		menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				select_address_txt.setTextColor(getResources().getColor(R.color.white_color));
				select_address_img.setImageResource(R.drawable.down_n);
			}
		});
	}
	
	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
		xlistview.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// A refresh goes back to page 1. mList is replaced only once the server answers with
		// success, so a failed refresh keeps the old rows on screen.
		pageSize = 10;
		page = 1;
		new PostPindan().start();
	}

	@Override
	public void onLoadMore() {
		// page is raised before the fetch, and handler case 0 lowers it again if the fetch fails.
		page++;
		new PostPindan().start();
	}
	
	/**
	 * 拼单接口
	 *
	 */
	class PostPindan extends Thread {
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("pgsiz", pageSize + "");
			params.put("pages", page + "");
			params.put("citys", QuabeRoApplication.myLocationCity);
			params.put("areaname", areaname);
			System.out.println("params--->>>" + params.toString());
			String together_str = SoapUtils.postSoap(Utils.getPutTogetherOrderListService, params);
			System.out.println("pindan_result--->>>" + together_str);

			Message msg = new Message();
			if (together_str != null) {
				try {
					// The reply must be a JSON array whose first object holds "result" and "data";
					// a missing key throws JSONException, which is reported as message 0.
					JSONObject togetherObj = new JSONArray(together_str).getJSONObject(0);
					// arrayList holds only this response's rows, and handler case 1 appends them
					// to mList.
					arrayList = new ArrayList<PindanBean>();
					if (togetherObj.getBoolean("result")) {
						// mList is recreated only for the first page, once the server has answered,
						// so a failed refresh keeps the list shown.
						if (page == 1) {
							mList = new ArrayList<PindanBean>();
						}
						JSONArray together_array = togetherObj.getJSONArray("data");

						for (int i = 0; i < together_array.length(); i++) {
							JSONObject pindanObj = (JSONObject) together_array.opt(i);
							PindanBean bean = new PindanBean();
							bean.IDKEY = pindanObj.getString("IDKEY");
							bean.CODES = pindanObj.getString("CODES");
							bean.USERIDKEY = pindanObj.getString("USERIDKEY");
							bean.USERNAME = pindanObj.getString("USERNAME");
							
							bean.PROMOTERNUM = pindanObj.getString("PROMOTERNUM");
							bean.TOTALNUMBER = pindanObj.getString("TOTALNUMBER");
							bean.CITYS = pindanObj.getString("CITYS");
							bean.AREAS = pindanObj.getString("AREAS");
							bean.MERCHANTIDKEY = pindanObj.getString("MERCHANTIDKEY");

							bean.MERCHANTNAME = pindanObj.getString("MERCHANTNAME");
							bean.TIP = pindanObj.getString("TIP");
							bean.BEER = pindanObj.getString("BEER");
							bean.BEERUNIT = pindanObj.getString("BEERUNIT");
							// An empty unit, or the text "null", becomes "0" so later display code
							// always sees a number string; the same is done for the two unit
							// fields below.
							if(TextUtils.isEmpty(bean.BEERUNIT)||bean.BEERUNIT.equals("null")){
								bean.BEERUNIT = "0";
							}
							bean.OREIGNWINE = pindanObj.getString("OREIGNWINE");
							bean.OREIGNWINEUNIT = pindanObj.getString("OREIGNWINEUNIT");
							if(TextUtils.isEmpty(bean.OREIGNWINEUNIT)||bean.OREIGNWINEUNIT.equals("null")){
								bean.OREIGNWINEUNIT = "0";
							}
							
							bean.SOFTDRINK = pindanObj.getString("SOFTDRINK");
							bean.SOFTDRINKUNIT = pindanObj.getString("SOFTDRINKUNIT");
							if(TextUtils.isEmpty(bean.SOFTDRINKUNIT)||bean.SOFTDRINKUNIT.equals("null")){
								bean.SOFTDRINKUNIT = "0";
							}
							bean.PERCAPITA = pindanObj.getString("PERCAPITA");
							
							bean.STARTTIMES = pindanObj.getString("STARTTIMES");
							bean.ENDTIMES = pindanObj.getString("ENDTIMES");
							bean.BYTIMES = pindanObj.getString("BYTIMES");
							bean.CONTENTS = pindanObj.getString("CONTENTS");
							bean.TYPES = pindanObj.getString("TYPES");

							arrayList.add(bean);
						}

						msg.what = 1;
					} else {
						msg.what = 0;
					}

				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = 0;
				}
			} else {
				msg.what = 0;
			}
			// Exactly one message is sent for each run, whatever the outcome, so the progress
			// dialog and the list spinners are always cleared.
			handler.sendMessage(msg);

		}
	}
	
	/**
	 * 获取区域
	 *
	 */
	class PostQuyu extends Thread {
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ParentIdkey", QuabeRoApplication.myLocationCityId);
			String quyu_str=SoapUtils.postSoap(Utils.getProvinceslistlService, params);
			if(quyu_str!=null){
				try {
					// On success "全城" is added first at index 0 and the returned NAMES follow it
					// in server order; a reply with result false leaves the list empty.
					if(new JSONArray(quyu_str).getJSONObject(0).getBoolean("result")){
						JSONArray quyu_array = new JSONArray(quyu_str).getJSONObject(0).getJSONArray("data");
						QuabeRoApplication.areanameList.add("全城");
						for(int i=0;i<quyu_array.length();i++){
							JSONObject quyu_obj = quyu_array.getJSONObject(i);
							QuabeRoApplication.areanameList.add(quyu_obj.getString("NAMES"));
						}
					}	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Message 2 is sent even after a null reply or a parse error.
			handler.sendEmptyMessage(2);
		}
	}
																	
    /**
     * 区域
     */
    AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			
			// Picking a region starts the list again from page 1 with the new filter.
			pageSize = 10;
			page = 1;
		
			// The tapped position is used as an index into areanameList, the same list given to
			// the popup, so index 0 selects "全城", which is then sent as the areaname.
			areaname = QuabeRoApplication.areanameList.get(arg2);
			select_address_txt.setText(areaname);
			menuWindow.dismiss();
			
			CustomProgress.getInstance(PindanActivity.this, R.string.load_str, false);
			new PostPindan().start();
		}

    };
}
