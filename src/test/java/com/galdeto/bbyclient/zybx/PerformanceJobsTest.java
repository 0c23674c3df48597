/*
 * Tests the in-school performance screens. The parent's path passes through the student screen to
 * the records list. The teacher's path selects students in the grid, ticks options on the upload
 * form and checks the row stored on the server. It then narrows to one student to read that
 * student's records back, the newest first.
 */
package com.galdeto.bbyclient.zybx;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.ListView;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import server.StandInServer;

/** A parent's view of in-school performance (menu 4), a teacher's records (menu 54). */
public class PerformanceJobsTest extends AppTest {

	static ListView list(android.app.Activity a) {
		return (ListView) a.findViewById(R.id.today_listview);
	}

	static ZYBXEntity row(ListView l, int i) {
		return (ZYBXEntity) l.getAdapter().getItem(i);
	}

	@Test
	public void parentSeesTheChildsRecords() {
		tile(login("13800000001"), "4");
		// The parent's tile opens the student screen first, which goes on to the records list with
		// no tap from the test.
		next(ZYBXTeacherActivity.class);
		ZYBXActivity a = next(ZYBXActivity.class);
		waitFor(() -> list(a).getAdapter().getCount() == 2);
		assertEquals("2026-12-14", row(list(a), 0).getDate());
		assertEquals("非常棒", row(list(a), 1).getZybx());
		assertEquals("绘画，唱歌【讲故事】", row(list(a), 1).getXxtc());
	}

	@Test
	public void teacherRecordsSeveralStudentsThenOpensOne() {
		tile(login("13800000002"), "54");
		ZYBXTeacherActivity t = next(ZYBXTeacherActivity.class);
		GridView grid = (GridView) t.findViewById(R.id.gv_student);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		click(t, R.id.activity_add);
		ZYBXUpLoadActivity u = next(ZYBXUpLoadActivity.class);
		// Each id is one option; tv_tc2 and tv_tc5 both go into the speciality field, joined by ，
		// with the typed text in 【】, as the stored row shows.
		for (int id : new int[] {R.id.tv_zybx1, R.id.tv_cjhd2, R.id.tv_gtnl1, R.id.tv_jlx3, R.id.tv_tc2, R.id.tv_tc5, R.id.tv_dl1}) {
			click(u, id);
		}
		type(u, R.id.tv_tc, "讲故事");
		type(u, R.id.tv_jsjy, "继续加油");
		click(u, R.id.bt_commit);
		waitFor(() -> "提交成功".equals(toast()) && u.isFinishing());
		// Rows are filtered to one student, xsid 2002, who must hold exactly one record.
		List<Map<String, String>> rows = StandInServer.rows("performance", "xsid", "2002");
		assertEquals(1, rows.size());
		assertEquals("唱歌，阅读【讲故事】", rows.get(0).get("学习特长"));
		assertEquals("差", rows.get(0).get("纪律性"));
		// one student: that student's records, the new one first
		click(t, R.id.tv_nochose);
		grid.performItemClick(null, 0, 0);
		click(t, R.id.activity_add);
		ZYBXActivity a = next(ZYBXActivity.class);
		waitFor(() -> list(a).getAdapter().getCount() == 3);
		assertEquals("非常棒", row(list(a), 0).getZybx());
		assertEquals("被动", row(list(a), 0).getCjhd());
		assertEquals("独立进餐", row(list(a), 0).getZzqk());
		assertEquals("继续加油", row(list(a), 0).getJsjy());
	}

	@Test
	public void teacherMustPickAStudent() {
		tile(login("13800000002"), "54");
		ZYBXTeacherActivity t = next(ZYBXTeacherActivity.class);
		waitFor(() -> ((GridView) t.findViewById(R.id.gv_student)).getAdapter().getCount() == 3);
		click(t, R.id.activity_add);
		assertEquals("请选择学生", toast());
	}
}
