/*
 * Exercises live camera viewing for parents and a director. Each test first sets the account's
 * state on StandInServer (free minutes, paid-until date, school plan or viewing windows), then
 * monitor logs in, opens tile 8 and starts MonitorActivity2 under an ActivityController so the
 * test can pause and resume it. camera taps a list row, after which VitamioPlayerActivity is
 * opened and the pre-roll AdVideoActivity follows. Time is advanced by idling the main Looper,
 * which is what makes minute counting, advert countdowns and time-outs happen. The server state
 * must be set before monitor, because the screen reads it as it opens.
 */
package com.galdeto.bbyclient.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.ad.AdVideoActivity;
import com.ezvizuikit.open.EZUIPlayer;

import io.vov.vitamio.widget.VideoView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import server.StandInServer;

/** A parent's live monitoring (menu 8), a director's (menu 104). */
public class MonitorJobsTest extends AppTest {

	static ActivityController<MonitorActivity2> monitor(String username) {
		// a phone with its SD card in (the advert is saved there)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tile(login(username), "8");
		// The controller lets tests drive the screen's lifecycle rather than only look at it.
		return open(MonitorActivity2.class);
	}

	/** Taps the camera at this row (row 0 is the list's head) once the three cameras are listed. */
	static void camera(ActivityController<MonitorActivity2> m, int row) {
		ListView list = (ListView) m.get().findViewById(R.id.today_listview);
		// Four items are the head row plus three cameras, so camera rows are 1 to 3.
		waitFor(() -> list.getCount() == 4);
		list.performItemClick(null, row, row);
	}

	@Test
	public void parentWatchesACameraOnFreeMinutes() {
		StandInServer.setFreeMinutes("13800000001", 30);
		ActivityController<MonitorActivity2> m = monitor("13800000001");
		waitFor(() -> "可观看时长：30".equals(text(m.get(), R.id.tv_freetime)));
		assertEquals("监控头一共开放3个视频头", text(m.get(), R.id.tv_shipinnum));
		assertEquals("每日播放时间段：00:00-24:00", text(m.get(), R.id.tv_jg));
		camera(m, 1);
		// The list is paused while the player runs; its resume later reloads the remaining
		// minutes.
		m.pause();
		ActivityController<VitamioPlayerActivity> player = open(VitamioPlayerActivity.class);
		VideoView video = (VideoView) player.get().findViewById(R.id.vitamio_videoview);
		waitFor(video::isPlaying);
		// the pre-roll advert counts down and can be skipped
		AdVideoActivity ad = next(AdVideoActivity.class);
		waitFor(() -> "3".equals(text(ad, R.id.tv_time_ad)));
		assertEquals(View.VISIBLE, ad.findViewById(R.id.image_type_ad).getVisibility());
		click(ad, R.id.ll_skip_ad);
		// Running queued main-thread work lets the skip click finish the advert.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ad.isFinishing());
		// the first minute counts at opening, the second a minute later; leaving reports them
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// Moving the player through pause, stop and destroy is the leaving that reports the
		// counted minutes.
		player.pause().stop().destroy();
		m.resume();
		// 30 minutes minus the two counted (one at opening, one after 61 seconds) leaves 28.
		waitFor(() -> "可观看时长：28".equals(text(m.get(), R.id.tv_freetime)));
	}

	@Test
	public void withoutPlanOrFreeMinutesTheAppRefuses() {
		ActivityController<MonitorActivity2> m = monitor("13800000001");
		// With no plan and no free minutes set, the screen shows this hint, and its button closes
		// the screen.
		Dialog d = alert(m.get().getString(R.string.monitor_free_hint));
		d.findViewById(R.id.btn_pos).performClick();
		assertTrue(m.get().isFinishing());
	}

	@Test
	public void aSchoolsMonthlyPlanShowsTheCamerasWithoutMinutes() {
		// A plan paid by school 11 covers the parent, so ll_3 is hidden and the cameras are
		// listed.
		StandInServer.setSchoolPaidUntil("11", "2030-12-31");
		ActivityController<MonitorActivity2> m = monitor("13800000001");
		ListView list = (ListView) m.get().findViewById(R.id.today_listview);
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getCount() == 4);
		assertEquals(View.GONE, m.get().findViewById(R.id.ll_3).getVisibility());
	}

	@Test
	public void freeMinutesRunOutWhileWatching() {
		StandInServer.setFreeMinutes("13800000001", 1);
		ActivityController<MonitorActivity2> m = monitor("13800000001");
		waitFor(() -> "可观看时长：1".equals(text(m.get(), R.id.tv_freetime)));
		camera(m, 1);
		VitamioPlayerActivity player = open(VitamioPlayerActivity.class).get();
		// 61 seconds passes the single free minute, so the player ends with a toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("本次观看结束，请重新进入", toast());
		assertTrue(player.isFinishing());
	}

	@Test
	public void aPaidPlanShowsItsEndAndPlaysAStreamOfTheStreamServer() {
		StandInServer.setPaidUntil("13800000001", "2030-12-31");
		ActivityController<MonitorActivity2> m = monitor("13800000001");
		waitFor(() -> "缴费到期日期：2030-12-31".equals(text(m.get(), R.id.tv_stopdate)));
		assertEquals(View.GONE, m.get().findViewById(R.id.ll_3).getVisibility());
		// the second camera is a device channel that the stream server resolves to an RTMP address
		camera(m, 2);
		VitamioPlayerActivity player = open(VitamioPlayerActivity.class).get();
		VideoView video = (VideoView) player.findViewById(R.id.vitamio_videoview);
		waitFor(video::isPlaying);
	}

	@Test
	public void anExpiredPlanAsksToPayAndRenewOpensThePaymentCentre() {
		// A paid-until date already past gives the expiry alert instead of the cameras.
		StandInServer.setPaidUntil("13800000001", "2026-01-31");
		ActivityController<MonitorActivity2> m = monitor("13800000001");
		alert("费用到期，请缴费后观看").findViewById(R.id.btn_pos).performClick();
		open(com.galdeto.bbyclient.paycenter.MonitorPayActivity.class);
	}

	@Test
	public void outsideTheViewingWindowsNoCameraIsOffered() {
		// Starts the window two hours ahead and makes it 30 minutes long, so it never includes
		// now; at 23:10, h = 25 % 24 = 1 and the window is "01:00-01:30".
		int h = (java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY) + 2) % 24;
		String window = String.format("%02d:00-%02d:30", h, h);
		StandInServer.setMonitorTimes("11", window);
		StandInServer.setFreeMinutes("13800000001", 30);
		ActivityController<MonitorActivity2> m = monitor("13800000001");
		waitFor(() -> ("不在播放时间段内，每日播放时间段：" + window).equals(text(m.get(), R.id.tv_jg)));
		assertEquals(View.GONE, m.get().findViewById(R.id.ll_1).getVisibility());
		// Only the head row remains, so no camera can be tapped.
		assertEquals(1, ((ListView) m.get().findViewById(R.id.today_listview)).getCount());
	}

	@Test
	public void directorWatchesACameraOfTheBranch() {
		tile(login("13800000003"), "104");
		next(ZYJKTeacherActivity.class);
		// the director has one branch, so its cameras open at once
		DepartChoseActivity d = next(DepartChoseActivity.class);
		android.widget.GridView grid = (android.widget.GridView) d.findViewById(R.id.gv_picter);
		// The grid holds four cameras; position 3 is the last.
		waitFor(() -> grid.getCount() == 4);
		grid.performItemClick(null, 3, 3);
		VitamioPlayerActivity player = open(VitamioPlayerActivity.class).get();
		waitFor(((VideoView) player.findViewById(R.id.vitamio_videoview))::isPlaying);
		AdVideoActivity ad = next(AdVideoActivity.class);
		waitFor(() -> "3".equals(text(ad, R.id.tv_time_ad)));
	}

	@Test
	public void anEzvizCameraPlaysWithTheAccountsToken() {
		StandInServer.setPaidUntil("13800000001", "2030-12-31");
		ActivityController<MonitorActivity2> m = monitor("13800000001");
		ListView list = (ListView) m.get().findViewById(R.id.today_listview);
		waitFor(() -> list.getCount() == 4);
		// the EZVIZ token comes after the list; until then a tap only says to retry
		waitFor(() -> {
			list.performItemClick(null, 3, 3);
			return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
		});
		VitamioPlayerActivity player = open(VitamioPlayerActivity.class).get();
		waitFor(() -> ((EZUIPlayer) player.findViewById(R.id.player_ui)).getStatus() == 1);
	}
}
