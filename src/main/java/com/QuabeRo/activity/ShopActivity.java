/*
 * Shows the goods of one shop. onCreate takes the ShopBean passed in the intent's "bundle" extra,
 * shows a progress dialog and starts a PostShops thread. That thread posts the shop's IDKEY to the
 * commodity-list SOAP service and parses the JSON reply into ShopsBean objects. It never touches
 * views; it only sends message 1 (success) or 0 (failure) to handler, which dismisses the dialog
 * and then either binds a ShopAdapter over the list or shows a toast. Pulling to refresh only
 * resets the list header, since no new fetch is started.
 */
package com.QuabeRo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.QuabeRo.R;
import com.QuabeRo.adapter.ShopAdapter;
import com.QuabeRo.bean.ShopBean;
import com.QuabeRo.bean.ShopsBean;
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

/**
 * 商品列表
 */
public class ShopActivity extends BaseActivity implements  XListView.IXListViewListener{
	
	ShopAdapter mAdapter;
	/**
	 * Filled by the PostShops thread and read by handler only after message 1 is sent; each
	 * successful fetch replaces it with a new list.
	 */
	List<ShopsBean> shopsList;
	XListView xlistview;
	Handler mHandler = new Handler();
	
	int page = 1;
	int pageSize = 10;
	
	ShopBean mShopBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BaseSetContentView(R.layout.activity_release);
		setTitleContent("商品");
		setTitleLeftBtn(R.drawable.back_btn);
		
		// Must run before PostShops starts, because the thread reads mShopBean.IDKEY; if the
		// "bundle" extra is absent, getBundleExtra returns null and this line throws.
		mShopBean = (ShopBean) getIntent().getBundleExtra("bundle").get("mShopBean");
		
		initLayout();
		setListener();
		
		CustomProgress.getInstance(ShopActivity.this,  R.string.load_str,false);
		new PostShops().start();
		
	}

	@Override
	public void initLayout() {
		
		xlistview = (XListView) findViewById(R.id.xlistview);
		
		xlistview.setDivider(null);
		xlistview.setDividerHeight(0);
		
		// Load-more is off, so the list shows only the one set of goods fetched in onCreate.
		xlistview.setPullLoadEnable(false);
		xlistview.setXListViewListener(this);

	}

	/**
	 * Built on the UI thread together with the activity, so handleMessage runs there and may
	 * change views, which the worker thread must not do.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case 0:
				CustomProgress.dismiss();
				Toast.makeText(ShopActivity.this, "获取商品失败!", Toast.LENGTH_SHORT).show();
				break;
				
			case 1:
				CustomProgress.dismiss();
				mAdapter = new ShopAdapter(ShopActivity.this,shopsList,mShopBean);
				xlistview.setAdapter(mAdapter);
				break;
			}
		}
	};

	@Override
	public void setListener() {
		
		this.getTitleView().setOnLeftClickListener(new TitleView.OnLeftClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}

	/**
	 * Only closes the XListView header and footer and stamps the refresh time; onRefresh and
	 * onLoadMore call it without fetching anything.
	 */
	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
		xlistview.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		onLoad();
	}

	@Override
	public void onLoadMore() {
		onLoad();
	}
	
	class PostShops extends Thread{
		
		@Override
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("idkey", mShopBean.IDKEY);
			
			String shops_result = SoapUtils.postSoap(Utils.getCommodityListService,params);
			
			System.out.println("shops_result--->>>"+shops_result);
			
			if(shops_result!=null){
				
				try {
					
					// The reply is a JSON array whose first object holds a boolean "result" and,
					// on success, a "data" array of goods; a false result or a null reply both end
					// in message 0.
					if(new JSONArray(shops_result).getJSONObject(0).getBoolean("result")){
						shopsList = new ArrayList<ShopsBean>();
						JSONArray jsonArray = new JSONArray(shops_result).getJSONObject(0).getJSONArray("data");
						
						 for(int i=0;i<jsonArray.length();i++)
				             {
				                 JSONObject json = (JSONObject) jsonArray.opt(i);
								 ShopsBean mBean = new ShopsBean();
				                 
								 // getString throws JSONException when any key is absent, which
								 // abandons the list and sends message 0 instead of binding
								 // partial data.
								 mBean.IDKEY = json.getString("IDKEY");
								 mBean.NAMES = json.getString("NAMES");
								 mBean.INTRODUCTION = json.getString("INTRODUCTION");
								 mBean.PRICE = json.getString("PRICE");
								 mBean.THUMBNAIL = json.getString("THUMBNAIL");
								 mBean.DETAILCHART = json.getString("DETAILCHART");
								 mBean.COMPREHENSIVEINDEX = json.getString("COMPREHENSIVEINDEX");
								 mBean.AVERAGEINDEX = json.getString("AVERAGEINDEX");
								 mBean.LUXURYINDEX = json.getString("LUXURYINDEX");
								 mBean.HOTINDEX = json.getString("HOTINDEX");
								 mBean.BEAUTIFULINDEX = json.getString("BEAUTIFULINDEX");
								 mBean.PACKAGENOTICE = json.getString("PACKAGENOTICE");
								 mBean.BUYNOTICE = json.getString("BUYNOTICE");
								 mBean.MERCHANTIDKEY = json.getString("MERCHANTIDKEY");
								
								 shopsList.add(mBean);
				             }
						 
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
