/*
 * Opens the school-video tile as a parent, waits for the list's two videos, and checks that
 * tapping one opens the web screen titled for school videos at the video file's full address on
 * the local server.
 */
package com.galdeto.bbyclient.zysp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.main.NewActivity;
import com.galdeto.bbyclient.web.WebActivity;

import org.junit.Test;

/** The school's videos of the child's branch, each into its page. */
public class SchoolVideoJobsTest extends AppTest {

	@Test
	public void parentWatchesASchoolVideo() {
		ZYSPActivity zysp = open("13800000001", "12", ZYSPActivity.class);
		ListView list = zysp.findViewById(R.id.today_listview);
		// The adapter may still be unset when polling starts, hence the null check.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("美术课", ((ZYSPEntity) list.getAdapter().getItem(1)).getTitlename());
		// No header shift here: position 1 is the same second video read just above.
		list.performItemClick(null, 1, 1);
		WebActivity web = next(WebActivity.class);
		assertEquals("在园视频", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("http://127.0.0.1:8000/files/s2.mp4", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/** Logs in and clicks the home grid tile of the menu. */
	static <A extends Activity> A open(String user, String menuid, Class<A> screen) {
		NewActivity main = login(user);
		tile(main, menuid);
		return next(screen);
	}
}
