/*
 * Lets the signed-in user edit their profile, starting from the fields of the shared
 * QuabeRoApplication.userBean. The birthday comes from a date dialog. The avatar comes from the
 * gallery (request 1) or the camera (request 2), and either path goes through a crop request
 * (request 3) whose bitmap is Base64-encoded into img_data. The save button shows a progress
 * dialog and starts PostChangeUser, which posts id, nickname, avatar and birthday off the main
 * thread. PostChangeUser hands the outcome to handler as a Message: what 1 carries the updated
 * user JSON and what 0 carries the failure text. On what 1, handler rebuilds the UserBean, stores
 * it in the database and makes it the application-wide user.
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
import com.QuabeRo.view.RoundImageView;
import com.QuabeRo.view.TitleView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveUserActivity extends BaseActivity implements View.OnClickListener {

	RoundImageView head_img;

	TextView tel_edit, birthday_txt;
	EditText name_edit;

	Button change_btn;

	/**
	 * Built in onCreate before initLayout runs, because initLayout may already use it to load the
	 * avatar; the same placeholder icon covers loading, empty URI and failure.
	 */
	DisplayImageOptions options;

	private static final int DATE_DIALOG = 0;

	/**
	 * Filled each time the date dialog is built, so the picker opens on today's date rather than
	 * the stored birthday.
	 */
	Calendar c = null;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseSetContentView(R.layout.activity_saveuser);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.buy_tel_icon)
				.showImageForEmptyUri(R.drawable.buy_tel_icon)
				.showImageOnFail(R.drawable.buy_tel_icon).cacheInMemory(true)
				.cacheOnDisc(true).build();
		setTitleContent("编辑资料");
		setTitleLeftBtn(R.drawable.back_btn);

		initLayout();
		setListener();
	}

	@Override
	public void initLayout() {
		head_img = (RoundImageView) findViewById(R.id.head_img);
		tel_edit = (TextView) findViewById(R.id.tel_edit);
		name_edit = (EditText) findViewById(R.id.name_edit);
		birthday_txt = (TextView) findViewById(R.id.birthday_txt);
		change_btn = (Button) findViewById(R.id.change_btn);

		// Assumes QuabeRoApplication.userBean is already set when this screen opens; every field
		// is read from it without a null check.
		tel_edit.setText(QuabeRoApplication.userBean.TELEPHONE);
		birthday_txt.setText(QuabeRoApplication.userBean.DATEOFBIRTH);
		name_edit.setText(QuabeRoApplication.userBean.NICKNAME);
		// HEADIMGS is a path relative to Utils.PIC_URL; when it is empty no load starts, and the
		// layout's own image stays.
		if (!TextUtils.isEmpty(QuabeRoApplication.userBean.HEADIMGS)) {
			imageLoader.displayImage(Utils.PIC_URL
					+ QuabeRoApplication.userBean.HEADIMGS, head_img,
					options, null);
		}
	}

	@Override
	public void setListener() {
		getTitleView().setOnLeftClickListener(
				new TitleView.OnLeftClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		birthday_txt.setOnClickListener(this);
		change_btn.setOnClickListener(this);
		head_img.setOnClickListener(this);
	}

	/**
	 * Sends the image to the system crop action as request 3, with a square 1:1 ratio and a
	 * 300x300 output; return-data makes the cropped bitmap come back in the "data" extra, which
	 * setPicToView reads.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Reached through showDialog(DATE_DIALOG); the managed-dialog API builds a dialog once per id
	 * and reuses it, so the initial date is taken when the dialog is first shown.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG:
			c = Calendar.getInstance();
			DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based, hence the +1, and no zero padding is added:
					// picking 5 March 2001 gives "2001-3-5", and that text is what PostChangeUser
					// sends as dateofbirth.
					birthday_txt.setText(new StringBuilder().append(year)
							.append("-").append(monthOfYear + 1).append("-")
							.append(dayOfMonth));
				}
			};
			dialog = new DatePickerDialog(this, mDateSetListener,
					c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Returns without any change when the result has no extras or no "data" bitmap, so the
	 * previous img_data and picture stay in place.
	 */
	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap bitmap = bundle.getParcelable("data");
			if (bitmap == null)
				return;
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Recompresses as JPEG at quality 80, then encodes the bytes with Base64 line breaks,
			// so the string can travel as a SOAP parameter.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
			img_data = new String(Base64Coder.encodeLines(stream.toByteArray()));
			head_img.setImageDrawable(drawable);
		}
	}

	/**
	 * Empty until a crop succeeds; saving without picking a new picture therefore sends an empty
	 * headimgs value.
	 */
	String img_data = "";
	/**
	 * The negative button opens the gallery as request 1; the positive button opens the camera as
	 * request 2, writing to head.jpg in the external storage root, and onActivityResult rebuilds
	 * that same path because the camera returns no URI.
	 */
	private void ShowPickDialog() {
		new AlertDialog.Builder(this)
				.setTitle("设置头像...")
				.setNegativeButton("相册",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(Intent.ACTION_PICK,
										null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intent, 1);
							}
						})
				.setPositiveButton("拍照",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// 下面这句指定调用相机拍照后的照片存储的路径
								intent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												"head.jpg")));
								startActivityForResult(intent, 2);
							}
						}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_img:
			ShowPickDialog();
			break;
		case R.id.birthday_txt:
			showDialog(DATE_DIALOG);
			break;
		case R.id.change_btn:
			// The progress dialog is shown before the thread starts; both handler branches dismiss
			// it.
			CustomProgress.getInstance(this, R.string.change_str, false);
			new PostChangeUser().start();
			break;
		default:
			break;
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there and can update views and show toasts
	 * for the worker thread's result.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				CustomProgress.dismiss();
				Toast.makeText(SaveUserActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				String result = (String) msg.obj;
				try {
					// getString throws if any of the nine keys is missing, which leads to the
					// failure toast and leaves the stored and global user unchanged.
					JSONObject json = new JSONObject(result);
					UserBean user = new UserBean();
					user.IDKEY = json.getString("IDKEY");
					user.TELEPHONE = json.getString("TELEPHONE");
					user.NICKNAME = json.getString("NICKNAME");
					user.DATEOFBIRTH = json.getString("DATEOFBIRTH");
					user.PASSWORD = json.getString("PASSWORD");
					user.HEADIMGS = json.getString("HEADIMGS");
					user.OUTLOGIN = json.getString("OUTLOGIN");
					user.THIRDPARTYIDKEY = json.getString("THIRDPARTYIDKEY");
					user.THIRDPARTYNAME = json.getString("THIRDPARTYNAME");
					// 添加数据库
					QuabeRoApplication.mDBManager.addUserBean(user);
					QuabeRoApplication.userBean = user;
					QuabeRoApplication.isChange = true;
					QuabeRoApplication.mDBManager
							.updateUserSqlBean(user);
					CustomProgress.dismiss();
					Toast.makeText(SaveUserActivity.this, "修改成功!",
							Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					CustomProgress.dismiss();
					Toast.makeText(SaveUserActivity.this, "修改失败!",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	/**
	 * Expects a JSON array whose first object has a boolean "result" and, when it is true, a
	 * "data" array whose first element is the updated user. A null response, a parse error or a
	 * false result all send what 0 with the failure text.
	 */
	class PostChangeUser extends Thread {

		@Override
		public void run() {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", QuabeRoApplication.userBean.IDKEY);
			map.put("nickname", name_edit.getText().toString());
			map.put("headimgs", img_data);
			map.put("dateofbirth", birthday_txt.getText().toString());
			String change_str = SoapUtils.postSoap(
					Utils.getUserMyEditorService, map);
			System.out.println("result===>>>" + change_str);
			Message msg = new Message();
			if (change_str != null) {
				try {
					JSONArray array = new JSONArray(change_str);
					JSONObject obj = array.getJSONObject(0);
					if (obj.getBoolean("result")) {
						msg.what = 1;
						JSONArray data = obj.getJSONArray("data");
						msg.obj = data.opt(0).toString();
					} else {
						msg.what = 0;
						msg.obj = "修改失败!";
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = 0;
					msg.obj = "修改失败!";
				}
			} else {
				msg.what = 0;
				msg.obj = "修改失败!";
			}
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery results are checked only for a returned URI, camera results only for RESULT_OK,
		// and crop results only for non-null data.
		switch (requestCode) {
		case 1:
			if (data != null && data.getData() != null)
				startPhotoZoom(data.getData());
			break;
		case 2:
			if (resultCode == RESULT_OK)
				startPhotoZoom(Uri.fromFile(new File(Environment
						.getExternalStorageDirectory() + "/head.jpg")));
			break;
		case 3:
			if (data != null) {
				setPicToView(data);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
