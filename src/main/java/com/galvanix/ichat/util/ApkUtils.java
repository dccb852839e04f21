/*
 * Downloads a file over HTTP into the cache directory as update.apk, overwriting any earlier copy,
 * and reports progress to the given dialog in kilobytes.
 */
package com.galvanix.ichat.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.ProgressDialog;

import com.galvanix.ichat.app.Constant;

public class ApkUtils {

	/**
	 * 下载安装包到缓存目录，进度以kB写入进度框；在后台线程调用
	 */
	public static File getFileFromServer(String url, ProgressDialog pd) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		// Any status outside 2xx aborts with an IOException naming the code.
		if (connection.getResponseCode() / 100 != 2) {
			throw new IOException("HTTP " + connection.getResponseCode());
		}
		// The progress bar's range is the Content-Length in kB: 2,048,000 bytes gives a maximum of
		// 2000.
		pd.setMax(connection.getContentLength() / 1024);
		File file = new File(Constant.CACHE_DIR, "update.apk");
		InputStream in = connection.getInputStream();
		FileOutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[4096];
		long total = 0;
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
			total += n;
			pd.setProgress((int) (total / 1024));
		}
		out.close();
		in.close();
		connection.disconnect();
		return file;
	}
}
