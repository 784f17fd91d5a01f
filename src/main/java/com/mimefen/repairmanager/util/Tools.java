/*
 * Helpers that name files by timestamp and encode bitmaps as Base64 text.
 */
package com.mimefen.repairmanager.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Tools {

	//以当前时间(到毫秒)命名文件
	public static String GetcutnameString() {
		// The pattern gives 4+2+2+2+2+2+3 = 17 digits. Two calls in the same millisecond return
		// the same string.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}

	//图片压缩成JPEG后转为Base64字符串
	public static String BitmapToString(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		// Base64.DEFAULT wraps long output into lines.
		return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
	}
}
