/*
 * Lets the user request an SMS verification code for a phone number and then bind that number to
 * the current account. The get-code button checks the number, starts a 60-second countdown that
 * locks the button and runs PostSMS on a worker thread, which records the number in sms_num on
 * success. The bind button needs a number and a prior successful SMS request, then shows a
 * progress dialog and runs PostBind with the user id, number and code. Both threads report back
 * through handler: what 0 shows the text in obj as a toast, and what 1 saves the number and closes
 * the screen.
 */
package com.QuabeRo.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.QuabeRo.R;
import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.common.SoapUtils;
import com.QuabeRo.common.Utils;
import com.QuabeRo.tools.CustomProgress;
import com.QuabeRo.tools.StringUtils;
import com.QuabeRo.view.TitleView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity {
	EditText tel_edit, code_edit;
	Button getcode_btn, bind_btn;
	/**
	 * Drives the get-code button label and clickability; created in initLayout, so start must not
	 * be called before it.
	 */
	private TimeCount time;
	/**
	 * Set only by PostSMS after a successful reply; while null or empty, the bind button refuses
	 * with a prompt to get a code first.
	 */
	String sms_num; // 已获取验证码的手机号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseSetContentView(R.layout.activity_bindphone);
		setTitleContent("绑定手机号");
		setTitleLeftBtn(R.drawable.back_btn);
		initLayout();
		setListener();
	}

	public void initLayout() {
		// 60000 ms total with 1000 ms ticks, so the label counts down in whole seconds, e.g. 59800
		// ms left shows "59秒".
		time = new TimeCount(60000, 1000);
		tel_edit = (EditText) findViewById(R.id.tel_edit);
		code_edit = (EditText) findViewById(R.id.code_edit);
		getcode_btn = (Button) findViewById(R.id.getcode_btn);
		bind_btn = (Button) findViewById(R.id.bind_btn);
	}

	public void setListener() {
		getTitleView().setOnLeftClickListener(new TitleView.OnLeftClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		getcode_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (TextUtils.isEmpty(tel_edit.getText().toString())) {
					Toast.makeText(BindPhoneActivity.this, "手机号码不能为空!",
							Toast.LENGTH_SHORT).show();
				} else if (!StringUtils.isMobileNO(tel_edit.getText().toString())) {
					Toast.makeText(BindPhoneActivity.this, "手机号码格式不正确!",
							Toast.LENGTH_SHORT).show();
				} else {
					// The countdown starts before the reply arrives, so the button stays locked
					// for the full minute even if sending fails.
					time.start();
					new PostSMS().start();
				}
			}
		});
		bind_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (TextUtils.isEmpty(tel_edit.getText().toString())) {
					Toast.makeText(BindPhoneActivity.this, "手机号码不能为空!",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(sms_num)) {
					Toast.makeText(BindPhoneActivity.this, "请获取验证码!",
							Toast.LENGTH_SHORT).show();
				} else {
					// The format check comes only after the sms_num check, so an empty sms_num is
					// reported first.
					if (StringUtils.isMobileNO(tel_edit.getText().toString())) {
						// The dialog stays up until handler dismisses it in either the success or
						// the failure case.
						CustomProgress.getInstance(BindPhoneActivity.this,
								R.string.bind_str, false);
						new PostBind().start();
					} else {
						Toast.makeText(BindPhoneActivity.this, "手机号码格式不正确!",
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		});
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread where toasts, the dialog and finish may be used.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Used for every failure and also for SMS success, so it only dismisses the dialog and
			// shows text; dismiss runs even when no dialog was shown.
			case 0:
				CustomProgress.dismiss();
				Toast.makeText(BindPhoneActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				CustomProgress.dismiss();
				String tel_num = (String) msg.obj;
				// Updates the in-memory user bean first, then writes the same bean to the
				// database, so both hold the new number.
				QuabeRoApplication.userBean.TELEPHONE = tel_num;
				QuabeRoApplication.mDBManager
						.updateUserSqlBean(QuabeRoApplication.userBean);
				finish();
				break;
			default:
				break;
			}
		}
	};

	class PostBind extends Thread {

		@Override
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", QuabeRoApplication.userBean.IDKEY);
			params.put("telephone", tel_edit.getText().toString());
			params.put("code", code_edit.getText().toString());
			String bind_str = SoapUtils
					.postSoap(Utils.getBindingTelephoneService, params);
			System.out.println("---->>" + bind_str);
			Message msg = new Message();
			// A null reply is treated the same as a failed bind.
			if (bind_str != null) {
				JSONArray bindArray;
				try {
					bindArray = new JSONArray(bind_str);
					// The reply must be a JSON array whose first object has a boolean "result"; a
					// missing key or bad JSON throws JSONException and falls to the generic
					// failure text.
					JSONObject bindObj = bindArray.getJSONObject(0);
					if (bindObj.getBoolean("result")) {
						msg.what = 1;
						msg.obj = tel_edit.getText().toString();
					} else {
						msg.what = 0;
						// Shows the server's "content" text when present, otherwise the default
						// failure text.
						msg.obj = bindObj.optString("content", "绑定失败!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = 0;
					msg.obj = "绑定失败!";
				}
			} else {
				msg.what = 0;
				msg.obj = "绑定失败!";
			}
			handler.sendMessage(msg);
		}

	}

	class PostSMS extends Thread {

		@Override
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("telephone", tel_edit.getText().toString());
			String sms_str = SoapUtils.postSoap(Utils.getSmsService, params);
			Message message = new Message();
			if (sms_str != null) {
				JSONArray smsArray;
				try {
					smsArray = new JSONArray(sms_str);
					JSONObject smsObj = smsArray.getJSONObject(0);
					if (smsObj.getBoolean("result")) {
						// Takes the number from params, i.e. the exact value that was sent, not a
						// fresh read of the field.
						sms_num = params.get("telephone");
						// Success also uses what 0, so the handler only shows a toast and the
						// screen stays open for code entry.
						message.what = 0;
						message.obj = "短信发送成功!";
					} else {
						message.what = 0;
						message.obj = "获取短信失败!";
					}
				} catch (JSONException e) {
					e.printStackTrace();
					message.what = 0;
					message.obj = "获取短信失败!";
				}
			} else {
				message.what = 0;
				message.obj = "获取短信失败!";
			}
			handler.sendMessage(message);
		}

	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		public void onFinish() {// 计时完毕时触发
			// Re-enabled only when the full countdown ends; there is no earlier reset.
			getcode_btn.setText("再次获取验证码");
			getcode_btn.setClickable(true);
		}

		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Set on every tick so the button stays unclickable for the whole countdown.
			getcode_btn.setClickable(false);
			getcode_btn.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
