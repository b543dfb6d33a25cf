/*
 * Shows two texts passed in the intent extras "jieshao" and "qifen" in two text views under a
 * fixed title, with the back button closing the screen.
 */
package com.QuabeRo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.QuabeRo.R;
import com.QuabeRo.view.TitleView;

public class BusinessIntroductionActivity extends BaseActivity {
	TextView jieshao_txt, qifen_txt;
	String jieshao_str, qifen_str;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseSetContentView(R.layout.activity_introduction);
		setTitleContent("商家介绍");
		setTitleLeftBtn(R.drawable.back_btn);
		// Both extras are read before initLayout, which copies them into the views; the intent
		// must carry an extras bundle.
		jieshao_str = getIntent().getExtras().getString("jieshao");
		qifen_str = getIntent().getExtras().getString("qifen");
		initLayout();
		setListener();
	}

	public void initLayout() {
		jieshao_txt = (TextView) findViewById(R.id.jieshao_txt);
		qifen_txt = (TextView) findViewById(R.id.qifen_txt);
		jieshao_txt.setText(jieshao_str);
		qifen_txt.setText(qifen_str);
	}

	public void setListener() {
		getTitleView().setOnLeftClickListener(new TitleView.OnLeftClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
