/*
 * Shows a NoticeBean, passed as a serializable under key "notice" inside the "bundle" extra, as
 * title, time and content, with the back button closing the screen.
 */
package com.QuabeRo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.QuabeRo.R;
import com.QuabeRo.bean.NoticeBean;
import com.QuabeRo.view.TitleView;

public class DefaultNoticeActivity extends BaseActivity {
	NoticeBean mNoticeBean;
	TextView title_txt, time_txt, content_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseSetContentView(R.layout.activity_default_notice);
		setTitleContent("公告详情");
		setTitleLeftBtn(R.drawable.back_btn);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		// Loaded before initLayout, which reads TITLE, TIMES and CONTENTS from it.
		mNoticeBean = (NoticeBean) bundle.getSerializable("notice");
		initLayout();
		setListener();
	}

	public void initLayout() {
		title_txt = (TextView) findViewById(R.id.notice_titile_txt);
		time_txt = (TextView) findViewById(R.id.time_txt);
		content_txt = (TextView) findViewById(R.id.content_txt);
		title_txt.setText(mNoticeBean.TITLE);
		// Each "T" becomes two spaces, e.g. "10T20" shows as "10  20".
		time_txt.setText(mNoticeBean.TIMES.replace("T", "  "));
		content_txt.setText(mNoticeBean.CONTENTS);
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
