/*
 * Checks what the application sets up on start with no test-side configuration: the default server
 * path and IP, the icon URL built from that path, the cache directory, the API key and the
 * relative-time texts.
 */
package com.galvanix.ichat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.galvanix.ichat.util.AppTools;
import com.galvanix.ichat.util.ClientConfig;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

	@Test
	public void startSavesDefaultServerAndCreatesCache() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MChatApplication);
		assertEquals("http://127.0.0.1:8080", ClientConfig.getServerPath());
		assertEquals("127.0.0.1", ClientConfig.getServerIp());
		assertEquals("http://127.0.0.1:8080/file/UI_li", Constant.BuildIconUrl.getUserIconUrlByAccount("li"));
		assertTrue(new File(Constant.CACHE_DIR).isDirectory());
	}

	@Test
	public void apiAuthKeyComesFromTheNativeLibrary() {
		assertEquals("com.galvanix.ichat", AppTools.getApiAuthKey());
	}

	@Test
	public void howTimeAgoSteps() {
		MChatApplication app = MChatApplication.getInstance();
		long now = System.currentTimeMillis();
		assertEquals("刚刚", AppTools.howTimeAgo(app, now - 10 * 1000));
		// Each past time is 5 s beyond a whole unit, which keeps every case off a step boundary.
		assertEquals("3分钟前", AppTools.howTimeAgo(app, now - 3 * 60 * 1000 - 5000));
		assertEquals("2小时前", AppTools.howTimeAgo(app, now - 2 * 3600 * 1000 - 5000));
		assertEquals("4天前", AppTools.howTimeAgo(app, now - 4 * 86400 * 1000L - 5000));
		// The L suffix keeps the product in long: 30 * 86400 * 1000 is 2,592,000,000, above the
		// int maximum.
		assertEquals(AppTools.getDateTimeStringTwo(String.valueOf(now - 30 * 86400 * 1000L)),
				AppTools.howTimeAgo(app, now - 30 * 86400 * 1000L));
	}
}
