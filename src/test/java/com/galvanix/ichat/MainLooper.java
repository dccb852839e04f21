/*
 * Polls a condition from a test, running pending main-looper tasks and sleeping 5 ms between
 * checks, and fails with "timed out" after 15 seconds of wall time; onMainThread tells whether the
 * caller is on the main looper's thread.
 */
package com.galvanix.ichat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.os.Looper;

/**
 * Lets the main looper run until a condition holds, for work that ends on the main thread.
 */
public final class MainLooper {

	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static boolean onMainThread() {
		return Thread.currentThread() == Looper.getMainLooper().getThread();
	}
}
