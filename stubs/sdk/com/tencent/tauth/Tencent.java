// Stand-in for the Tencent QQ SDK (not the SDK itself). No QQ exists here: login answers only with the
// `answer` a test has set (on the main thread), and shares are only recorded in `sharedToQQ` / `sharedToQzone`.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Tencent {
	/** Set by a test: the login result (openid, access_token, expires_in); null = QQ never answers. */
	public static JSONObject answer;
	public static final List<Bundle> sharedToQQ = new ArrayList<Bundle>();
	public static final List<Bundle> sharedToQzone = new ArrayList<Bundle>();

	private QQToken token = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		final JSONObject result = answer;
		if (result != null)
			new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(result));
		return 0;
	}

	/**
	 * Always false and never calls the listener; the SDK's version hands it a login result from
	 * onActivityResult.
	 */
	public static boolean handleResultData(Intent data, IUiListener listener) {
		return false;
	}

	public void logout(Context context) {
		token = new QQToken();
	}

	public void setOpenId(String openId) {
		token.openId = openId;
	}

	/**
	 * expiresIn is dropped; the SDK keeps it as the token's expiry.
	 */
	public void setAccessToken(String accessToken, String expiresIn) {
		token.accessToken = accessToken;
	}

	public QQToken getQQToken() {
		return token;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		sharedToQQ.add(params);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		sharedToQzone.add(params);
	}
}
