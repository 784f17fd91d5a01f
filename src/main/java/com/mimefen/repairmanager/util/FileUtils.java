/*
 * Writes bitmaps as JPEG files into one folder on external storage. The folder path is computed
 * once, when the class loads.
 */
package com.mimefen.repairmanager.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	//保存图片的文件夹
	public static String SDPATH = Environment.getExternalStorageDirectory().getPath()
			+ "/repairmanager/";

	//把图片以JPEG保存为 SDPATH/picName.jpg
	public static void saveBitmap(Bitmap bitmap, String picName) {
		File dir = new File(SDPATH);
		// mkdirs returns false when the folder already exists, so its result is ignored and the
		// write goes ahead.
		dir.mkdirs();
		try {
			// A file with the same name is overwritten.
			FileOutputStream out = new FileOutputStream(new File(dir, picName + ".jpg"));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			// Failures are printed, not thrown, so callers can't tell whether the file was
			// written.
			e.printStackTrace();
		}
	}
}
