/*
 * Covers signing in and what follows it: password login, automatic login at launch from the
 * account saved in the info preferences, falling back to the login screen, an account without
 * menus, retrying a failed permission load, and the guest menu of an account that isn't activated.
 * launchWithSavedAccount writes the preferences before it builds SplashActivity and keeps the
 * splash paused under the advert screen; tests resume it once the advert has closed. info reads
 * the same preferences the app writes, so tests can check the stored shenfen and xjid values.
 */
package com.galdeto.bbyclient.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.ad.AdActivity;
import com.galdeto.bbyclient.monitor.VitamioPlayerActivity;
import com.galdeto.bbyclient.yezx.YJEntity;
import com.galdeto.bbyclient.main.NewActivity;
import com.galdeto.bbyclient.yezx.YEZXNewActivity;
import com.galdeto.bbyclient.youke.MonitoryoukeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

public class LoginJobsTest extends AppTest {

	@Test
	public void parentLogsInToTheMainScreen() {
		login("13800000001");
	}

	@Test
	public void wrongPasswordIsRefused() {
		LoginActivity login = loginScreen();
		type(login, R.id.etAccount, "13800000001");
		type(login, R.id.etPassword, "654321");
		click(login, R.id.btnLogin);
		waitFor(() -> "用户名或密码错误".equals(toast()));
	}

	@Test
	public void savedAccountLogsInAtLaunch() {
		ActivityController<SplashActivity> splash = launchWithSavedAccount("13800000002", "123456");
		// The splash is resumed only after the saved login has stored shenfen 2.
		waitFor(() -> "2".equals(info().getString("shenfen", "")));
		splash.resume(); // the advert has closed
		next(NewActivity.class);
		assertTrue(splash.get().isFinishing());
		// The stored xjid is the teacher's id, 3001, which is the operid the growth tests expect.
		assertEquals("3001", info().getString("xjid", ""));
	}

	@Test
	public void savedAccountWithAChangedPasswordFallsBackToLogin() {
		ActivityController<SplashActivity> splash = launchWithSavedAccount("13800000002", "654321");
		splash.resume();
		// until the refusal arrives, the splash looks again once a second
		waitFor(() -> {
			// Each check moves the main looper's clock forward 100 ms so the splash's timed
			// retries can fire. The started intent is only peeked at, so next can still take it
			// afterwards.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return i != null && LoginActivity.class.getName().equals(i.getComponent().getClassName());
		});
		next(LoginActivity.class);
	}

	@Test
	public void accountWithoutMenusIsSentBackToLogin() {
		// logIn doesn't wait for the main screen, because this account never reaches it.
		logIn("13800000006");
		next(HCActivity.class);
		// Confirming the dialog sends the user back to the login screen.
		alert("该用户权限未开通").findViewById(R.id.btn_pos).performClick();
		next(LoginActivity.class);
	}

	@Test
	public void permissionsLoadAgainAfterAFailure() {
		login("13800000003");
		server.stop();
		// With the server stopped, HCActivity shows ll_tryagain and the send-failure toast.
		HCActivity hc = start(HCActivity.class);
		waitFor(() -> hc.findViewById(R.id.ll_tryagain).getVisibility() == View.VISIBLE);
		assertEquals("请求发送失败，请稍后重试", toast());
		try {
			// A new server is started and stored in the same field, so the retry reaches it.
			server = new StandInServer().start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// A retry loads the permissions, opens the main screen, and stores shenfen 3.
		click(hc, R.id.ll_tryagain);
		next(NewActivity.class);
		assertEquals("3", info().getString("shenfen", ""));
	}

	@Test
	public void unactivatedAccountGetsTheGuestMenu() {
		FucationTool.jiaFucation.clear(); // as in a fresh start: the guest has no menus
		FucationTool.jiaoFucation.clear();
		FucationTool.yuanFucation.clear();
		logIn("13800000005");
		LoginNextActivity guest = next(LoginNextActivity.class);
		assertFalse(guest.isFinishing());
		// 监控: the demo child's cameras, watched on the guest host
		click(guest, R.id.jiankong);
		MonitoryoukeActivity monitor = next(MonitoryoukeActivity.class);
		// The demo child's host has two cameras, so the third device row stays hidden.
		waitFor(() -> "监控头一共开放2个视频头".equals(text(monitor, R.id.tv_shipinnum)));
		assertEquals("每天08:00至17:00", text(monitor, R.id.tv_jg));
		assertEquals("每天免费观看10分钟", text(monitor, R.id.tv_freetime));
		assertEquals(View.GONE, monitor.findViewById(R.id.ll_shebei3).getVisibility());
		click(monitor, R.id.ll_shebei2);
		// The second device row starts the player with the URL of the second stream.
		assertTrue(next(VitamioPlayerActivity.class).getIntent().getStringExtra("url").endsWith("/live/demo2.m3u8"));
		assertFalse(monitor.isFinishing());
		// 育儿: parenting articles, early-education videos and every branch's campus news
		click(guest, R.id.yuer);
		YEZXNewActivity yezx = next(YEZXNewActivity.class);
		ListView list = yezx.findViewById(R.id.today_listview);
		// The first tab loads five items.
		waitFor(() -> list.getAdapter().getCount() == 5);
		click(yezx, R.id.tv_yjsp);
		// The second tab also has five items, so the wait also checks the item type; otherwise the
		// old list would pass.
		waitFor(() -> list.getAdapter().getCount() == 5 && list.getAdapter().getItem(0) instanceof YJEntity);
		click(yezx, R.id.tv_xydt);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertFalse(yezx.isFinishing());
		// Logging out opens the login screen and finishes the guest menu.
		click(guest, R.id.zhuxiao);
		next(LoginActivity.class);
		assertTrue(guest.isFinishing());
	}

	private static SharedPreferences info() {
		return app().getSharedPreferences("info", Context.MODE_PRIVATE);
	}

	private static void logIn(String username) {
		LoginActivity login = loginScreen();
		type(login, R.id.etAccount, username);
		type(login, R.id.etPassword, "123456");
		click(login, R.id.btnLogin);
	}

	@Test
	public void withoutAnAdvertARefusedSavedAccountGoesToLogin() {
		// The same saved account with a wrong password, but the splash isn't paused here, so the
		// refusal goes straight to the login screen.
		info().edit().putBoolean("priDialog", true).putBoolean("flag", false).putString("username", "13800000002")
				.putString("pwd", "654321").commit();
		Robolectric.buildActivity(SplashActivity.class).setup();
		next(LoginActivity.class);
	}

	/** A later start with the account an earlier login saved; the splash pauses under its advert. */
	private static ActivityController<SplashActivity> launchWithSavedAccount(String username, String pwd) {
		info().edit().putBoolean("priDialog", true).putBoolean("flag", false).putString("username", username)
				.putString("pwd", pwd).putString("depid", "11").putString("xjflag", "2").putString("artid", "1002").commit();
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// Pausing the splash holds it back while the advert screen is open.
		splash.pause();
		AdActivity ad = next(AdActivity.class);
		waitFor(ad::isFinishing); // no advert for teachers
		return splash;
	}
}
