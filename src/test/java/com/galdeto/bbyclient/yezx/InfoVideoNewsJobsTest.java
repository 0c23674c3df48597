/*
 * Walks the parenting-info screen through its three tabs: each tab's first page, a load-more call
 * made directly on the screen with its pull-to-refresh layout, and a tap that must open the web
 * screen with the right title and address. page() strips the local server's prefix, so the
 * assertions compare path and query only. Stopping the server checks the failure toast.
 */
package com.galdeto.bbyclient.yezx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.main.NewActivity;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.web.WebActivity;

import org.junit.Test;

/** Parenting info (paged), early-education videos and campus news into their pages. */
public class InfoVideoNewsJobsTest extends AppTest {

	@Test
	public void parentReadsInfoVideosAndNews() {
		YEZXNewActivity yezx = open("13800000001", "10", YEZXNewActivity.class);
		ListView list = yezx.findViewById(R.id.today_listview);
		waitFor(() -> list.getAdapter().getCount() == 5);
		// Calling onLoadMore directly replaces the pull gesture; the info tab grows from 5 rows to
		// 7, the video tab from 5 to 6.
		yezx.onLoadMore((PullToRefreshLayout) yezx.findViewById(R.id.refreash));
		waitFor(() -> list.getAdapter().getCount() == 7);
		assertEquals("情绪管理", ((YeEntity) list.getAdapter().getItem(0)).getTitle());
		// Position 6 is the last of the seven rows, one that came with the second page.
		list.performItemClick(null, 6, 6);
		assertEquals("/jk/bby_yezx.aspx?id=1", page("育儿知识"));

		click(yezx, R.id.tv_yjsp);
		waitFor(() -> list.getAdapter().getCount() == 5);
		yezx.onLoadMore((PullToRefreshLayout) yezx.findViewById(R.id.refreash));
		waitFor(() -> list.getAdapter().getCount() == 6);
		list.performItemClick(null, 0, 0);
		assertEquals("/files/v6.mp4", page("幼教视频"));

		click(yezx, R.id.tv_xydt);
		waitFor(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 1);
		assertEquals("/app/app/j_12_1_1.aspx?id=2", page("校园动态"));
	}

	@Test
	public void anUnreachableServerIsReported() {
		YEZXNewActivity yezx = open("13800000002", "59", YEZXNewActivity.class);
		waitFor(() -> ((ListView) yezx.findViewById(R.id.today_listview)).getAdapter().getCount() == 5);
		// With the server down, the tab switch sends a request that fails.
		server.stop();
		click(yezx, R.id.tv_xydt);
		waitFor(() -> "请求发送失败，请稍后重试".equals(toast()));
	}

	/** The page that the item opened: its title, and the address its web view loads (path and query). */
	static String page(String name) {
		WebActivity web = next(WebActivity.class);
		assertEquals(name, ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
		String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
		// Only the local server's prefix at the start is removed; an address on any other host
		// comes back whole and fails the comparison.
		return url.replaceFirst("^http://127\\.0\\.0\\.1:8000", "");
	}

	/** Logs in and clicks the home grid tile of the menu. */
	static <A extends Activity> A open(String user, String menuid, Class<A> screen) {
		NewActivity main = login(user);
		tile(main, menuid);
		return next(screen);
	}
}
