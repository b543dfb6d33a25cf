/*
 * Shows a grid of share targets and turns a tapped cell into an Intent for the WeChat or QQ share
 * screen, carrying a title and a text built from counts kept in static fields of
 * QuabeRoApplication. onCreate inflates the layout, then initLayout binds the views, the grid
 * adapter and the cancel button, and setListener makes a tap on rlayout close the screen;
 * setListener must run after initLayout because it uses the rlayout field that initLayout assigns.
 */
package com.QuabeRo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.QuabeRo.R;
import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.adapter.ShareAdapter;
import com.QuabeRo.share.QQShareActivity;
import com.QuabeRo.wxapi.WXEntryActivity;

/**
 * 购买成功后的分享
 *
 */
public class PayShareActivity extends Activity {

	private Button btn_cancel;
	private GridView grid;
	private ShareAdapter mAdapter;
	RelativeLayout rlayout;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payshare);
		initLayout();
		setListener();
	}

	public void initLayout() {
		rlayout = (RelativeLayout) findViewById(R.id.rlayout);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);

		grid = (GridView) findViewById(R.id.grid);
		// The adapter's item order has to match the positions handled in mOnItemClickListener,
		// since a tap is dispatched only by its position.
		mAdapter = new ShareAdapter(PayShareActivity.this);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(mOnItemClickListener);

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	public void setListener() {
		// Tapping rlayout closes the screen just as the cancel button does; rlayout is null here
		// unless initLayout has already run.
		rlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * This is a field initialiser, so the listener already exists when initLayout attaches it to
	 * the grid during onCreate.
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Positions 0 and 1 share to WeChat, 2 and 3 to QQ; type 1 is a friend, 2 the feed.
			switch (arg2) {
			case 0:	
				// The text is built from the static counts at the moment of the tap; for example,
				// share_num 3 and share_all_num 2 give "已拼单3人,还剩2人,小伙伴快来加入吧!".
				Intent intent_good = new Intent(PayShareActivity.this,WXEntryActivity.class);
				intent_good.putExtra("type", 1);
				intent_good.putExtra("img", "");
				intent_good.putExtra("title", QuabeRoApplication.share_title);
				intent_good.putExtra("content", "已拼单"+ QuabeRoApplication.share_num + "人,"+ "还剩"+ QuabeRoApplication.share_all_num + "人,小伙伴快来加入吧!");
				startActivity(intent_good);
				break;
			case 1:	
				Intent intent_good2 = new Intent(PayShareActivity.this,WXEntryActivity.class);
				intent_good2.putExtra("type", 2);
				intent_good2.putExtra("img", "");
				intent_good2.putExtra("title", QuabeRoApplication.share_title);
				intent_good2.putExtra("content", "已拼单"+ QuabeRoApplication.share_num + "人,"+ "还剩"+ QuabeRoApplication.share_all_num + "人,小伙伴快来加入吧!");
				startActivity(intent_good2);
				break;
			case 2:	
				Intent intent_good3 = new Intent(PayShareActivity.this,QQShareActivity.class);
				intent_good3.putExtra("type", 1);
				intent_good3.putExtra("img", "");
				intent_good3.putExtra("title", QuabeRoApplication.share_title);
				intent_good3.putExtra("content", "已拼单"+ QuabeRoApplication.share_num + "人,"+ "还剩"+ QuabeRoApplication.share_all_num + "人,小伙伴快来加入吧!");
				startActivity(intent_good3);
				break;
			case 3:	
				Intent intent_good4 = new Intent(PayShareActivity.this,QQShareActivity.class);
				intent_good4.putExtra("type", 2);
				intent_good4.putExtra("img", "");
				intent_good4.putExtra("title", QuabeRoApplication.share_title);
				intent_good4.putExtra("content", "已拼单"+ QuabeRoApplication.share_num + "人,"+ "还剩"+ QuabeRoApplication.share_all_num + "人,小伙伴快来加入吧!");
				startActivity(intent_good4);
				break;
			// Any position past 3 does nothing.
			default:
				break;
			}
		}
	};
}
