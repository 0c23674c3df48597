/*
 * Tests the parent and director school-bus screens by writing straight into the server's in-memory
 * tables, which the app picks up on its next poll. move appends a GPS row, board appends an open
 * ride with an empty GetDownTime, and ride finds that open ride so a test can close it. Results
 * are read from the map's private markers and polylines lists by reflection and from the latest
 * shown alert dialog. The tables are shared with the server's thread, so every change is made
 * while holding the lock on the map from tables().
 */
package com.galdeto.bbyclient.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.utils.LoadingDialog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

/** A parent's (menu 15) and a director's (menu 113) school-bus lists, the map and its polling. */
public class SchoolBusJobsTest extends AppTest {

	@Test
	public void parentFollowsTheBusAndIsToldWhenTheChildBoards() {
		CarListActivity cars = open("13800000001", "15", CarListActivity.class);
		ListView list = cars.findViewById(R.id.today_listview);
		// Two buses are listed; item 0 is the one followed below.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("1号校车  京A12345", ((CarEntity) list.getAdapter().getItem(0)).getBusName() + "  " + ((CarEntity) list.getAdapter().getItem(0)).getBusNo());
		list.performItemClick(null, 0, 0);
		TraceActivity trace = next(TraceActivity.class);
		AMap map = ((MapView) trace.findViewById(R.id.map)).getMap();
		// One marker stands for the bus, and its snippet carries the time of its latest GPS row.
		waitFor(() -> markers(map).size() == 1);
		assertEquals("更新时间：2026-12-14 07:40:00", markers(map).get(0).getSnippet());
		// The driver's name is the second line of tv_carinfo.
		assertEquals("李师傅", ((TextView) trace.findViewById(R.id.tv_carinfo)).getText().toString().split("\n")[1]);

		// Holding the lock across both writes makes the new position and the boarding appear in
		// one poll; row takes the same lock again, which Java monitors allow.
		synchronized (tables()) {
			move("1", "39.907000004", "116.410100004", "2026-12-15 07:45:00");
			board("2001", "1", "2026-12-15 07:45:00");
		}
		waitFor(() -> "您的孩子已于 2026-12-15 07:45:00 上车".equals(alert()));
		// With the child on board, a single track is drawn.
		assertEquals(1, lines(map).size());
		assertEquals("更新时间：2026-12-15 07:45:00", markers(map).get(0).getSnippet());

		click(cars, R.id.rl_updowncar);
		RecordListActivity records = next(RecordListActivity.class);
		ListView rides = records.findViewById(R.id.today_listview);
		// Three rides are listed with the newest at position 0, and a ride without a drop-off time
		// reads 在车上.
		waitFor(() -> rides.getAdapter().getCount() == 3);
		View newest = rides.getAdapter().getView(0, null, rides);
		assertEquals("在车上", ((TextView) newest.findViewById(R.id.tv_down)).getText().toString());
	}

	@Test
	public void childOnBoardShowsTheTrackAndTheDropOff() {
		// Boarding before the screen opens means the track is drawn from the first load.
		board("2001", "1", "2026-12-15 07:38:00");
		CarListActivity cars = open("13800000001", "15", CarListActivity.class);
		click(cars, R.id.ll_look);
		TraceActivity trace = next(TraceActivity.class);
		AMap map = ((MapView) trace.findViewById(R.id.map)).getMap();
		waitFor(() -> lines(map).size() == 1);
		// The track's private points field holds three positions.
		assertEquals(3, ((List<?>) ReflectionHelpers.getField(lines(map).get(0), "points")).size());

		synchronized (tables()) {
			// Filling GetDownTime closes the ride, so ride("2001") no longer finds it afterwards.
			ride("2001").put("GetDownTime", "2026-12-15 08:02:00");
		}
		waitFor(() -> "您的孩子已于 2026-12-15 08:02:00 下车".equals(alert()));
	}

	@Test
	public void outsideThePickupWindowTheTimesAreShown() {
		synchronized (tables()) {
			// With the first window's end at 00:00, the current time falls outside it, and the
			// alert lists the window as 00:00-00:00.
			table("bus_windows").get(0).put("etime", "00:00");
		}
		CarListActivity cars = open("13800000001", "15", CarListActivity.class);
		waitFor(() -> "不在时间段内\n接送时间：00:00-00:00\n".equals(alert()));
		// The private loading dialog must already be closed when the alert appears.
		assertFalse(((LoadingDialog) ReflectionHelpers.getField(cars, "dialog")).isShowing());
	}

	@Test
	public void directorFollowsABranchBus() {
		DepCarListActivity cars = open("13800000003", "113", DepCarListActivity.class);
		ListView list = cars.findViewById(R.id.today_listview);
		waitFor(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 0, 0);
		DepTraceActivity trace = next(DepTraceActivity.class);
		AMap map = ((MapView) trace.findViewById(R.id.map)).getMap();
		waitFor(() -> lines(map).size() == 1 && markers(map).size() == 1);
		// No lock is held here because row takes it for the single write.
		move("1", "39.907000004", "116.410100004", "2026-12-15 07:45:00");
		// The new position adds a second polyline rather than extending the first.
		waitFor(() -> lines(map).size() == 2);
		assertEquals("更新时间：2026-12-15 07:45:00", markers(map).get(0).getSnippet());
	}

	/** Logs in and clicks the home grid tile of the menu. */
	static <A extends Activity> A open(String user, String menuid, Class<A> screen) {
		Activity main = login(user);
		tile(main, menuid);
		return next(screen);
	}

	/** The message of the latest shown view.AlertDialog. */
	static String alert() {
		String msg = null;
		// Keeps the last showing dialog that has a txt_msg view, so earlier dialogs are
		// overridden; returns null when none qualifies.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView t = d.findViewById(R.id.txt_msg);
			if (t != null && d.isShowing()) {
				msg = t.getText().toString();
			}
		}
		return msg;
	}

	static List<Marker> markers(AMap map) {
		return ReflectionHelpers.getField(map, "markers");
	}

	static List<Object> lines(AMap map) {
		return ReflectionHelpers.getField(map, "polylines");
	}

	/** The stand-in's tables (lock them while changing): the bus's own device reports there. */
	static Map<String, List<Map<String, String>>> tables() {
		return ReflectionHelpers.getStaticField(StandInServer.class, "T");
	}

	static List<Map<String, String>> table(String name) {
		return tables().get(name);
	}

	static Map<String, String> ride(String xsid) {
		for (Map<String, String> r : table("bus_riders")) {
			// Expects xsid and GetDownTime in every row; board stores "" for GetDownTime, so an
			// empty value marks an open ride, and the first match wins.
			if (r.get("xsid").equals(xsid) && r.get("GetDownTime").isEmpty()) {
				return r;
			}
		}
		return null;
	}

	static void board(String xsid, String busID, String time) {
		// An empty GetDownTime is what ride later treats as still on board.
		row("bus_riders", "xsid", xsid, "BusID", busID, "GetUpTime", time, "GetDownTime", "");
	}

	static void move(String busID, String latitude, String longitude, String time) {
		row("bus_gps", "BusID", busID, "latitude", latitude, "longitude", longitude, "nowdate", time);
	}

	static void row(String name, String... kv) {
		Map<String, String> row = new LinkedHashMap<>();
		// Reads kv as key/value pairs; an odd count throws ArrayIndexOutOfBoundsException, a
		// repeated key keeps its last value, and LinkedHashMap keeps the column order given.
		for (int i = 0; i < kv.length; i += 2) {
			row.put(kv[i], kv[i + 1]);
		}
		synchronized (tables()) {
			table(name).add(row);
		}
	}
}
