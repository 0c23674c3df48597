/*
 * Drives the director's report screens through Robolectric, using the AppTest helpers login, tile,
 * next, waitFor, click and toast. Each report test logs in as the director and opens tile 103
 * through open, picks a report by list position, then follows item clicks from branch to class to
 * child screens. Rows are compared as whole strings built by row, which joins only the visible
 * columns of an adapter view. The star test first has a parent submit a rating, because the
 * director's list only shows stars already stored for the day.
 */
package com.galdeto.bbyclient.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.jspx.JSPXActivity;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A director's manager queries (menu 103): reports by branch, class and child, and the teachers' stars. */
public class ManagerQueryJobsTest extends AppTest {

	@Test
	public void directorDrillsAMonthlyReportDownToTheChildren() {
		DepartActivity branches = open(0, DepartActivity.class);
		// step back from this month to December 2026, the month the demo figures are for
		Calendar now = Calendar.getInstance();
		// Counts the months from now back to December 2026, with Calendar.MONTH zero-based so
		// December is 11; in March 2027 that is 2027*12+2 - (2026*12+11) = 3 clicks (Feb, Jan,
		// Dec), and before December 2026 the count is not positive so no click happens.
		for (int i = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) - (2026 * 12 + 11); i > 0; i--) {
			click(branches, R.id.web_left);
		}
		ListView rows = branches.findViewById(R.id.today_listview);
		// Three rows means the header at position 0 plus two more, so data starts at position 1.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
		assertEquals("编号|园所|应出勤(天)|出勤(天)|缺勤(天)", row(rows, 0));
		assertEquals("11|阳光幼儿园|30|27|3", row(rows, 1));
		// Position 1 is the first data row; position 0 is the header and would not open a branch.
		rows.performItemClick(null, 1, 1);

		ListView classes = next(ClassActivity.class).findViewById(R.id.today_listview);
		waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 3);
		assertEquals("21|大一班|30|27|3", row(classes, 1));
		classes.performItemClick(null, 1, 1);

		StuActivity children = next(StuActivity.class);
		// The child screen must open on the month chosen two screens earlier, not on the current
		// month.
		assertEquals("2026年12月", ((TextView) children.findViewById(R.id.tv_date)).getText().toString());
		ListView kids = children.findViewById(R.id.today_listview);
		waitFor(() -> kids.getAdapter() != null && kids.getAdapter().getCount() == 5);
		assertEquals("姓名|应出勤(天)|出勤(天)|缺勤(天)", row(kids, 0));
		assertEquals("王小明|10|9|1", row(kids, 1));
		// Five rows are header, three children and the total at 4, whose figures match the branch
		// and class rows above (30|27|3).
		assertEquals("合计|30|27|3", row(kids, 4));
		click(children, R.id.web_left);
		// One month back (November) gives header, two children and the total, so the total moves
		// to position 3.
		waitFor(() -> kids.getAdapter().getCount() == 4);
		assertEquals("合计|40|37|3", row(kids, 3));
		// October has no figures: no rows, and the loading dialog closes
		click(children, R.id.web_left);
		// A month with no figures leaves the adapter null rather than an empty adapter.
		waitFor(() -> kids.getAdapter() == null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anUndatedReportHidesTheMonth() {
		DepartActivity branches = open(1, DepartActivity.class);
		// Report position 1 has no date bar, so there is no month to step through.
		assertEquals(View.GONE, branches.findViewById(R.id.ll_chosedate).getVisibility());
		ListView rows = branches.findViewById(R.id.today_listview);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
		// The total row starts with "|" because row adds no separator only at index 0 and the
		// first column's text is empty here.
		assertEquals("|合计|10800|7200|3600", row(rows, 2));
	}

	@Test
	public void directorSeesTheStarsParentsGaveToday() {
		// a parent rates 陈老师 five stars, anonymously (menu 14)
		Activity parent = login("13800000001");
		tile(parent, "14");
		JSPXActivity rate = next(JSPXActivity.class);
		LinearLayout teachers = rate.findViewById(R.id.ll_addscore);
		waitFor(() -> teachers.getChildCount() > 0);
		// iv5 is the fifth star, which is why the director later reads a rating of 5.
		teachers.getChildAt(0).findViewById(R.id.iv5).performClick();
		((EditText) teachers.getChildAt(0).findViewById(R.id.et_content)).setText("很细心");
		// Ticking ch_nm makes the rating anonymous, shown later as 匿名 in place of the parent's
		// name.
		teachers.getChildAt(0).findViewById(R.id.ch_nm).performClick();
		click(rate, R.id.activity_add);
		waitFor(() -> "评价成功".equals(toast()));

		// Report position 2 opens the rating periods; the day period is at position 3 of four.
		PingActivity periods = open(2, PingActivity.class);
		ListView list = periods.findViewById(R.id.today_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		assertEquals("按天查询", text(list.getAdapter().getView(3, null, list), R.id.tv_titie));
		list.performItemClick(null, 3, 3);
		// A FenyuanActivity is expected before the teacher list, and the test makes no click on
		// it.
		next(FenyuanActivity.class);
		ListView stars = next(PingNextActivity.class).findViewById(R.id.today_listview);
		waitFor(() -> stars.getAdapter() != null && stars.getAdapter().getCount() == 2);
		View chen = stars.getAdapter().getView(0, null, stars);
		assertEquals("陈老师", text(chen, R.id.tv_titie));
		// A delta of 0 requires exactly five stars.
		assertEquals(5f, ((RatingBar) chen.findViewById(R.id.ratinbar)).getRating(), 0);
		stars.performItemClick(null, 0, 0);

		ListView ratings = next(PingDatilsActivity.class).findViewById(R.id.today_listview);
		waitFor(() -> ratings.getAdapter() != null && ratings.getAdapter().getCount() == 1);
		View rating = ratings.getAdapter().getView(0, null, ratings);
		assertEquals("匿名|很细心|5", text(rating, R.id.tv_pinlun) + "|" + text(rating, R.id.tv_momo) + "|" + text(rating, R.id.tv_fengshu));
	}

	/** As the director: tile 103, then the report at this position. */
	private static <A extends Activity> A open(int position, Class<A> screen) {
		Activity main = login("13800000003");
		tile(main, "103");
		ListView reports = next(ManagerFormActivity.class).findViewById(R.id.today_listview);
		waitFor(() -> reports.getAdapter() != null && reports.getAdapter().getCount() == 3);
		// The position is passed as both position and id; the three reports are at 0, 1 and 2.
		reports.performItemClick(null, position, position);
		return next(screen);
	}

	/** The shown columns of a report row, joined by "|". */
	private static String row(ListView rows, int position) {
		View v = rows.getAdapter().getView(position, null, rows);
		// The two arrays are paired by index: ll[i] is the container whose visibility decides
		// whether tv[i] is shown, so hidden columns drop out and rows can have five or four
		// fields.
		int[] ll = {R.id.ll_r1, R.id.ll_r2, R.id.ll_r3, R.id.ll_r4, R.id.ll_r5, R.id.ll_r6};
		int[] tv = {R.id.tv_r1, R.id.tv_r2, R.id.tv_r3, R.id.tv_r4, R.id.tv_r5, R.id.tv_r6};
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ll.length; i++) {
			if (v.findViewById(ll[i]).getVisibility() == View.VISIBLE) {
				sb.append(i == 0 ? "" : "|").append(((TextView) v.findViewById(tv[i])).getText());
			}
		}
		return sb.toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
