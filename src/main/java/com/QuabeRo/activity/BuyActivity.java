/*
 * Order-submission screen for one item. The item's id, image, name, price and description arrive
 * as Intent extras; the buyer's name and phone come from QuabeRoApplication.userBean. The minus
 * and plus buttons change count, and showCount refreshes the quantity and the total. Submitting
 * shows a progress dialog and starts PostOrder on a worker thread, which posts the order and
 * reports through handler. On success, handler hands the new order's IDKEY to
 * WXPayEntryActivity.pay and closes the screen; otherwise it shows the error text.
 */
package com.QuabeRo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.R;
import com.QuabeRo.common.SoapUtils;
import com.QuabeRo.common.Utils;
import com.QuabeRo.tools.CustomProgress;
import com.QuabeRo.view.TitleView;
import com.QuabeRo.wxapi.WXPayEntryActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单: an item bought in a chosen quantity, submitted as an ORDER and paid through WeChat.
 */
public class BuyActivity extends BaseActivity {
	TextView user_name, user_phone, shop_name, shop_price, shop_content, num, num_txt, all_price_txt;
	ImageView shop_pic;
	View pass_btn, add_btn, submit_order_btn;
	String shopId, img, name, price, content;
	/**
	 * The quantity never goes below 1 because the minus button stops at 1; the plus button has no
	 * upper bound.
	 */
	int count = 1;
	IWXAPI msgApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseSetContentView(R.layout.activity_buy);
		msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		setTitleContent("提交订单");
		setTitleLeftBtn(R.drawable.back_btn);
		shopId = getIntent().getStringExtra("shopId");
		img = getIntent().getStringExtra("img");
		name = getIntent().getStringExtra("name");
		price = getIntent().getStringExtra("price");
		content = getIntent().getStringExtra("content");
		initLayout();
		setListener();
	}

	@Override
	public void initLayout() {
		user_name = (TextView) findViewById(R.id.user_name);
		user_phone = (TextView) findViewById(R.id.user_phone);
		shop_pic = (ImageView) findViewById(R.id.shop_pic);
		shop_name = (TextView) findViewById(R.id.shop_name);
		shop_price = (TextView) findViewById(R.id.shop_price);
		shop_content = (TextView) findViewById(R.id.shop_content);
		pass_btn = findViewById(R.id.pass_btn);
		num = (TextView) findViewById(R.id.num);
		add_btn = findViewById(R.id.add_btn);
		num_txt = (TextView) findViewById(R.id.num_txt);
		all_price_txt = (TextView) findViewById(R.id.all_price_txt);
		submit_order_btn = findViewById(R.id.submit_order_btn);

		// Requires a logged-in user, since userBean is read without a null check.
		user_name.setText(QuabeRoApplication.userBean.NICKNAME);
		user_phone.setText(QuabeRoApplication.userBean.TELEPHONE);
		ImageLoader.getInstance().displayImage(Utils.PIC_URL + img, shop_pic);
		shop_name.setText(name);
		shop_price.setText("￥" + price);
		shop_content.setText(content);
		showCount();
	}

	/** Total = price × quantity. */
	String total() {
		// Decimal arithmetic keeps the price exact, e.g. price "12.50" with count 3 gives "37.50".
		// price must be a decimal string or the BigDecimal constructor throws
		// NumberFormatException.
		return new BigDecimal(price).multiply(new BigDecimal(count)).toPlainString();
	}

	void showCount() {
		num.setText(count + "");
		num_txt.setText("共" + count + "件");
		all_price_txt.setText("￥" + total());
	}

	@Override
	public void setListener() {
		getTitleView().setOnLeftClickListener(new TitleView.OnLeftClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pass_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (count > 1) {
					count--;
					showCount();
				}
			}
		});
		add_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				count++;
				showCount();
			}
		});
		submit_order_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays up until handler dismisses it, whatever the outcome.
				CustomProgress.getInstance(BuyActivity.this, R.string.submit_str, false);
				new PostOrder().start();
			}
		});
	}

	/** what 1: obj = the new ORDER's IDKEY; what 0: obj = the error text. */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CustomProgress.dismiss();
			if (msg.what == 1) {
				// The new order's IDKEY is passed with the kind string "order", the same kind
				// MyOrderAdapter uses when paying an unpaid order later.
				WXPayEntryActivity.pay(msgApi, new PayReq(), "YOUR_WECHAT_APP_ID", (String) msg.obj, "order");
				finish();
			} else {
				Toast.makeText(BuyActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};

	class PostOrder extends Thread {
		@Override
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("useridkey", QuabeRoApplication.userBean.IDKEY);
			params.put("activityidkey", shopId);
			params.put("activitytitle", name);
			// The total is recomputed here from the current count, so it always matches the nums
			// sent with it.
			params.put("price", total());
			params.put("nums", count + "");
			String order_str = SoapUtils.postSoap(Utils.getSubOrderService, params);
			Message msg = new Message();
			// The message starts as a failure; a null reply or a JSONException leaves it that way.
			msg.what = 0;
			msg.obj = "提交订单失败!";
			if (order_str != null) {
				try {
					// The reply is a JSON array whose first object carries result and, on success,
					// a data array whose first entry holds the new IDKEY.
					JSONObject obj = new JSONArray(order_str).getJSONObject(0);
					if (obj.getBoolean("result")) {
						msg.obj = obj.getJSONArray("data").getJSONObject(0).getString("IDKEY");
						msg.what = 1;
					} else {
						// The service's content text is shown if present, otherwise the generic
						// failure text.
						msg.obj = obj.optString("content", "提交订单失败!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			handler.sendMessage(msg);
		}
	}
}
