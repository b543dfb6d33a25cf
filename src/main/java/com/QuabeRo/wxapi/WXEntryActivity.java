/*
 * Serves both as the app's way of sending requests to WeChat and as the screen WeChat answers to.
 * Started by the app with a type extra, it sends a share or login request and finishes at once.
 * Started with WeChat's answer, handleIntent routes that answer to onResp. A successful login
 * answer passes its code to PostLogin. PostLogin trades the code for the user's profile on a
 * worker thread, registers that profile with the server and stores the user. It then reports
 * through handler, which toasts and finishes on the main thread.
 */
package com.QuabeRo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.R;
import com.QuabeRo.activity.MainActivity;
import com.QuabeRo.bean.UserBean;
import com.QuabeRo.common.SoapUtils;
import com.QuabeRo.common.Utils;
import com.QuabeRo.tools.BitmapTools;
import com.QuabeRo.tools.CustomProgress;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微信分享(type 1 好友, 2 朋友圈)、微信登录(type 3),并接收微信的回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	String APP_ID = "YOUR_WECHAT_APP_ID";
	String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
	private IWXAPI api;
	/**
	 * onResp writes this just before starting PostLogin, and that thread reads it; starting the
	 * thread after the write makes the value visible to it.
	 */
	String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
		// When the intent is WeChat's answer, the activity stays up, and onResp or the handler
		// ends it later.
		if (api.handleIntent(getIntent(), this))
			return;
		// Type 0 (no extra) matches no branch, so the screen just finishes.
		int type = getIntent().getIntExtra("type", 0);
		if (type == 1) {//分享给好友
			sendMsg(SendMessageToWX.Req.WXSceneSession);
		} else if (type == 2) {//分享到朋友圈
			sendMsg(SendMessageToWX.Req.WXSceneTimeline);
		} else if (type == 3) {//微信登录
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "QuabeRo";
			api.sendReq(req);
		}
		// This instance ends right after sending, so the answer can only arrive in a later intent,
		// read by onCreate or onNewIntent.
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	void sendMsg(int flag) {
		String img = getIntent().getStringExtra("img");
		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = "http://share.example/Android/index.html";
		WXMediaMessage msg = new WXMediaMessage(webpageObject);
		msg.title = getIntent().getStringExtra("title");//标题
		msg.description = getIntent().getStringExtra("content");//内容
		// The load is synchronous and runs on the main thread, since sendMsg is called from
		// onCreate. An empty img or a failed load (null) falls back to the launcher icon.
		Bitmap tmp = TextUtils.isEmpty(img) ? null : ImageLoader.getInstance().loadImageSync(Utils.PIC_URL + img);
		if (tmp == null)//没有图片
			tmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		// Always exactly 120×120, whatever the source's aspect ratio, with filtering on.
		msg.setThumbImage(Bitmap.createScaledBitmap(tmp, 120, 120, true));
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag;
		api.sendReq(req);
	}

	@Override
	public void onResp(BaseResp resp) {
		// the answer came before LoginActivity showed its progress: it must not show one any more
		QuabeRoApplication.isWeixinLogin = false;
		// Only a successful auth answer goes on to the server. A failed auth and every share
		// answer, successful or not, end below with a toast. Example: a share cancelled in WeChat
		// gives ERR_USER_CANCEL and shows the errcode_cancel text.
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			code = ((SendAuth.Resp) resp).code;
			new PostLogin().start();
			return;
		}
		int result;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		// Closes any loading dialog another screen left up.
		CustomProgress.dismiss();
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * 微信登录: 用授权码换取openid, 再读取微信用户的昵称和头像
	 */
	class PostLogin extends Thread {
		@Override
		public void run() {
			// Every failure in here ends at message 0 below: a network error, a key missing from
			// WeChat's JSON, or the server's result false.
			try {
				JSONObject token = weixinApi("sns/oauth2/access_token?appid=" + APP_ID + "&secret=" + APP_SECRET
						+ "&code=" + code + "&grant_type=authorization_code");
				JSONObject user = weixinApi("sns/userinfo?access_token=" + token.getString("access_token")
						+ "&openid=" + token.getString("openid"));
				HashMap<String, String> map = new HashMap<String, String>();
				// The openid, not the short-lived code, is sent as idkey, so every login by one
				// WeChat user sends the same key.
				map.put("idkey", token.getString("openid"));
				map.put("name", "微信");
				map.put("nickname", user.getString("nickname"));
				// The avatar is downloaded synchronously on this worker thread and sent as base64
				// text.
				map.put("headimgs", BitmapTools.bitmap2base64II(ImageLoader.getInstance().loadImageSync(user.getString("headimgurl"))));//图片转为base64
				String result = SoapUtils.postSoap(Utils.getThirdPartyLoginService, map);
				JSONObject json = new JSONArray(result).getJSONObject(0);
				if (json.getBoolean("result")) {
					JSONObject jsonObject = json.getJSONArray("data").getJSONObject(0);
					UserBean userBean = new UserBean();
					userBean.IDKEY = jsonObject.getString("IDKEY");
					// Telephone, birthday and password are set empty rather than read from the
					// answer.
					userBean.TELEPHONE = "";
					userBean.NICKNAME = jsonObject.getString("NICKNAME");
					userBean.DATEOFBIRTH = "";
					userBean.PASSWORD = "";
					userBean.HEADIMGS = jsonObject.getString("HEADIMGS");
					userBean.OUTLOGIN = jsonObject.getString("OUTLOGIN");
					userBean.THIRDPARTYIDKEY = jsonObject.getString("THIRDPARTYIDKEY");
					userBean.THIRDPARTYNAME = jsonObject.getString("THIRDPARTYNAME");
					QuabeRoApplication.userBean = userBean;
					//加入数据库中
					QuabeRoApplication.mDBManager.addUserBean(userBean);
					handler.sendEmptyMessage(1);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(0);
		}
	}

	/** 微信网页接口: GET, 返回JSON */
	static JSONObject weixinApi(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(Utils.WEIXIN_API_URL + path).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
			// The \A delimiter makes the whole body a single token. An empty body throws from
			// next(), and an HTTP error status throws from getInputStream; both reach PostLogin's
			// catch.
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}

	/**
	 * This is created with the activity on the main thread, so handleMessage runs there, where the
	 * toast and startActivity belong.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CustomProgress.dismiss();
			if (msg.what == 1) {
				Toast.makeText(WXEntryActivity.this, "登录成功!", Toast.LENGTH_SHORT).show();
				QuabeRoApplication.isChange = true;
				Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
				// 清除主界面之上的activity
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				Toast.makeText(WXEntryActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
			}
			finish();
		}
	};
}
