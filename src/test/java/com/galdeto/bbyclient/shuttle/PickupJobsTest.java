/*
 * Tests the pickup flow. A parent picks a person from a grid on ShuttleActivity and notifies the
 * teacher; the class teacher's TeacherShuttleActivity then lists pending pickups and hands the
 * children over one by one. The third test adds a pickup directly through the server's HTTP
 * endpoint and advances the main looper to show that the list polls. open logs in, taps a home
 * tile and returns the screen it starts.
 */
package com.galdeto.bbyclient.shuttle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.main.NewActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;

/** A parent chooses who picks the child up; the class teacher's polled list and the handover. */
public class PickupJobsTest extends AppTest {

	@Test
	public void parentChoosesWhoPicksUpAndTheTeacherHandsOver() {
		ShuttleActivity parent = open("13800000001", "13", ShuttleActivity.class);
		GridView grid = parent.findViewById(R.id.gv_js);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		assertEquals("王小明 大一班", text(parent, R.id.tv_name) + " " + text(parent, R.id.tv_class));
		// Chooses grid item 1, and the toast then names that person.
		grid.performItemClick(null, 1, 1);
		click(parent, R.id.bt_upteacher);
		waitFor(() -> "已通知老师：妈妈来接".equals(toast()));

		TeacherShuttleActivity teacher = open("13800000002", "60", TeacherShuttleActivity.class);
		ListView list = teacher.findViewById(R.id.today_listview);
		// Two rows: the fixture's earlier pickup, and at index 1 the one just sent.
		waitFor(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("王小明由妈妈接送", ((TextView) row.findViewById(R.id.tv_who)).getText().toString());
		// Handing a child over removes its row, so the list drops to one.
		row.findViewById(R.id.tv_shuttle).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_shuttle).performClick();
		// Once no pickups remain, tv_all is shown.
		waitFor(() -> teacher.findViewById(R.id.tv_all).getVisibility() == View.VISIBLE);
	}

	@Test
	public void parentMustChooseSomeone() {
		ShuttleActivity parent = open("13800000001", "13", ShuttleActivity.class);
		waitFor(() -> ((GridView) parent.findViewById(R.id.gv_js)).getAdapter().getCount() == 3);
		click(parent, R.id.bt_upteacher);
		// No grid item was chosen, so nothing is sent and the toast can be read at once.
		assertEquals("您还没有选择谁去接", toast());
	}

	@Test
	public void theTeachersListPollsForNewPickups() throws Exception {
		TeacherShuttleActivity teacher = open("13800000002", "60", TeacherShuttleActivity.class);
		ListView list = teacher.findViewById(R.id.today_listview);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Adds a pickup request on the server side without going through the UI.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8000/app/app/j_13_1.aspx?xjid=2001&cwid=3").openConnection();
		assertEquals(200, c.getResponseCode());
		// Advances the main looper by five seconds so the list's polling reload fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> list.getAdapter().getCount() == 2);
	}

	/** Logs in and clicks the home grid tile of the menu. */
	static <A extends Activity> A open(String user, String menuid, Class<A> screen) {
		NewActivity main = login(user);
		tile(main, menuid);
		return next(screen);
	}
}
