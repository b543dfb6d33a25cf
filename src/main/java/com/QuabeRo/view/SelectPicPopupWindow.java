/*
 * Bottom popup for choosing an avatar source. Take-photo and pick-photo both go to the one
 * listener, which tells them apart by the clicked view's id; cancel only closes the window.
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
 * 选择图片: take a photo or pick one from the gallery; the caller's listener handles both buttons.
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		// The layout is inflated without a parent, so the window's own MATCH_PARENT width and
		// WRAP_CONTENT height decide its size; true makes it focusable.
		super(LayoutInflater.from(context).inflate(R.layout.alert_dialog, null),
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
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
