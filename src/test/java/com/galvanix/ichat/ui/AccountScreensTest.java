/*
 * Exercises the account screens and several dialog components under Robolectric against a local
 * StandInServer, driving views by id and reading results through Robolectric shadows. One server
 * serves the class, and its base URL is saved to ClientConfig before each test. Helpers fill
 * EditTexts, read the latest toast, and open and fill the forgot-password and register forms. Each
 * submitted form is awaited with MainLooper.await until the activity finishes or a toast appears,
 * the two outcomes the tests tell apart.
 */
package com.galvanix.ichat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvanix.ichat.MainLooper;
import com.galvanix.ichat.R;
import com.galvanix.ichat.app.Constant;
import com.galvanix.ichat.bean.User;
import com.galvanix.ichat.component.ActionSheet;
import com.galvanix.ichat.component.OptionsDialog;
import com.galvanix.ichat.util.CenterDialog;
import com.galvanix.ichat.util.ClientConfig;
import com.galvanix.ichat.util.MyMenuPopupWindow;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	static StandInServer server;
	/**
	 * Kept so that tests can both save it as the server path and fetch server URLs directly
	 * through get.
	 */
	String base;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(0, 0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAtServer() {
		base = "http://127.0.0.1:" + server.httpPort();
		ClientConfig.saveServerPath(base);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String toast() {
		// Returns null until a toast has been shown since the last ShadowToast.reset, and forgot
		// uses that null as its "not yet" signal.
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	/** Submits the forgot-password form and waits for the request to end. */
	static ForgetPasswordActivity forgot(String account, String email) {
		ForgetPasswordActivity a = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		type(a, R.id.account, account);
		type(a, R.id.email, email);
		// Cleared before the click, so a toast left over from an earlier call cannot end the wait
		// below at once.
		ShadowToast.reset();
		a.findViewById(R.id.submit).performClick();
		// Success finishes the activity and refusal shows a toast, so the wait ends on either.
		MainLooper.await(() -> a.isFinishing() || toast() != null);
		return a;
	}

	@Test
	public void savedServerSettingsSendTheNextRequestToTheNewServer() {
		// A dead port is saved first, so the later request reaches the server only if the settings
		// screen's save takes effect.
		ClientConfig.saveServerPath("http://127.0.0.1:1");
		ServerSettingActivity s = Robolectric.buildActivity(ServerSettingActivity.class).setup().get();
		type(s, R.id.path, base);
		s.findViewById(R.id.baocun).performClick();
		assertTrue(s.isFinishing());
		assertEquals(base, ClientConfig.getServerPath());

		// The forgot-password request goes to the newly saved base. Its result intent must carry
		// the account together with its password.
		ForgetPasswordActivity a = forgot("li", "li@example.edu");
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		User user = (User) shadowOf(a).getResultIntent().getSerializableExtra("newUser");
		assertEquals("li", user.account);
		assertEquals("123456", user.password);
	}

	@Test
	public void forgotPasswordRefusesAWrongEmailOrEmptyField() {
		// A wrong email keeps the screen open with the mismatch toast. An empty email gets the
		// different required-fields toast.
		ForgetPasswordActivity a = forgot("li", "han@example.edu");
		assertFalse(a.isFinishing());
		assertEquals(a.getString(R.string.tip_account_email_mismatch), toast());

		a = forgot("li", "");
		assertFalse(a.isFinishing());
		assertEquals(a.getString(R.string.tip_required_account_email), toast());
	}

	/**
	 * Opens the register screen the way the login screen does: it clicks the register label and
	 * builds RegisterActivity from the intent started for a result. It then fills the four fields,
	 * always with password "pw1" and an email built from the account.
	 */
	static RegisterActivity register(String account) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.registerLabel).performClick();
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
		type(a, R.id.name, "New " + account);
		type(a, R.id.account, account);
		type(a, R.id.password, "pw1");
		type(a, R.id.email, account + "@school.cn");
		return a;
	}

	@Test
	public void registerWithAPickedIconCreatesTheUserAndUploadsTheIcon() throws Exception {
		RegisterActivity a = register("fresh");
		// The icon switch must start an ACTION_GET_CONTENT picker. The test answers that request
		// itself with a file URI.
		a.findViewById(R.id.iconSwicth).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A bundled drawable is copied to a real PNG file, so the returned URI points at decodable
		// image data.
		File png = new File(Constant.CACHE_DIR, "picked.png");
		try (InputStream in = a.getResources().openRawResource(R.drawable.icon_head_default)) {
			Files.copy(in, png.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		ImageView icon = (ImageView) a.findViewById(R.id.icon);
		android.graphics.drawable.Drawable before = icon.getDrawable();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// A different drawable instance proves the picked image was applied to the icon view.
		assertNotSame(before, icon.getDrawable());

		a.findViewById(R.id.TOP_RIGHT_BUTTON).performClick();
		MainLooper.await(() -> a.isFinishing());
		assertEquals(a.getString(R.string.tip_register_complete), toast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		User user = (User) shadowOf(a).getResultIntent().getSerializableExtra("newUser");
		assertEquals("fresh", user.account);
		// The stored icon name is "UI_" followed by the account.
		assertEquals("UI_fresh", user.icon);
		// The file URL is polled rather than fetched once. get returns null until the upload can
		// be read.
		MainLooper.await(() -> get(base + "/file/UI_fresh") != null);
		// A raw login request with "pw1" proves the new account was stored with its password.
		assertTrue(get(base + "/cgi/user_login.api?account=fresh&password=pw1").contains("\"code\":\"200\""));

		RegisterActivity taken = register("li");
		taken.findViewById(R.id.TOP_RIGHT_BUTTON).performClick();
		// A taken account must produce the not-unique toast, formatted with that account, and
		// leave the screen open.
		MainLooper.await(() -> taken.getString(R.string.tip_account_not_unique, "li").equals(toast()));
		assertFalse(taken.isFinishing());
	}

	/**
	 * Any failure, including an error status that makes openStream throw, yields null instead of
	 * an exception.
	 */
	static String get(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	public void dialogButtonsCallTheirListeners() {
		// The components need an activity context, and ServerActivity is used as the host.
		Activity a = Robolectric.buildActivity(ServerActivity.class).setup().get();
		final StringBuilder calls = new StringBuilder();
		View.OnClickListener left = v -> calls.append("L");
		View.OnClickListener right = v -> calls.append("R");

		CenterDialog center = new CenterDialog(a);
		// Labels and listeners are paired by position: index 1 is "yes" with the right listener,
		// shown in text2 and fired by the right view.
		center.createDialog("msg", new String[]{"no", "yes"}, new View.OnClickListener[]{left, right});
		center.show();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals("yes", ((TextView) shown.findViewById(R.id.text2)).getText().toString());
		shown.findViewById(R.id.right).performClick();
		// Clicking a button must also dismiss the dialog.
		assertFalse(shown.isShowing());

		ActionSheet sheet = ActionSheet.create(a);
		sheet.setOnCellClickListener(v -> calls.append("A" + v.getId()));
		// The button is given id 7, so findViewById(7) finds it and the cell listener appends
		// "A7".
		sheet.addButton("quit", R.layout.action_sheet_red_button, 7);
		sheet.show();
		sheet.findViewById(7).performClick();

		OptionsDialog options = new OptionsDialog(a);
		options.setOperationListener(v -> calls.append(v.getId() == R.id.delete ? "D" : "C"));
		options.show();
		options.findViewById(R.id.delete).performClick();

		MyMenuPopupWindow menu = new MyMenuPopupWindow(a, -2, -2);
		menu.setOnPopupMenuItemClickListener(new MyMenuPopupWindow.onPopupMenuItemClickListener() {
			public void onMylinshiClick() { calls.append("1"); }
			public void onMyxinjianClick() { calls.append("2"); }
			public void onMysousuoClick() { calls.append("3"); }
			public void onmenuclose() { calls.append("x"); }
		});
		menu.showAtLocation(a.getWindow().getDecorView(), 0, 0, 0);
		// menu2 must call onMyxinjianClick, which appends "2", and close the popup, which calls
		// onmenuclose.
		menu.getContentView().findViewById(R.id.menu2).performClick();
		assertFalse(menu.isShowing());
		// "RA7D2x" fixes both which callbacks ran and their order: the right button, action-sheet
		// cell 7, delete, menu item 2, then the close callback.
		assertEquals("RA7D2x", calls.toString());
	}

	@Test
	public void baseShowsAndHidesItsProgressDialog() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Hiding before anything is shown must not throw.
		a.hideProgressDialog();
		a.showProgressDialog("wait");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		a.hideProgressDialog();
		assertFalse(d.isShowing());
	}
}
