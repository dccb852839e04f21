/*
 * Eagerly created singleton that writes a throwable's stack trace to a timestamped file in the
 * cache directory.
 */
package com.galvanix.ichat.util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.galvanix.ichat.app.Constant;

/**
 * 把未捕获的异常写入缓存目录下的crash日志
 */
public class CrashLogUtils {

	private static final CrashLogUtils INSTANCE = new CrashLogUtils();

	public static CrashLogUtils getInstace() {
		return INSTANCE;
	}

	public void saveErrorLogToFile(Throwable ex) {
		// Names have one-second resolution, so two crashes in the same second share a file and the
		// later one replaces the earlier.
		String name = "crash-" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".log";
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(new File(Constant.CACHE_DIR, name)));
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
