/*
 * Drives home-school co-education as a parent, a teacher and a director. firstClass expects
 * exactly one class, opens it and waits for a given number of posts; list, rows and post read the
 * shared list and skip header views, as in the growth tests. The teacher test posts a reply and
 * checks that the reply list reloads when its screen resumes.
 */
package com.galdeto.bbyclient.jygy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Home-school co-education: a parent's (menu 2) and teacher's (menu 52) classes, posts and replies; a director's branches (menu 110). */
public class CoEducationJobsTest extends AppTest {

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.today_listview);
	}

	static int rows(Activity a) {
		return list(a).getAdapter().getCount() - list(a).getHeaderViewsCount();
	}

	static JYGYNextEntity post(Activity a, int i) {
		return (JYGYNextEntity) list(a).getAdapter().getItem(i + list(a).getHeaderViewsCount());
	}

	/** Opens the class list's first class and waits for its posts. */
	static JYGYNextActivity firstClass(JYGYActivity c, int posts) {
		// The adapter is checked for null first, because it is set only once the classes have
		// loaded.
		waitFor(() -> list(c).getAdapter() != null && list(c).getAdapter().getCount() == 1);
		assertEquals("大一班", ((JYGYEntity) list(c).getAdapter().getItem(0)).getClassname());
		list(c).performItemClick(null, 0, 0);
		JYGYNextActivity n = next(JYGYNextActivity.class);
		// The expected post count is passed in, so each caller states what its account should see.
		waitFor(() -> rows(n) == posts);
		return n;
	}

	@Test
	public void parentReadsPostsAndReplies() {
		tile(login("13800000001"), "2");
		JYGYNextActivity n = firstClass(next(JYGYActivity.class), 5);
		assertEquals("冬季保暖提醒", post(n, 0).getTitle());
		assertEquals("新年联欢排练", post(n, 1).getTitle());
		// performItemClick takes a list position, which counts header views, unlike the index
		// given to post.
		list(n).performItemClick(null, 2, 2);
		JYGYReplayActivity r = next(JYGYReplayActivity.class);
		waitFor(() -> rows(r) == 2);
		assertEquals("节目真精彩！", post(r, 0).getContent());
	}

	@Test
	public void teacherRepliesToAPost() {
		tile(login("13800000002"), "52");
		JYGYNextActivity n = firstClass(next(JYGYActivity.class), 5);
		list(n).performItemClick(null, 2, 2);
		// A controller is kept so that the reply list can be paused while the upload screen is
		// open, and resumed afterwards.
		ActivityController<JYGYReplayActivity> c = open(JYGYReplayActivity.class);
		JYGYReplayActivity r = c.get();
		waitFor(() -> rows(r) == 2);
		click(r, R.id.activity_add);
		c.pause();
		JYGYUpLoadActivity u = next(JYGYUpLoadActivity.class);
		click(u, R.id.tv_save);
		// Saving an empty reply is refused with a toast.
		assertEquals("请填写内容", toast());
		type(u, R.id.tv_content, "欢迎家长来观看演出");
		click(u, R.id.tv_save);
		waitFor(() -> "回复成功".equals(toast()) && u.isFinishing());
		c.resume();
		// Resuming the reply list must reload it, so two replies become three, with the new one
		// last.
		waitFor(() -> rows(r) == 3);
		assertEquals("欢迎家长来观看演出", post(r, 2).getContent());
	}

	@Test
	public void directorOpensTheBranchClasses() {
		tile(login("13800000003"), "110");
		next(DepartActivity.class);
		// The director's branch screen leads to the same single class with five posts.
		firstClass(next(JYGYActivity.class), 5);
	}
}
