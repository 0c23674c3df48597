/*
 * Drives the today's-learning screens for three logged-in roles and checks list rows, detail
 * screens, toasts and the lessons table kept by StandInServer. The helpers read the lesson list
 * through its adapter and skip header views, so that row index 0 is the first lesson. Gallery
 * picks are made by writing files to the cache and running the screen through its lifecycle. Tests
 * that leave the list stop its controller and later restart it, then wait for the reloaded rows.
 */
package com.galdeto.bbyclient.todaystudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.picupload.Bimp;
import com.galdeto.bbyclient.utils.CalendarUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Base64;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

/** A parent's today's learning (menu 3), a teacher's (menu 53), a director's overview (menu 105). */
public class LessonJobsTest extends AppTest {

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.today_listview);
	}

	/** The lessons shown (the list's header row left out). */
	static int rows(Activity a) {
		// The adapter count includes header views, so they are taken off. For example, 3 items
		// with 1 header give 2 lessons.
		return list(a).getAdapter().getCount() - list(a).getHeaderViewsCount();
	}

	static StudyEntity row(Activity a, int i) {
		// Adds the header count so that i is a lesson index, not an adapter position.
		return (StudyEntity) list(a).getAdapter().getItem(i + list(a).getHeaderViewsCount());
	}

	/** Picks pictures in the gallery (Bimp.drr) and returns to the screen, which takes them in onStart. */
	public static void pick(ActivityController<?> c, String... names) throws Exception {
		for (String name : names) {
			File f = new File(app().getCacheDir(), name);
			try (FileOutputStream out = new FileOutputStream(f)) {
				// Every name gets the same fixed bytes; only the file name differs.
				out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
			}
			Bimp.drr.add(f.getAbsolutePath());
		}
		// Restarting and starting again runs the screen's onStart a second time, which reads the
		// paths just added to Bimp.drr.
		c.pause().stop().restart().start().resume();
	}

	/** The stand-in's object at this address holds some bytes. */
	public static void assertStored(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// A read that returns at least one byte, rather than -1 at end of stream, shows the
			// object is not empty.
			assertTrue(url, in.read() >= 0);
		}
	}

	@Test
	public void parentReadsALesson() {
		tile(login("13800000001"), "3");
		TodayStudyActivity a = next(TodayStudyActivity.class);
		waitFor(() -> rows(a) == 2);
		assertEquals("儿歌《小星星》", row(a, 0).getC1());
		// performItemClick takes an adapter position, which counts header rows, unlike the index
		// that row() takes.
		list(a).performItemClick(null, 2, 2);
		PersonDatilsActivity d = next(PersonDatilsActivity.class);
		assertEquals("陈老师", ((TextView) d.findViewById(R.id.item_name)).getText().toString());
		assertEquals(1, d.pathlist.size());
	}

	@Test
	public void teacherPublishesWithAPhotoEditsAndDeletes() throws Exception {
		tile(login("13800000002"), "53");
		ActivityController<TodayStudyActivity> c = open(TodayStudyActivity.class);
		TodayStudyActivity a = c.get();
		waitFor(() -> rows(a) == 2);
		click(a, R.id.activity_add);
		c.pause().stop();
		ActivityController<UploadActivity> uc = open(UploadActivity.class);
		UploadActivity u = uc.get();
		type(u, R.id.upload_jiaoxue, "认识形状");
		type(u, R.id.upload_zuoye, "画一个圆");
		pick(uc, "shape.png");
		click(u, R.id.activity_add);
		busy();
		waitFor(() -> "发布成功".equals(toast()) && u.isFinishing());
		c.restart().start().resume();
		// The new lesson must come first in the list, making 3 rows in all.
		waitFor(() -> rows(a) == 3 && "认识形状".equals(row(a, 0).getC1()));
		String img = row(a, 0).getC1img();
		// The picture URL must contain this path segment and must be readable.
		assertTrue(img, img.contains("/bucjrsx/"));
		assertStored(img);
		// edit: the text changes, the picture stays
		list(a).performItemClick(null, 1, 1);
		c.pause().stop();
		UploadActivity e = next(UploadActivity.class);
		type(e, R.id.upload_zuoye, "画一个三角形");
		click(e, R.id.activity_add);
		waitFor(() -> "修改成功".equals(toast()) && e.isFinishing());
		c.restart().start().resume();
		waitFor(() -> "画一个三角形".equals(row(a, 0).getC2()));
		// After an edit that changes only the text, the picture URL stays the same.
		assertEquals(img, row(a, 0).getC1img());
		// delete
		list(a).getAdapter().getView(1, null, list(a)).findViewById(R.id.iv_delete1).performClick();
		alert("是否要删除？").findViewById(R.id.btn_pos).performClick();
		waitFor(() -> "删除成功".equals(toast()) && rows(a) == 2);
		// The server's table is back to 2 rows, so the delete reached the server and did not only
		// change the list.
		assertEquals(2, StandInServer.rows("lessons").size());
	}

	@Test
	public void anEmptyLessonIsNotSent() {
		tile(login("13800000002"), "53");
		click(next(TodayStudyActivity.class), R.id.activity_add);
		UploadActivity u = next(UploadActivity.class);
		click(u, R.id.activity_add);
		// Pressing add with empty fields gives this toast and sends nothing.
		assertEquals("不能传输空数据", toast());
	}

	@Test
	public void directorBrowsesTheBranchByDay() {
		tile(login("13800000003"), "105");
		next(DepartTodayActivity.class);
		DirTodayActivity a = next(DirTodayActivity.class);
		// There are no lessons for today's date at first.
		waitFor(() -> "暂无数据".equals(toast()));
		String today = ((TextView) a.findViewById(R.id.tv_date)).getText().toString();
		String yesterday = CalendarUtil.getPreviousDate(today, 2);
		for (Map<String, String> l : StandInServer.rows("lessons")) {
			// All lessons are moved to the day that rl_left should show, so only that earlier day
			// has data.
			l.put("rq", yesterday);
		}
		click(a, R.id.rl_left);
		// This count includes header rows, unlike rows().
		waitFor(() -> list(a).getAdapter().getCount() == 2);
		assertEquals("大一班", row(a, 0).getClassname());
		list(a).performItemClick(null, 1, 1);
		PersonDatilsActivity d = next(PersonDatilsActivity.class);
		assertEquals("陈老师", ((TextView) d.findViewById(R.id.item_name)).getText().toString());
	}
}
