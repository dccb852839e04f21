package com.galvanix.ichat.network;

/**
 * 文件下载
 */
public class FileDownloader {

	public interface FileDownloadCallBack {
		void progress(String threadKey, long maxSize, long downSize);

		void statusChange(String threadKey, int status);
	}
}
