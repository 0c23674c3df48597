/*
 * Drives the growth-record screens end to end for three accounts logged in through AppTest: a
 * parent, a teacher and a director. Lists are read through list, rows and day, which skip the
 * header row the timeline puts above its days, and category taps one of that header's category
 * areas. Each test clicks as a user would, waits for the app's answers, and then checks both the
 * screens and the rows StandInServer holds.
 */
package com.galdeto.bbyclient.grouring;

import static com.galdeto.bbyclient.todaystudy.LessonJobsTest.assertStored;
import static com.galdeto.bbyclient.todaystudy.LessonJobsTest.pick;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.imagepager.view.ImagePagerActivity;
import com.galdeto.bbyclient.utils.CalendarUtil;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StandInServer;

/** A parent's growth record (menu 1), a teacher's (menu 51), a director's review (menu 106). */
public class GrowthJobsTest extends AppTest {

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.today_listview);
	}

	/**
	 * The adapter count includes header views, so one header above three days gives a count of 4
	 * and 3 rows.
	 */
	static int rows(Activity a) {
		return list(a).getAdapter().getCount() - list(a).getHeaderViewsCount();
	}

	static GroupEntity day(Activity a, int i) {
		// Offsetting by the header count makes index 0 the first day rather than the header.
		return (GroupEntity) list(a).getAdapter().getItem(i + list(a).getHeaderViewsCount());
	}

	/** The timeline of the parent's child, with its header of categories. */
	static GroupActivity timeline() {
		// Account 13800000001 is the parent; its home tile tagged "1" opens the timeline, which
		// counts as ready once it shows three days.
		tile(login("13800000001"), "1");
		GroupActivity g = next(GroupActivity.class);
		waitFor(() -> rows(g) == 3);
		return g;
	}

	static void category(GroupActivity g, int id) {
		// The header is built anew from the adapter at position 0, and the area with this id is
		// clicked on that fresh view.
		list(g).getAdapter().getView(0, null, list(g)).findViewById(id).performClick();
	}

	@Test
	public void parentBrowsesADayAndRotatesSharesDeletesAPhoto() {
		GroupActivity g = timeline();
		assertEquals("2026-12-14", day(g, 0).getDate());
		assertEquals(2, day(g, 0).getList().size());
		TextView sky = (TextView) list(g).getAdapter().getView(0, null, list(g)).findViewById(R.id.tv_flag4);
		assertEquals(View.VISIBLE, sky.getVisibility());
		assertEquals("2", sky.getText().toString());
		TextView work = (TextView) list(g).getAdapter().getView(0, null, list(g)).findViewById(R.id.tv_flag7);
		assertEquals(View.VISIBLE, work.getVisibility());
		assertEquals("1", work.getText().toString());
		category(g, R.id.ll_working);
		GroupNextActivity n = next(GroupNextActivity.class);
		waitFor(() -> rows(n) == 1);
		list(n).performItemClick(null, 0, 0);
		GroupDatilsActivity d = next(GroupDatilsActivity.class);
		((GridView) d.findViewById(R.id.gv_picter)).performItemClick(null, 0, 0);
		ImageActivity i = next(ImageActivity.class);
		click(i, R.id.bt_rotation);
		// One press of the rotation button turns the image on the pager's first child by 90
		// degrees.
		assertEquals(90f, ((android.view.ViewGroup) i.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.image).getRotation(), 0);
		click(i, R.id.btnshare);
		// The first entry of the share dialog is chosen; the photo is then deleted through the
		// confirmation prompt.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		click(i, R.id.iv_delete);
		alert("您确定要删除吗？").findViewById(R.id.btn_pos).performClick();
		waitFor(() -> "删除成功".equals(toast()) && i.isFinishing());
		// After the delete, no growth row with id 2 is left on the server.
		assertEquals(0, StandInServer.rows("growth", "id", "2").size());
	}

	@Test
	public void parentUploadsPhotosAndAnHdPhoto() throws Exception {
		GroupActivity g = timeline();
		category(g, R.id.ll_family);
		// The controller is kept so that the list screen can be paused and stopped while the
		// upload screen is in front, and restarted afterwards.
		ActivityController<GroupNextActivity> c = open(GroupNextActivity.class);
		GroupNextActivity n = c.get();
		waitFor(() -> rows(n) == 1);
		click(n, R.id.activity_add);
		c.pause().stop();
		ActivityController<UpLoadActivity> uc = open(UpLoadActivity.class);
		UpLoadActivity u = uc.get();
		click(u, R.id.activity_add);
		// Saving with no picture picked is refused with this toast.
		assertEquals("最少需要选择一张照片，才可以上传", toast());
		pick(uc, "park1.png", "park2.png");
		type(u, R.id.tv_dec, "在公园放风筝");
		click(u, R.id.activity_add);
		// busy holds the main thread while the upload runs, so the save must still succeed when
		// its messages arrive late.
		busy();
		waitFor(() -> "保存成功".equals(toast()) && u.isFinishing());
		c.restart().start().resume();
		// After the restart the list shows two days, the newest first, holding the two pictures of
		// this upload.
		waitFor(() -> rows(n) == 2 && day(n, 0).getList().size() == 2);
		assertEquals("在公园放风筝", day(n, 0).getList().get(0).getMemo());
		assertStored(day(n, 0).getList().get(0).getImg());
		// an HD photo
		category(g, R.id.ll_picter);
		GroupNextActivity hd = next(GroupNextActivity.class);
		waitFor(() -> rows(hd) == 1);
		click(hd, R.id.activity_add);
		ActivityController<UpLoadGaoqingActivity> gc = open(UpLoadGaoqingActivity.class);
		pick(gc, "hd.png");
		click(gc.get(), R.id.activity_add);
		busy();
		waitFor(() -> "保存成功".equals(toast()) && gc.get().isFinishing());
		// Both HD rows (flag 9) of student 2001 are read, and the second is the one just added.
		// Its stored img carries a {base} token, which is replaced here with the local server root
		// on port 8000 so that assertStored can fetch it.
		List<Map<String, String>> rows = StandInServer.rows("growth", "xsid", "2001", "flag", "9");
		assertEquals(2, rows.size());
		assertStored(rows.get(1).get("img").replace("{base}", "http://127.0.0.1:8000"));
	}

	@Test
	public void parentAddsEditsAndDeletesSkyMessages() {
		GroupActivity g = timeline();
		category(g, R.id.ll_skiy);
		SkiySayActivity s = next(SkiySayActivity.class);
		ListView l = list(s);
		waitFor(() -> l.getAdapter().getCount() == 2);
		assertEquals("小明今天午睡很好", ((SkiyEntity) l.getAdapter().getItem(0)).getMemo());
		click(s, R.id.tv_send);
		assertEquals("内容不能为空！", toast());
		type(s, R.id.et_shuru, "明天带水彩笔");
		click(s, R.id.tv_send);
		waitFor(() -> "发送成功".equals(toast()) && l.getAdapter().getCount() == 3
				&& ((SkiyEntity) l.getAdapter().getItem(2)).getName() != null);
		assertEquals("王小明家长", ((SkiyEntity) l.getAdapter().getItem(2)).getArtid());
		// edit it
		l.getOnItemLongClickListener().onItemLongClick(l, null, 2, 2);
		alert("您是要修改还是删除?").findViewById(R.id.btn_neg).performClick();
		type(s, R.id.et_shuru, "明天带蜡笔");
		click(s, R.id.tv_send);
		waitFor(() -> l.getAdapter().getCount() == 3 && "明天带蜡笔".equals(((SkiyEntity) l.getAdapter().getItem(2)).getMemo()));
		// delete it
		l.getOnItemLongClickListener().onItemLongClick(l, null, 2, 2);
		alert("您是要修改还是删除?").findViewById(R.id.btn_pos).performClick();
		waitFor(() -> "删除成功".equals(toast()) && l.getAdapter().getCount() == 2);
	}

	@Test
	public void teacherOpensOneStudentAndUploadsForSeveral() throws Exception {
		// Account 13800000002 is a teacher; tile "51" opens a grid of three students.
		tile(login("13800000002"), "51");
		GroupTeacherActivity t = next(GroupTeacherActivity.class);
		GridView grid = (GridView) t.findViewById(R.id.gv_student);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		click(t, R.id.activity_add);
		assertEquals("至少选择一个人", toast());
		assertEquals("4", ((GroupStudentEntity) grid.getAdapter().getItem(0)).getImgnum());
		grid.performItemClick(null, 0, 0);
		click(t, R.id.activity_add);
		ChoseGroupActivity one = next(ChoseGroupActivity.class);
		click(one, R.id.ll_moment);
		GroupNextActivity n = next(GroupNextActivity.class);
		waitFor(() -> rows(n) == 1);
		// two students: one upload for both
		grid.performItemClick(null, 1, 1);
		// The first student is still picked, so there are now two. With more than one student the
		// chooser hides the sky-message category.
		click(t, R.id.activity_add);
		ChoseGroupActivity two = next(ChoseGroupActivity.class);
		assertEquals(View.GONE, two.findViewById(R.id.ll_skiy).getVisibility());
		click(two, R.id.ll_working);
		ActivityController<UpLoadActivity> uc = open(UpLoadActivity.class);
		pick(uc, "craft.png");
		type(uc.get(), R.id.tv_dec, "剪纸");
		click(uc.get(), R.id.activity_add);
		waitFor(() -> "保存成功".equals(toast()) && uc.get().isFinishing());
		// One upload creates a row for each picked student, and each row carries the teacher's
		// operator id 3001.
		for (String xsid : new String[] {"2001", "2002"}) {
			List<Map<String, String>> rows = StandInServer.rows("growth", "xsid", xsid, "memo", "剪纸");
			assertEquals(1, rows.size());
			assertEquals("3001", rows.get(0).get("operid"));
		}
	}

	@Test
	public void directorReviewsTeachersUploadsByDay() {
		// Account 13800000003 is the director; tile "106" passes through DepartGroupActivity to a
		// list of two teachers for the date shown.
		tile(login("13800000003"), "106");
		next(DepartGroupActivity.class);
		ReadTeacherActivity r = next(ReadTeacherActivity.class);
		waitFor(() -> list(r).getAdapter().getCount() == 2);
		String today = ((TextView) r.findViewById(R.id.tv_date)).getText().toString();
		// yesterday is whatever CalendarUtil.getPreviousDate returns for the shown date and 2. The
		// teacher's growth rows are given that date, and the wait below checks that rl_left moves
		// the screen to it and that the first teacher then counts four pictures.
		String yesterday = CalendarUtil.getPreviousDate(today, 2);
		for (Map<String, String> g : StandInServer.rows("growth", "operid", "3001")) {
			g.put("date", yesterday);
		}
		click(r, R.id.rl_left);
		waitFor(() -> yesterday.equals(((TextView) r.findViewById(R.id.tv_date)).getText().toString())
				&& "4".equals(((TeacherEntity) list(r).getAdapter().getItem(0)).getImgnum()));
		assertEquals(2, list(r).getAdapter().getCount());
		assertEquals("陈老师", ((TeacherEntity) list(r).getAdapter().getItem(0)).getOpername());
		list(r).performItemClick(null, 0, 0);
		GroupDirActivity d = next(GroupDirActivity.class);
		GridView grid = (GridView) d.findViewById(R.id.gv_picter);
		// The chosen teacher's day holds four pictures, and tapping one opens the full-screen
		// pager.
		waitFor(() -> grid.getAdapter().getCount() == 4);
		grid.performItemClick(null, 1, 1);
		next(ImagePagerActivity.class);
	}
}
