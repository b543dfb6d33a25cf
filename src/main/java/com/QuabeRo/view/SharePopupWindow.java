/*
 * Bottom popup holding a grid fed by ShareAdapter. The caller learns the chosen cell through its
 * own item listener, which gets the grid's original arguments, so position tells it which target
 * was picked.
 */
package com.QuabeRo.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.QuabeRo.R;
import com.QuabeRo.adapter.ShareAdapter;

/**
 * 分享: WeChat friend, Moments, QQ, QZone; a choice closes the window, then goes to the caller.
 */
public class SharePopupWindow extends PopupWindow {

	/**
	 * itemsOnClick is final because the inner grid listener captures it; that inner listener
	 * always runs first and then passes the click on.
	 */
	public SharePopupWindow(Activity context, final AdapterView.OnItemClickListener itemsOnClick) {
		super(LayoutInflater.from(context).inflate(R.layout.share_alert_dialog, null),
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		GridView grid = (GridView) view.findViewById(R.id.grid);
		grid.setAdapter(new ShareAdapter(context));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Dismissing first means the window is already closed when the caller's code runs,
				// even if that code opens another screen.
				dismiss();
				itemsOnClick.onItemClick(parent, v, position, id);
			}
		});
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
