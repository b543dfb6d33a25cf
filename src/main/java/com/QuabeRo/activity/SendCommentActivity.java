/*
 * Lets the user write a rated comment with optional pictures and post it to the evaluation
 * service. The four rating bars feed whole-number strings through their listeners, and picked
 * pictures come back through onActivityResult, which fills two parallel path lists. The title
 * bar's right button checks login and non-empty text, shows a progress dialog and starts
 * PostSendpinglun. That thread builds the SOAP parameter map, base64-encodes each upload picture,
 * posts, and reports success or failure to the handler. The handler then dismisses the dialog on
 * the main thread.
 */
package com.QuabeRo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.QuabeRo.R;
import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.adapter.AddCommendImageAdapter;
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

/**
 * 发布评论
 */
public class SendCommentActivity extends BaseActivity{
	
	RatingBar zhonghe_bar;//综合
	RatingBar haohua_bar;//豪华
	RatingBar huola_bar;//火辣
	RatingBar liangli_bar;//靓丽
	EditText content_edit;//内容
	
	GridView grid_view;
	AddCommendImageAdapter mAdapter;
	
	SelectPicPopupWindow menuWindow;
	
	/**
	 * Ratings are kept as whole-number strings starting at "0", so a bar the user never touches is
	 * submitted as 0.
	 */
	String haohua_num = "0";
	String huola_num = "0";
	
	/**
	 * Thumbnail paths shown in the grid; each entry is added together with its source path in
	 * uploadimgList, so both lists keep the same order and length.
	 */
	List<String> imgList = new ArrayList<>();
	
	String liangli_num = "0";
	String parentId = "";
	String type = "";
	/**
	 * Source picture paths that PostSendpinglun encodes and uploads, in the order they were
	 * picked.
	 */
	public List<String> uploadimgList = new ArrayList<>();
	
	String zhonghe_num = "0";
	/**
	 * Both folders sit under the same TonightFile root on external storage; onCreate builds them.
	 */
	public String d_maxpath;
	public String d_minpath;
	/**
	 * photo_path must already hold the picture's path when request 10 returns, and m_photo_path
	 * the file the rotated thumbnail is written to; onActivityResult reads both without setting
	 * them.
	 */
	public String m_photo_path;
	public String photo_path;
	/**
	 * Runs on the main thread and receives the result of PostSendpinglun: what 0 means failure, 1
	 * success; both dismiss the progress dialog, and success also closes the screen.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0:
				CustomProgress.dismiss();
				Toast.makeText(SendCommentActivity.this, "发布失败!", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				CustomProgress.dismiss();
				Toast.makeText(SendCommentActivity.this, "发布成功!", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseSetContentView(R.layout.activity_sendcommend);
		setTitleContent("我要发表");
		setTitleLeftBtn(R.drawable.back_btn);
		setTitleRightBtn("发表");
		
		// The caller must pass "type" and "parentId" extras; they are sent unchanged as "types"
		// and "parentidkey".
		type = getIntent().getExtras().getString("type");
		parentId = getIntent().getExtras().getString("parentId");
		
		// The shared root folder is created first, then the maxpic and minpic folders beneath it,
		// so each path ends up one level inside the root.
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
	
	/**
	 * Casting truncates the float rating, so a half-star value such as 3.5 is stored as "3".
	 */
	class ZhRatingBarChangeListener implements RatingBar.OnRatingBarChangeListener {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			zhonghe_num = (int) rating + "";
		}

	}
	class HhRatingBarChangeListener implements RatingBar.OnRatingBarChangeListener {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			haohua_num = (int) rating + "";
		}

	}
	class HlRatingBarChangeListener implements RatingBar.OnRatingBarChangeListener {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			huola_num = (int) rating + "";
		}

	}
	class LlRatingBarChangeListener implements RatingBar.OnRatingBarChangeListener {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			liangli_num = (int) rating + "";
		}

	}

	@Override
	public void initLayout() {
		zhonghe_bar = (RatingBar) findViewById(R.id.zhonghe_bar);
		haohua_bar = (RatingBar) findViewById(R.id.haohua_bar);
		huola_bar = (RatingBar) findViewById(R.id.huola_bar);
		liangli_bar = (RatingBar) findViewById(R.id.liangli_bar);
		
		content_edit = (EditText) findViewById(R.id.content_edit);
		
		grid_view = (GridView) findViewById(R.id.grid_view);
		// The adapter holds imgList itself, so onActivityResult only has to add to the list and
		// call notifyDataSetChanged for the grid to refresh.
		mAdapter = new AddCommendImageAdapter(this,imgList,menuWindow);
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
		getTitleView().setOnRightClickListener(new TitleView.OnRightClickListener() {
			@Override
			public void onClick(View view) {
				// Login is checked before the text, and either failure returns before the progress
				// dialog appears, so the dialog is only shown when the thread will run and later
				// dismiss it.
				if(!Utils.isLogin()){
					Toast.makeText(SendCommentActivity.this, "请先登录！", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(content_edit.getText().toString())){
					Toast.makeText(SendCommentActivity.this, "发表内容不能为空！", Toast.LENGTH_SHORT).show();
					return;
				}
				// The dialog is not cancelable; only the handler's dismiss in case 0 or 1 removes
				// it.
				CustomProgress.getInstance(SendCommentActivity.this,R.string.submit_str, false);
				new PostSendpinglun().start();
			}
		});
		zhonghe_bar.setOnRatingBarChangeListener(new ZhRatingBarChangeListener());
		haohua_bar.setOnRatingBarChangeListener(new HhRatingBarChangeListener());
		huola_bar.setOnRatingBarChangeListener(new HlRatingBarChangeListener());
		liangli_bar.setOnRatingBarChangeListener(new LlRatingBarChangeListener());
	}
	
	/**
	 * 发送评论
	 */
	class PostSendpinglun extends Thread {
		@Override
		public void run() {
			Message message = new Message();
			HashMap<String, String> soapObject = new HashMap<String, String>();
			soapObject.put("useridkey", QuabeRoApplication.userBean.IDKEY);
			soapObject.put("parentidkey", parentId);//主题IDKEY
			soapObject.put("types", type);
			soapObject.put("comprehensiveindex", Integer.parseInt(zhonghe_num) + "");//综合指数
			soapObject.put("luxuryindex", Integer.parseInt(haohua_num) + "");//豪华指数
			soapObject.put("hotindex", Integer.parseInt(huola_num) + "");//火辣指数
			soapObject.put("beautifulindex", Integer.parseInt(liangli_num) + "");//靓丽指数
			soapObject.put("contents", content_edit.getText().toString());
			// Pictures are joined with "#": three sources give "a#b#c", and no pictures leave an
			// empty string.
			String imgs = "";
			for (int i=0;i<uploadimgList.size();i++) {
				// Each source path is loaded with BitmapTools.loadResBitmap using the argument 4
				// before encoding.
				Bitmap bitmap = BitmapTools.loadResBitmap(uploadimgList.get(i), 4);
				if(i == 0){
					imgs = BitmapTools.bitmap2base64(bitmap);
				}else{
					imgs += "#" + BitmapTools.bitmap2base64(bitmap);
				}
				// The bitmap is recycled right after encoding so only one decoded picture is held
				// at a time during the loop.
				if(null != bitmap && !bitmap.isRecycled()){
					bitmap.recycle();
					System.gc();
				}
			}
			soapObject.put("imgs", imgs);// 评论图片，以#分隔的base64
			// A null reply, a non-JSON reply, a reply without a boolean "result" in its first
			// element, or result false all end as what 0.
			String str = SoapUtils.postSoap(Utils.getAddEvaluationService, soapObject);
			if(null != str){
				try {
					// The service answers with a JSON array whose first object carries the boolean
					// "result".
					JSONArray arr = new JSONArray(str);
					JSONObject obj = arr.getJSONObject(0);
					if(obj.getBoolean("result")){
						message.what = 1;
					}else{
						message.what = 0;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					message.what = 0;
				}
			}else{
				message.what = 0;
			}
			// The message goes through the handler because the toast, dialog and finish must run
			// on the main thread.
			handler.sendMessage(message);
		}
	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 10 reads the picture at photo_path; request 20 reads the picture whose Uri is
		// returned in data.
		switch (requestCode){
	    case 10:
	    	// The picture's rotation is read first so the saved thumbnail is turned upright before
	    	// it is written.
	    	int degree = BitmapTools.readPictureDegree(photo_path);
	    	// Decodes a downsampled copy targeted at 100 dp square, converted to pixels for this
	    	// screen.
	    	Bitmap bitmap = BitmapTools.decodeSampledBitmapFromResource(photo_path, BitmapTools.dip2px(this, 100.0F), BitmapTools.dip2px(this, 100.0F));
			 
			try {
				System.out.println("m_photo_path---->>>>"+ m_photo_path);
				System.out.println("photo_path---->>>>"+ photo_path);
				// The rotated thumbnail is saved to m_photo_path; any failure here is only
				// printed, and neither list gets a new entry.
				BitmapTools.saveFile(BitmapTools.rotaingImageView(degree, bitmap), m_photo_path);
				bitmap.recycle();
				
				// The thumbnail path goes to the grid while the original photo_path is the one
				// later uploaded.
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
	    	// The Uri is resolved to a file path through BitmapTools.getPath, and that path is
	    	// used for rotation, decoding and upload.
	    	int degree1 = BitmapTools.readPictureDegree(BitmapTools.getPath(getApplicationContext(),data.getData()));
	    	if(data.getData()!=null){
	    		Bitmap bitmap1 = BitmapTools.decodeSampledBitmapFromResource(BitmapTools.getPath(getApplicationContext(),data.getData()), BitmapTools.dip2px(this, 100.0F), BitmapTools.dip2px(this, 100.0F));
				 
				try {
					
					BitmapTools.saveFile(BitmapTools.rotaingImageView(degree1, bitmap1), m_photo_path);
					bitmap1.recycle();
					
					imgList.add(m_photo_path);
					// The upload list gets the resolved source path, not the thumbnail, matching
					// request 10.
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
