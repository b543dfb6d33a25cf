/*
 * Shows one banner activity's details using only the launching Intent's extras; nothing is
 * fetched. initLayout fills the title, date, image and text, and setListener makes the title bar's
 * back button close the screen. An extra that is absent leaves its view unfilled, or is skipped
 * entirely for the date and the image.
 */
package com.QuabeRo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.QuabeRo.R;
import com.QuabeRo.common.Utils;
import com.QuabeRo.view.TitleView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 活动详情 of a banner page (extras title, data, img, content; the banner frame sends none).
 */
public class BannerActivity extends BaseActivity {
	TextView activity_title_txt, data_txt, content_txt;
	ImageView activity_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseSetContentView(R.layout.activity_banner);
		setTitleContent("活动详情");
		setTitleLeftBtn(R.drawable.back_btn);
		initLayout();
		setListener();
	}

	@Override
	public void initLayout() {
		activity_title_txt = (TextView) findViewById(R.id.activity_title_txt);
		data_txt = (TextView) findViewById(R.id.data_txt);
		activity_img = (ImageView) findViewById(R.id.activity_img);
		content_txt = (TextView) findViewById(R.id.content_txt);
		// Every value shown on this screen comes from this Intent; the date and image are guarded
		// against null because the caller may omit them.
		Intent intent = getIntent();
		activity_title_txt.setText(intent.getStringExtra("title"));
		String data = intent.getStringExtra("data");
		if (data != null) {
			// The service timestamp joins date and time with "T", and every "T" becomes two
			// spaces, so yyyy-MM-ddTHH:mm:ss shows as yyyy-MM-dd  HH:mm:ss.
			data_txt.setText(data.replace("T", "  "));
		}
		String img = intent.getStringExtra("img");
		if (img != null) {
			// img is a path relative to Utils.PIC_URL, and the loader fills the view
			// asynchronously.
			ImageLoader.getInstance().displayImage(Utils.PIC_URL + img, activity_img);
		}
		content_txt.setText(intent.getStringExtra("content"));
	}

	@Override
	public void setListener() {
		// The back button is the only listener this screen needs.
		getTitleView().setOnLeftClickListener(new TitleView.OnLeftClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
