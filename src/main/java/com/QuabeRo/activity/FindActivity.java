/*
 * Shows the comments for one item, passed in as a serialized FindBean, loading them page by page
 * from a SOAP service and letting a logged-in user post a new comment. PostFind and
 * PostSendpinglun run on their own threads, build a parameter map, read the first object of the
 * returned JSON array and post a Message to handler, which alone touches the list view and
 * adapter. findcommendList is the list the adapter shows, and page says which page the next
 * PostFind fetches. On leaving, the screen returns result code 20 with the position it was opened
 * with and the current comment count.
 */
package com.QuabeRo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.QuabeRo.R;
import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.adapter.FindCommendAdapter;
import com.QuabeRo.bean.FindBean;
import com.QuabeRo.bean.FindCommendBean;
import com.QuabeRo.common.SoapUtils;
import com.QuabeRo.common.Utils;
import com.QuabeRo.tools.CustomProgress;
import com.QuabeRo.tools.XListView;
import com.QuabeRo.view.TitleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindActivity extends BaseActivity implements XListView.IXListViewListener{
	XListView xlistview;
	FindCommendAdapter mAdapter;
	
	Button send_btn;
	EditText send_txt_edit;
	
	/**
	 * Holds only the rows of the latest fetched page; the handler appends them to findcommendList.
	 */
	List<FindCommendBean> arrayList;
	/**
	 * All comments on screen, in order. PostFind replaces it with a new list when page is 1, so a
	 * refresh does not duplicate rows; a posted comment goes in at index 0.
	 */
	List<FindCommendBean> findcommendList=new ArrayList<FindCommendBean>();
	
	/**
	 * Its IDKEY is the parentidkey sent to both services, and EVALUATIONNUM is raised locally for
	 * each posted comment.
	 */
	FindBean mFindBean;
	Handler mHandler=new Handler();
	
	int position;//记录自己的列表的位置
	/**
	 * page is 1-based and sent as "pages"; pageSize is sent as "pgsiz", but the handler tests page
	 * fullness against a literal 10, so the two must change together.
	 */
	int page=1;
	int pageSize=10;
	
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		BaseSetContentView(R.layout.activity_find);
		
		this.setTitleContent("发现");
		this.setTitleLeftBtn(R.drawable.back_btn);
		
		Bundle mBundle=this.getIntent().getBundleExtra("bundle");
		// The intent must carry a "bundle" extra holding "findbean", or this line throws before
		// any layout is set up.
		mFindBean=(FindBean) mBundle.getSerializable("findbean");
		position=this.getIntent().getExtras().getInt("position");

		this.initLayout();
		this.setListener();
		
		// The progress dialog shown here is dismissed in every handler case that a load can end
		// in.
		CustomProgress.getInstance(FindActivity.this, R.string.load_str, false);
		new PostFind().start();
	}

	@Override
	public void initLayout() {
		xlistview = (XListView)this.findViewById(R.id.xlistview);
		
		xlistview.setDivider(null);//设置listview没有下划线
		xlistview.setDividerHeight(0);
		xlistview.setPullLoadEnable(true);
		xlistview.setXListViewListener(this);
		
		send_btn=(Button)this.findViewById(R.id.send_btn);
		send_txt_edit=(EditText)this.findViewById(R.id.send_txt_edit);
	}
 
	
	@Override
	public void setListener() {
		this.getTitleView().setOnLeftClickListener(new TitleView.OnLeftClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.putExtra("position", position);
				intent.putExtra("commendNum", mFindBean.EVALUATIONNUM);
				// Result code 20 hands back the unchanged position and the comment count,
				// including comments posted on this screen.
				FindActivity.this.setResult(20,intent);
				FindActivity.this.finish();
			}
		});
		
		send_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// When not logged in, nothing is sent: LoginActivity opens with TYPE 2 and the
				// typed text stays in the box.
				if(!Utils.isLogin()){
					Toast.makeText(FindActivity.this, "请先登录！", Toast.LENGTH_SHORT).show();
					Intent intent=new Intent(FindActivity.this,LoginActivity.class);
					intent.putExtra("TYPE", 2);
					FindActivity.this.startActivity(intent);
				}else{
					if(TextUtils.isEmpty(send_txt_edit.getText().toString())){
						Toast.makeText(FindActivity.this, "请输入评论内容！", Toast.LENGTH_SHORT).show();
					}else{
						CustomProgress.getInstance(FindActivity.this, R.string.load_str, false);
						new PostSendpinglun().start();
					}
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the same result as the title back button; finish() runs before the key event goes
		// on to super.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent=new Intent();
			intent.putExtra("position", position);
			intent.putExtra("commendNum", mFindBean.EVALUATIONNUM);
			FindActivity.this.setResult(20,intent);
			FindActivity.this.finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Called on every outcome of a list load, errors included, so neither pull indicator keeps
	 * spinning.
	 */
	private void onLoad() {
		xlistview.stopRefresh();
		xlistview.stopLoadMore();
		xlistview.setRefreshTime("刚刚");
	}
	@Override
	public void onRefresh() {
		// Page 1 makes PostFind start a new list instead of appending.
		page = 1;
		new PostFind().start();
	}

	@Override
	public void onLoadMore() {
		// If the first page never loaded, mAdapter is still null and page stays 1, so pulling up
		// retries page 1 rather than skipping to 2.
		if(mAdapter!=null){//第一页未显示时仍取第一页
			page++;
		}
		new PostFind().start();
	}
	
	/**
	 * Created on the main thread, so its cases run there. what 0 toasts the String in obj, 1 means
	 * arrayList holds a fresh page, 3 carries a newly posted comment in obj.
	 */
	Handler handler=new Handler(){
        public void handleMessage(Message msg){
            switch (msg.what) {
            case 0:
            	CustomProgress.dismiss();
            	FindActivity.this.onLoad();
            	Toast.makeText(FindActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
                break;
            case 1:
            	CustomProgress.dismiss();
            	// On page 1 findcommendList was just replaced by PostFind, so after this it holds
            	// only the first page.
            	findcommendList.addAll(arrayList);
            	if(page==1){
            		// A short first page means nothing is left: 7 rows turn pull-up off, while
            		// exactly 10 keep it on until a later page comes back short.
            		if(findcommendList.size()<10){
	            		xlistview.setPullLoadEnable(false);
	            	}else{
	            		xlistview.setPullLoadEnable(true);
	            	}
	            	FindActivity.this.onLoad();
	            	// A new adapter on each page-1 load, because findcommendList is a new object
	            	// after every refresh.
	            	mAdapter=new FindCommendAdapter(FindActivity.this,mFindBean,findcommendList);
	            	xlistview.setAdapter(mAdapter);
            	}else{
            		// Later pages are judged by their own size: with 10, 10 and then 4 rows, the
            		// 4-row page turns load-more off.
            		if(arrayList.size()<10){
	            		xlistview.setPullLoadEnable(false);
	            	}else{
	            		xlistview.setPullLoadEnable(true);
	            	}
	            	FindActivity.this.onLoad();
	            	// The adapter still holds the same list object on later pages, so a change
	            	// notice is enough.
	            	mAdapter.notifyDataSetChanged();
            	}
            	
                break;
            case 2:
            	CustomProgress.dismiss();
            	mAdapter=new FindCommendAdapter(FindActivity.this,mFindBean,findcommendList);
                break;
            case 3:
            	CustomProgress.dismiss();
            	send_txt_edit.setText("");
            	// The new comment is shown at the top, and the count raised here is the one
            	// returned to the caller.
            	findcommendList.add(0, (FindCommendBean) msg.obj);
            	mFindBean.EVALUATIONNUM++;
            	if(mAdapter==null){//第一页没有取到时还没有adapter
            		mAdapter=new FindCommendAdapter(FindActivity.this,mFindBean,findcommendList);
            		xlistview.setAdapter(mAdapter);
            	}
				mAdapter.notifyDataSetChanged();
				break;
            }
        };
    };
    /**
	 * 发现评论
	 *
	 */
	class PostFind extends Thread{
		@Override
		public void run() {
			HashMap<String, String> params=new HashMap<String, String>();
			params.put("parentidkey", mFindBean.IDKEY);
			params.put("pgsiz",pageSize+"");
			params.put("pages", page+"");
			params.put("type","发现");
			String find_str=SoapUtils.postSoap(Utils.getEvaluationListService, params);
			
			Message message=new Message();
			if(find_str!=null){
				try{
					// Expects a JSON array whose first object has "result" and "data"; a missing
					// key or bad JSON throws JSONException and shows the same "no data" toast as
					// an empty reply.
					JSONObject findObj=new JSONArray(find_str).getJSONObject(0);
					
					// Swapped before the result is checked, on this worker thread; the handler
					// appends the page later.
					if(page==1){
						findcommendList=new ArrayList<FindCommendBean>();
					}
					
					boolean result=findObj.getBoolean("result");
					if(result){
						JSONArray find_array=findObj.getJSONArray("data");
						
						arrayList=new ArrayList<FindCommendBean>();
						for(int i=0;i<find_array.length();i++){
							JSONObject itemObj=(JSONObject) find_array.opt(i);
							FindCommendBean commendBean=new FindCommendBean();
							
							
							// getString throws on any missing field, so one bad row fails the
							// whole page.
							commendBean.IDKEY=itemObj.getString("IDKEY");//编号id
							commendBean.STAR=itemObj.getString("STAR");//评论星级
							commendBean.USERIMG=itemObj.getString("USERIMG");//用户头像
							commendBean.USERNAME=itemObj.getString("USERNAME");//用户名称
							commendBean.CONTENTS=itemObj.getString("CONTENTS");//评论内容
							commendBean.SUBMITTIMES=itemObj.getString("SUBMITTIMES");//时间
							
							arrayList.add(commendBean);
						}
						
						message.what=1;
					}else{
						message.what=0;
						message.obj="没有数据!";
					}
				}catch (JSONException e) {
					e.printStackTrace();
					message.what=0;
					message.obj="没有数据!";
				}
				
			}else{
				message.what=0;
				message.obj="没有数据!";
			}
			// For example, if page 3 fails it drops back to 2, and the next onLoadMore raises it
			// to 3 again. A failed page 1 needs no step back, because onLoadMore does not raise
			// page while mAdapter is null.
			if(message.what==0&&page>1){//加载更多失败，下次仍取这一页(评论失败也走case 0，故在此退回)
				page--;
			}
			// arrayList and findcommendList assigned above are read by the handler on the main
			// thread after this message arrives.
			handler.sendMessage(message);
		}
	}
	/**
	 * 评论
	 *
	 */
	class PostSendpinglun extends Thread{
		@Override
		public void run() {
			HashMap<String, String> params=new HashMap<String, String>();
			// userBean is only read after send_btn has checked Utils.isLogin().
			params.put("useridkey", QuabeRoApplication.userBean.IDKEY);
			params.put("parentidkey", mFindBean.IDKEY);
			params.put("imgs","");//上传图片服务器返回的字符串
			params.put("types","发现");
			params.put("comprehensiveindex","");
			params.put("luxuryindex","");
			params.put("hotindex","");
			params.put("beautifulindex","");
			params.put("contents",send_txt_edit.getText().toString());
			String send_str=SoapUtils.postSoap(Utils.getAddEvaluationService, params);
			
			System.out.println("result---->>"+send_str);
			Message message=new Message();
			if(send_str!=null){
				try{
					JSONObject sendObj=new JSONArray(send_str).getJSONObject(0);
					boolean result=sendObj.getBoolean("result");
					if(result){
						// On success the list is not fetched again; a local entry is built from
						// the logged-in user, with an empty STAR and the current time in the same
						// yyyy-MM-dd HH:mm:ss form. Its IDKEY is the user's IDKEY.
						FindCommendBean commendBean=new FindCommendBean();
						commendBean.IDKEY=QuabeRoApplication.userBean.IDKEY;
						commendBean.USERNAME=QuabeRoApplication.userBean.NICKNAME;
						commendBean.STAR="";
						commendBean.CONTENTS=send_txt_edit.getText().toString();
						commendBean.USERIMG=QuabeRoApplication.userBean.HEADIMGS;
						SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						commendBean.SUBMITTIMES=format.format(new Date());
						
						message.obj=commendBean;
						message.what=3;
						
					}else{
						// Failure uses case 0, which shows the toast and also resets the list
						// indicators.
						message.what=0;
						message.obj="评论失败!";
					}
				}catch (JSONException e) {
					e.printStackTrace();
					message.what=0;
					message.obj="评论失败!";
				}
				
			}else{
				message.what=0;
				message.obj="评论失败!";
			}
			handler.sendMessage(message);
			
		}
	}
}
