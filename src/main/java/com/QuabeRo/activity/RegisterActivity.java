/*
 * Drives account sign-up: the user enters a phone, name, password twice, an optional birthday and
 * an optional avatar, requests an SMS code, then submits. PostSMS and PostRegister run on worker
 * threads, call SoapUtils.postSoap and report back through the shared handler. In that handler,
 * what 0 dismisses the progress dialog and toasts text, and what 1 saves the returned user. Avatar
 * selection chains activity results: album (1) or camera (2) feed the crop screen (3), whose
 * bitmap becomes img_data.
 */
package com.QuabeRo.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.QuabeRo.R;
import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.bean.UserBean;
import com.QuabeRo.common.SoapUtils;
import com.QuabeRo.common.Utils;
import com.QuabeRo.tools.Base64Coder;
import com.QuabeRo.tools.CustomProgress;
import com.QuabeRo.tools.StringUtils;
import com.QuabeRo.view.RoundImageView;
import com.QuabeRo.view.TitleView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	RoundImageView head_img;
	EditText tel_edit,code_edit,name_edit,pwd_edit,again_pwd_edit;
	TextView birthday_txt;
	Button getcode_btn;
	Button register_btn;
	
	/**
	 * Set only by PostSMS after the server reports success; the register button refuses to proceed
	 * while it is empty.
	 */
	String sms_num;   //已获取验证码的手机号
	private TimeCount time; //短信验证码倒计时
	private static final int DATE_DIALOG = 0;
	Calendar c = null; //用于获取生日日期
	/**
	 * Base64 JPEG of the cropped avatar; stays empty when no avatar is chosen and is then sent as
	 * an empty headimgs value.
	 */
	String img_data = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseSetContentView(R.layout.activity_register);
		setTitleContent("注册");
		setTitleLeftBtn(R.drawable.back_btn);
		
		initLayout();
		setListener();
	}

	@Override
	public void initLayout() {
		//倒计时60秒，一次1秒
		time = new TimeCount(60000, 1000);
		
		head_img = (RoundImageView)findViewById(R.id.head_img);
		tel_edit = (EditText)findViewById(R.id.tel_edit);
		code_edit = (EditText)findViewById(R.id.code_edit);
		name_edit = (EditText)findViewById(R.id.name_edit);
		pwd_edit = (EditText)findViewById(R.id.pwd_edit);
		again_pwd_edit = (EditText)findViewById(R.id.again_pwd_edit);
		birthday_txt = (TextView)findViewById(R.id.birthday_txt);
		getcode_btn = (Button)findViewById(R.id.getcode_btn);
		register_btn = (Button)findViewById(R.id.register_btn);
	}

	@Override
	public void setListener() {
		getTitleView().setOnLeftClickListener(new TitleView.OnLeftClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		birthday_txt.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		head_img.setOnClickListener(this);
		getcode_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Checks run in a fixed order and stop at the first failure, so only one toast shows. The
		// phone format, tested with the local isMobileNO, comes last; only then is the progress
		// dialog shown and PostRegister started, and the handler dismisses the dialog.
		case R.id.register_btn:
			if(TextUtils.isEmpty(tel_edit.getText().toString())) {
				Toast.makeText(RegisterActivity.this, "手机号码不能为空!", Toast.LENGTH_SHORT).show();
			} else if(TextUtils.isEmpty(name_edit.getText().toString())) {
				Toast.makeText(RegisterActivity.this, "姓名不能为空!", Toast.LENGTH_SHORT).show();
			} else if(TextUtils.isEmpty(sms_num)) {
				Toast.makeText(RegisterActivity.this, "请获取验证码!", Toast.LENGTH_SHORT).show();
			} else if(TextUtils.isEmpty(pwd_edit.getText().toString())) {
				Toast.makeText(RegisterActivity.this, "密码不能为空!", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(again_pwd_edit.getText().toString())) {
				Toast.makeText(RegisterActivity.this, "验证密码不能为空!", Toast.LENGTH_SHORT).show();
			}else if(!pwd_edit.getText().toString().equals(again_pwd_edit.getText().toString())) {
				Toast.makeText(RegisterActivity.this, "输入的密码不一致!", Toast.LENGTH_SHORT).show();
			}else if(isMobileNO(tel_edit.getText().toString())) {
				CustomProgress.getInstance(this, R.string.resgister_str, false);
				new PostRegister().start();
			} else {
				Toast.makeText(RegisterActivity.this, "手机号码格式不正确!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.head_img:
			ShowPickDialog();
			break;
		case R.id.getcode_btn:
			if(TextUtils.isEmpty(tel_edit.getText().toString())) {
				Toast.makeText(RegisterActivity.this, "请输入手机号码!", Toast.LENGTH_SHORT).show();
			} else if(!StringUtils.isMobileNO(tel_edit.getText().toString())) {
				Toast.makeText(RegisterActivity.this, "手机号码格式不正确!", Toast.LENGTH_SHORT).show();
			} else {
				// The countdown starts before the SMS result is known, so the button is locked for
				// 60 seconds even when sending fails.
				time.start();
				new PostSMS().start();
			}
			break;
			
		case R.id.birthday_txt:
			showDialog(DATE_DIALOG);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs on the main thread for both worker threads: what 0 carries a string to toast, and what
	 * 1 carries a JSON user object string from PostRegister.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				CustomProgress.dismiss();
				Toast.makeText(RegisterActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				String result = (String)msg.obj;
				try {
					// Every listed key must be present, otherwise getString throws and the catch
					// reports failure before anything is saved.
					JSONObject resObj = new JSONObject(result);
					UserBean userBean = new UserBean();
					userBean.IDKEY = resObj.getString("IDKEY");
					userBean.TELEPHONE = resObj.getString("TELEPHONE");
					userBean.NICKNAME = resObj.getString("NICKNAME");
					userBean.DATEOFBIRTH = resObj.getString("DATEOFBIRTH");
					userBean.PASSWORD = resObj.getString("PASSWORD");
					userBean.HEADIMGS = resObj.getString("HEADIMGS");
					userBean.OUTLOGIN = resObj.getString("OUTLOGIN");
					userBean.THIRDPARTYIDKEY = resObj.getString("THIRDPARTYIDKEY");
					userBean.THIRDPARTYNAME = resObj.getString("THIRDPARTYNAME");
					// The user is stored through mDBManager and kept in
					// QuabeRoApplication.userBean, whose IDKEY ReleaseActivity later sends.
					QuabeRoApplication.mDBManager.addUserBean(userBean);
					QuabeRoApplication.userBean = userBean;
					CustomProgress.dismiss();
					Toast.makeText(RegisterActivity.this, "注册成功!", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
					// CLEAR_TOP removes any activities above an existing MainActivity, and
					// finish() drops this screen as well.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					
				} catch (JSONException e) {
					e.printStackTrace();
					CustomProgress.dismiss();
					Toast.makeText(RegisterActivity.this, "注册失败!", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 匹配手机号码格式,（非空）
	 * 
	 * @param mobiles
	 */
	public static boolean isMobileNO(String mobiles) {
		if(TextUtils.isEmpty(mobiles)) {
			return false;
		} else {
			// Requires the whole string to be 11 digits: a 1, then 3, 5, 7 or 8, then nine more.
			// For example, 13000000000 matches, while 12000000000 or a 10-digit number does not.
			String telRegex = "[1][3578]\\d{9}";
			return mobiles.matches(telRegex);
		}
	}
	
	private void ShowPickDialog() {
		new AlertDialog.Builder(RegisterActivity.this)
				.setTitle("设置头像...")
				.setNegativeButton("相册", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						// Request code 1: onActivityResult passes the chosen image URI on to
						// cropping.
						startActivityForResult(intent, 1);
					}
				})
				.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Intent it = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the photo to head.jpg in external storage, and request
						// code 2 reopens that same path for cropping.
						it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head.jpg")));
						startActivityForResult(it, 2);
					};
				}).show();
	}
	
	/**
	 * Asks the crop activity for a 1:1, 300x300 image. return-data requests the bitmap in the
	 * result extras, which setPicToView reads under the key data for request code 3.
	 */
	public void startPhotoZoom(Uri uri) {  
	    Intent intent = new Intent("com.android.camera.action.CROP");  
	    intent.setDataAndType(uri, "image/*");
	    intent.putExtra("crop", "true");
	    intent.putExtra("aspectX", 1);
	    intent.putExtra("aspectY", 1);// outputX outputY 是裁剪图片宽高
	    intent.putExtra("outputX", 300);
	    intent.putExtra("outputY", 300);
	    intent.putExtra("return-data", true);  
	    startActivityForResult(intent, 3);  
	}
    private void setPicToView(Intent data) {  
	    Bundle extras = data.getExtras();  
	    if (extras != null) {  
	        Bitmap photo = extras.getParcelable("data");  
	        if (photo == null) {
	        	return;
	        }
	        BitmapDrawable drawable = new BitmapDrawable(photo);
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Compresses to JPEG at quality 80, then converts to Base64 text with
			// Base64Coder.encodeLines, so the image can travel as a string property in the SOAP
			// request.
			photo.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			img_data = new String(Base64Coder.encodeLines(baos.toByteArray()));
	        head_img.setImageDrawable(drawable);  
	    }
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 needs a returned URI. Code 2 only needs RESULT_OK, because the photo is already
		// at head.jpg. Code 3 needs the result intent that carries the crop bitmap.
		switch (requestCode) {
		case 1:
			if ((data != null) && (data.getData() != null)) {
				startPhotoZoom(data.getData());
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				startPhotoZoom(Uri.fromFile(new File(Environment
						.getExternalStorageDirectory() + "/head.jpg")));
			}
			break;
		case 3:
			if (data != null) {
				setPicToView(data);
			}
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	 
	 @Override
	 protected Dialog onCreateDialog(int id) {
		 Dialog dialog = null;
		 switch (id) {
			case DATE_DIALOG:
				// 默认的时间
				c = Calendar.getInstance();
				
				DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker arg0, int year,
							int month, int day) {
						// DatePicker months are zero-based, hence month + 1. Picking 5 March 2000
						// gives 2000, 2, 5 and the text 2000-3-5, with no zero padding;
						// PostRegister sends this text as dateofbirth.
						birthday_txt.setText(new StringBuilder().append(year)
								.append("-").append(month + 1).append("-")
								.append(day));
					}
				};

				// The picker starts from the current date held in c.
				dialog = new DatePickerDialog(this, mDateSetListener,
						c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH));
				break;
			default:
				break;
			}
	  return dialog;
	 }
	 
	class TimeCount extends CountDownTimer {

		//millisInFuture:表示总计时长
		//countDownInterval :表示时间间隔
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getcode_btn.setText("再次获取验证码");
			getcode_btn.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			getcode_btn.setClickable(false);
			// Integer division of the remaining milliseconds, so 59500 shows 59秒; the button stays
			// unclickable until onFinish re-enables it.
			getcode_btn.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
	class PostSMS extends Thread {
		public void run() {
			HashMap<String, String> properties = new HashMap<String, String>();
			properties.put("telephone", tel_edit.getText().toString());
			String sms_str = SoapUtils.postSoap(Utils.getSmsService, properties);
			Message message = new Message();
			if (sms_str != null) {
				JSONArray smsObj;
				try {
					smsObj = new JSONArray(sms_str);
					JSONObject obj = smsObj.getJSONObject(0);
					// The reply must be a JSON array whose first object holds a boolean result.
					// Success and failure both use what 0, so the handler only shows a toast.
					if(obj.getBoolean("result")){
						// Records the number the code was sent to, which lets the register checks
						// pass the sms_num step.
						sms_num = properties.get("telephone");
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
	
	class PostRegister extends Thread {
		public void run() {
			HashMap<String, String> properties = new HashMap<String, String>();
			properties.put("telephone", tel_edit.getText().toString());
			properties.put("code", code_edit.getText().toString());
			properties.put("password", pwd_edit.getText().toString());
			properties.put("nickname", name_edit.getText().toString());
			properties.put("headimgs", img_data);
			properties.put("dateofbirth", birthday_txt.getText().toString());
			// Sends the six form fields, including the typed code and the Base64 avatar, to the
			// registration service.
			String register_str = SoapUtils.postSoap(Utils.getRegisteredService, properties);
			Message message = new Message();
			if (register_str != null) {
				JSONArray registerObj;
				try {
					registerObj = new JSONArray(register_str);
					JSONObject obj = registerObj.getJSONObject(0);
					if(obj.getBoolean("result")){
						JSONArray objData = obj.getJSONArray("data");
						// On success the first entry of data is turned back into a string for
						// handler case 1, which parses it into a UserBean.
						JSONObject resObj = (JSONObject)objData.opt(0);
						message.what = 1;
						message.obj = resObj.toString();
					} else {
						// message.what keeps its default of 0 here, so the handler toasts the
						// server's content text.
						message.obj = obj.getString("content");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					message.what = 0;
					message.obj = "注册失败!";
				}
			} else {
				message.what = 0;
				message.obj = "注册失败!";
			}
			handler.sendMessage(message);
		}
	}
}
