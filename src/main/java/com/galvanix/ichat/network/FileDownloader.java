package com.galvanix.ichat.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Looper;

/**
 * 文件下载：GET地址存入目标文件（先写临时文件，完成后改名），进度与结果回到主线程
 */
public class FileDownloader {

	public static final int STATUS_COMPLETE = 1;
	public static final int STATUS_FAILED = -1;

	static final Handler handler = new Handler(Looper.getMainLooper());

	public static void asyncDownload(final String key, final String url, final File file, final FileDownloadCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File temp = new File(file.getPath() + ".tmp");
				int status = STATUS_COMPLETE;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10000);
					if (connection.getResponseCode() / 100 != 2) {
						throw new java.io.IOException("HTTP " + connection.getResponseCode());
					}
					final long max = connection.getContentLength();
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(temp);
					byte[] buffer = new byte[8192];
					long down = 0;
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
						down += n;
						final long done = down;
						handler.post(new Runnable() {
							@Override
							public void run() {
								callBack.progress(key, max, done);
							}
						});
					}
					in.close();
					out.close();
					connection.disconnect();
					if (!temp.renameTo(file)) {
						throw new java.io.IOException("rename failed");
					}
				} catch (Exception e) {
					temp.delete();
					status = STATUS_FAILED;
				}
				final int result = status;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.statusChange(key, result);
					}
				});
			}
		}).start();
	}

	public interface FileDownloadCallBack {
		void progress(String threadKey, long maxSize, long downSize);

		void statusChange(String threadKey, int status);
	}
}
