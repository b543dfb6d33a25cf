/*
 * Shows the logged-in user's own posts in a pull-to-refresh XListView, fetched ten at a time.
 * PostFind runs on a worker thread, reads the shared page counter, parses one page into arrayList
 * and posts what 1 or what 0 to handler; the handler appends that page to findList on the main
 * thread. page is the only paging state: onRefresh resets it, onLoadMore advances it, and a failed
 * load rolls it back. QuabeRoApplication.userBean must already be set, because its IDKEY is sent
 * as userid.
 */
package com.QuabeRo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.QuabeRo.R;
import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.adapter.ReleaseAdapter;
import com.QuabeRo.bean.FindBean;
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

public class ReleaseActivity extends BaseActivity implements XListView.IXListViewListener {
	XListView xlistview;
	ReleaseAdapter mAdapter;
	List<FindBean> findList;
	List<FindBean> arrayList;
	Handler mHandler = new Handler();
	/**
	 * page is 1-based and is sent as pages; pageSize is sent as pgsiz.
	 */
	int page = 1;
	int pageSize = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseSetContentView(R.layout.activity_release);
		setTitleContent("我的发布");
		setTitleLeftBtn(R.drawable.back_btn);
		
		initLayout();
		setListener();
		CustomProgress.getInstance(this, R.string.load_str, false);
		new PostFind().start();
	}

	@Override
	public void initLayout() {
		xlistview = (XListView)findViewById(R.id.xlistview);
		xlistview.setDivider(null);
		xlistview.setDividerHeight(0);
		xlistview.setPullLoadEnable(true);
		xlistview.setXListViewListener(this);
	}

	@Override
	public void setListener() {
		getTitleView().setOnLeftClickListener(new TitleView.OnLeftClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				CustomProgress.dismiss();
				onLoad();
				if (page > 1) {//加载更多失败，下次仍取这一页
					page--;
				}
				Toast.makeText(ReleaseActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				CustomProgress.dismiss();
				findList.addAll(arrayList);
				// Page 1 gets a fresh adapter over the new findList. With pageSize 10, a first
				// page of 7 items turns load-more off, while 10 items keep it on.
				if (page == 1) {
					if (findList.size() < 10) {
						xlistview.setPullLoadEnable(false);
					}else {
						xlistview.setPullLoadEnable(true);
					}
					onLoad();
					mAdapter = new ReleaseAdapter(ReleaseActivity.this, findList);
					xlistview.setAdapter(mAdapter);
				} else {
					// Later pages are judged by this page's size alone: a third page of 4 items
					// disables load-more once findList has grown to 24.
					if (arrayList.size() < 10) {
						xlistview.setPullLoadEnable(false);
					}else {
						xlistview.setPullLoadEnable(true);
					}
					onLoad();
					mAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};

    /** 
     * 下拉更新
     */
	@Override
	public void onRefresh() {
		page = 1;
		new PostFind().start();
	}

    /** 
     * 加载更多
     */
	@Override
	public void onLoadMore() {
		if (mAdapter != null) {//第一页未显示时仍取第一页
			page++;
		}
		new PostFind().start();
	}

    /** 
     * 加载完毕
     */
	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
		xlistview.setRefreshTime("刚刚");
	}
	
	class PostFind extends Thread {
		public void run() {
			HashMap<String, String> properties = new HashMap<String, String>();
			properties.put("userid", QuabeRoApplication.userBean.IDKEY);
			properties.put("pgsiz", pageSize+"");
			properties.put("pages", page+"");
			String myfound_str = SoapUtils.postSoap(Utils.getMyFoundcircleListService, properties);
			System.out.println("result---->>" + myfound_str);
			Message message = new Message();
			// A page-1 load starts a new findList; later pages keep appending to the existing one.
			if (page == 1) {
				findList = new ArrayList<FindBean>();
			}
			if (myfound_str != null) {
				JSONArray myfoundObj;
				try {
					myfoundObj = new JSONArray(myfound_str);
					arrayList = new ArrayList<FindBean>();
					JSONObject resObj = myfoundObj.getJSONObject(0);
					// data is read before result is checked, so a reply without a data array goes
					// to the catch and is reported as a failure.
					JSONArray myfound_array = resObj.getJSONArray("data");
					if(resObj.getBoolean("result")) {
						for (int i = 0; i < myfound_array.length(); i++) {
							JSONObject myfound_obj = (JSONObject)myfound_array.opt(i);
							FindBean findBean = new FindBean();
							findBean.IDKEY = myfound_obj.getString("IDKEY");
							findBean.USERNAME = myfound_obj.getString("USERNAME");
							findBean.USERIMG = myfound_obj.getString("USERIMG");
							findBean.CONTENTS = myfound_obj.getString("CONTENTS");
							findBean.IMGS = myfound_obj.getString("IMGS");
							findBean.USERIDKEY = myfound_obj.getString("USERIDKEY");
							// PRAISENUM and EVALUATIONNUM must be numeric, otherwise getInt throws
							// and the whole page fails.
							findBean.PRAISENUM = myfound_obj.getInt("PRAISENUM");
							findBean.EVALUATIONNUM = myfound_obj.getInt("EVALUATIONNUM");
							arrayList.add(findBean);
						}
						message.what = 1;
					} else {
						message.what = 0;
						message.obj = "数据获取失败!";
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					message.what = 0;
					message.obj = "数据获取失败!";
				}
			}
			else{
				message.what = 0;
				message.obj = "数据获取失败!";
			}
			handler.sendMessage(message);
		}
	}
}
