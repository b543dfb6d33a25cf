// String checks.
package com.QuabeRo.tools;

import android.text.TextUtils;

public class StringUtils {

	/** 验证手机号码 */
	public static boolean isMobileNO(String mobiles) {
		// Null or empty gives false; otherwise the whole string must be 11 digits starting 13, 15,
		// 17 or 18.
		return !TextUtils.isEmpty(mobiles) && mobiles.matches("[1][3578]\\d{9}");
	}
}
