/*
 * Shows a read-only list of shop images passed in as a JSON array string under the "imglist"
 * extra. Each array element is parsed into a ShopImgBean with four string fields, and the list is
 * handed to ShowImageAdapter inside an XListView. Load-more is disabled, and a pull to refresh
 * only resets the list header, because no new data is fetched.
 */
package com.QuabeRo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.QuabeRo.R;
import com.QuabeRo.adapter.ShowImageAdapter;
import com.QuabeRo.bean.ShopImgBean;
import com.QuabeRo.tools.XListView;
import com.QuabeRo.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片列表
 * 
 */
public class ImageListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	//列表
	XListView xlistview;
	Handler mHandler = new Handler();
	
	ShowImageAdapter mAdapter;

	//图片集
	String imgList;
	List<ShopImgBean> shopImgList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseSetContentView(R.layout.activity_release);
		setTitleContent("图片集");
		setTitleLeftBtn(R.drawable.back_btn);
		// Assumes the starting intent carries extras; getExtras() is dereferenced directly.
		imgList=getIntent().getExtras().getString("imglist");
		try {
			// The list is created before parsing, so it is never null. If an element lacks a key,
			// the beans parsed before it are kept and the rest are dropped.
			shopImgList=new ArrayList<ShopImgBean>();
			JSONArray jsonArray=new JSONArray(imgList);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject=(JSONObject) jsonArray.opt(i);
				ShopImgBean shopImgBean=new ShopImgBean();
				shopImgBean.IDKEY=jsonObject.getString("IDKEY");
				shopImgBean.MERCHANTIDKEY=jsonObject.getString("MERCHANTIDKEY");
				shopImgBean.IMGS=jsonObject.getString("IMGS");
				shopImgBean.DESCRIPTION=jsonObject.getString("DESCRIPTION");
				shopImgList.add(shopImgBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		initLayout();
		setListener();
	}
	
	@Override
	public void initLayout() {

		xlistview=(XListView)findViewById(R.id.xlistview);
		xlistview.setDivider(null);
		xlistview.setDividerHeight(0);
		// With load-more off, only a pull to refresh can call back into onRefresh.
		xlistview.setPullLoadEnable(false);
		xlistview.setXListViewListener(this);
		mAdapter=new ShowImageAdapter(this,shopImgList);
		xlistview.setAdapter(mAdapter);

	}
	
	@Override
	public void setListener() {
		// 标题栏
		//后退
		getTitleView().setOnLeftClickListener(new TitleView.OnLeftClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageListActivity.this.finish();
			}
		});
	}
	
	
	
	/**
	 * 完成刷新或者加载更多
	 */
	private void onLoad() {
		// Stops both header and footer animations whichever callback fired, then labels the
		// refresh time.
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
		xlistview.setRefreshTime("刚刚");
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		onLoad();
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		onLoad();
	}

	
}
