/*
 * Drives the entrustment screens through Robolectric as three roles: a parent, a class teacher and
 * a director, each logged in and sent to a home tile. ParentsActivity shows the thread list, and
 * clicking a row opens TeacherDatilsActivity, where the shared reply and delete helpers send and
 * remove replies. SuggestJobsTest reuses the static list, say, row and delete helpers, so their
 * casts and view ids must fit both sets of screens. Results are checked on adapter items and,
 * where the UI cannot show it, on StandInServer's rows.
 */
package com.galdeto.bbyclient.parentssay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

/** A parent's entrustments (menu 5), a teacher's (menu 56), a director's read-only view (menu 112). */
public class EntrustJobsTest extends AppTest {

	/**
	 * Every thread list and thread screen here keeps its rows in today_listview, so one lookup
	 * serves all of them.
	 */
	public static ListView list(android.app.Activity a) {
		return (ListView) a.findViewById(R.id.today_listview);
	}

	/**
	 * The cast holds only on thread-list screens, whose adapters hold SayEntity.
	 */
	public static SayEntity say(ListView l, int i) {
		return (SayEntity) l.getAdapter().getItem(i);
	}

	/**
	 * Thread-screen adapters hold TeacherDatilsEntity: index 0 is the entrustment itself and later
	 * rows are replies, as the tests below rely on.
	 */
	public static TeacherDatilsEntity row(ListView l, int i) {
		return (TeacherDatilsEntity) l.getAdapter().getItem(i);
	}

	/** Clicks the delete icon (parent rows: iv_delete1, staff rows: iv_delete2) of a thread row and confirms. */
	public static void delete(ListView l, int i, int icon, String question) {
		// Builds a fresh row view from the adapter instead of reading the ListView's children, so
		// it works before layout has placed any rows; the click opens the confirmation dialog.
		l.getAdapter().getView(i, null, l).findViewById(icon).performClick();
		// alert(question) has to find a dialog with exactly this question, and the positive button
		// confirms the delete.
		alert(question).findViewById(R.id.btn_pos).performClick();
	}

	/** Writes a reply in the thread screen and waits for it to show. */
	static void reply(TeacherDatilsActivity d, String text, int rows) {
		type(d, R.id.et_shuru, text);
		click(d, R.id.tv_send);
		// Waits for both the success toast and the new row count, because the toast can show
		// before the list has reloaded.
		waitFor(() -> "回复成功".equals(toast()) && list(d).getAdapter().getCount() == rows);
	}

	@Test
	public void parentPostsWithAnEmojiRepliesAndDeletes() {
		tile(login("13800000001"), "5");
		// Opened through a controller so the test can pause and resume the list around the thread
		// screen, which makes the list reload when it returns.
		ActivityController<ParentsActivity> c = open(ParentsActivity.class);
		ParentsActivity a = c.get();
		// The parent's fixture data holds one entrustment that already has one reply.
		waitFor(() -> list(a).getAdapter().getCount() == 1);
		assertEquals("王小明", say(list(a), 0).getName());
		assertEquals("好的，我们会提醒他多喝水", say(list(a), 0).getHf().get(0).getContent());
		// an emoji from the panel, then text, into the input bar
		EditText input = (EditText) a.findViewById(R.id.et_shuru);
		input.requestFocus();
		click(a, R.id.iv_qiehuan);
		// Lets the emoji panel toggled by iv_qiehuan lay out before its grid is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		((GridView) a.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		input.append("明早请帮忙量体温");
		click(a, R.id.tv_send);
		// New posts go to the top, so index 0 is the one just sent.
		waitFor(() -> "发送成功".equals(toast()) && list(a).getAdapter().getCount() == 2);
		String posted = say(list(a), 0).getContent();
		assertTrue(posted, posted.matches("\\[\\d+\\]明早请帮忙量体温"));
		// its thread: the parent replies, deletes the reply, then the whole entrustment
		list(a).performItemClick(null, 0, 0);
		// Pausing here is what lets c.resume() later reload the list.
		c.pause();
		TeacherDatilsActivity d = next(TeacherDatilsActivity.class);
		waitFor(() -> list(d).getAdapter().getCount() == 1);
		assertEquals(posted, row(list(d), 0).getContent());
		reply(d, "另外带了一件外套", 2);
		assertEquals("王小明家长", row(list(d), 1).getName());
		delete(list(d), 1, R.id.iv_delete1, "您确定要删除这条回复吗？");
		waitFor(() -> "删除成功".equals(toast()) && list(d).getAdapter().getCount() == 1);
		// Deleting row 0 removes the entrustment together with its replies and finishes the thread
		// screen.
		delete(list(d), 0, R.id.iv_delete1, "您确定要删除这条嘱托及回复吗？");
		waitFor(d::isFinishing);
		c.resume();
		// After resume one row is left, and it is the fixture entrustment, not the deleted one.
		waitFor(() -> list(a).getAdapter().getCount() == 1 && say(list(a), 0).getContent().startsWith("孩子"));
	}

	@Test
	public void anEmptyEntrustmentIsNotSent() {
		tile(login("13800000001"), "5");
		ParentsActivity a = next(ParentsActivity.class);
		waitFor(() -> list(a).getAdapter().getCount() == 1);
		// Keeps the last toast to prove that sending empty input raises no new one.
		String before = toast();
		click(a, R.id.tv_send);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, toast());
		// The server still holds only the fixture entrustment for this child.
		assertEquals(1, StandInServer.rows("parent_msgs", "kind", "zt", "xsid", "2001").size());
	}

	@Test
	public void teacherRepliesToTheClassAndDeletesOwnReply() {
		tile(login("13800000002"), "56");
		ParentsActivity a = next(ParentsActivity.class);
		waitFor(() -> list(a).getAdapter().getCount() == 2);
		assertEquals("大一班--李小红", say(list(a), 0).getName());
		// Teachers reply only inside threads, so the list screen hides its input bar.
		assertEquals(View.GONE, a.findViewById(R.id.ll_shuru).getVisibility());
		list(a).performItemClick(null, 0, 0);
		TeacherDatilsActivity d = next(TeacherDatilsActivity.class);
		waitFor(() -> list(d).getAdapter().getCount() == 1);
		reply(d, "好的，放学时交给奶奶", 2);
		assertEquals("陈老师", row(list(d), 1).getName());
		// the parent's entrustment is not the teacher's to delete
		assertEquals(View.INVISIBLE, list(d).getAdapter().getView(0, null, list(d)).findViewById(R.id.iv_delete1).getVisibility());
		delete(list(d), 1, R.id.iv_delete2, "您确定要删除这条回复吗？");
		waitFor(() -> "删除成功".equals(toast()) && list(d).getAdapter().getCount() == 1);
		// Shows that the delete reached the server and not only the adapter.
		assertEquals(0, StandInServer.rows("parent_msg_replies", "artid", "2").size());
	}

	@Test
	public void directorReadsTheBranchWithoutInputOrDelete() {
		tile(login("13800000003"), "112");
		// The director passes a branch screen before reaching the class threads.
		next(DepartSayActivity.class);
		ParentsActivity a = next(ParentsActivity.class);
		waitFor(() -> list(a).getAdapter().getCount() == 2);
		assertEquals("大一班--王小明", say(list(a), 1).getName());
		list(a).performItemClick(null, 1, 1);
		TeacherDatilsActivity d = next(TeacherDatilsActivity.class);
		waitFor(() -> list(d).getAdapter().getCount() == 2);
		assertEquals("陈老师", row(list(d), 1).getName());
		assertEquals(View.GONE, d.findViewById(R.id.ll_shuru).getVisibility());
		// The director sees the teacher's reply but gets neither an input bar nor its delete icon.
		assertEquals(View.GONE, list(d).getAdapter().getView(1, null, list(d)).findViewById(R.id.iv_delete2).getVisibility());
	}
}
