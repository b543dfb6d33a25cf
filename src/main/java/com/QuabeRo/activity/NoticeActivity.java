/*
 * Loads the full list of notices from a SOAP service on a worker thread and shows it in an
 * XListView. Load-more is switched off there, and pull-to-refresh reruns the same request.
 * PostNotice fills noticeList and then sends handler either message 1 or message 0 with an error
 * text. handler stops the progress dialog and the list spinners, then either sets a new adapter or
 * shows the text as a toast.
 */
package com.QuabeRo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.QuabeRo.R;
import com.QuabeRo.adapter.NoticeAdapter;
import com.QuabeRo.bean.NoticeBean;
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
 * 公告信息列表
 */
public class NoticeActivity extends BaseActivity implements XListView.IXListViewListener{

	XListView xlistview;
	NoticeAdapter mAdapter;
	Handler mHandler = new Handler();
	List<NoticeBean> noticeList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseSetContentView(R.layout.activity_notice);
		setTitleContent("公告信息");
		setTitleLeftBtn(R.drawable.back_btn);
		initLayout();
		setListener();
		
		CustomProgress.getInstance(NoticeActivity.this, R.string.load_str, false);
		new PostNotice().start();
	}
	
	@Override
	public void initLayout() {
		xlistview = (XListView) findViewById(R.id.xlistview);
		xlistview.setDivider(null);
		xlistview.setDividerHeight(0);
		// There is no paging: load-more stays off and onLoadMore does nothing.
		xlistview.setPullLoadEnable(false);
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
	}
	
	/**
	 * 处理加载结果
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0:
				CustomProgress.dismiss();
				onLoad();
				// On every message-0 path PostNotice sets obj to a String, so this cast holds.
				Toast.makeText(NoticeActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;

			case 1:
				CustomProgress.dismiss();
				// Each success builds a new adapter over the list the worker has just built, so a
				// refresh replaces the rows instead of appending to them.
				mAdapter = new NoticeAdapter(NoticeActivity.this, noticeList);
				onLoad();
				xlistview.setAdapter(mAdapter);
				break;
			}
			
		}
	};
	
	/**
	 * 结束刷新和加载
	 */
	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
		xlistview.setRefreshTime("刚刚");
	}


	@Override
	public void onRefresh() {
		// A refresh shows no progress dialog; the pull header stands in for it until onLoad.
		new PostNotice().start();
	}


	@Override
	public void onLoadMore() {
		
	}
	
	/******************************************** 获取公告消息 **********************************/
	class PostNotice extends Thread{
		@Override
		public void run() {
			// The notice service is called with no parameters.
			HashMap<String, String> params = new HashMap<String, String>();
			
			String notice_str = SoapUtils.postSoap(Utils.getMessageService, params);
			System.out.println("result---->>"+notice_str);
			Message message = new Message();
			// The list is replaced once the reply is in, so after a failure it is empty, and the
			// handler then shows only the toast.
			noticeList = new ArrayList<NoticeBean>();
			
			if(notice_str != null){
				try {
					JSONArray noticeObj = new JSONArray(notice_str);
					// The first element of the reply array carries both the "result" flag and the
					// "data" rows.
					boolean result = noticeObj.getJSONObject(0).getBoolean("result");
					if(result){
						JSONArray notice_array = noticeObj.getJSONObject(0).getJSONArray("data");
						for(int i = 0;i < notice_array.length();i++){
							JSONObject noticeItem = notice_array.getJSONObject(i);
							NoticeBean noticeBean = new NoticeBean();
							noticeBean.IDKEY = noticeItem.getString("IDKEY");
							noticeBean.TITLE = noticeItem.getString("TITLE");
							noticeBean.CONTENTS = noticeItem.getString("CONTENTS");
							noticeBean.TIMES = noticeItem.getString("TIMES");
							noticeBean.USERIDKEY = noticeItem.getString("USERIDKEY");
							noticeBean.INTRODUCTION = noticeItem.getString("INTRODUCTION");
							noticeList.add(noticeBean);
						}
						message.what = 1;
					}else{
						message.what = 0;
						message.obj = "数据获取失败!";
					}
				} catch (JSONException e) {
					e.printStackTrace();
					message.what = 0;
					message.obj = "数据获取失败!";
				}
			}else{
				message.what = 0;
				message.obj = "数据获取失败!";
			}
			
			// Exactly one message is sent per run on every path, so handler always ends the dialog
			// and the spinners.
			handler.sendMessage(message);
		}
	}
	
}
