/*
 * Shows a paged, pull-to-refresh list of posts loaded from a SOAP service, with a title-bar button
 * that opens the publish screen. A PostFind worker thread sends the current page and pageSize,
 * parses the JSON reply into FindBean items in arrayList, and posts a message to handler. The
 * handler then appends those items to findList and either builds a new adapter (page 1) or
 * notifies the existing one. page, pageSize, findList and arrayList are shared between the worker
 * thread and the handler. Refresh and a return from publishing reset page to 1; load-more advances
 * it.
 */
package com.QuabeRo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.QuabeRo.R;
import com.QuabeRo.activity.BindPhoneActivity;
import com.QuabeRo.activity.LoginActivity;
import com.QuabeRo.activity.SendFindActivity;
import com.QuabeRo.adapter.FindAdapter;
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

public class Find_Fragment extends BaseFragment implements XListView.IXListViewListener {
	View view;
	TitleView title_view;
	XListView xlistview;
	FindAdapter mAdapter;
	/**
	 * Every loaded item across pages; PostFind replaces it with a new list whenever page is 1.
	 */
	List<FindBean> findList;
	/**
	 * Only the items of the latest response, replaced on every parse, so the handler can tell
	 * whether that page was full.
	 */
	List<FindBean> arrayList;
	Handler mHandler = new Handler();
	int page = 1;
	int pageSize = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The progress dialog is dismissed by the handler on both success and failure.
		CustomProgress.getInstance(getActivity(), R.string.load_str, false);
		new PostFind().start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is cached, so re-creating the view reuses the same list and title;
		// only the click listener is set again each time.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_find, container, false);
			title_view = (TitleView) view.findViewById(R.id.title_view);
			title_view.setLeftBtnText(null);
			title_view.setRightBtnText("发布");
			title_view.setTitleText("发现");

			/** 设置下拉刷新 */
			xlistview = (XListView) view.findViewById(R.id.xlistview);
			xlistview.setDivider(null);
			xlistview.setDividerHeight(0);
			xlistview.setPullLoadEnable(true);
			xlistview.setXListViewListener(this);
		}
		title_view.setOnRightClickListener(new TitleView.OnRightClickListener() {

			@Override
			public void onClick(View v) {
				// Publishing needs both a login and a bound phone; request code 10 makes
				// onActivityResult reload from the first page.
				if (Utils.isLogin()) {
					if (Utils.hasBind()){
					Intent intent = new Intent(getActivity(), SendFindActivity.class);
					startActivityForResult(intent, 10);
					}else {
						Toast.makeText(getActivity(), "请先绑定手机号!", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(getActivity(), BindPhoneActivity.class);
						startActivity(intent);
					}
				} else {
					Toast.makeText(getActivity(), "请先登录!", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("TYPE", 2);
					startActivity(intent);

				}
			}
		});

		return view;

	}

	@Override
	public void init() {

	}

	@Override
	public void release() {

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				CustomProgress.dismiss();
				findList.addAll(arrayList);
				if (page == 1) {
					// The threshold matches pageSize: a first page of, say, 7 items means there is
					// nothing more, so load-more is turned off.
					if (findList.size() < 10) {
						xlistview.setPullLoadEnable(false);
					} else {
						xlistview.setPullLoadEnable(true);
					}
					onLoad();
					// A new adapter is needed here because PostFind made a new findList object for
					// page 1.
					mAdapter = new FindAdapter(Find_Fragment.this, findList);
					xlistview.setAdapter(mAdapter);
				} else {
					// Later pages are judged by their own size, not by the total: 10 + 10 + 4
					// items disables load-more after the third page.
					if (arrayList.size() < 10) {
						xlistview.setPullLoadEnable(false);
					} else {
						xlistview.setPullLoadEnable(true);
					}
					onLoad();
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 0:
				CustomProgress.dismiss();
				onLoad();
				// A failed load-more asks for the same page again next time.
				if (page > 1) {
					page--;
				}
				Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 停止刷新、加载
	 */
	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
		xlistview.setRefreshTime("刚刚");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10:
			pageSize = 10;
			page = 1;
			new PostFind().start();
			break;
		case 20:
			// Request 20 returns a row position and a new comment count, so the list is updated in
			// place without a reload.
			int position = data.getExtras().getInt("position");
			int num = data.getExtras().getInt("commendNum");
			findList.get(position).EVALUATIONNUM = num;
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		pageSize = 10;
		page = 1;
		new PostFind().start();
	}

	@Override
	public void onLoadMore() {
		// PostFind reads page when it runs, so the increment has to come first. Until a first page
		// is shown (the adapter is made with it), loading more asks for the first page again.
		if (mAdapter != null) {
			page++;
		}
		new PostFind().start();
	}

	class PostFind extends Thread {

		@Override
		public void run() {

			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("pgsiz", String.valueOf(pageSize));
			hashMap.put("pages", String.valueOf(page));
			String result = SoapUtils.postSoap(Utils.getFoundcircleListService, hashMap);
			System.out.println("result---->>"+result);
			Message msg = new Message();
			if (result != null) {
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(result);
					// Starting over at page 1 drops the old items before the handler appends the
					// new ones.
					if (page == 1) {
						findList = new ArrayList<FindBean>();
					}
					arrayList = new ArrayList<FindBean>();
					// The reply is an array whose first object holds a boolean "result" and a
					// "data" array; a false result is shown as "no data".
					if (jsonArray.getJSONObject(0).getBoolean("result")) {
						JSONArray array = jsonArray.getJSONObject(0).getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.opt(i);
							FindBean mFindBean = new FindBean();
							mFindBean.IDKEY = obj.getString("IDKEY");
							mFindBean.USERNAME = obj.getString("USERNAME");
							mFindBean.USERIMG = obj.getString("USERIMG");
							mFindBean.CONTENTS = obj.getString("CONTENTS");
							mFindBean.IMGS = obj.getString("IMGS");
							mFindBean.USERIDKEY = obj.getString("USERIDKEY");
							mFindBean.PRAISENUM = obj.getInt("PRAISENUM");
							mFindBean.EVALUATIONNUM = obj.getInt("EVALUATIONNUM");
							arrayList.add(mFindBean);
						}
						msg.what = 1;
					}else {
						msg.what=0;
						msg.obj="暂无数据!";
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
			// handler runs on the thread that created the fragment, so the list is changed there
			// rather than on this worker thread.
			handler.sendMessage(msg);

		}
	}

}
