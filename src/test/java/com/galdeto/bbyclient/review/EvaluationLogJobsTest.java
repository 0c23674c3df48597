/*
 * Checks the director's evaluation log from home tile 109. ReviewActivity shows one day as an
 * expandable list of kindergarten groups with teacher children, rl_left steps back one day, and
 * clicking a teacher opens ReviewDatilsActivity with that teacher's scores. A second test picks
 * tomorrow in the date picker and expects the refusal toast.
 */
package com.galdeto.bbyclient.review;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The director's evaluation log (menu 109) by day, and one teacher's scores of a day. */
public class EvaluationLogJobsTest extends AppTest {

	@Test
	public void directorReadsTheLogDayByDayAndATeachersScores() {
		ReviewActivity log = openLog();
		ExpandableListView groups = log.findViewById(R.id.today_listview);
		// tv_date is read through the decor view; the wait ends once the log shows the fixture's
		// latest day.
		waitFor(() -> "2026-12-11".equals(text(log.getWindow().getDecorView(), R.id.tv_date)));
		assertEquals("阳光幼儿园", text(groups.getExpandableListAdapter().getGroupView(0, true, null, groups), R.id.tv_yey));
		// Child 2 of group 0 is a teacher with one score on that day.
		assertEquals("3003|赵老师|1", teacher(groups, 2));
		click(log, R.id.rl_left);
		waitFor(() -> "2026-12-10".equals(text(log.getWindow().getDecorView(), R.id.tv_date)));
		assertEquals("3001|陈老师|2", teacher(groups, 1));

		// performItemClick takes a flat position, so the packed position of group 0, child 1 is
		// converted first.
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
		AdapterView<?> scores = next(ReviewDatilsActivity.class).findViewById(R.id.today_listview);
		waitFor(() -> scores.getAdapter().getCount() == 2);
		View first = scores.getAdapter().getView(0, null, scores);
		// Joins four fields so one assert covers item name, content, score and class.
		assertEquals("教案完整|教案完整清楚|9分|大一班", text(first, R.id.tv_kpname) + "|" + text(first, R.id.tv_content) + "|"
				+ text(first, R.id.tv_score) + "|" + text(first, R.id.tv_class));
		// A score with a photo shows the image view, and the second score has none, so its view is
		// GONE.
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_imgurl).getVisibility());
		View second = scores.getAdapter().getView(1, null, scores);
		// Negative scores keep their minus sign.
		assertEquals("-2分", text(second, R.id.tv_score));
		assertEquals(View.GONE, second.findViewById(R.id.iv_imgurl).getVisibility());
	}

	@Test
	public void aDayAfterTodayIsRefused() {
		ReviewActivity log = openLog();
		click(log, R.id.tv_date);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based like Calendar.MONTH, so the value is passed
		// unchanged; StatReportJobsTest.pick instead takes a one-based month.
		picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The refusal toast is posted to the main looper, so the looper is idled before the toast
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("时间超出了限制，请重新选择", toast());
	}

	private static ReviewActivity openLog() {
		Activity main = login("13800000003");
		tile(main, "109");
		return next(ReviewActivity.class);
	}

	/** operid|name|number of scores of a teacher's row (child 0 is the title row). */
	private static String teacher(ExpandableListView groups, int child) {
		// Builds the child view from the adapter, so no group has to be expanded or laid out.
		View v = groups.getExpandableListAdapter().getChildView(0, child, false, null, groups);
		return text(v, R.id.tv_id) + "|" + text(v, R.id.tv_name) + "|" + text(v, R.id.tv_num);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
