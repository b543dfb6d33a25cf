// The one shared loading dialog: shown before a request, dismissed by the result handler.
package com.QuabeRo.tools;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.QuabeRo.R;

public class CustomProgress {

	/**
	 * At most one dialog exists: getInstance dismisses the previous one before creating another,
	 * and dismiss clears the field so a second call does nothing.
	 */
	private static Dialog dialog;

	/**
	 * message is a string resource id; the context has to be able to show a Dialog, which normally
	 * means an Activity.
	 */
	public static void getInstance(Context context, int message, boolean cancelable) {
		dismiss();
		dialog = new Dialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		((TextView) dialog.findViewById(R.id.id_tv_loadingmsg)).setText(message);
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	public static void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
