/*
 * Shares to QQ from the extras this activity was started with, then closes at once. onCreate
 * copies title and content into the share bundle, and adds Utils.PIC_URL plus img as the image
 * only when img is non-empty. It calls shareToQQ for type 1, which is also the default when no
 * type is sent, and shareToQzone for any other type.
 */
package com.QuabeRo.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.QuabeRo.common.Utils;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;

/**
 * QQ分享: type 1 分享给QQ好友, 2 分享到QQ空间
 */
public class QQShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Tencent instance exists only for this call; no listener is passed, so this activity
		// gets no share result.
		Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		String img = getIntent().getStringExtra("img");
		Bundle params = new Bundle();
		params.putString(QQShare.SHARE_TO_QQ_TITLE, getIntent().getStringExtra("title"));
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, getIntent().getStringExtra("content"));
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://share.example/Android/index.html");
		if (!TextUtils.isEmpty(img))
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, Utils.PIC_URL + img);
		if (getIntent().getIntExtra("type", 1) == 1)
			mTencent.shareToQQ(this, params, null);
		else
			mTencent.shareToQzone(this, params, null);
		// finish runs right after the share call, without waiting for QQ to come back.
		finish();
	}
}
