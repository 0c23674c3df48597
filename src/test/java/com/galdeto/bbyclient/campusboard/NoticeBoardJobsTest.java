/*
 * Logs in each role, opens the notice board from its home tile and checks what the server's data
 * yields: order and titles, the address each notice opens, read counts and readers per class,
 * publishing and deleting. Rows are read from today_listview's adapter, and page() clicks a row
 * and reads the URL last loaded by the WebView of the WebActivity that opens.
 */
package com.galdeto.bbyclient.campusboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.web.WebActivity;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

/** The notice board as a parent (menu 9), as a teacher (menu 58), as a director (menu 107). */
public class NoticeBoardJobsTest extends AppTest {

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.today_listview);
	}

	static GongaoEntity notice(Activity a, int i) {
		return (GongaoEntity) list(a).getAdapter().getItem(i);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The first row of the tab shown (attendance cards or morning checks). */
	static String memo(Activity a) {
		// Handles a screen without the list or with no rows yet by giving an empty string, so
		// waitFor keeps polling; a row that is not a CardEntity gives one too.
		Object row = list(a) == null || list(a).getAdapter().isEmpty() ? null : list(a).getAdapter().getItem(0);
		return row instanceof CardEntity ? ((CardEntity) row).getMemo() : "";
	}

	/** Opens row i in WebActivity and answers the address its WebView loads. */
	static String page(Activity a, int i) {
		list(a).performItemClick(null, i, i);
		WebActivity web = next(WebActivity.class);
		return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void parentReadsNoticesCardsAndMorningChecks() throws Exception {
		tile(login("13800000001"), "9");
		BoardActivity b = next(BoardActivity.class);
		waitFor(() -> list(b).getAdapter().getCount() == 2);
		assertEquals("元旦放假通知", notice(b, 0).getTitlename());
		assertEquals("冬季防火安全提示", notice(b, 1).getTitlename());
		String url = page(b, 0);
		assertEquals("http://127.0.0.1:8000/app/app/j_9_0_3.aspx?Id=1&xjflag=1&xjid=2001", url);
		// the page the WebView loads counts the parent as a reader
		try (InputStream in = new URL(url).openStream()) {
			in.readAllBytes();
		}
		assertEquals(1, StandInServer.rows("notice_reads", "id", "1", "xjid", "2001").size());
		click(b, R.id.tv_2);
		// The wait checks the new tab's first memo as well as its count, since both tabs have two
		// rows.
		waitFor(() -> memo(b).contains("由家长接离园") && list(b).getAdapter().getCount() == 2);
		click(b, R.id.tv_3);
		waitFor(() -> memo(b).contains("晨检正常") && list(b).getAdapter().getCount() == 2);
		// Opening the first morning check shows its detail, where the temperature appears.
		list(b).performItemClick(null, 0, 0);
		CheneDatilsActivity check = next(CheneDatilsActivity.class);
		waitFor(() -> "36.5℃".equals(((TextView) check.findViewById(R.id.tvResult)).getText().toString()));
	}

	@Test
	public void teacherSeesStaffAndGroupNotices() {
		tile(login("13800000002"), "58");
		BoardTeacherActivity b = next(BoardTeacherActivity.class);
		waitFor(() -> list(b).getAdapter().getCount() == 3);
		assertEquals("教研例会", notice(b, 0).getTitlename());
		assertEquals("http://127.0.0.1:8000/app/app/j_9_0_2.aspx?Id=2", page(b, 0));
		// Rows of different kinds open different pages: row 0 an app path, row 2 a jk path.
		assertEquals("http://127.0.0.1:8000/j/jk/j_9_3.aspx?Id=3", page(b, 2));
	}

	@Test
	public void directorPublishesReadsStatisticsAndDeletes() {
		tile(login("13800000003"), "107");
		// The director's tile opens DepartCampusActivity first, and the board follows it.
		next(DepartCampusActivity.class);
		// A controller keeps the board at hand so it can be paused while publishing and resumed
		// afterwards.
		ActivityController<BoardYuanActivity> c = open(BoardYuanActivity.class);
		BoardYuanActivity b = c.get();
		waitFor(() -> list(b).getAdapter().getCount() == 3);
		// newest first: the teachers' notice (no parents' reading counts), then the one to parents and teachers
		assertEquals(View.GONE, list(b).getAdapter().getView(0, null, list(b)).findViewById(R.id.tv_detail).getVisibility());
		View both = list(b).getAdapter().getView(1, null, list(b));
		assertEquals("已读：1人", text(both, R.id.tv_ydrs));
		// Three parents in all: one has read it, and the new notice later shows all three unread.
		assertEquals("未读：2人", text(both, R.id.tv_wdrs));
		// who has read it, by class
		both.findViewById(R.id.tv_detail).performClick();
		CheckLiuLanActivity readers = next(CheckLiuLanActivity.class);
		ExpandableListView classes = (ExpandableListView) readers.findViewById(R.id.today_listview);
		waitFor(() -> classes.getExpandableListAdapter() != null);
		assertEquals(3, classes.getExpandableListAdapter().getChildrenCount(0));
		assertEquals("已读", text(classes.getExpandableListAdapter().getChildView(0, 1, false, null, classes), R.id.tv_yd));
		// publish to the parents of the branch
		click(b, R.id.activity_add);
		// Paused as Android would when YuanUPActivity covers it; after resume the list must show
		// the new notice.
		c.pause();
		YuanUPActivity up = next(YuanUPActivity.class);
		type(up, R.id.etTitle, "亲子运动会");
		type(up, R.id.etContent, "本周六上午九点在操场举行。");
		((CheckBox) up.findViewById(R.id.chjia)).setChecked(true);
		click(up, R.id.activity_add);
		waitFor(() -> "发布成功".equals(toast()) && up.isFinishing());
		c.resume();
		waitFor(() -> list(b).getAdapter().getCount() == 4);
		assertEquals("亲子运动会", notice(b, 0).getTitlename());
		assertEquals("未读：3人", text(list(b).getAdapter().getView(0, null, list(b)), R.id.tv_wdrs));
		// and delete it again
		list(b).getOnItemLongClickListener().onItemLongClick(list(b), null, 0, 0);
		alert("是否要删除这条数据").findViewById(R.id.btn_pos).performClick();
		waitFor(() -> "删除成功".equals(toast()) && list(b).getAdapter().getCount() == 3);
	}

	@Test
	public void groupNoticesCannotBeDeletedAndEmptyNoticesAreRefused() {
		tile(login("13800000003"), "107");
		next(DepartCampusActivity.class);
		BoardYuanActivity b = next(BoardYuanActivity.class);
		waitFor(() -> list(b).getAdapter().getCount() == 3);
		// Position 2 is the group notice; its long-click gets a toast instead of a prompt.
		list(b).getOnItemLongClickListener().onItemLongClick(list(b), null, 2, 2);
		assertEquals("本条数据不可删除", toast());
		click(b, R.id.activity_add);
		YuanUPActivity up = next(YuanUPActivity.class);
		// An empty form is refused first, then one with only a title, each with its own toast, so
		// content is checked before the audience.
		click(up, R.id.activity_add);
		assertEquals("内容和题目，最少填选择一项", toast());
		type(up, R.id.etTitle, "亲子运动会");
		click(up, R.id.activity_add);
		assertEquals("请选择要发布的人群", toast());
	}
}
