/*
 * Shows a list of comments passed in through the intent, together with name, star and comment
 * count, via CommentAdapter in an XListView. The right title button opens SendCommentActivity with
 * the same type and parentId. Pull-to-refresh only ends its indicator and fetches nothing, so the
 * list keeps the entries passed in the intent.
 */
package com.QuabeRo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.QuabeRo.R;
import com.QuabeRo.adapter.CommentAdapter;
import com.QuabeRo.bean.FindCommendBean;
import com.QuabeRo.tools.XListView;
import com.QuabeRo.view.TitleView;

import java.util.List;

public class CommentListActivity extends BaseActivity implements
		XListView.IXListViewListener {
	XListView xlistview;
	CommentAdapter mAdapter;
	String name, star, commendNum;
	List<FindCommendBean> commendlist;
	Handler mHandler = new Handler();
	/**
	 * 1 when type is "活动", otherwise 0; handed to the adapter to pick its display mode.
	 */
	int typeNum;
	String parentId = "";
	String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseSetContentView(R.layout.activity_release);
		setTitleContent("评论");
		setTitleLeftBtn(R.drawable.back_btn);
		setTitleRightBtn("发表");
		name = getIntent().getExtras().getString("name");
		star = getIntent().getExtras().getString("star");
		commendNum = getIntent().getExtras().getString("commendnum");
		// Unchecked cast: the "commendlist" extra must be a serializable List of FindCommendBean.
		commendlist = (List<FindCommendBean>) getIntent().getSerializableExtra(
				"commendlist");
		type = getIntent().getExtras().getString("type");
		// Calls equals on type, so the intent must carry a non-null "type" extra.
		if (type.equals("活动")) {
			typeNum = 1;
		} else {
			typeNum = 0;
		}
		parentId = getIntent().getExtras().getString("parentId");
		initLayout();
		setListener();
	}

	public void initLayout() {
		xlistview = (XListView) findViewById(R.id.xlistview);
		xlistview.setDivider(null);
		xlistview.setDividerHeight(0);
		// Load-more is turned off, leaving pull-to-refresh as the only gesture that reaches
		// onLoad.
		xlistview.setPullLoadEnable(false);
		xlistview.setXListViewListener(this);
		mAdapter = new CommentAdapter(CommentListActivity.this, name, star,
				commendNum, commendlist, typeNum);
		xlistview.setAdapter(mAdapter);
	}

	public void setListener() {
		getTitleView().setOnLeftClickListener(new TitleView.OnLeftClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		getTitleView().setOnRightClickListener(new TitleView.OnRightClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent;
				intent = new Intent(CommentListActivity.this,
						SendCommentActivity.class);
				// Passes type and parentId unchanged so the new comment targets the same item as
				// this list.
				intent.putExtra("type", type);
				intent.putExtra("parentId", parentId);
				startActivity(intent);
			}
		});
	}

	/**
	 * Ends both the refresh and load-more indicators and sets the refresh label to "刚刚", without
	 * changing the adapter's data.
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

}
