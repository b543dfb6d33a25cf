/*
 * Shows the details of the PindanBean passed in the launching intent and sends the join button to
 * login, phone binding or the join screen. onCreate reads the bean from the "bundle" extra before
 * initLayout, which fills every text view from it. setListener then wires the back button and the
 * join button. Joining first checks login, then phone binding, then whether the recorded count
 * already equals the total.
 */
package com.QuabeRo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.QuabeRo.R;
import com.QuabeRo.bean.PindanBean;
import com.QuabeRo.common.Utils;
import com.QuabeRo.view.TitleView;

public class DefaultPindanActivity extends BaseActivity{

	
	
	TextView pindan_end_txt;                   //拼单截至时间
	// 活动name
	TextView pindan_name_txt;
	// 酒水内容
	TextView pindan_jiushui_content_txt;
	// 玩法 规则
	TextView pindan_guize_txt;
	// 集合地址
	TextView pindan_address_txt;
	// 活动时间
	TextView pindan_start_time_txt, pindan_end_time_txt;
	// 人均
	TextView price_txt;
	// 参考消费
	TextView xiaofei_txt;
	// 拼单人数
	TextView pindan_peo_num_txt;

	TextView join_btn;
	
	PindanBean mPindanBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseSetContentView(R.layout.activity_defaultpindan);
		setTitleContent("拼单详情");
		setTitleLeftBtn(R.drawable.back_btn);

		// The bean is read from key "pindanbean" inside a Bundle stored under the extra "bundle";
		// initLayout reads mPindanBean, so this must run before it.
		Bundle b = getIntent().getBundleExtra("bundle");

		mPindanBean = (PindanBean) b.getSerializable("pindanbean");

		
		initLayout();
		setListener();
	}

	@Override
	public void initLayout() {
		join_btn = (TextView) findViewById(R.id.join_btn);
		pindan_name_txt = (TextView) findViewById(R.id.pindan_name_txt);
		pindan_address_txt = (TextView) findViewById(R.id.pindan_address_txt);
		pindan_start_time_txt = (TextView) findViewById(R.id.pindan_start_time_txt);
		pindan_end_time_txt = (TextView) findViewById(R.id.pindan_end_time_txt);
		pindan_end_txt = (TextView) findViewById(R.id.pindan_end_txt);
		price_txt = (TextView) findViewById(R.id.price_txt);
		xiaofei_txt = (TextView) findViewById(R.id.xiaofei_txt);
		pindan_peo_num_txt = (TextView) findViewById(R.id.pindan_peo_num_txt);
		pindan_jiushui_content_txt = (TextView) findViewById(R.id.pindan_jiushui_content_txt);
		pindan_guize_txt = (TextView) findViewById(R.id.pindan_guize_txt);
		
		pindan_name_txt.setText("发起人:" + mPindanBean.USERNAME);
		pindan_address_txt.setText("所在场所:" + mPindanBean.MERCHANTNAME);
		xiaofei_txt.setText("小姐小费:￥" + mPindanBean.TIP);

		// Every "T" in the time string becomes two spaces, not only the first, so a value shaped
		// like date then T then time shows as date and time with a gap between them.
		pindan_start_time_txt.setText("活动开始时间:" + mPindanBean.STARTTIMES.replace("T", "  "));

		pindan_end_time_txt.setText("活动结束时间:" + mPindanBean.ENDTIMES.replace("T", "  "));

		pindan_end_txt.setText("报名截止时间:" + mPindanBean.BYTIMES.replace("T", "  "));
		
		price_txt.setText(mPindanBean.PERCAPITA);
		pindan_peo_num_txt.setText("拼单数" + mPindanBean.PROMOTERNUM + "/"
				+ mPindanBean.TOTALNUMBER + "人");

		// Each non-empty drink kind becomes "name:count" plus a unit; beer and the second kind end
		// with ";" and soft drinks do not. For example, BEER "X" with BEERUNIT "2" gives "X:2箱;".
		// An empty kind adds nothing, so all three empty gives an empty line.
		String beer_str = "";
		String oreignwine_str = "";
		String softdrink_str = "";

		if (TextUtils.isEmpty(mPindanBean.BEER)) {
			beer_str = "";
		} else {
			beer_str = mPindanBean.BEER + ":" + mPindanBean.BEERUNIT + "箱" + ";";
		}

		if (TextUtils.isEmpty(mPindanBean.OREIGNWINE)) {
			oreignwine_str = "";
		} else {
			oreignwine_str = mPindanBean.OREIGNWINE + ":"
					+ mPindanBean.OREIGNWINEUNIT + "瓶" + ";";
		}

		if (TextUtils.isEmpty(mPindanBean.SOFTDRINK)) {
			softdrink_str = "";
		} else {
			softdrink_str = mPindanBean.SOFTDRINK + ":"
					+ mPindanBean.SOFTDRINKUNIT+"瓶";
		}

		pindan_jiushui_content_txt.setText(beer_str + oreignwine_str
				+ softdrink_str);
		pindan_guize_txt.setText(mPindanBean.CONTENTS);
	}

	@Override
	public void setListener() {
		getTitleView().setOnLeftClickListener(new TitleView.OnLeftClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		join_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//如果登录了
				if(Utils.isLogin()){
					if(Utils.hasBind()){
						//判断拼单人数是否已经达上限
						if(mPindanBean.TOTALNUMBER.trim().equals(mPindanBean.PROMOTERNUM.trim())){
							Toast.makeText(DefaultPindanActivity.this, "拼单人数已达上限", Toast.LENGTH_SHORT).show();
						}else{
							Intent it = new Intent(DefaultPindanActivity.this, JoinActivity.class);
							it.putExtra("orderidkey", mPindanBean.IDKEY);
							it.putExtra("peo_price", mPindanBean.PERCAPITA);
							// max_num is the number of free places as text: TOTALNUMBER "10" and
							// PROMOTERNUM "4" give "6". parseInt throws NumberFormatException if
							// either value is not a plain integer.
							it.putExtra("max_num", (Integer.parseInt(mPindanBean.TOTALNUMBER)-Integer.parseInt(mPindanBean.PROMOTERNUM))+"");
							startActivity(it);
						}
						
					}else{
						Toast.makeText(DefaultPindanActivity.this, "请先绑定手机号!", Toast.LENGTH_SHORT).show();
						Intent iBind = new Intent(DefaultPindanActivity.this,BindPhoneActivity.class);
						startActivity(iBind);
					}
				}else{
					// Unlike the shop screen, no toast is shown before opening login; TYPE 1 is
					// passed as an extra.
					Intent it = new Intent(DefaultPindanActivity.this, LoginActivity.class);
					it.putExtra("TYPE", 1);
					startActivity(it);
				}
			}
		});
	}
	
}
