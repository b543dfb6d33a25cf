/*
 * Shows one goods item (ShopsBean) and its merchant (ShopBean) from the launching intent, and
 * offers buying, calling the merchant and opening the full comment list. Comments load on the
 * PostPinglun thread, which posts a SOAP request, parses the JSON reply and hands either a list
 * (what 1) or a failure (what 0) to handler. Handler runs on the main thread, appends to
 * pinglunList and inflates up to three comment rows into commend_linear. The comment buttons send
 * pinglunList as it stands when clicked, so before the reply arrives they pass an empty list and a
 * count of "0".
 */
package com.QuabeRo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.QuabeRo.R;
import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.bean.FindCommendBean;
import com.QuabeRo.bean.ShopBean;
import com.QuabeRo.bean.ShopsBean;
import com.QuabeRo.common.SoapUtils;
import com.QuabeRo.common.Utils;
import com.QuabeRo.view.TitleView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultShopActivity extends BaseActivity {

	TextView title_txt, content_txt, price_txt, buy_notice_txt;
	ImageView title_pic, star_img, tel_btn;
	TextView buy_btn;
	TextView fenshu_txt;
	TextView taocan_content;
	TextView commend_num_txt, shop_name, shop_address, shop_far;

	TextView see_commend_num_txt;

	LinearLayout show_commend_btn, commend_linear;

	ShopsBean mShopsBean;

	ShopBean mShopBean;

	RelativeLayout commentList_btn;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	DisplayImageOptions options;

	List<FindCommendBean> pinglunList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseSetContentView(R.layout.activity_defaultshop);
		setTitleContent("商品详情");
		setTitleLeftBtn(R.drawable.back_btn);

		// pic1 is shown while loading, for an empty URI and on failure; images are cached on disk
		// but not in memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic1)
				.showImageForEmptyUri(R.drawable.pic1)
				.showImageOnFail(R.drawable.pic1).cacheInMemory(false)
				.cacheOnDisc(true).build();
		// Both beans come from the "bundle" extra under keys "shopBean" and "mShopBean";
		// initLayout reads both, so neither may be absent.
		Bundle b = getIntent().getBundleExtra("bundle");
		mShopsBean = (ShopsBean) b.getSerializable("shopBean");
		mShopBean = (ShopBean) b.getSerializable("mShopBean");

		initLayout();
		setListener();

		// Started last because its results reach pinglunList, which initLayout creates, and the
		// views through handler.
		PostPinglun pl = new PostPinglun();
		pl.start();

	}

	@Override
	public void initLayout() {
		commentList_btn = (RelativeLayout) findViewById(R.id.commentList_btn);
		buy_btn = (TextView) findViewById(R.id.buy_btn);
		show_commend_btn = (LinearLayout) findViewById(R.id.show_commend_btn);
		title_pic = (ImageView) findViewById(R.id.title_pic);
		title_txt = (TextView) findViewById(R.id.shop_title_txt);
		content_txt = (TextView) findViewById(R.id.content_txt);
		price_txt = (TextView) findViewById(R.id.price_txt);
		fenshu_txt = (TextView) findViewById(R.id.fenshu_txt);
		commend_num_txt = (TextView) findViewById(R.id.commend_num_txt);
		shop_name = (TextView) findViewById(R.id.shop_name);
		shop_address = (TextView) findViewById(R.id.shop_address);
		shop_far = (TextView) findViewById(R.id.shop_far);
		taocan_content = (TextView) findViewById(R.id.taocan_content);
		buy_notice_txt = (TextView) findViewById(R.id.buy_notice_txt);
		commend_linear = (LinearLayout) findViewById(R.id.commend_linear);
		see_commend_num_txt = (TextView) findViewById(R.id.see_commend_num_txt);
		star_img = (ImageView) findViewById(R.id.star_img);

		tel_btn = (ImageView) findViewById(R.id.tel_btn);

		// An empty rating counts as 0, and values 0 to 5 pick the matching icon. Other integers
		// leave the icon from the layout, and text such as "4.5" makes parseInt throw.
		switch (TextUtils.isEmpty(mShopsBean.COMPREHENSIVEINDEX)?0:Integer
				.parseInt(mShopsBean.COMPREHENSIVEINDEX)) {
		case 0:
			star_img.setImageResource(R.drawable.shangpin_ico_shoucang_0);
			break;
		case 1:
			star_img.setImageResource(R.drawable.shangpin_ico_shoucang_1);
			break;
		case 2:
			star_img.setImageResource(R.drawable.shangpin_ico_shoucang_2);
			break;
		case 3:
			star_img.setImageResource(R.drawable.shangpin_ico_shoucang_3);
			break;
		case 4:
			star_img.setImageResource(R.drawable.shangpin_ico_shoucang_4);
			break;
		case 5:
			star_img.setImageResource(R.drawable.shangpin_ico_shoucang_5);
			break;
		}

		// The image URL is Utils.PIC_URL with the thumbnail path appended.
		imageLoader.displayImage(Utils.PIC_URL + mShopsBean.THUMBNAIL,
				title_pic, options, null);

		title_txt.setText("标题:" + mShopsBean.NAMES);
		content_txt.setText("简介:" + mShopsBean.INTRODUCTION);
		price_txt.setText(mShopsBean.PRICE);
		fenshu_txt.setText(mShopsBean.COMPREHENSIVEINDEX + "分");
		taocan_content.setText(mShopsBean.PACKAGENOTICE);
		buy_notice_txt.setText(mShopsBean.BUYNOTICE);
		shop_name.setText("商家名称:" + mShopBean.TITLE);
		shop_address.setText("地址:" + mShopBean.ADDRESS);

		// 计算距离
		float distance = (float) (0.001 * Float.parseFloat(mShopBean.DISTANCE));
		// DISTANCE is scaled by 0.001 for the kilometre label, and "#.#" keeps at most one decimal
		// without a trailing zero. For example, "1260" gives 1.26, shown as "1.3", and "1000"
		// gives "1".
		DecimalFormat df = new DecimalFormat("#.#");

		shop_far.setText("距离:<" + df.format(distance) + "公里");

		// Created empty here, so the comment buttons always have a list to send; handler case 1
		// fills it.
		pinglunList = new ArrayList<FindCommendBean>();
	}

	@Override
	public void setListener() {

		getTitleView().setOnLeftClickListener(new TitleView.OnLeftClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		buy_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Buying needs both login and a bound phone. The thumbnail is passed as its bare
				// path, not the full URL.
				if (Utils.isLogin()) {
					if(Utils.hasBind()){
						Intent it = new Intent(DefaultShopActivity.this, BuyActivity.class);
						it.putExtra("shopId", mShopsBean.IDKEY);
						it.putExtra("img", mShopsBean.THUMBNAIL);
						it.putExtra("name", mShopsBean.NAMES);
						it.putExtra("price", mShopsBean.PRICE);
						it.putExtra("content", mShopsBean.INTRODUCTION);

						startActivity(it);
					}else{
						Toast.makeText(DefaultShopActivity.this, "请先绑定手机号!", Toast.LENGTH_SHORT).show();
						Intent iBind = new Intent(DefaultShopActivity.this,BindPhoneActivity.class);
						startActivity(iBind);
					}
				} else {
					Toast.makeText(DefaultShopActivity.this, "请先登录!",
							Toast.LENGTH_SHORT).show();
					Intent it = new Intent(DefaultShopActivity.this,
							LoginActivity.class);
					it.putExtra("TYPE", 1);
					startActivity(it);
				}
			}
		});

		// Both comment buttons open CommentListActivity with the same extras. commendnum is the
		// count loaded so far, and type must match the one used in the PostPinglun request.
		commentList_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(DefaultShopActivity.this,
						CommentListActivity.class);
				it.putExtra("name", mShopsBean.NAMES);
				it.putExtra("star", mShopsBean.COMPREHENSIVEINDEX);
				it.putExtra("commendnum", pinglunList.size() + "");
				it.putExtra("commendlist", (Serializable) pinglunList);
				it.putExtra("type", "活动");//活动
				it.putExtra("parentId", mShopsBean.IDKEY);

				startActivity(it);
			}
		});

		show_commend_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(DefaultShopActivity.this,
						CommentListActivity.class);
				it.putExtra("name", mShopsBean.NAMES);
				it.putExtra("star", mShopsBean.COMPREHENSIVEINDEX);
				it.putExtra("commendnum", pinglunList.size() + "");
				it.putExtra("commendlist", (Serializable) pinglunList);
				it.putExtra("type", "活动");
				it.putExtra("parentId", mShopsBean.IDKEY);

				startActivity(it);
			}
		});

		tel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A null or empty number shows a toast instead of the dialog.
				if (TextUtils.isEmpty(mShopBean.TELEPHONE)) {
					Toast.makeText(DefaultShopActivity.this, "没有电话!", Toast.LENGTH_SHORT)
							.show();
				} else {
					hotDialog();
				}
			}
		});

	}

	/**
	 * On confirm, ACTION_CALL dials at once instead of opening the dialer, which Android allows
	 * only with the CALL_PHONE permission; without it startActivity throws SecurityException.
	 */
	public void hotDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否拨打电话？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + mShopBean.TELEPHONE));
				// 调用系统的拨号服务实现电话拨打功能
				// 下面这句代码的意思是：直接拨打电话
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	class PostPinglun extends Thread {
		@Override
		public void run() {
			super.run();

			// One request asks for page 1 with a page size of 1000, so at most 1000 comments are
			// fetched in a single call.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("parentidkey", mShopsBean.IDKEY);
			params.put("type", "活动");
			params.put("pgsiz", "1000");
			params.put("pages", "1");

			String pinglun_result = SoapUtils.postSoap(
					Utils.getEvaluationListService, params);

			System.out.println("pinglun_result--->>>" + pinglun_result);

			// A null reply from postSoap is treated like any other failure and shows zero
			// comments.
			if (pinglun_result == null) {
				handler.sendEmptyMessage(0);
			} else {
				try {
					// The reply must be a JSON array whose first object holds a boolean "result"
					// and, when true, a "data" array. A missing key or malformed text throws
					// JSONException and leads to what 0.
					JSONObject json = new JSONArray(pinglun_result)
							.getJSONObject(0);
					boolean result = json.getBoolean("result");
					if (result) {
						// 获取data
						JSONArray data = new JSONArray(pinglun_result)
								.getJSONObject(0).getJSONArray("data");
						List<FindCommendBean> list = new ArrayList<FindCommendBean>();
						for (int i = 0; i < data.length(); i++) {
							// All seven fields are read with getString, so one missing field
							// aborts the whole list and no partial list is sent.
							JSONObject obj = (JSONObject) data.opt(i);
							FindCommendBean find_m = new FindCommendBean();

							find_m.IDKEY = obj.getString("IDKEY");
							find_m.STAR = obj.getString("STAR");
							find_m.IMGS = obj.getString("IMGS");
							find_m.USERIMG = obj.getString("USERIMG");
							find_m.USERNAME = obj.getString("USERNAME");
							find_m.CONTENTS = obj.getString("CONTENTS");
							find_m.SUBMITTIMES = obj.getString("SUBMITTIMES");

							list.add(find_m);
						}
						// The list is built on the worker thread and handed over in msg.obj, so
						// pinglunList itself is only changed on the main thread.
						handler.obtainMessage(1, list).sendToTarget();
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}

		}
	}

	/**
	 * With no Looper argument, the Handler binds to the thread that creates the activity, the main
	 * thread, so handleMessage can update views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:

				// This case covers a null reply, result false and a parse error alike.
				commend_num_txt.setText("0人评论");
				see_commend_num_txt.setText("查看全部0人评论");

				break;
			case 1:
				// the list the comment buttons send on grows here, on the thread that reads it
				pinglunList.addAll((List<FindCommendBean>) msg.obj);
				LayoutInflater inflater = LayoutInflater
						.from(DefaultShopActivity.this);

				commend_num_txt.setText(pinglunList.size() + "人评论");

				see_commend_num_txt.setText("查看全部" + pinglunList.size() + "人评论");

				// Only the first three comments get rows: with 2 comments, i runs 0 and 1; with
				// none, the loop is skipped.
				for (int i = 0; i < 3 && i <= pinglunList.size() - 1; i++) {
					View convertView = inflater.inflate(
							R.layout.item_comment, null);
					TextView comment_name_txt = (TextView) convertView
							.findViewById(R.id.comment_name_txt);
					TextView comment_time_txt = (TextView) convertView
							.findViewById(R.id.comment_time_txt);
					TextView comment_content_txt = (TextView) convertView
							.findViewById(R.id.comment_content_txt);
					ImageView comment_start_img = (ImageView) convertView
							.findViewById(R.id.comment_start_img);

					LinearLayout img_linear = (LinearLayout) convertView
							.findViewById(R.id.img_linear);

					comment_name_txt.setText(pinglunList.get(i).USERNAME);
					comment_time_txt.setText(pinglunList.get(i).SUBMITTIMES);
					comment_content_txt.setText(pinglunList.get(i).CONTENTS);

					// parseInt throws on a non-integer STAR, and values outside 0 to 5 keep the
					// layout's icon.
					switch (Integer.parseInt(pinglunList.get(i).STAR)) {
					case 0:
						comment_start_img
								.setImageResource(R.drawable.shangpin_ico_shoucang_0);
						break;
					case 1:
						comment_start_img
								.setImageResource(R.drawable.shangpin_ico_shoucang_1);
						break;
					case 2:
						comment_start_img
								.setImageResource(R.drawable.shangpin_ico_shoucang_2);
						break;
					case 3:
						comment_start_img
								.setImageResource(R.drawable.shangpin_ico_shoucang_3);
						break;
					case 4:
						comment_start_img
								.setImageResource(R.drawable.shangpin_ico_shoucang_4);
						break;
					case 5:
						comment_start_img
								.setImageResource(R.drawable.shangpin_ico_shoucang_5);
						break;
					}

					if (!TextUtils.isEmpty(pinglunList.get(i).IMGS)) {
						// IMGS holds "#"-separated paths, and each image is a square of
						// (screen_width * 2 / 3) / 3 pixels with integer division. For example, a
						// width of 1080 gives 720 / 3 = 240. Every image after the first gets a
						// 10-pixel left margin.
						String[] imgs = pinglunList.get(i).IMGS
								.split("#");

						int img_w = (QuabeRoApplication.screen_width * 2 / 3) / 3;

						for (int j = 0; j < imgs.length; j++) {
							ImageView img_m = new ImageView(
									DefaultShopActivity.this);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									img_w, img_w);
							if (j != 0) {
								lp.setMargins(10, 0, 0, 0);
							} else {
								lp.setMargins(0, 0, 0, 0);
							}
							img_m.setLayoutParams(lp);

							imageLoader.displayImage(Utils.PIC_URL + imgs[j],
									img_m, options, null);

							img_linear.addView(img_m);
						}
					}

					// The row is added only after its images are attached to img_linear.
					commend_linear.addView(convertView);
				}

				break;
			}
		}
	};

}
