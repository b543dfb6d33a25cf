/*
 * Shows one text passed in by the launching intent under the extra "zhekou", with a back button in
 * the title bar that closes the screen; onCreate reads the extra before initLayout so the text
 * view is filled at once.
 */
package com.QuabeRo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.QuabeRo.R;
import com.QuabeRo.view.TitleView;

public class DiscountActivity extends BaseActivity {
	TextView content_txt;
	String zhekou;
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		BaseSetContentView(R.layout.activity_discount);
		
		this.setTitleContent("折扣详情");
		this.setTitleLeftBtn(R.drawable.back_btn);
		
		// getExtras() must return a bundle here: starting this screen with no extras throws before
		// the layout is filled.
		zhekou=this.getIntent().getExtras().getString("zhekou");
		
		this.initLayout();
		this.setListener();
	}

	@Override
	public void initLayout() {
		content_txt=(TextView)this.findViewById(R.id.content_txt);
		content_txt.setText(zhekou);
	}

	@Override
	public void setListener() {
		this.getTitleView().setOnLeftClickListener(new TitleView.OnLeftClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DiscountActivity.this.finish();
			}
		});

	}

}
