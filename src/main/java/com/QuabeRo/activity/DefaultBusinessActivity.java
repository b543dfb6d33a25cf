/*
 * Shows one merchant's detail page from a ShopBean passed in the starting intent. The header,
 * rating icons and contact text are filled at once. Background threads then fetch the album, the
 * merchant's items and its comments through SoapUtils, and record a visit for a logged-in user.
 * The album, item and comment threads parse replies into the activity's fields and hand control to
 * the main-thread handler by message code (comments only when they load). The handler then shows
 * or hides sections and builds views from those fields. Click listeners read the same fields to
 * open other pages, share through a popup, or run a collect request whose outcome comes back as a
 * toast.
 */
package com.QuabeRo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.QuabeRo.R;
import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.adapter.HorizeontiaAdapter;
import com.QuabeRo.bean.FindCommendBean;
import com.QuabeRo.bean.ShopBean;
import com.QuabeRo.bean.ShopImgBean;
import com.QuabeRo.bean.ShopsBean;
import com.QuabeRo.common.SoapUtils;
import com.QuabeRo.common.Utils;
import com.QuabeRo.share.QQShareActivity;
import com.QuabeRo.tools.CustomProgress;
import com.QuabeRo.tools.HorizontialListView;
import com.QuabeRo.view.SharePopupWindow;
import com.QuabeRo.view.TitleView;
import com.QuabeRo.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户详情页
 * 
 */
public class DefaultBusinessActivity extends BaseActivity {
	
	RelativeLayout commentList_btn , discount_btn , introduction_btn ;
	
	LinearLayout show_shop_btn , imglist_btn , comment_linear , share_btn , collect_btn;;
	
	TextView shop_name , shop_content , pay_txt , address_txt , tuijian_txt ,  shop_tel , shop_peo_name , see_all_txt;
	
	/**
	 * The merchant shown. onCreate reads it from the intent. Every request thread uses its IDKEY
	 * and most click handlers read it, so it must be set before initLayout and before the threads
	 * start.
	 */
	ShopBean mShopBean;
	
	ImageView shop_xing , zonghe_star_img , haohua_star_img , huola_star_img , liangli_star_img;
	
	View shop_layout1 , shop_layout2;
	
	HorizontialListView horizeontia_listview;
	
	/**
	 * Replaced by a new popup on every share click.
	 */
	SharePopupWindow menuWindow;
	
	/**
	 * The intent's bundle. onCreate expects a ShopBean under the key shopbean inside it.
	 */
	Bundle bundle;
	
	/**
	 * Comments for this merchant. initLayout creates it empty before any thread starts, only
	 * handler code 4 grows it, and the comment button sends it whole to CommentListActivity.
	 */
	List<FindCommendBean> pinglunList;
	
	HorizeontiaAdapter mAdapter;    //图片list适配器
	
	/**
	 * The album's data array, turned back into JSON text by PostShopImg. It stays null until an
	 * album loads and is passed both to HorizeontiaAdapter and to ImageListActivity.
	 */
	String imgList;
	
	/**
	 * Parsed album entries. It is null until PostShopImg gets a reply and a list from then on. The
	 * share rows take the first entry's IMGS as the image.
	 */
	List<ShopImgBean> shopImgList;
	
	/**
	 * The merchant's items. It is assigned only when PostShops gets a true result, and the two
	 * item cards read its indexes 0 and 1.
	 */
	List<ShopsBean> shopsList;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance(); 
	
	/**
	 * One set of options serves both the item thumbnails and the comment images: pic1 while
	 * loading, for an empty URI and on failure, cached in memory and on disc.
	 */
	DisplayImageOptions shops_options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BaseSetContentView(R.layout.activity_defaultbusiness);
		
		setTitleContent("商户详情");
		setTitleLeftBtn(R.drawable.back_btn);
		
		shops_options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.pic1)
		.showImageForEmptyUri(R.drawable.pic1)
		.showImageOnFail(R.drawable.pic1).cacheInMemory(true)
		.cacheOnDisc(true).build(); 
		
		// Precondition: the starting intent carries a Bundle under bundle with a ShopBean under
		// shopbean. onCreate and initLayout dereference both.
		bundle = getIntent().getBundleExtra("bundle");
		mShopBean = (ShopBean)bundle.get("shopbean");
		
		// initLayout must run before setListener, which attaches listeners to the views it looks
		// up. It must also run before the threads, whose handler codes write into pinglunList and
		// those views.
		initLayout();
		setListener();
		
		CustomProgress.getInstance(this, R.string.load_str, false);
		
		// The fetches run on separate threads, so their handler messages can arrive in any order.
		new PostShopImg().start();
		new PostShops().start();
		new PostPinglun().start();
		// The visit record needs the user's IDKEY from QuabeRoApplication.userBean, so it is sent
		// only after Utils.isLogin() returns true.
		if(Utils.isLogin())
			new PostLiulan().start();
	}
	
	@Override
	public void initLayout()
	{
		commentList_btn = (RelativeLayout)findViewById(R.id.commentList_btn);
		show_shop_btn = (LinearLayout)findViewById(R.id.show_shop_btn);
		discount_btn = (RelativeLayout)findViewById(R.id.discount_btn);
		introduction_btn = (RelativeLayout)findViewById(R.id.introduction_btn);
		shop_name = (TextView)findViewById(R.id.shop_name);
		shop_xing = (ImageView)findViewById(R.id.shop_xing);
		shop_content = (TextView)findViewById(R.id.shop_content);
		zonghe_star_img = (ImageView)findViewById(R.id.zonghe_star_img);
		haohua_star_img = (ImageView)findViewById(R.id.haohua_star_img);
		huola_star_img = (ImageView)findViewById(R.id.huola_star_img);
		liangli_star_img = (ImageView)findViewById(R.id.liangli_star_img);
		pay_txt = (TextView)findViewById(R.id.pay_txt);
		address_txt = (TextView)findViewById(R.id.address_txt);
		tuijian_txt = (TextView)findViewById(R.id.tuijian_txt);
		see_all_txt = (TextView)findViewById(R.id.see_all_txt);
		shop_tel = (TextView)findViewById(R.id.shop_tel);
		shop_peo_name = (TextView)findViewById(R.id.shop_peo_name);
		imglist_btn = (LinearLayout)findViewById(R.id.imglist_btn);
		comment_linear = (LinearLayout)findViewById(R.id.comment_linear);
		share_btn = (LinearLayout)findViewById(R.id.share_btn);
		collect_btn = (LinearLayout)findViewById(R.id.collect_btn);
		shop_layout1 = findViewById(R.id.shop_layout1);
		shop_layout2 = findViewById(R.id.shop_layout2);
		horizeontia_listview = (HorizontialListView)findViewById(R.id.horizeontia_listview);
		
		// Header text comes straight from the bean. For example, AVERAGEINDEX "4" and
		// EVALUATIONNUM "12" give shop_content the text 4 星 followed by 12 人评价.
		shop_name.setText(mShopBean.TITLE);
		shop_content.setText(mShopBean.AVERAGEINDEX + " 星"+"   "+mShopBean.EVALUATIONNUM+" 人评价");
		pay_txt.setText("消费"+mShopBean.AVERAGEPRICE);
		address_txt.setText("地址:"+mShopBean.ADDRESS);
		tuijian_txt.setText(mShopBean.RECOMMEND);
		shop_tel.setText("电话:"+mShopBean.TELEPHONE);
		shop_peo_name.setText("联系人:"+mShopBean.LINKMAN);
		// Created here, before onCreate starts PostPinglun, so handler code 4 always has a list to
		// add to.
		pinglunList = new ArrayList<FindCommendBean>();
		
		// Each of the five index fields goes through Integer.parseInt, and values 0 to 5 pick the
		// matching shangpin_ico_shoucang icon; "3", for example, shows shangpin_ico_shoucang_3.
		// Any other number sets no image, and an empty or non-numeric string throws
		// NumberFormatException.
		switch (Integer.parseInt(mShopBean.COMPREHENSIVEINDEX)) {
		case 0:
			zonghe_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_0);
			break;
		case 1:
			zonghe_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_1);
			break;
		case 2:
			zonghe_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_2);
			break;
		case 3:
			zonghe_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_3);
			break;
		case 4:
			zonghe_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_4);
			break;
		case 5:
			zonghe_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_5);
			break;

		default:
			break;
		}
		
		// AVERAGEINDEX drives both this shop_xing icon and the star count in shop_content above.
		switch (Integer.parseInt(mShopBean.AVERAGEINDEX)) {
		case 0:
			shop_xing.setImageResource(R.drawable.shangpin_ico_shoucang_0);
			break;
		case 1:
			shop_xing.setImageResource(R.drawable.shangpin_ico_shoucang_1);
			break;
		case 2:
			shop_xing.setImageResource(R.drawable.shangpin_ico_shoucang_2);
			break;
		case 3:
			shop_xing.setImageResource(R.drawable.shangpin_ico_shoucang_3);
			break;
		case 4:
			shop_xing.setImageResource(R.drawable.shangpin_ico_shoucang_4);
			break;
		case 5:
			shop_xing.setImageResource(R.drawable.shangpin_ico_shoucang_5);
			break;

		default:
			break;
		}
		
		switch (Integer.parseInt(mShopBean.LUXURYINDEX)) {
		case 0:
			haohua_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_0);
			break;
		case 1:
			haohua_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_1);
			break;
		case 2:
			haohua_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_2);
			break;
		case 3:
			haohua_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_3);
			break;
		case 4:
			haohua_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_4);
			break;
		case 5:
			haohua_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_5);
			break;

		default:
			break;
		}
		
		switch (Integer.parseInt(mShopBean.HOTINDEX)) {
		case 0:
			huola_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_0);
			break;
		case 1:
			huola_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_1);
			break;
		case 2:
			huola_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_2);
			break;
		case 3:
			huola_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_3);
			break;
		case 4:
			huola_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_4);
			break;
		case 5:
			huola_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_5);
			break;

		default:
			break;
		}
		
		switch (Integer.parseInt(mShopBean.BEAUTIFULINDEX)) {
		case 0:
			liangli_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_0);
			break;
		case 1:
			liangli_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_1);
			break;
		case 2:
			liangli_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_2);
			break;
		case 3:
			liangli_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_3);
			break;
		case 4:
			liangli_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_4);
			break;
		case 5:
			liangli_star_img.setImageResource(R.drawable.shangpin_ico_shoucang_5);
			break;

		default:
			break;
		}
		
	}

	@Override
	public void setListener() {
		
		// The title bar's left button closes this page.
		getTitleView().setOnLeftClickListener(new TitleView.OnLeftClickListener() {
			
			@Override
			public void onClick(android.view.View v) {
				
				finish();
			}
		});
		
		commentList_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Sends the comments loaded so far, so before handler code 4 runs the count is "0"
				// and the list is empty. The Serializable cast works because pinglunList is an
				// ArrayList.
				Intent intent = new Intent(DefaultBusinessActivity.this , CommentListActivity.class);
				intent.putExtra("name", mShopBean.TITLE);
				intent.putExtra("star", mShopBean.AVERAGEINDEX);
				intent.putExtra("commendnum", pinglunList.size()+"");
				intent.putExtra("commendlist", (Serializable)pinglunList);
				intent.putExtra("type", "商户");
				intent.putExtra("parentId", mShopBean.IDKEY);
				startActivity(intent);
			}
		});
		
		show_shop_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Passes the whole ShopBean under mShopBean in a nested bundle, the same shape the
				// item cards below hand to DefaultShopActivity.
				Intent intent = new Intent(DefaultBusinessActivity.this , ShopActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("mShopBean", mShopBean);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});
		
		discount_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DefaultBusinessActivity.this , DiscountActivity.class);
				intent.putExtra("zhekou", mShopBean.DISCOUNTDETAILS);
				startActivity(intent);
			}
		});
		
		introduction_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DefaultBusinessActivity.this , BusinessIntroductionActivity.class);
				intent.putExtra("jieshao", mShopBean.CONTENTS);
				intent.putExtra("qifen", mShopBean.ATMOSPHERE);
				startActivity(intent);
			}
		});
		
		// Handler code 3 makes this card visible only after filling it from shopsList.get(0), and
		// code 2 hides it.
		shop_layout1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DefaultBusinessActivity.this , DefaultShopActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("shopBean", shopsList.get(0));
				bundle.putSerializable("mShopBean", mShopBean);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});
		
		// Code 3 shows this card only when shopsList has two or more items, which matches the
		// get(1) here.
		shop_layout2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DefaultBusinessActivity.this , DefaultShopActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("shopBean", shopsList.get(1));
				bundle.putSerializable("mShopBean", mShopBean);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});
		
		// imgList is the album JSON text from PostShopImg and is null until an album loads. Code 0
		// hides this button when the album request fails.
		imglist_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DefaultBusinessActivity.this , ImageListActivity.class);
				intent.putExtra("imglist", imgList);
				startActivity(intent);
			}
		});
		
		share_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Every click builds a new popup, with mOnItemClickListener deciding what each row
				// does, and shows it at the bottom centre of default_layout.
				menuWindow = new SharePopupWindow(DefaultBusinessActivity.this,
						mOnItemClickListener);
				menuWindow.showAtLocation(
						(View) findViewById(R.id.default_layout),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		collect_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Collecting needs the user's IDKEY, so a logged-out user gets a toast and
				// LoginActivity with TYPE 1 instead of a request.
				if(Utils.isLogin())
				{
					new PostCollect().start();
				}
				else {
					Toast.makeText(DefaultBusinessActivity.this, "请先登录!", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(DefaultBusinessActivity.this , LoginActivity.class);
					intent.putExtra("TYPE", 1);
					startActivity(intent);
				}
			}
		});
		
	}
	
	/**
	 * 为弹出窗口实现监听类
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Rows 0 and 1 start WXEntryActivity with type 1 or 2, and rows 2 and 3 start
			// QQShareActivity with type 1 or 2. Every row sends the shop's TITLE and CONTENTS, and
			// as img the first album entry's IMGS, or an empty string while shopImgList is null or
			// empty. Any other position does nothing.
			switch (position) {
			case 0: // 微信
				
				Intent wxIntent = new Intent(DefaultBusinessActivity.this, WXEntryActivity.class);
				wxIntent.putExtra("type", 1);
				
				
				if(shopImgList != null && shopImgList.size() > 0)
					wxIntent.putExtra("img",shopImgList.get(0).IMGS);
				else {
					wxIntent.putExtra("img","");
				}
				
				wxIntent.putExtra("title", mShopBean.TITLE);
				wxIntent.putExtra("content", mShopBean.CONTENTS);
				
				startActivity(wxIntent);
				
				break;
			case 1:// 微信
				
				Intent wxIntent2 = new Intent(DefaultBusinessActivity.this, WXEntryActivity.class);
				wxIntent2.putExtra("type", 2);
				
				
				if(shopImgList != null && shopImgList.size() > 0)
					wxIntent2.putExtra("img",shopImgList.get(0).IMGS);
				else {
					wxIntent2.putExtra("img","");
				}
				
				wxIntent2.putExtra("title", mShopBean.TITLE);
				wxIntent2.putExtra("content", mShopBean.CONTENTS);
				
				startActivity(wxIntent2);
				break;
			case 2:// QQ
				
				Intent qqIntent = new Intent(DefaultBusinessActivity.this, QQShareActivity.class);
				qqIntent.putExtra("type", 1);
				
				if(shopImgList != null && shopImgList.size() > 0)
					qqIntent.putExtra("img",shopImgList.get(0).IMGS);
				else {
					qqIntent.putExtra("img","");
				}
				
				qqIntent.putExtra("title", mShopBean.TITLE);
				qqIntent.putExtra("content", mShopBean.CONTENTS);
				
				startActivity(qqIntent);
				
				break;
			case 3:// QQ

				Intent qqIntent2 = new Intent(DefaultBusinessActivity.this, QQShareActivity.class);
				qqIntent2.putExtra("type", 2);
				
				if(shopImgList != null && shopImgList.size() > 0)
					qqIntent2.putExtra("img",shopImgList.get(0).IMGS);
				else {
					qqIntent2.putExtra("img","");
				}
				
				qqIntent2.putExtra("title", mShopBean.TITLE);
				qqIntent2.putExtra("content", mShopBean.CONTENTS);
				
				startActivity(qqIntent2);
				
				break;
			default:
				break;
			}
		}

	};
	
	
	/**
	 * Created on the main thread, so handleMessage runs there. The request threads fill fields
	 * first and then post one of these codes: 0/1 album failed or loaded, 2/3 no shop items or
	 * items loaded, 4 comments loaded (in obj), 5/6 collect succeeded or failed. Codes 0 to 3
	 * each dismiss the progress dialog, so whichever arrives first closes it.
	 */
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0:
				CustomProgress.dismiss();
				imglist_btn.setVisibility(View.GONE);
				break;
			case 1:
				CustomProgress.dismiss();
				imglist_btn.setVisibility(View.VISIBLE);
				mAdapter = new HorizeontiaAdapter(DefaultBusinessActivity.this, shopImgList , imgList);
				horizeontia_listview.setAdapter(mAdapter);
				break;
			case 2:
				CustomProgress.dismiss();
				show_shop_btn.setVisibility(View.GONE);
				shop_layout1.setVisibility(View.GONE);
				shop_layout2.setVisibility(View.GONE);
				break;
			case 3:
				CustomProgress.dismiss();
				show_shop_btn.setVisibility(View.VISIBLE);
				
				// The cards follow the item count. One item fills only shop_layout1. Two fill both
				// cards and also remove show_shop_btn's click listener. More than two fill both
				// cards from the first two items, show see_all_txt and keep the listener to
				// ShopActivity.
				if(shopsList.size() == 1)
				{
					see_all_txt.setVisibility(View.GONE);
					shop_layout1.setVisibility(View.VISIBLE);
					shop_layout2.setVisibility(View.GONE);
					
					ImageView shops_img = (ImageView)shop_layout1.findViewById(R.id.shops_img);
					TextView shops_name = (TextView)shop_layout1.findViewById(R.id.shops_name);
					TextView shops_content = (TextView)shop_layout1.findViewById(R.id.shops_content);
					TextView shops_price = (TextView)shop_layout1.findViewById(R.id.shops_price);
					
					// The thumbnail URL is Utils.PIC_URL with the item's THUMBNAIL appended, and
					// shops_options supplies the pic1 placeholder.
					imageLoader.displayImage(Utils.PIC_URL + shopsList.get(0).THUMBNAIL, shops_img, shops_options, null);
					
					shops_name.setText("名称:"+shopsList.get(0).NAMES);
					shops_content.setText("简介:"+shopsList.get(0).INTRODUCTION);
					shops_price.setText("￥"+shopsList.get(0).PRICE);
					
				}
				else if(shopsList.size() == 2)
				{
					see_all_txt.setVisibility(View.GONE);
					show_shop_btn.setOnClickListener(null);
					
					shop_layout1.setVisibility(View.VISIBLE);
					shop_layout2.setVisibility(View.VISIBLE);
					
					ImageView shops_img = (ImageView)shop_layout1.findViewById(R.id.shops_img);
					TextView shops_name = (TextView)shop_layout1.findViewById(R.id.shops_name);
					TextView shops_content = (TextView)shop_layout1.findViewById(R.id.shops_content);
					TextView shops_price = (TextView)shop_layout1.findViewById(R.id.shops_price);
					
					ImageView shops_img2 = (ImageView)shop_layout2.findViewById(R.id.shops_img);
					TextView shops_name2 = (TextView)shop_layout2.findViewById(R.id.shops_name);
					TextView shops_content2 = (TextView)shop_layout2.findViewById(R.id.shops_content);
					TextView shops_price2 = (TextView)shop_layout2.findViewById(R.id.shops_price);
					
					imageLoader.displayImage(Utils.PIC_URL + shopsList.get(0).THUMBNAIL, shops_img, shops_options, null);
					
					shops_name.setText("名称:"+shopsList.get(0).NAMES);
					shops_content.setText("简介:"+shopsList.get(0).INTRODUCTION);
					shops_price.setText("￥"+shopsList.get(0).PRICE);
					
					imageLoader.displayImage(Utils.PIC_URL + shopsList.get(1).THUMBNAIL, shops_img2, shops_options, null);
					
					shops_name2.setText("名称:"+shopsList.get(1).NAMES);
					shops_content2.setText("简介:"+shopsList.get(1).INTRODUCTION);
					shops_price2.setText("￥"+shopsList.get(1).PRICE);
				}
				else {
					// This branch is reached only with three or more items, because code 3 is
					// posted only for a non-empty list and sizes 1 and 2 are handled above.
					see_all_txt.setVisibility(View.VISIBLE);
					
					shop_layout1.setVisibility(View.VISIBLE);
					shop_layout2.setVisibility(View.VISIBLE);
					
					ImageView shops_img = (ImageView)shop_layout1.findViewById(R.id.shops_img);
					TextView shops_name = (TextView)shop_layout1.findViewById(R.id.shops_name);
					TextView shops_content = (TextView)shop_layout1.findViewById(R.id.shops_content);
					TextView shops_price = (TextView)shop_layout1.findViewById(R.id.shops_price);
					
					ImageView shops_img2 = (ImageView)shop_layout2.findViewById(R.id.shops_img);
					TextView shops_name2 = (TextView)shop_layout2.findViewById(R.id.shops_name);
					TextView shops_content2 = (TextView)shop_layout2.findViewById(R.id.shops_content);
					TextView shops_price2 = (TextView)shop_layout2.findViewById(R.id.shops_price);
					
					imageLoader.displayImage(Utils.PIC_URL + shopsList.get(0).THUMBNAIL, shops_img, shops_options, null);
					
					shops_name.setText("名称:"+shopsList.get(0).NAMES);
					shops_content.setText("简介:"+shopsList.get(0).INTRODUCTION);
					shops_price.setText("￥"+shopsList.get(0).PRICE);
					
					imageLoader.displayImage(Utils.PIC_URL + shopsList.get(1).THUMBNAIL, shops_img2, shops_options, null);
					
					shops_name2.setText("名称:"+shopsList.get(1).NAMES);
					shops_content2.setText("简介:"+shopsList.get(1).INTRODUCTION);
					shops_price2.setText("￥"+shopsList.get(1).PRICE);
				}
				
				
				break;
			case 6:
				Toast.makeText(DefaultBusinessActivity.this, "收藏失败或已经收藏!", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// the list the comment button sends on grows here, on the thread that reads it
				pinglunList.addAll((List<FindCommendBean>) msg.obj);
				LayoutInflater inflater = LayoutInflater.from(DefaultBusinessActivity.this);
				
				// At most the first three comments are drawn. The test i <= size - 1 means i <
				// size, so with two comments two rows are inflated and the third pass adds
				// nothing.
				for (int i = 0; i < 3; i++) {
					
					if(i <= pinglunList.size() -1)
					{
						// Each row is inflated without a parent and is added to comment_linear at
						// the end of its pass.
						View mView = inflater.inflate(R.layout.item_comment, null);
						
						TextView comment_name_txt = (TextView)mView.findViewById(R.id.comment_name_txt);
						TextView comment_time_txt = (TextView)mView.findViewById(R.id.comment_time_txt);
						TextView comment_content_txt = (TextView)mView.findViewById(R.id.comment_content_txt);
						ImageView comment_start_img = (ImageView)mView.findViewById(R.id.comment_start_img);
						LinearLayout img_linear = (LinearLayout)mView.findViewById(R.id.img_linear);
						
						comment_name_txt.setText(pinglunList.get(i).USERNAME);
						comment_time_txt.setText(pinglunList.get(i).SUBMITTIMES);
						comment_content_txt.setText(pinglunList.get(i).CONTENTS);
						
						// STAR maps to the same icons as the shop ratings. A value outside 0 to 5
						// sets no image, and a non-numeric STAR throws NumberFormatException.
						switch (Integer.parseInt(pinglunList.get(i).STAR)) {
						case 0:
							comment_start_img.setImageResource(R.drawable.shangpin_ico_shoucang_0);
							break;
						case 1:
							comment_start_img.setImageResource(R.drawable.shangpin_ico_shoucang_1);
							break;
						case 2:
							comment_start_img.setImageResource(R.drawable.shangpin_ico_shoucang_2);
							break;
						case 3:
							comment_start_img.setImageResource(R.drawable.shangpin_ico_shoucang_3);
							break;
						case 4:
							comment_start_img.setImageResource(R.drawable.shangpin_ico_shoucang_4);
							break;
						case 5:
							comment_start_img.setImageResource(R.drawable.shangpin_ico_shoucang_5);
							break;

						default:
							break;
						}
						
						if(!TextUtils.isEmpty(pinglunList.get(i).IMGS))
						{
							// IMGS is split on #, so a value a.jpg#b.jpg gives two images, each
							// loaded from Utils.PIC_URL plus its piece.
							String[] imgUrlList = pinglunList.get(i).IMGS.split("#");
							
							// The side of each square image in pixels, worked out left to right in
							// integer math: a screen width of 1080 gives 1080 * 2 = 2160, then / 3
							// = 720, then / 3 = 240.
							int img_w = QuabeRoApplication.screen_width *2 / 3 / 3;
							
							for (int j = 0; j < imgUrlList.length; j++) {
								ImageView mImg = new ImageView(DefaultBusinessActivity.this);
								LinearLayout.LayoutParams img_w_h = new LinearLayout.LayoutParams(img_w, img_w);
								
								// Only images after the first get a 10 px left margin, so the row
								// starts at img_linear's left edge.
								if(j != 0)
								{
									img_w_h.setMargins(10, 0, 0, 0);
								}
								else {
									img_w_h.setMargins(0, 0, 0, 0);
								}
								
								mImg.setAdjustViewBounds(true);
								mImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
								mImg.setLayoutParams(img_w_h);
								
								imageLoader.displayImage(Utils.PIC_URL + imgUrlList[j], mImg, shops_options, null);
								
								img_linear.addView(mImg);
							}
						}
						
						comment_linear.addView(mView);
					}
					
				}
				
				break;
			case 5:
				Toast.makeText(DefaultBusinessActivity.this, "收藏成功!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			
		}
		
	};

	/**
	 * 请求商户图片列表
	 * 
	 */
	class PostShopImg extends Thread {

		@Override
		public void run() {

			// The album request sends only the merchant's IDKEY.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("idkey", mShopBean.IDKEY);

			String imgResult = SoapUtils.postSoap(Utils.getMerchantAlbumListService, params);
			
			// Reset once the reply is in, so that a failed reply leaves an empty list rather than
			// null. The share clicks check for both.
			shopImgList = new ArrayList<ShopImgBean>();
			
			if (imgResult != null) {
				try {

					// The reply must be a JSON array whose first object holds a boolean result,
					// and only true with a data array counts as success. A false result, a null
					// reply or any JSONException, including one from a missing field in an entry,
					// posts code 0.
					if (new JSONArray(imgResult).getJSONObject(0).getBoolean("result")) {

						JSONArray array = new JSONArray(imgResult).getJSONObject(0)
								.getJSONArray("data");
						
						// The data array is kept as text for ImageListActivity and the adapter,
						// then parsed again to build the beans.
						imgList = array.toString();

						JSONArray imgListArray = new JSONArray(imgList);

						shopImgList = new ArrayList<ShopImgBean>();
						for (int i = 0; i < imgListArray.length(); i++) {

							JSONObject jObject = (JSONObject) imgListArray.opt(i);

							ShopImgBean shopImgBean = new ShopImgBean();

							shopImgBean.IDKEY = jObject.getString("IDKEY");
							shopImgBean.MERCHANTIDKEY = jObject.getString("MERCHANTIDKEY");
							shopImgBean.IMGS = jObject.getString("IMGS");
							shopImgBean.DESCRIPTION = jObject.getString("DESCRIPTION");
							
							shopImgList.add(shopImgBean);

						}
						
						// Posted after shopImgList and imgList are both set on this thread, so
						// code 1 reads their finished values.
						handler.sendEmptyMessage(1);

					}
					else {
						handler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			}
			else {
				handler.sendEmptyMessage(0);
			}

		}

	}
	
	/**
	 * 获取商户下的商品
	 *
	 */
	class PostShops extends Thread {

		@Override
		public void run() {

			// The item request also sends only the merchant's IDKEY.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("idkey", mShopBean.IDKEY);

			String activityResult = SoapUtils.postSoap(Utils.getCommodityListService, params);
			System.out.println("shops_result--->>>"+activityResult);
			if (activityResult != null) {
				try {

					if (new JSONArray(activityResult).getJSONObject(0).getBoolean("result")) {

						JSONArray activityArray = new JSONArray(activityResult).getJSONObject(0)
								.getJSONArray("data");

						// shopsList is assigned only here, so on every failure path it keeps its
						// earlier value, which is null on first load.
						shopsList = new ArrayList<ShopsBean>();
						for (int i = 0; i < activityArray.length(); i++) {

							JSONObject jObject = (JSONObject) activityArray.opt(i);

							ShopsBean bean = new ShopsBean();

							bean.IDKEY = jObject.getString("IDKEY");
							bean.NAMES = jObject.getString("NAMES");
							bean.INTRODUCTION = jObject.getString("INTRODUCTION");
							bean.PRICE = jObject.getString("PRICE");
							bean.THUMBNAIL = jObject.getString("THUMBNAIL");
							bean.DETAILCHART = jObject.getString("DETAILCHART");
							bean.COMPREHENSIVEINDEX = jObject.getString("COMPREHENSIVEINDEX");
							
							// An empty COMPREHENSIVEINDEX is stored as "0". The other index fields
							// are kept exactly as received.
							if(TextUtils.isEmpty(bean.COMPREHENSIVEINDEX))
								bean.COMPREHENSIVEINDEX = "0";
							
							bean.AVERAGEINDEX = jObject.getString("AVERAGEINDEX");
							bean.LUXURYINDEX = jObject.getString("LUXURYINDEX");
							bean.HOTINDEX = jObject.getString("HOTINDEX");
							bean.BEAUTIFULINDEX = jObject.getString("BEAUTIFULINDEX");
							bean.PACKAGENOTICE = jObject.getString("PACKAGENOTICE");
							bean.BUYNOTICE = jObject.getString("BUYNOTICE");
							
							bean.MERCHANTIDKEY = jObject.getString("MERCHANTIDKEY");

							shopsList.add(bean);
						}
						
						// A true result with an empty data array is handled like a failure with
						// code 2, so code 3 always sees at least one item.
						if(shopsList.size() > 0)
							handler.sendEmptyMessage(3);
						else {
							handler.sendEmptyMessage(2);
						}

					}

					else {
						handler.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
			else {
				handler.sendEmptyMessage(2);
			}

		}

	}
	
	/**
	 * 获得评论列表
	 * 
	 */
	class PostPinglun extends Thread {

		@Override
		public void run() {

			// Asks for page 1 with pgsiz 1000, so one call returns up to 1000 comments, tagged
			// with the same type string the comment button passes on.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("parentidkey", mShopBean.IDKEY);
			params.put("type", "商户");
			params.put("pgsiz", "1000");
			params.put("pages", "1");

			String pinglun_result = SoapUtils.postSoap(Utils.getEvaluationListService, params);
			
			System.out.println("pinglun_result--->>>"+pinglun_result);
			
			try {

				// Unlike the other fetches, a null reply, a false result or a JSONException sends
				// no message. pinglunList then stays empty, comment_linear stays unchanged, and
				// this thread never dismisses the progress dialog.
				if (pinglun_result != null) {
					if (new JSONArray(pinglun_result).getJSONObject(0)
							.getBoolean("result")) {

						JSONArray jsonArray = new JSONArray(pinglun_result)
								.getJSONObject(0).getJSONArray("data");
						List<FindCommendBean> list = new ArrayList<FindCommendBean>();

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = (JSONObject) jsonArray.opt(i);

							FindCommendBean bean = new FindCommendBean();
							
							bean.IDKEY = jsonObject.getString("IDKEY");
							bean.STAR = jsonObject.getString("STAR");
							bean.USERIMG = jsonObject.getString("USERIMG");
							bean.USERNAME = jsonObject.getString("USERNAME");
							bean.CONTENTS = jsonObject.getString("CONTENTS");
							bean.SUBMITTIMES = jsonObject.getString("SUBMITTIMES");
							bean.IMGS = jsonObject.getString("IMGS");
							
							list.add(bean);

						}

						// The parsed list travels in the message's obj rather than in a field, and
						// code 4 appends it to pinglunList on the main thread.
						handler.obtainMessage(4, list).sendToTarget();

					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * 请求添加浏览记录
	 * 
	 */
	class PostLiulan extends Thread {

		@Override
		public void run() {

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("parentid", mShopBean.IDKEY);
			// Reads userBean, which onCreate reaches only after Utils.isLogin() is true.
			params.put("useridkey", QuabeRoApplication.userBean.IDKEY);
			
			// The reply is ignored, and nothing is posted to the handler.
			SoapUtils.postSoap(Utils.getAddRecentvisitListService, params);

		}

	}
	
	/**
	 * 请求收藏
	 * 
	 */
	class PostCollect extends Thread {

		@Override
		public void run() {

			HashMap<String, String> params = new HashMap<String, String>();
			
			// The collect request sends the merchant IDKEY, the user's IDKEY and the same type
			// string the comment request uses.
			params.put("id", mShopBean.IDKEY);
			params.put("useridkey", QuabeRoApplication.userBean.IDKEY);
			params.put("type", "商户");
			System.out.println("params--->>>" + params.toString());
			
			String collections_result = SoapUtils.postSoap(Utils.getAddCollectionListService, params);

			if (collections_result != null) {
				try {

					// Only a true result gives code 5. A false result, a null reply or a
					// JSONException all give code 6, which shows the single failure toast.
					if (new JSONArray(collections_result).getJSONObject(0).getBoolean("result")) {
						handler.sendEmptyMessage(5);
					}
					else {
						handler.sendEmptyMessage(6);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(6);
				}
			}
			else {
				handler.sendEmptyMessage(6);
			}
		}

	}

}
