/*
 * Lets the user write a post with optional pictures and publish it to the found-circle service.
 * onActivityResult adds each picked picture to two parallel lists: thumbnail paths for the grid
 * and source paths for upload. The send button checks login and non-empty text, then shows a
 * progress dialog and starts PostSendFindThread. That thread encodes the pictures, posts the SOAP
 * request and signals the handler, which dismisses the dialog. On success the handler also returns
 * result code 10 to the caller.
 */
package com.QuabeRo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.QuabeRo.R;
import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.adapter.AddImageAdapter;
import com.QuabeRo.common.SoapUtils;
import com.QuabeRo.common.Utils;
import com.QuabeRo.tools.BitmapTools;
import com.QuabeRo.tools.CustomProgress;
import com.QuabeRo.view.SelectPicPopupWindow;
import com.QuabeRo.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendFindActivity extends BaseActivity{
	
	Button send_btn;
	EditText send_content;
	
	GridView grid_view;
	AddImageAdapter mAdapter;
	
	SelectPicPopupWindow menuWindow;
	/**
	 * Thumbnail paths shown by the adapter; each entry is paired by position with the source path
	 * in uploadimgList.
	 */
	List<String> imgList = new ArrayList<>();
	
	public List<String> uploadimgList = new ArrayList<>();
	public String d_maxpath;
	public String d_minpath;
	/**
	 * photo_path must hold the picture's path before request 10 returns, and m_photo_path names
	 * the file the thumbnail is saved to; onActivityResult only reads them.
	 */
	public String m_photo_path;
	public String photo_path;
	
	/**
	 * Main-thread receiver for the upload result: 0 means failure and 1 means success, and both
	 * dismiss the progress dialog.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0:
				CustomProgress.dismiss();
				Toast.makeText(SendFindActivity.this, "发布失败!", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				CustomProgress.dismiss();
				Toast.makeText(SendFindActivity.this, "发布成功!", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				// Result code 10 tells the caller the post was published.
				setResult(10, intent);
				finish();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseSetContentView(R.layout.activity_sendfind);
		setTitleContent("发布");
		setTitleLeftBtn(R.drawable.back_btn);
		
		// The TonightFile root is created before its maxpic and minpic subfolders.
		d_maxpath=BitmapTools.getSDPath()+"/TonightFile";
		d_minpath=BitmapTools.getSDPath()+"/TonightFile";
		BitmapTools.makeRootDirectory(d_maxpath);
		BitmapTools.makeRootDirectory(d_minpath);
		d_maxpath+="/maxpic";
		d_minpath+="/minpic";
		BitmapTools.makeRootDirectory(d_maxpath);
		BitmapTools.makeRootDirectory(d_minpath);
		
		initLayout();
		setListener();
	}

	@Override
	public void initLayout() {
		send_content = (EditText) findViewById(R.id.send_content);
		send_btn = (Button) findViewById(R.id.send_btn);
		
		grid_view = (GridView) findViewById(R.id.grid_view);
		// imgList is shared with the adapter, so adding to it and calling notifyDataSetChanged
		// refreshes the grid.
		mAdapter = new AddImageAdapter(this, imgList, menuWindow);
		grid_view.setAdapter(mAdapter);
	}

	@Override
	public void setListener() {
		getTitleView().setOnLeftClickListener(new TitleView.OnLeftClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		send_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the empty-text case, a missing login only shows a toast; neither case
				// starts the thread or the dialog.
				if(!Utils.isLogin()){
					Toast.makeText(SendFindActivity.this, "请先登录!", Toast.LENGTH_SHORT).show();
				}else{
					if(TextUtils.isEmpty(send_content.getText().toString())){
						Toast.makeText(SendFindActivity.this, "发布内容不能为空!", Toast.LENGTH_SHORT).show();
						return;
					}
					
					CustomProgress.getInstance(SendFindActivity.this,R.string.submit_str, false);
					new PostSendFindThread().start();
				}
			}
		});
	}
	
	class PostSendFindThread extends Thread{
		@Override
		public void run() {
			// Only the user key, text and pictures are sent; this service takes no parent key or
			// ratings.
			HashMap<String, String> soapObject = new HashMap<String, String>();
			soapObject.put("useridkey", QuabeRoApplication.userBean.IDKEY);
			soapObject.put("contents", send_content.getText().toString());
			String imgs = "";
			// Each source picture is loaded, base64-encoded and appended with a "#" separator, so
			// two pictures give "a#b" and none give "".
			for (int i=0;i<uploadimgList.size();i++) {
				Bitmap bitmap = BitmapTools.loadResBitmap(uploadimgList.get(i), 4);
				if(i == 0){
					imgs = BitmapTools.bitmap2base64(bitmap);
				}else{
					imgs += "#" + BitmapTools.bitmap2base64(bitmap);
				}
				// Recycling after each encoding keeps a single decoded bitmap alive during the
				// loop.
				if(null != bitmap && !bitmap.isRecycled()){
					bitmap.recycle();
					System.gc();
				}
			}
			soapObject.put("imgs", imgs);
			// Any reply other than a JSON array whose first object has "result" true leads to
			// message 0.
			String send_str = SoapUtils.postSoap(Utils.getAddFoundcircleService, soapObject);
			if(null != send_str){
				try {
					JSONArray arr = new JSONArray(send_str);
					JSONObject obj = arr.getJSONObject(0);
					if(obj.getBoolean("result")){
						handler.sendEmptyMessage(1);
					}else{
						handler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}else{
				handler.sendEmptyMessage(0);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
	    // Request 10 reads the picture at photo_path, turns it upright by its stored rotation and
	    // saves a roughly 100 dp square thumbnail to m_photo_path.
	    case 10:
	    	int degree = BitmapTools.readPictureDegree(photo_path);
	    	Bitmap bitmap = BitmapTools.decodeSampledBitmapFromResource(photo_path, BitmapTools.dip2px(this, 100.0F), BitmapTools.dip2px(this, 100.0F));
			 
			try {
				System.out.println("m_photo_path---->>>>"+ m_photo_path);
				System.out.println("photo_path---->>>>"+ photo_path);
				BitmapTools.saveFile(BitmapTools.rotaingImageView(degree, bitmap), m_photo_path);
				bitmap.recycle();
				
				// Both lists are appended only after the thumbnail is saved, so a failed save
				// leaves them in step.
				imgList.add(m_photo_path);
				uploadimgList.add(photo_path);
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	break;
	    case 20:
	    	// 取消选择时没有返回数据
	    	if(data == null){
	    		break;
	    	}
	    	// Request 20 resolves the returned Uri to a file path, which is used for the rotation,
	    	// the thumbnail and the upload entry.
	    	int degree1 = BitmapTools.readPictureDegree(BitmapTools.getPath(getApplicationContext(),data.getData()));
	    	if(data.getData()!=null){
	    		Bitmap bitmap1 = BitmapTools.decodeSampledBitmapFromResource(BitmapTools.getPath(getApplicationContext(),data.getData()), BitmapTools.dip2px(this, 100.0F), BitmapTools.dip2px(this, 100.0F));
				 
				try {
					
					BitmapTools.saveFile(BitmapTools.rotaingImageView(degree1, bitmap1), m_photo_path);
					bitmap1.recycle();
					
					imgList.add(m_photo_path);
					uploadimgList.add(BitmapTools.getPath(getApplicationContext(), data.getData()));
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	}
	    	break;
	    }
	}

}
