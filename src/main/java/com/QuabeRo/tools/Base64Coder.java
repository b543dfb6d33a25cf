// Base64 with line breaks (avatar uploads).
package com.QuabeRo.tools;

import android.util.Base64;

public class Base64Coder {

	/**
	 * Returns chars with line breaks; BitmapTools.bitmap2base64 uses NO_WRAP instead.
	 */
	public static char[] encodeLines(byte[] in) {
		return Base64.encodeToString(in, Base64.DEFAULT).toCharArray();
	}
}
