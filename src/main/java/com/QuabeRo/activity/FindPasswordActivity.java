/*
 * Lets a user set a new password using a phone number and an SMS code. The code button checks the
 * number's format, starts a 60-second countdown and requests a code on a worker thread. The submit
 * button checks the fields and posts the number, code and new password. Both threads read the
 * first object of the returned JSON array and post a Message to handler, which shows a toast for
 * what 0 and closes the screen for what 1. sms_num is set only after an SMS request succeeds, and
 * submit refuses to run until it is set.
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

public class FindPasswordActivity extends BaseActivity{
	EditText tel_edit;
	EditText code_edit;
	EditText pass_edit;
	EditText pass_edit2;
	
	Button code_btn;
	Button submit_btn;
	
	/**
	 * Written on the PostSMS thread and read by the submit listener, which checks only that it is
	 * non-empty.
	 */
	String sms_num;//已获取验证码的手机号
	private TimeCount time;
	
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		BaseSetContentView(R.layout.activity_findpassword);
		this.setTitleContent("找回密码");
		this.setTitleLeftBtn(R.drawable.back_btn);

		this.initLayout();
		this.setListener();
	}

	@Override
	public void initLayout() {
		// 60 000 ms in all with a tick every 1 000 ms; the button shows the whole seconds left.
		time = new TimeCount(60*1000, 1000);
		tel_edit=(EditText)this.findViewById(R.id.tel_edit);
		code_edit=(EditText)this.findViewById(R.id.code_edit);
		pass_edit=(EditText)this.findViewById(R.id.pass_edit);
		pass_edit2=(EditText)this.findViewById(R.id.pass_edit2);
		code_btn=(Button)this.findViewById(R.id.code_btn);
		submit_btn=(Button)this.findViewById(R.id.submit_btn);
		
	}

	@Override
	public void setListener() {
		this.getTitleView().setOnLeftClickListener(new TitleView.OnLeftClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FindPasswordActivity.this.finish();
			}
		});
		
		code_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(TextUtils.isEmpty(tel_edit.getText().toString())){
					Toast.makeText(FindPasswordActivity.this, "请输入手机号码!", Toast.LENGTH_SHORT).show();
				}else if(!StringUtils.isMobileNO(tel_edit.getText().toString())){
					Toast.makeText(FindPasswordActivity.this, "手机号码格式不正确!", Toast.LENGTH_SHORT).show();
				}else{
					// The countdown starts before the request returns, so the button stays locked
					// for the full minute even if the SMS request fails.
					time.start();
					new PostSMS().start();
				}
			}
		});
		
		submit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(TextUtils.isEmpty(tel_edit.getText().toString())){
					Toast.makeText(FindPasswordActivity.this, "手机号码不能为空!", Toast.LENGTH_SHORT).show();
            	}else if(TextUtils.isEmpty(sms_num)){
            		Toast.makeText(FindPasswordActivity.this, "请获取验证码!", Toast.LENGTH_SHORT).show();
            	}else if(TextUtils.isEmpty(pass_edit.getText().toString())){
            		Toast.makeText(FindPasswordActivity.this, "密码不能为空!", Toast.LENGTH_SHORT).show();
            	}else if(TextUtils.isEmpty(pass_edit2.getText().toString())){
            		Toast.makeText(FindPasswordActivity.this, "验证密码不能为空!", Toast.LENGTH_SHORT).show();
            	}else if(!pass_edit.getText().toString().equals(pass_edit2.getText().toString())){
            		Toast.makeText(FindPasswordActivity.this, "输入的密码不一致!", Toast.LENGTH_SHORT).show();
            	}else if(StringUtils.isMobileNO(tel_edit.getText().toString())){
            		CustomProgress.getInstance(FindPasswordActivity.this, R.string.change_str, false);
            		new PostChange().start();
            	}else{
            		Toast.makeText(FindPasswordActivity.this, "手机号码格式不正确!", Toast.LENGTH_SHORT).show();
            	}
			}
		});
	}
	
	/**
	 * Locks code_btn on every tick and unlocks it with retry text when time runs out.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			code_btn.setText("再次获取验证码");
			code_btn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			code_btn.setClickable(false);
			// Integer division drops the remainder, e.g. 45 300 ms left shows 45 seconds.
			code_btn.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	/**
	 * Created on the main thread. what 0 shows msg.obj as a toast, both for SMS success and for
	 * every failure; what 1 only closes the screen, so the success text set in PostChange is never
	 * shown.
	 */
	Handler handler=new Handler(){
        public void handleMessage(Message msg){
            switch (msg.what) {
            case 0:
            	CustomProgress.dismiss();
            	Toast.makeText(FindPasswordActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
                break;
            case 1:
            	CustomProgress.dismiss();
            	FindPasswordActivity.this.finish();
                break;
            }
        };
    };
    class PostChange extends Thread{
		@Override
		public void run() {
			HashMap<String, String> params=new HashMap<String, String>();
			params.put("telephone", tel_edit.getText().toString());
			params.put("code", code_edit.getText().toString());
			params.put("password", pass_edit.getText().toString());
			
			// All three fields are read on this worker thread at the time the request is built.
			String update_str=SoapUtils.postSoap(Utils.getUpdatePwdService, params);
			
			Message msg=new Message();
			if(update_str!=null){
				try{
					JSONObject updateObj=new JSONArray(update_str).getJSONObject(0);
					boolean result=updateObj.getBoolean("result");
					if(result){
						// On success the returned PASSWORD is stored in
						// QuabeRoApplication.userBean, which must already exist; only
						// JSONException is caught here.
						JSONObject user_json=(JSONObject) updateObj.getJSONArray("data").opt(0);
						QuabeRoApplication.userBean.PASSWORD=user_json.getString("PASSWORD");
						
						msg.what=1;
						msg.obj="找回密码成功!";
					}else{
						msg.what=0;
						// Shows the server's "content" text when present, else the default failure
						// text.
						msg.obj=updateObj.optString("content", "找回密码失败!");
					}
				}catch(JSONException e) {
					e.printStackTrace();
					msg.what=0;
					msg.obj="找回密码失败!";
				}
				
			}else{
				msg.what=0;
				msg.obj="找回密码失败!";
			}
			handler.sendMessage(msg);
		}
	}
    //获取验证码
	class PostSMS extends Thread{
		@Override
		public void run() {
			HashMap<String, String> params=new HashMap<String, String>();
			params.put("telephone", tel_edit.getText().toString());
			String sms_str=SoapUtils.postSoap(Utils.getSmsService, params);
			
			Message message=new Message();
			if(sms_str!=null){
				try{
					JSONObject smsObj=new JSONArray(sms_str).getJSONObject(0);
					boolean result=smsObj.getBoolean("result");
					if(result){
						// Records the number actually sent, taken from params, so later edits to
						// tel_edit do not change it.
						sms_num=params.get("telephone");
						
						// Success also uses what 0, so it only shows a toast and the screen stays
						// open for the code to be entered.
						message.what=0;
						message.obj="短信发送成功!";
					}else{
						message.what=0;
						message.obj="获取短信失败!";
					}
				}catch (JSONException e) {
					e.printStackTrace();
					message.what=0;
					message.obj="获取短信失败!";
				}
				
			}else{
				message.what=0;
				message.obj="获取短信失败!";
			}
			handler.sendMessage(message);
			
		}
	}
}
