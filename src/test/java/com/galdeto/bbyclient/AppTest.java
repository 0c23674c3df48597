package com.galdeto.bbyclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galdeto.bbyclient.login.HCActivity;
import com.galdeto.bbyclient.login.LoginActivity;
import com.galdeto.bbyclient.main.NewActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** Runs the app against the backend stand-in: the server starts (freshly seeded) before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer().start();
	}

	@After
	public void stopServer() throws InterruptedException {
		// requests still queued are answered by the running stand-in and report within this test; a round
		// that posts no result to the main looper started no request either, so the stand-in may stop
		try {
			do {
				shadowOf(Looper.getMainLooper()).idle();
				CountDownLatch drained = new CountDownLatch(1);
				AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
				assertTrue("requests still queued", drained.await(10, TimeUnit.SECONDS));
			} while (!shadowOf(Looper.getMainLooper()).isIdle());
		} finally {
			server.stop();
		}
	}

	/** Runs the main looper (and lets the app's background requests answer) until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** Keeps the main thread busy for two seconds, as on a slow phone, while background work (an upload) runs on. */
	protected static void busy() throws InterruptedException {
		Thread.sleep(2000);
	}

	/** The text of the app's latest toast (utils.Toast shows it in R.id.tv_messge). */
	protected static String toast() {
		android.widget.Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.tv_messge)).getText().toString();
	}

	/** Waits for the app's prompt (view.AlertDialog) showing this message and returns its dialog. */
	public static Dialog alert(String message) {
		Dialog[] found = new Dialog[1];
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				TextView t = (TextView) d.findViewById(R.id.txt_msg);
				if (d.isShowing() && t != null && message.equals(t.getText().toString())) {
					found[0] = d;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Waits for the app to start an activity of this class and starts it with that intent, as Android would. */
	protected static <A extends Activity> A next(Class<A> type) {
		return open(type).get();
	}

	/** Like next(type), but hands back the controller, to pause and resume the screen as Android would. */
	public static <A extends Activity> ActivityController<A> open(Class<A> type) {
		Intent[] intent = new Intent[1];
		waitFor(() -> {
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
					intent[0] = i;
					return true;
				}
			}
			return false;
		});
		return Robolectric.buildActivity(type, intent[0]).setup();
	}

	/** Clicks the home grid's tile of a menu id (its icon is tagged with the id), paging the grid if needed. */
	public static void tile(Activity main, String menuId) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.campus_pager);
		waitFor(() -> pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
		for (int page = 0; main.getWindow().getDecorView().findViewWithTag(menuId) == null; page++) {
			assertTrue("no tile " + menuId, page < pager.getAdapter().getCount());
			pager.setCurrentItem(page);
			shadowOf(Looper.getMainLooper()).idle();
		}
		main.getWindow().getDecorView().findViewWithTag(menuId).performClick();
	}

	protected static <A extends Activity> A start(Class<A> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
	}

	/** A later start (consent given, intro seen) that opens LoginActivity. */
	protected static LoginActivity loginScreen() {
		app().getSharedPreferences("info", Context.MODE_PRIVATE).edit()
				.putBoolean("priDialog", true).putBoolean("flag", false).commit();
		return start(LoginActivity.class);
	}

	/** Logs in from LoginActivity (password 123456) and follows the app to its main screen. */
	protected static NewActivity login(String username) {
		LoginActivity login = loginScreen();
		type(login, R.id.etAccount, username);
		type(login, R.id.etPassword, "123456");
		click(login, R.id.btnLogin);
		next(HCActivity.class);
		NewActivity main = next(NewActivity.class);
		assertEquals(username, app().getSharedPreferences("info", Context.MODE_PRIVATE).getString("username", ""));
		return main;
	}
}
