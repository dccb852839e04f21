/*
 * Static helpers for package signature and version lookups, timestamp formatting including a
 * relative "time ago" label, an e-mail check, distance between coordinates, a power-of-two sample
 * size for bitmap decoding and a hit test for touches.
 */
package com.galvanix.ichat.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import com.galvanix.ichat.R;
import com.galvanix.ichat.app.MChatApplication;
import com.galvanix.ichat.jni.JNI;

public class AppTools {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * Earth's equatorial radius in metres, so getDistance returns metres.
	 */
	private static final double EARTH_RADIUS = 6378137.0;

	public static String getSignature(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Gives the first signing certificate as a character string, or "" when there is none
			// or the package lookup fails.
			return info.signatures == null || info.signatures.length == 0 ? "" : info.signatures[0].toCharsString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 接口认证key，由本地库计算
	 */
	public static String getApiAuthKey() {
		return new JNI().getAuthKey(MChatApplication.getInstance());
	}

	/**
	 * 毫秒时间串格式化为 yyyy-MM-dd HH:mm
	 */
	public static String getDateTimeString(String timestamp) {
		// timestamp must be a decimal millisecond string, or parseLong throws
		// NumberFormatException; formatting uses the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(timestamp)));
	}

	/**
	 * 毫秒时间串格式化为 yyyy-MM-dd
	 */
	public static String getDateTimeStringTwo(String timestamp) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(Long.parseLong(timestamp)));
	}

	/**
	 * 距今多久，如“3分钟前”；一周以前显示日期
	 */
	public static String howTimeAgo(Context context, long time) {
		// Every band uses integer division: 90 minutes shows as 1 hour, and 3 days 20 hours as 3
		// days. A time in the future gives zero or negative minutes and reads as just now.
		long minutes = (System.currentTimeMillis() - time) / 60000;
		if (minutes < 1) {
			return context.getString(R.string.label_time_just);
		}
		if (minutes < 60) {
			return context.getString(R.string.label_time_minutes, minutes);
		}
		if (minutes < 60 * 24) {
			return context.getString(R.string.label_time_hours, minutes / 60);
		}
		if (minutes < 60 * 24 * 7) {
			return context.getString(R.string.label_time_days, minutes / (60 * 24));
		}
		return getDateTimeStringTwo(String.valueOf(time));
	}

	public static String getMonth(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// Calendar months are zero-based, hence the +1; the result is not padded, e.g. "3", while
		// getDay pads to "05".
		return String.valueOf(calendar.get(Calendar.MONTH) + 1);
	}

	public static String getDay(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * 两个经纬度之间的距离（米）
	 */
	public static double getDistance(double longitude1, double latitude1, double longitude2, double latitude2) {
		// Haversine formula, with longitude passed before latitude; one degree of latitude along a
		// meridian comes out near 111,319 m.
		double lat1 = Math.toRadians(latitude1);
		double lat2 = Math.toRadians(latitude2);
		double a = lat1 - lat2;
		double b = Math.toRadians(longitude1) - Math.toRadians(longitude2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}

	/**
	 * 解码图片的采样率（2的幂）：像素数不超过maxNumOfPixels，短边缩到约minSideLength，-1表示不限
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// For 4000x3000 with maxNumOfPixels 1,000,000, sqrt(12) ≈ 3.46 rounds up to 4; with
		// minSideLength 500 as well, 3000/500 = 6 wins.
		int size = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		if (minSideLength != -1) {
			size = Math.max(size, (int) Math.floor(Math.min(w, h) / minSideLength));
		}
		int sampleSize = 1;
		// Rounds up to the next power of two, so 6 becomes 8; with both limits at -1 the result is
		// 1.
		while (sampleSize < size) {
			sampleSize <<= 1;
		}
		return sampleSize;
	}

	/**
	 * 触摸点（窗口坐标）是否落在 [left, top, right, bottom] 内
	 */
	public static boolean contains(int[] location, MotionEvent event) {
		float x = event.getRawX();
		float y = event.getRawY();
		// Uses raw coordinates with inclusive edges, so a touch exactly on the border counts as
		// inside.
		return x >= location[0] && x <= location[2] && y >= location[1] && y <= location[3];
	}
}
