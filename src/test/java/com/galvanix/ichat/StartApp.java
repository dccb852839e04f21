/*
 * Runs the app from its launcher against a StandInServer, preferring ports 8080 and 34567 and
 * falling back to free ports when they are taken, with ClientConfig pointed at whichever were
 * bound. Each screen is run until it starts another, then printed; the login screen is also filled
 * in and submitted. The next screen is built from the started intent until none follows, and the
 * push connection and server are closed even on failure.
 */
package com.galvanix.ichat;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvanix.cim.client.android.CIMPushManager;
import com.galvanix.ichat.ui.LoginActivity;
import com.galvanix.ichat.ui.SplanshActivity;
import com.galvanix.ichat.util.ClientConfig;

import standin.server.StandInServer;

/**
 * The README's start: the stand-in server and the app from its launcher under Robolectric. It plays the
 * host (follows each screen the app starts) and the user (signs in with a seed account), and prints
 * the visible texts of each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer server;
		try {
			server = StandInServer.start(8080, 34567);
		} catch (IOException busy) {
			server = StandInServer.start(0, 0);
		}
		ClientConfig.saveServerPath("http://127.0.0.1:" + server.httpPort());
		ClientConfig.saveServerIp("127.0.0.1");
		Activity activity = Robolectric.buildActivity(SplanshActivity.class).setup().get();
		try {
			while (activity != null) {
				Intent next = run(activity);
				print(activity);
				if (activity instanceof LoginActivity) {
					((EditText) activity.findViewById(R.id.account)).setText("li");
					((EditText) activity.findViewById(R.id.password)).setText("123456");
					activity.findViewById(R.id.login).performClick();
					// The login click starts its own work, so the looper is run again and its
					// result replaces the intent found before the click.
					next = run(activity);
				}
				// The intent names the next class; building with the intent itself passes its
				// extras on, and asSubclass fails if the class is not an Activity.
				activity = next == null ? null : Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
		} finally {
			CIMPushManager.destory(org.robolectric.RuntimeEnvironment.getApplication());
			server.stop();
		}
	}

	/** Lets the looper run (time moves on) until the screen starts another one, or 3 s pass. */
	static Intent run(Activity activity) throws InterruptedException {
		// 60 rounds of 200 ms looper time and 50 ms real sleep: up to 12 s of looper time in about
		// 3 s of wall time.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Falls back to the hint for empty fields, so empty inputs still show their label.
			CharSequence s = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (s != null && s.length() > 0) {
				System.out.println("   " + s);
			}
		}
		// The instanceof test in the condition makes the loop run zero times for plain views.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
