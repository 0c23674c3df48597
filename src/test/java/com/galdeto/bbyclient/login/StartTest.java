/*
 * Checks how the app starts: the consent dialog on a first run, the intro pager and its last page,
 * a declined consent, a later start that goes straight to login, and the login form's checks. The
 * start state lives in the "info" preferences, which the tests set or read directly.
 */
package com.galdeto.bbyclient.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

	@Test
	public void firstRunAcceptsConsentThenIntroLeadsToLogin() {
		SplashActivity splash = start(SplashActivity.class);
		AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(consent.isShowing());
		consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting consent stores priDialog as true before the intro opens.
		waitFor(() -> app().getSharedPreferences("info", Context.MODE_PRIVATE).getBoolean("priDialog", false));
		LoadingActivity intro = next(LoadingActivity.class);
		ViewPager pager = (ViewPager) intro.findViewById(R.id.viewpager);
		// Jumping straight to the last page leaves the pager to create that page; lastPage then
		// waits until it is laid out.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		lastPage(intro).findViewById(R.id.iv_load).performClick();
		next(LoginActivity.class);
		assertTrue(splash.isFinishing());
	}

	/** The shown intro page whose tap area has the action (the last page). */
	static View lastPage(LoadingActivity intro) {
		ViewPager pager = (ViewPager) intro.findViewById(R.id.viewpager);
		View[] last = new View[1];
		// Only pages the pager has created are its children. The page taken is the one whose
		// iv_load has a click listener, or the last such child if several have one, and the wait
		// repeats until one appears.
		waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (pager.getChildAt(i).findViewById(R.id.iv_load).hasOnClickListeners()) {
					last[0] = pager.getChildAt(i);
				}
			}
			return last[0] != null;
		});
		return last[0];
	}

	/** The intro re-created on its last page (a rotation) still shows its picture and leads to login. */
	@Test
	public void recreatedIntroKeepsItsLastPage() {
		ActivityController<LoadingActivity> c = Robolectric.buildActivity(LoadingActivity.class).setup();
		((ViewPager) c.get().findViewById(R.id.viewpager)).setCurrentItem(3);
		// Index 3 is taken as the last intro page. After recreate, the rebuilt screen must still
		// show that page's picture and open login.
		c.recreate();
		View page = lastPage(c.get());
		assertNotNull(((ImageView) page.findViewById(R.id.iv_ty)).getDrawable());
		page.findViewById(R.id.iv_load).performClick();
		next(LoginActivity.class);
	}

	@Test
	public void declinedConsentClosesTheApp() {
		SplashActivity splash = start(SplashActivity.class);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(splash::isFinishing);
	}

	@Test
	public void laterStartWithoutAccountOpensLogin() {
		// With priDialog true and flag false, the splash goes to login without showing the consent
		// dialog.
		app().getSharedPreferences("info", Context.MODE_PRIVATE).edit()
				.putBoolean("priDialog", true).putBoolean("flag", false).commit();
		start(SplashActivity.class);
		next(LoginActivity.class);
	}

	@Test
	public void loginChecksEmptyFieldsAndAnUnreachableServer() {
		LoginActivity login = loginScreen();
		click(login, R.id.btnLogin);
		assertEquals(login.getString(R.string.empty_username), toast());
		type(login, R.id.etAccount, "13800000001");
		click(login, R.id.btnLogin);
		assertEquals(login.getString(R.string.password_digit_error), toast());
		// With the server stopped, the full form is sent and fails. Waiting for any change from
		// the password message and then asserting the text reports a wrong message as a mismatch
		// rather than as a timeout.
		server.stop();
		type(login, R.id.etPassword, "123456");
		click(login, R.id.btnLogin);
		waitFor(() -> !login.getString(R.string.password_digit_error).equals(toast()));
		assertEquals("请求发送失败，请稍后重试", toast());
	}
}
