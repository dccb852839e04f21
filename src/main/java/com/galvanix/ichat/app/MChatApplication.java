package com.galvanix.ichat.app;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galvanix.ichat.R;
import com.galvanix.ichat.util.ClientConfig;
import com.galvanix.ichat.util.MD5;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Application entry point that runs before any screen. onCreate stores the instance for static
 * access, picks and creates the cache directory, saves default server settings when none are
 * stored, sets up ImageLoader to cache in that directory, and tracks created activities so
 * finishAllActivity can close them all.
 */
public class MChatApplication extends Application {

	private static MChatApplication instance;

	/**
	 * Filled and emptied by the lifecycle callbacks registered in onCreate.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	public static MChatApplication getInstance() {
		return instance;
	}

	/**
	 * 关闭所有打开的界面
	 */
	public static void finishAllActivity() {
		// Iterates a copy because finishing an activity leads to onActivityDestroyed removing it
		// from the list.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the rest of onCreate so getInstance works from anything it calls.
		instance = this;

		File cacheDir = getExternalCacheDir();
		// getExternalCacheDir returns null when external storage is unavailable, so the internal
		// cache directory is used instead.
		if (cacheDir == null) {
			cacheDir = getCacheDir();
		}
		Constant.CACHE_DIR = cacheDir.getAbsolutePath();
		cacheDir.mkdirs();

		// When no server path is saved, defaults from string resources are saved for both the path
		// and the IP.
		if (ClientConfig.getServerPath() == null) {
			ClientConfig.saveServerPath(getString(R.string.default_server_path));
			ClientConfig.saveServerIp(getString(R.string.default_server_ip));
		}

		// 磁盘缓存即CACHE_DIR，文件名为图片地址的MD5，上传后移入缓存的图片无需再下载
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(cacheDir, null, new FileNameGenerator() {
					@Override
					public String generate(String imageUri) {
						return MD5.getMD5(imageUri);
					}
				}))
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build())
				.build();
		ImageLoader.getInstance().init(config);

		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			public void onActivityStarted(Activity activity) {}

			public void onActivityResumed(Activity activity) {}

			public void onActivityPaused(Activity activity) {}

			public void onActivityStopped(Activity activity) {}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		});
	}
}
