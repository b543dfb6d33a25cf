// The title bar drawn by the app: left button (text and/or image), centre title, right button.
package com.QuabeRo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.QuabeRo.R;

public class TitleView extends LinearLayout {

	/**
	 * These are the clickable containers of the two buttons; the listeners are set on them, not on
	 * the text or image inside.
	 */
	private View left_btn, right_btn;
	private TextView left_txt, right_txt, title_txt;
	private ImageView left_img, right_img;

	public interface OnLeftClickListener {
		void onClick(View v);
	}

	public interface OnRightClickListener {
		void onClick(View v);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With this view as the root, the layout's children are added straight into it, which is
		// why findViewById on this view finds them below.
		LayoutInflater.from(context).inflate(R.layout.title_view_layout, this);
		left_btn = findViewById(R.id.left_btn);
		left_txt = (TextView) findViewById(R.id.left_txt);
		left_img = (ImageView) findViewById(R.id.left_img);
		right_btn = findViewById(R.id.right_btn);
		right_txt = (TextView) findViewById(R.id.right_txt);
		right_img = (ImageView) findViewById(R.id.right_img);
		title_txt = (TextView) findViewById(R.id.title_txt);
	}

	public void setTitleText(String text) {
		title_txt.setText(text);
	}

	/** null 隐藏左侧文字 */
	public void setLeftBtnText(String text) {
		left_txt.setText(text);
		left_txt.setVisibility(text == null ? GONE : VISIBLE);
	}

	/**
	 * Only shows the image; no method here hides it again.
	 */
	public void setLeftBtnImage(int resId) {
		left_img.setImageResource(resId);
		left_img.setVisibility(VISIBLE);
	}

	/**
	 * Sets the text only; the right text's visibility stays as the layout has it.
	 */
	public void setRightBtnText(String text) {
		right_txt.setText(text);
	}

	/** 0 隐藏右侧图片 */
	public void setRightBtnBackGround(int resId) {
		right_img.setImageResource(resId);
		// setImageResource(0) also clears any image set before.
		right_img.setVisibility(resId == 0 ? GONE : VISIBLE);
	}

	/**
	 * Each call replaces the previous listener; the View passed on is the left_btn container that
	 * took the click.
	 */
	public void setOnLeftClickListener(final OnLeftClickListener listener) {
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
	}

	/**
	 * As on the left: a later call replaces the listener, and v is right_btn.
	 */
	public void setOnRightClickListener(final OnRightClickListener listener) {
		right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
	}
}
