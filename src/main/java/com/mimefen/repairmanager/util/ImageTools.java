/*
 * Deletes one named file in a folder, leaving directories and empty names alone.
 */
package com.mimefen.repairmanager.util;

import java.io.File;

public class ImageTools {

	//删除文件夹中该名字的图片; 名字为空时不删除
	public static void deletePhotoAtPathAndName(String path, String fileName) {
		File file = new File(path, fileName);
		if (!fileName.isEmpty() && file.isFile()) {
			file.delete();
		}
	}
}
