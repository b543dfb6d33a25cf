// Base of the screens with a title bar: activity_base holds the TitleView and the content container.
package com.QuabeRo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.QuabeRo.R;
import com.QuabeRo.view.TitleView;

public abstract class BaseActivity extends Activity {

	private TitleView title_view;
	private ViewGroup llcontent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses must call super.onCreate before BaseSetContentView or any title setter, since
		// those use the two views found here.
		setContentView(R.layout.activity_base);
		title_view = (TitleView) findViewById(R.id.title_view);
		llcontent = (ViewGroup) findViewById(R.id.llcontent);
	}

	public void BaseSetContentView(int layout) {
		// The page is inflated into llcontent, below the title bar, rather than replacing the
		// whole content view.
		getLayoutInflater().inflate(layout, llcontent);
	}

	public void setTitleContent(String title) {
		title_view.setTitleText(title);
	}

	public void setTitleLeftBtn(int drawable) {
		title_view.setLeftBtnImage(drawable);
		// The back label is always set along with the image.
		title_view.setLeftBtnText("返回");
	}

	public void setTitleRightBtn(String text) {
		title_view.setRightBtnText(text);
	}

	public TitleView getTitleView() {
		return title_view;
	}

	/**
	 * Subclasses call initLayout and then setListener from their own onCreate, after their layout
	 * is inflated.
	 */
	public abstract void initLayout();

	public abstract void setListener();
}
