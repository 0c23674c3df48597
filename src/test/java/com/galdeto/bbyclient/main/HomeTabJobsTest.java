/*
 * Checks the home tab: the service tile grid per role against the server's "menus" table, a menu
 * the server turns off, the article list with paging and opening, and the banner of card and
 * morning-check messages. tiles() reads the grid page by page, turning pages through the grid
 * itself, and pullUp() drives the refresh layout by raw touch events.
 */
package com.galdeto.bbyclient.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.web.WebActivity;
import com.galdeto.bbyclient.yezx.YeEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import server.StandInServer;

public class HomeTabJobsTest extends AppTest {
	/**
	 * TILES and NAMES run in parallel: index i pairs a tile's container with its label, eight per
	 * page.
	 */
	private static final int[] TILES = {R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4, R.id.ll_5, R.id.ll_6, R.id.ll_7, R.id.ll_8};
	private static final int[] NAMES = {R.id.text_control_1, R.id.text_control_2, R.id.text_control_3, R.id.text_control_4,
			R.id.text_control_5, R.id.text_control_6, R.id.text_control_7, R.id.text_control_8};

	@Test
	public void everyRoleSeesATileForEachOfItsMenus() {
		String[][] accounts = {{"13800000001", "1"}, {"13800000002", "2"}, {"13800000003", "3"}};
		for (String[] account : accounts) {
			// Each loop logs in again within one test, so stored login state is wiped first.
			app().getSharedPreferences("info", 0).edit().clear().commit(); // as 注销 leaves them
			NewActivity main = login(account[0]);
			List<String> menus = new ArrayList<>();
			for (Map<String, String> m : StandInServer.rows("menus", "role", account[1])) {
				menus.add(m.get("menuname"));
			}
			assertEquals(menus, tiles(main));
			// Only role "1" shows the tv_cardgo banner.
			assertEquals(account[1].equals("1"), main.findViewById(R.id.tv_cardgo).getVisibility() == View.VISIBLE);
		}
	}

	@Test
	public void aMenuTheServerTurnsOffHasNoTile() {
		// The server's row is changed in place, turning menu 3 off before login reads the menus.
		StandInServer.rows("menus", "menuid", "3").get(0).put("flag", "0");
		List<String> menus = new ArrayList<>();
		for (Map<String, String> m : StandInServer.rows("menus", "role", "1")) {
			if (!m.get("menuid").equals("3")) {
				menus.add(m.get("menuname"));
			}
		}
		assertEquals(menus, tiles(login("13800000001")));
	}

	@Test
	public void articlesLoadPageByPageAndOpen() {
		NewActivity main = login("13800000001");
		ListView list = (ListView) main.findViewById(R.id.today_listview);
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("情绪管理", ((YeEntity) list.getAdapter().getItem(0)).getTitle());
		// Selecting the fifth row and idling puts the list's end in view before the drag.
		list.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		pullUp(main.findViewById(R.id.refreash));
		waitFor(() -> list.getAdapter().getCount() == 7);
		assertEquals("宝宝入园第一周", ((YeEntity) list.getAdapter().getItem(6)).getTitle());
		// Row 0 is tapped; the opened page's URL carries id 7.
		list.performItemClick(list.getChildAt(0), 0, 0);
		WebActivity article = next(WebActivity.class);
		assertTrue(article.getIntent().getStringExtra("url").endsWith("/jk/bby_yezx.aspx?id=7"));
	}

	@Test
	public void parentSeesTheChildsCardAndMorningCheckMessages() {
		NewActivity main = login("13800000001");
		TextView news = (TextView) main.findViewById(R.id.tv_cardgo);
		waitFor(() -> news.getText().toString().contains("晨检"));
		assertEquals("王小明已于16:45由家长接离园，\t\t\t\t\t\t王小明晨检正常，体温36.5℃", news.getText().toString().trim());
	}

	/** The names of the grid's tiles, page by page, turning pages with the "更多服务" tile. */
	private static List<String> tiles(NewActivity main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.campus_pager);
		List<String> names = new ArrayList<>();
		for (int p = 0; p < pager.getAdapter().getCount(); p++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Each page must already be current when visited, because the previous page's eighth
			// tile turned the pager.
			assertEquals(p, pager.getCurrentItem());
			View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(p).getView();
			for (int i = 0; i < TILES.length; i++) {
				String name = ((TextView) page.findViewById(NAMES[i])).getText().toString();
				// Hidden tiles and the page-turning "更多服务" tile are left out.
				if (page.findViewById(TILES[i]).getVisibility() == View.VISIBLE && !name.equals("更多服务")) {
					names.add(name);
				}
			}
			if (p < pager.getAdapter().getCount() - 1) {
				page.findViewById(R.id.img_control_8).performClick();
			}
		}
		return names;
	}

	/** A finger drags the list's end upwards (load more). */
	private static void pullUp(View layout) {
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		// All events share one timestamp; moves go from y 380 down to 0 in 20 px steps, 20 moves
		// after the press at 400.
		for (int y = 380; y >= 0; y -= 20) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
	}
}
