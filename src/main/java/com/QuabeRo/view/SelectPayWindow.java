/*
 * Bottom popup offering WeChat pay: the pay row goes to the caller's listener, and cancel closes
 * the window by itself.
 */
package com.QuabeRo.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.QuabeRo.R;

/**
 * 选择支付方式: WeChat pay only; the caller's listener gets the WeChat click and dismisses the window.
 */
public class SelectPayWindow extends PopupWindow {

	public SelectPayWindow(Activity context, View.OnClickListener itemsOnClick) {
		// The layout is inflated with no parent, so the window's size comes only from the
		// MATCH_PARENT width and WRAP_CONTENT height given here; true makes the window focusable.
		super(LayoutInflater.from(context).inflate(R.layout.pay_alert_dialog, null),
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		view.findViewById(R.id.weixin_pay_check).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// With a background, a touch outside the window dismisses it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setAnimationStyle(R.style.AnimBottom);
	}
}
