/*
 * Join screen for an existing group order. The order's id, per-head price and remaining places
 * arrive as Intent extras. The number of people is typed into peo_num_edit, and a TextWatcher
 * keeps it within max_num and refreshes the total. Submitting starts PostJoin on a worker thread.
 * Its reply handler either hands the new PARTAKE's IDKEY to WXPayEntryActivity.pay with the kind
 * "partake" and closes the screen, or shows the error.
 */
package com.QuabeRo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.R;
import com.QuabeRo.common.SoapUtils;
import com.QuabeRo.common.Utils;
import com.QuabeRo.tools.CustomProgress;
import com.QuabeRo.view.TitleView;
import com.QuabeRo.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参与拼单: 1..max_num people at peo_price each, submitted as a PARTAKE and paid through WeChat.
 */
public class JoinActivity extends BaseActivity {
	EditText peo_num_edit;
	TextView people_price_txt, all_people_price_txt;
	View submit_order_btn;
	String orderidkey, peo_price;
	/**
	 * people is 0 while the box is empty; max_num is the remaining capacity passed in by the
	 * caller.
	 */
	int max_num, people = 1;
	IWXAPI msgApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseSetContentView(R.layout.activity_join);
		msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		setTitleContent("参与拼单");
		setTitleLeftBtn(R.drawable.back_btn);
		orderidkey = getIntent().getStringExtra("orderidkey");
		peo_price = getIntent().getStringExtra("peo_price");
		// max_num must arrive as a numeric string, otherwise Integer.parseInt throws.
		max_num = Integer.parseInt(getIntent().getStringExtra("max_num"));
		initLayout();
		setListener();
	}

	@Override
	public void initLayout() {
		peo_num_edit = (EditText) findViewById(R.id.peo_num_edit);
		people_price_txt = (TextView) findViewById(R.id.people_price_txt);
		all_people_price_txt = (TextView) findViewById(R.id.all_people_price_txt);
		submit_order_btn = findViewById(R.id.submit_order_btn);
		people_price_txt.setText("￥" + peo_price);
		// This is set before the watcher is registered, so the initial total is computed directly
		// on the next line rather than by the watcher.
		peo_num_edit.setText(people + "");
		all_people_price_txt.setText("￥" + amount());
	}

	/** Total = people × peo_price. */
	String amount() {
		// Exact decimal product, e.g. peo_price "45" with 3 people gives "135"; an empty box gives
		// "0".
		return new BigDecimal(peo_price).multiply(new BigDecimal(people)).toPlainString();
	}

	@Override
	public void setListener() {
		getTitleView().setOnLeftClickListener(new TitleView.OnLeftClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		peo_num_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text counts as 0 people, and the total then shows 0.
				people = TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s.toString());
				if (people > max_num) {
					Toast.makeText(JoinActivity.this, "最多还能参与" + max_num + "人!", Toast.LENGTH_SHORT).show();
					// Resetting the text fires this watcher again with max_num, which passes the
					// check and updates the total. For example, with max 5, typing 8 shows the
					// toast and ends with 5 people at five times the price.
					peo_num_edit.setText(max_num + "");
					// Moves the cursor to the end after the replacement.
					peo_num_edit.setSelection(peo_num_edit.length());
					return;
				}
				all_people_price_txt.setText("￥" + amount());
			}
		});
		submit_order_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Catches an empty box, where people is 0.
				if (people < 1) {
					Toast.makeText(JoinActivity.this, "请输入参与人数!", Toast.LENGTH_SHORT).show();
					return;
				}
				CustomProgress.getInstance(JoinActivity.this, R.string.submit_str, false);
				new PostJoin().start();
			}
		});
	}

	/** what 1: obj = the new PARTAKE's IDKEY; what 0: obj = the error text. */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CustomProgress.dismiss();
			if (msg.what == 1) {
				WXPayEntryActivity.pay(msgApi, new PayReq(), "YOUR_WECHAT_APP_ID", (String) msg.obj, "partake");
				finish();
			} else {
				Toast.makeText(JoinActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};

	class PostJoin extends Thread {
		@Override
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("useridkey", QuabeRoApplication.userBean.IDKEY);
			params.put("orderidkey", orderidkey);
			params.put("pernum", people + "");
			// pernum and amount are read at send time, so they match what the screen shows.
			params.put("amount", amount());
			String join_str = SoapUtils.postSoap(Utils.getAddPartakeService, params);
			Message msg = new Message();
			// The message starts as a failure; a null reply or a JSONException leaves the default
			// text in place.
			msg.what = 0;
			msg.obj = "参与拼单失败!";
			if (join_str != null) {
				try {
					JSONObject obj = new JSONArray(join_str).getJSONObject(0);
					if (obj.getBoolean("result")) {
						// On success, the first data entry holds the IDKEY of the new PARTAKE.
						msg.obj = obj.getJSONArray("data").getJSONObject(0).getString("IDKEY");
						msg.what = 1;
					} else {
						msg.obj = obj.optString("content", "参与拼单失败!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			handler.sendMessage(msg);
		}
	}
}
