// Size conversion for image grids.
package com.QuabeRo.tools;

import android.content.Context;

public class ImageHandler {

	public static int dip2px(Context context, float dpValue) {
		return BitmapTools.dip2px(context, dpValue);
	}
}
