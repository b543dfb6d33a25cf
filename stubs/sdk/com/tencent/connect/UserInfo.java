// Stand-in for the Tencent QQ SDK (not the SDK itself): answers with the `answer` a test has set
// (on the main thread), otherwise never.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

public class UserInfo {
	/** Set by a test: the QQ user's details (nickname, figureurl_qq_2); null = no answer. */
	public static JSONObject answer;

	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		final JSONObject result = answer;
		if (result != null)
			new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(result));
	}
}
