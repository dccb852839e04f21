/*
 * Plain JUnit checks of helper rules: date strings from milliseconds, distance in metres between
 * two longitude and latitude points, e-mail matching, MD5 as lower-case hex, string emptiness,
 * UUID length and byte sizes as labels.
 */
package com.galvanix.ichat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class UtilRulesTest {

	@Test
	public void datesFormatFromMillisecondStrings() {
		Calendar c = Calendar.getInstance();
		// The calendar uses the default time zone, as the expected strings assume. Its
		// milliseconds keep the current value, which minute-level formats hide.
		c.set(2024, Calendar.MARCH, 5, 9, 7, 0);
		String ms = String.valueOf(c.getTimeInMillis());
		assertEquals("2024-03-05 09:07", AppTools.getDateTimeString(ms));
		assertEquals("2024-03-05", AppTools.getDateTimeStringTwo(ms));
		// The month comes back unpadded, while the day is padded to two digits.
		assertEquals("3", AppTools.getMonth(c.getTimeInMillis()));
		assertEquals("05", AppTools.getDay(c.getTimeInMillis()));
	}

	@Test
	public void distanceIsMetresOnTheEarth() {
		assertEquals(0, AppTools.getDistance(116.4, 39.9, 116.4, 39.9), 0.001);
		// one degree of latitude is about 111 km
		assertEquals(111319, AppTools.getDistance(116.4, 39.0, 116.4, 40.0), 100);
	}

	@Test
	public void emailCheck() {
		assertTrue(AppTools.isEmail("li.ming@school.edu.cn"));
		assertFalse(AppTools.isEmail("li.ming@school"));
		assertFalse(AppTools.isEmail("li ming@school.cn"));
		assertFalse(AppTools.isEmail(null));
	}

	@Test
	public void md5IsLowerHex() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5("abc"));
	}

	@Test
	public void stringRules() {
		assertTrue(StringUtils.isEmpty(null));
		assertTrue(StringUtils.isEmpty(""));
		assertFalse(StringUtils.isEmpty(" "));
		assertTrue(StringUtils.isNotEmpty(new StringBuilder("a")));
		assertEquals(32, StringUtils.getUUID().length());
	}

	@Test
	public void sizeNames() {
		assertEquals("512B", FileUtil.getSizeName(512));
		// 1536 / 1024 = 1.5, printed with two decimals; below 1024 the count stays whole with the
		// unit B.
		assertEquals("1.50KB", FileUtil.getSizeName(1536));
		assertEquals("2.00MB", FileUtil.getSizeName(2 * 1024 * 1024));
		assertEquals("1.00GB", FileUtil.getSizeName(1024L * 1024 * 1024));
	}
}
