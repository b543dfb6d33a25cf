/*
 * Takes WeChat's payment answer and, if it paid, has a worker thread tell the server which record
 * is now paid. The extData that pay put into the request picks the server method. The thread posts
 * one of three outcomes to handler: failure, paid order, or paid group order or partake with its
 * share figures. The handler closes the loading dialog, toasts, and for the last outcome opens the
 * share screen.
 */
package com.QuabeRo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.R;
import com.QuabeRo.activity.PayShareActivity;
import com.QuabeRo.common.SoapUtils;
import com.QuabeRo.common.Utils;
import com.QuabeRo.tools.CustomProgress;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微信支付结果: 付款成功后修改订单/拼单/参与的状态, 拼单和参与再去分享
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// An intent that is not a WeChat answer has nothing to report, so the screen ends at once.
		if (!api.handleIntent(getIntent(), this))
			finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/** Asks WeChat to pay prepayId; extData ("order", "pindan" or "partake") comes back in onResp and names what is paid. */
	public static void pay(IWXAPI msgApi, PayReq req, String appId, String prepayId, String extData) {
		// Only these three fields are set here; anything else the request needs must already be in
		// req.
		req.appId = appId;
		req.prepayId = prepayId;
		req.extData = extData;
		msgApi.sendReq(req);
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
			Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		CustomProgress.getInstance(this, R.string.submit_str, false);
		new PostPaid((PayResp) resp).start();
	}

	class PostPaid extends Thread {
		PayResp resp;

		PostPaid(PayResp resp) {
			this.resp = resp;
		}

		@Override
		public void run() {
			// Any extData other than "order" or "pindan", null included, goes to the partake
			// method.
			boolean order = "order".equals(resp.extData);
			String method = order ? Utils.getUpdOrderService
					: "pindan".equals(resp.extData) ? Utils.getUpdPutTogetherOrderStateService
					: Utils.getUpdPartakeStateService;
			HashMap<String, String> map = new HashMap<String, String>();
			// The record is named to the server by the prepay id the answer carries.
			map.put("id", resp.prepayId);
			map.put("types", "已付款");
			String result = SoapUtils.postSoap(method, map);
			// what stays 0, the failure case, unless the server answers with result true.
			Message message = new Message();
			try {
				JSONObject json = new JSONArray(result).getJSONObject(0);
				if (json.getBoolean("result")) {
					message.what = 1;
					if (!order) {//拼单: 已拼单N人,还剩M人
						JSONObject pindan = json.getJSONArray("data").getJSONObject(0);
						int num = Integer.parseInt(pindan.getString("PROMOTERNUM").trim());
						QuabeRoApplication.share_title = pindan.getString("MERCHANTNAME");
						QuabeRoApplication.share_num = num;
						QuabeRoApplication.share_all_num = Integer.parseInt(pindan.getString("TOTALNUMBER").trim()) - num;
						// Example: PROMOTERNUM " 3 " and TOTALNUMBER "5" give share_num 3 and
						// share_all_num 2. If parsing throws after what was set to 1, the toast
						// still says paid but the share screen is not opened.
						message.what = 2;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendMessage(message);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CustomProgress.dismiss();
			if (msg.what == 0) {
				Toast.makeText(WXPayEntryActivity.this, "支付状态更新失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				if (msg.what == 2)
					startActivity(new Intent(WXPayEntryActivity.this, PayShareActivity.class));
			}
			finish();
		}
	};
}
