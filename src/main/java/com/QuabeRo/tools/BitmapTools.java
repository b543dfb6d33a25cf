// Picture helpers for the photo pickers and uploads: folders, decoding, rotation, Base64.
package com.QuabeRo.tools;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapTools {

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * mkdirs also creates missing parent folders; its result is not checked, so a folder that
	 * already exists causes no error.
	 */
	public static void makeRootDirectory(String path) {
		new File(path).mkdirs();
	}

	/**
	 * An inSampleSize of 2 decodes at half width and half height, a quarter of the pixels; a file
	 * that cannot be decoded gives null.
	 */
	public static Bitmap loadResBitmap(String path, int inSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/** JPEG of the bitmap as Base64, "" for no bitmap */
	public static String bitmap2base64(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The JPEG is compressed at quality 80, and NO_WRAP keeps the Base64 on one unbroken line,
		// unlike Base64Coder.encodeLines.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	public static String bitmap2base64II(Bitmap bitmap) {
		return bitmap2base64(bitmap);
	}

	/** 读取图片的旋转角度 */
	public static int readPictureDegree(String path) {
		try {
			// Only the three rotation tags map to an angle; a normal, missing or flipped tag, or a
			// file that cannot be read, gives 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass reads only the dimensions into options; no pixels are decoded.
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// The factor doubles while the next halving still leaves both sides at or above the
		// request. For a 4000×3000 file and 800×600, 2 gives 2000×1500 and 4 gives 1000×750; 8
		// would give 500×375, which is too small, so the factor stays 4.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the truncating cast rounds to the nearest pixel: 3dp at density 1.5 is
		// 4.5, plus 0.5 gives 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void saveFile(Bitmap bitmap, String path) throws IOException {
		// Uses the same JPEG quality 80 as bitmap2base64 and replaces any file already at the
		// path.
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
	}

	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// With the matrix applied, the result is sized to the rotated bounds, so a 90 or 270
		// degree turn swaps width and height; filter true smooths the resampling.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 图库返回的 Uri 转为文件路径 */
	public static String getPath(Context context, Uri uri) {
		// A file Uri carries its path directly. Other Uris are looked up in MediaStore's DATA
		// column, and the result is null when the query gives no cursor or no row.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
