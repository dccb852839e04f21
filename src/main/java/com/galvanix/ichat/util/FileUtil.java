/*
 * Saves a bitmap as a JPEG file and formats byte counts for display with two decimals.
 */
package com.galvanix.ichat.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import android.graphics.Bitmap;

public class FileUtil {

	/**
	 * 把图片以JPEG写入文件
	 */
	public static File saveFile(File file, Bitmap bitmap) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 文件大小的显示名，如 512B、1.50KB、2.00MB
	 */
	public static String getSizeName(long size) {
		// Thresholds are powers of 1024: 1023 gives "1023B", 1536 gives "1.50KB", and 3,145,728
		// gives "3.00MB".
		if (size < 1024) {
			return size + "B";
		}
		if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.2fKB", size / 1024.0);
		}
		if (size < 1024 * 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
		}
		return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
	}
}
