// Stand-in for the Tencent QQ SDK (not the SDK itself).
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}
}
