package com.galvanix.ichat.network;

import java.io.File;

import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.bean.Message;

/**
 * 上传消息的附件：file中以逗号分隔的每个key对应缓存目录下的同名文件，每个文件回调一次
 */
public class FileUploadHanlder {

	Message message;

	public FileUploadHanlder(Message message) {
		this.message = message;
	}

	public void execute(FileUploader.OnUploadCallBack callBack) {
		for (String key : message.file.split(",")) {
			FileUploader.asyncUpload(key, new File(Constant.CACHE_DIR + "/" + key), callBack);
		}
	}
}
