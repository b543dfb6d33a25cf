// Stand-in for the JPush SDK (not the SDK itself): no push service; init only counts its calls in `inits`.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static int inits;

	public static void init(Context context) {
		inits++;
	}
}
