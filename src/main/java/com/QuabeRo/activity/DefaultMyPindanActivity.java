/*
 * Read-only detail page for a PindanBean passed as a serializable under key "pindanbean" inside
 * the "bundle" extra. initLayout looks up the views and fills them from the bean. Timestamps have
 * their "T" replaced by two spaces, the head count is shown as promoter count over total, and the
 * drinks line joins three optional parts.
 */
package com.QuabeRo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.QuabeRo.R;
import com.QuabeRo.bean.PindanBean;
import com.QuabeRo.view.TitleView;

public class DefaultMyPindanActivity extends BaseActivity {
	PindanBean mPindanBean;
	TextView pindan_name_txt, pindan_address_txt, pindan_start_time_txt,
			pindan_end_time_txt, pindan_end_txt, price_txt,
			pindan_peo_num_txt, pindan_jiushui_content_txt,
			pindan_guize_txt;
	LinearLayout comment_linear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseSetContentView(R.layout.activity_defaultmypindan);
		setTitleContent("拼单详情");
		setTitleLeftBtn(R.drawable.back_btn);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		// Must be loaded before initLayout, which reads its fields without null checks.
		mPindanBean = (PindanBean) bundle.getSerializable("pindanbean");
		initLayout();
		setListener();
	}

	@Override
	public void initLayout() {
		pindan_name_txt = (TextView) findViewById(R.id.pindan_name_txt);
		pindan_address_txt = (TextView) findViewById(R.id.pindan_address_txt);
		pindan_start_time_txt = (TextView) findViewById(R.id.pindan_start_time_txt);
		pindan_end_time_txt = (TextView) findViewById(R.id.pindan_end_time_txt);
		pindan_end_txt = (TextView) findViewById(R.id.pindan_end_txt);
		price_txt = (TextView) findViewById(R.id.price_txt);
		pindan_peo_num_txt = (TextView) findViewById(R.id.pindan_peo_num_txt);
		pindan_jiushui_content_txt = (TextView) findViewById(R.id.pindan_jiushui_content_txt);
		pindan_guize_txt = (TextView) findViewById(R.id.pindan_guize_txt);
		comment_linear = (LinearLayout) findViewById(R.id.comment_linear);

		pindan_name_txt.setText("发起人:" + mPindanBean.USERNAME);
		pindan_address_txt.setText("所在场所:" + mPindanBean.MERCHANTNAME);
		// Replacing "T" with two spaces turns a value like "10T20" into "10  20"; the same is done
		// for the end and deadline times.
		pindan_start_time_txt.setText("活动开始时间:"
				+ mPindanBean.STARTTIMES.replace("T", "  "));
		pindan_end_time_txt.setText("活动结束时间:"
				+ mPindanBean.ENDTIMES.replace("T", "  "));
		pindan_end_txt
				.setText("报名截止时间:" + mPindanBean.BYTIMES.replace("T", "  "));
		price_txt.setText(mPindanBean.PERCAPITA);
		// With PROMOTERNUM "3" and TOTALNUMBER "8" this shows "拼单数3/8人".
		pindan_peo_num_txt.setText("拼单数"
				+ mPindanBean.PROMOTERNUM
				+ "/"
				+ mPindanBean.TOTALNUMBER
				+ "人");
		// Each part is empty when its name is empty; beer "X" with BEERUNIT "2" gives "X:2箱;". The
		// soft-drink part has no trailing semicolon, so text with beer alone ends in ";".
		String beer_str, oreignwine_str, softdrink_str;
		if (TextUtils.isEmpty(mPindanBean.BEER)) {
			beer_str = "";
		} else {
			beer_str = mPindanBean.BEER + ":" + mPindanBean.BEERUNIT + "箱"
					+ ";";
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
					+ mPindanBean.SOFTDRINKUNIT + "瓶";
		}
		pindan_jiushui_content_txt
				.setText(beer_str + oreignwine_str + softdrink_str);
		pindan_guize_txt.setText(mPindanBean.CONTENTS);
	}

	@Override
	public void setListener() {
		getTitleView().setOnLeftClickListener(new TitleView.OnLeftClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

}
