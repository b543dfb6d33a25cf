/*
 * Handles three login routes: phone and password posted through SoapUtils on a PostLogin thread,
 * QQ through the Tencent SDK listeners, and WeChat through WXEntryActivity. Each finished route
 * sends handler one message whose what code picks the result. Code 0 toasts a failure text. Codes
 * 1 and 2 parse the returned user JSON, store it in QuabeRoApplication.userBean and the database,
 * then open MainActivity or just finish. Code 4 follows a QQ login that was already stored. Every
 * path that shows CustomProgress relies on one of these handler branches to dismiss it. On
 * success, QuabeRoApplication.isChange is set to true.
 */
package com.QuabeRo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.QuabeRo.R;
import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.bean.ThridUserInfo;
import com.QuabeRo.bean.UserBean;
import com.QuabeRo.common.SoapUtils;
import com.QuabeRo.common.Utils;
import com.QuabeRo.tools.BitmapTools;
import com.QuabeRo.tools.CustomProgress;
import com.QuabeRo.view.TitleView;
import com.QuabeRo.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read from the "TYPE" extra. A nonzero value makes a successful phone login open MainActivity
	 * (what 1); zero just finishes back to the caller (what 2).
	 */
	int TYPE=0;//标志符
	
	//手机号
	EditText tel_edit;
	//密码
	EditText pwd_edit;
	//登录
	Button login_btn;
	//注册
	Button register_btn;
	//QQ登录
	ImageView qq_login_btn;
	public QQAuth mQQAuth;
	Tencent mTencent;
	//微信登录
	ImageView weixin_login_btn;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseSetContentView(R.layout.activity_login);
		setTitleContent("登陆");
		setTitleLeftBtn(R.drawable.back_btn);
		// Assumes the caller always supplies extras, since getExtras() is not null-checked.
		TYPE=getIntent().getExtras().getInt("TYPE",0);
		initLayout();
		setListener();
	}
	
	@Override
	public void initLayout() {
	
		//QQ
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		//手机号
		tel_edit=(EditText)findViewById(R.id.tel_edit);
		//密码
		pwd_edit=(EditText)findViewById(R.id.pwd_edit);
		//登录
		login_btn=(Button)findViewById(R.id.login_btn);
		//注册
		register_btn=(Button)findViewById(R.id.register_btn);
		//QQ登录
		qq_login_btn=(ImageView)findViewById(R.id.qq_login_btn);
		//微信登录
		weixin_login_btn=(ImageView)findViewById(R.id.weixin_login_btn);
	}

	@Override
	public void setListener() {
		getTitleView().setOnLeftClickListener(new TitleView.OnLeftClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();
			}
		});
		//注册
		register_btn.setOnClickListener(this);
		//登录
		login_btn.setOnClickListener(this);
		//QQ登录
		qq_login_btn.setOnClickListener(this);
		//微信登录
		weixin_login_btn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// 注销
		if (mTencent != null)
			mTencent.logout(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qq_login_btn:{
			// A Tencent instance is created on each QQ click; onDestroy logs out whichever
			// instance was last created.
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
					getApplicationContext());
			mTencent.login(this, "all", loginListener);
		}
			break;
		case R.id.weixin_login_btn:
			// The flag makes onResume show the progress dialog once when this activity returns to
			// the front after WXEntryActivity.
			QuabeRoApplication.isWeixinLogin=true;
			Intent wxintent=new Intent(this,WXEntryActivity.class);
			wxintent.putExtra("type", 3);
			startActivity(wxintent);
			break;
		case R.id.login_btn://登陆按钮 提交信息
			// The progress dialog is shown before the thread starts; each handler case dismisses
			// it.
			CustomProgress.getInstance(this, R.string.login_str, false);
			new PostLogin().start();
			break;
		case R.id.register_btn:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the flag first means later resumes do not show the dialog again.
		if(QuabeRoApplication.isWeixinLogin){
			QuabeRoApplication.isWeixinLogin=false;
			CustomProgress.getInstance(this, R.string.login_str, false);
		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// Only for request code 10100 with result 10101 is the returned data passed to
		// Tencent.handleResultData, which then reports to loginListener.
		if (arg0 == 10100) {
			if (arg1 == 10101) {
				Tencent.handleResultData(arg2, loginListener);
			}
			super.onActivityResult(arg0, arg1, arg2);
		}
	}

	private UserInfo userInfo;
	String openid,access_token;
	/**
	 * QQ登录回调
	 */
	IUiListener loginListener = new IUiListener() {
		@Override
		public void onError(UiError arg0) {
		}

		@Override
		public void onComplete(Object object) {
			// Stores openid in a field because userInfoListener later sends it as the account key.
			// The token and expiry are set on mTencent so UserInfo can request the profile.
			CustomProgress.getInstance(LoginActivity.this, R.string.login_str, false);
			JSONObject jsonObject = (JSONObject) object;
			openid = jsonObject.optString("openid");
			access_token = jsonObject.optString("access_token");
			String expires_in = jsonObject.optString("expires_in");
			mTencent.setOpenId(openid);
			mTencent.setAccessToken(access_token, expires_in);
			userInfo = new UserInfo(LoginActivity.this,
					mTencent.getQQToken());
			userInfo.getUserInfo(userInfoListener);
		}

		@Override
		public void onCancel() {
		}
	};
	private IUiListener userInfoListener=new IUiListener() {
		@Override
		public void onComplete(Object arg0) {
			// Expects a profile JSON object with "nickname" and "figureurl_qq_2". A missing key or
			// a failed post ends in a what-0 message saying "登陆失败".
			if(arg0!=null){
				try {
					System.out.println("user--->>>"+arg0.toString());
					JSONObject userinfo = (JSONObject) arg0;
					ThridUserInfo mUserInfo=new ThridUserInfo();
					mUserInfo.idkey=openid;
					mUserInfo.name="QQ";
					mUserInfo.nickname=userinfo.getString("nickname");//用户名
					// Loads the avatar synchronously and stores it as a base64 string, so the
					// server receives image data instead of a URL.
					mUserInfo.headimgs=BitmapTools.bitmap2base64II(imageLoader.loadImageSync(userinfo.getString("figureurl_qq_2")));//图片转为base64
					
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("idkey", mUserInfo.idkey);
					map.put("name", mUserInfo.name);
					map.put("nickname", mUserInfo.nickname);
					map.put("headimgs", mUserInfo.headimgs);
					String result=SoapUtils.postSoap(Utils.getThirdPartyLoginService,
							map);
					System.out.println("result--->>>"+result);
					if(result!=null){
						// Success needs a JSON array whose first object has result true and a data
						// array. The phone, birth date and password are left blank because this
						// account comes from a third party.
						if(new JSONArray(result).getJSONObject(0).getBoolean("result")){
							JSONObject jsonObject = new JSONArray(result).getJSONObject(0).getJSONArray("data").getJSONObject(0);
							QuabeRoApplication.userBean=new UserBean();
							QuabeRoApplication.userBean.IDKEY=jsonObject.getString("IDKEY");
							QuabeRoApplication.userBean.TELEPHONE="";
							QuabeRoApplication.userBean.NICKNAME=jsonObject.getString("NICKNAME");
							QuabeRoApplication.userBean.DATEOFBIRTH="";
							QuabeRoApplication.userBean.PASSWORD="";
							QuabeRoApplication.userBean.HEADIMGS=jsonObject.getString("HEADIMGS");
							QuabeRoApplication.userBean.OUTLOGIN=jsonObject.getString("OUTLOGIN");
							QuabeRoApplication.userBean.THIRDPARTYIDKEY=jsonObject.getString("THIRDPARTYIDKEY");
							QuabeRoApplication.userBean.THIRDPARTYNAME=jsonObject.getString("THIRDPARTYNAME");
							//加入数据库中
							QuabeRoApplication.mDBManager.addUserBean(QuabeRoApplication.userBean);
							handler.sendEmptyMessage(4);
							// Returning skips the failure message below, so the handler gets what
							// 4 only.
							return;
						}
					}
				
				} catch (Exception e) {
				}
				handler.sendMessage(handler.obtainMessage(0, "登陆失败"));
			}
		}

		@Override
		public void onError(UiError arg0) {
			
		}

		@Override
		public void onCancel() {
			
		}
	};

	/**
	 * Shared image loader used by userInfoListener's synchronous avatar fetch.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	
	class PostLogin extends Thread {
		// 通过消息机制将登陆后的信息返回
		@Override
		public void run() {
			
			// Runs off the main thread and sends exactly one message. For example, the response
			// [{"result":false,"content":"x"}] yields what 0 with obj "x", which becomes the toast
			// text. On success, data[0] is turned back into a string and parsed again in the
			// handler.
			Message message = new Message();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("telephone", tel_edit.getText().toString());
			map.put("password", pwd_edit.getText().toString());
			
			String login_str = SoapUtils.postSoap(
					Utils.getLoginService, map);
			if (login_str != null) {
				try {
					JSONObject jsonObject = new JSONArray(login_str)
							.getJSONObject(0);
					if (jsonObject.getBoolean("result")) {
						if(TYPE!=0){
							message.what = 1;
						}else{
							message.what = 2;
						}
						message.obj = jsonObject.getJSONArray("data").get(0)
								.toString();
					} else {
						message.what = 0;
						message.obj = jsonObject.getString("content");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					message.what = 0;
					message.obj = "登陆失败";
				}
			} else {
				message.what = 0;
				message.obj = "登陆失败";
			}
			handler.sendMessage(message);
		}
	}
	
	// 处理信息
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, so the dialog, toasts and navigation are safe from
			// PostLogin's thread.
			switch (msg.what) {
			case 0:
				CustomProgress.dismiss();
				Toast.makeText(LoginActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 1:{
				String json = (String) msg.obj;
				try {
					// A missing field throws before anything is stored, so a partial user is never
					// saved.
					JSONObject jsonObject = new JSONObject(json);
					UserBean userBean = new UserBean();
					userBean.IDKEY = jsonObject.getString("IDKEY");
					userBean.TELEPHONE = jsonObject.getString("TELEPHONE");
					userBean.NICKNAME = jsonObject.getString("NICKNAME");
					userBean.DATEOFBIRTH = jsonObject.getString("DATEOFBIRTH");
					userBean.PASSWORD = jsonObject.getString("PASSWORD");
					userBean.HEADIMGS = jsonObject.getString("HEADIMGS");
					userBean.OUTLOGIN = jsonObject.getString("OUTLOGIN");
					userBean.THIRDPARTYIDKEY = jsonObject.getString("THIRDPARTYIDKEY");
					userBean.THIRDPARTYNAME = jsonObject.getString("THIRDPARTYNAME");
					
					QuabeRoApplication.mDBManager.addUserBean(userBean);
					QuabeRoApplication.userBean = userBean;
					CustomProgress.dismiss();
					Toast.makeText(LoginActivity.this, "登录成功!", Toast.LENGTH_SHORT).show();
					QuabeRoApplication.isChange=true;
					Intent intent = new Intent(LoginActivity.this,
							MainActivity.class);
					// 清除主界面之上的activity
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					LoginActivity.this.finish();
				} catch (JSONException e) {
					e.printStackTrace();
					CustomProgress.dismiss();
					Toast.makeText(LoginActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
				}
			}
				break;
			case 2:{
				String json = (String) msg.obj;
				try {
					// Same parsing and storage as case 1, but without navigation: the user goes
					// back to the screen that opened the login.
					JSONObject jsonObject = new JSONObject(json);
					UserBean userBean = new UserBean();
					userBean.IDKEY = jsonObject.getString("IDKEY");
					userBean.TELEPHONE = jsonObject.getString("TELEPHONE");
					userBean.NICKNAME = jsonObject.getString("NICKNAME");
					userBean.DATEOFBIRTH = jsonObject.getString("DATEOFBIRTH");
					userBean.PASSWORD = jsonObject.getString("PASSWORD");
					userBean.HEADIMGS = jsonObject.getString("HEADIMGS");
					userBean.OUTLOGIN = jsonObject.getString("OUTLOGIN");
					userBean.THIRDPARTYIDKEY = jsonObject.getString("THIRDPARTYIDKEY");
					userBean.THIRDPARTYNAME = jsonObject.getString("THIRDPARTYNAME");
					
					QuabeRoApplication.mDBManager.addUserBean(userBean);
					QuabeRoApplication.userBean = userBean;
					QuabeRoApplication.isChange=true;
					CustomProgress.dismiss();
					Toast.makeText(LoginActivity.this, "登录成功!", Toast.LENGTH_SHORT).show();
					LoginActivity.this.finish();
				} catch (JSONException e) {
					e.printStackTrace();
					CustomProgress.dismiss();
					Toast.makeText(LoginActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;
			case 4:{
				// The user was already saved by userInfoListener, so this only confirms and
				// navigates.
				CustomProgress.dismiss();
				Toast.makeText(LoginActivity.this, "登录成功!", Toast.LENGTH_SHORT).show();
				QuabeRoApplication.isChange=true;
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				// 清除主界面之上的activity
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				LoginActivity.this.finish();
			}
			break;
			default:
				break;
			}
		};
	};
}
