/*
 * Checks the fresh-air tab of the monitoring screen. The account is given free minutes on the
 * server, the screen is opened once its device list has arrived, and the tab's readings are
 * compared with the server's values. An account with no device gets the not-enabled alert instead.
 */
package com.galdeto.bbyclient.xinfeng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.monitor.MonitorActivity2;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

/** Classroom air quality: the fresh-air tab of the monitoring screen. */
public class AirQualityJobsTest extends AppTest {

	/** Opens the monitoring screen (with free minutes, so that it stays open) once its devices are in. */
	static MonitorActivity2 monitor(String username) {
		StandInServer.setFreeMinutes(username, 30);
		tile(login(username), "8");
		MonitorActivity2 m = open(MonitorActivity2.class).get();
		waitFor(() -> m.list != null);
		return m;
	}

	static String text(MonitorActivity2 m, int id) {
		return ((TextView) m.findViewById(id)).getText().toString();
	}

	@Test
	public void readingsShowRefreshAndShare() {
		MonitorActivity2 m = monitor("13800000001");
		click(m, R.id.tv_3);
		waitFor(() -> "23℃".equals(text(m, R.id.tv_wendu)));
		assertEquals("43%", text(m, R.id.tv_shidu));
		assertEquals("大一班", text(m, R.id.tv_name));
		// every 15 seconds the readings are fetched again
		((TextView) m.findViewById(R.id.tv_wendu)).setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		waitFor(() -> "23℃".equals(text(m, R.id.tv_wendu)));
		click(m, R.id.tv_fbr);
		// Picks the first share choice; the test checks only that choosing it goes through without
		// an error.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	@Test
	public void anAccountWithoutADeviceIsTold() {
		MonitorActivity2 m = monitor("13800000007");
		click(m, R.id.tv_3);
		alert("您还未开通该功能！").findViewById(R.id.btn_pos).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0xFF00C8FF, ((TextView) m.findViewById(R.id.tv_1)).getCurrentTextColor());
	}
}
