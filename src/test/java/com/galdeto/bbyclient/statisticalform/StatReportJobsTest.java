/*
 * Checks the director's statistics reports from home tile 101. openReport chooses a report in
 * StatisticFormActivity, passes the single-branch DepartmentActivity and lands on DatilsActivity.
 * Dated reports are read after a day is chosen in the date picker and are stepped with web_left
 * and web_right. row flattens a row's shown columns so each assert covers one line of the table,
 * and pick works on the dialog opened by the last tv_date click.
 */
package com.galdeto.bbyclient.statisticalform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A director's statistics reports (menu 101) with date navigation. */
public class StatReportJobsTest extends AppTest {

	@Test
	public void directorReadsADailyReportAndStepsThroughTheDays() {
		DatilsActivity report = openReport(0);
		assertEquals("每日出勤", ((TextView) report.findViewById(R.id.activity_title)).getText().toString());
		click(report, R.id.tv_date);
		// pick takes a one-based month.
		pick(2026, 12, 14);
		ListView rows = report.findViewById(R.id.today_listview);
		// The adapter is null until a report has loaded, so it is checked before counting.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
		// Row 0 is the header and the last row is the total.
		assertEquals("班级|应到|实到|请假|缺勤", row(rows, 0));
		assertEquals("大一班|3|2|1|0", row(rows, 1));
		assertEquals("合计|3|2|1|0", row(rows, 2));

		click(report, R.id.web_left);
		// The date label changes as soon as it is clicked, but the rows follow only after loading,
		// hence the wait.
		assertEquals("2026-12-13", ((TextView) report.findViewById(R.id.tv_date)).getText().toString());
		waitFor(() -> "大一班|3|3|0|0".equals(row(rows, 1)));
		click(report, R.id.web_right);
		waitFor(() -> "大一班|3|2|1|0".equals(row(rows, 1)));
		// 12-12 has no figures: the list empties instead of keeping 12-13's rows
		click(report, R.id.web_left);
		waitFor(() -> "大一班|3|3|0|0".equals(row(rows, 1)));
		click(report, R.id.web_left);
		waitFor(() -> rows.getAdapter() == null);
	}

	@Test
	public void aDayAfterTodayIsRefused() {
		DatilsActivity report = openReport(0);
		click(report, R.id.tv_date);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// Calendar months are zero-based, so one is added to match pick's one-based month.
		pick(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH));
		assertEquals("时间超出了限制，请重新选择", toast());
	}

	@Test
	public void anUndatedReportHidesTheDateRow() {
		// Report 2 has no date, so its date row is hidden and the report loads without a pick.
		DatilsActivity report = openReport(2);
		assertEquals(View.GONE, report.findViewById(R.id.ll_chosedate).getVisibility());
		ListView rows = report.findViewById(R.id.today_listview);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
		// This report shows four columns, so row returns four fields.
		assertEquals("大一班|2|1|3", row(rows, 1));
	}

	/** Opens tile 101 as the director, then the report at this position; the one branch opens directly. */
	private static DatilsActivity openReport(int position) {
		Activity main = login("13800000003");
		tile(main, "101");
		StatisticFormActivity forms = next(StatisticFormActivity.class);
		ListView list = forms.findViewById(R.id.today_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		list.performItemClick(null, position, position);
		// With a single branch, DepartmentActivity goes straight on; the test only needs it to
		// have started.
		next(DepartmentActivity.class);
		return next(DatilsActivity.class);
	}

	static void pick(int year, int month, int day) {
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Turns the one-based month back into the picker's zero-based month, for example 12 into
		// 11.
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The picker's callback and any toast run on the main looper, so it is idled before
		// callers assert.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown columns of a report row, joined by "|". */
	static String row(ListView rows, int position) {
		View v = rows.getAdapter().getView(position, null, rows);
		// Parallel arrays holding each column's container and its text view in column order; only
		// columns with a visible container count.
		int[] ll = {R.id.ll_r1, R.id.ll_r2, R.id.ll_r3, R.id.ll_r4, R.id.ll_r5, R.id.ll_r6};
		int[] tv = {R.id.tv_r1, R.id.tv_r2, R.id.tv_r3, R.id.tv_r4, R.id.tv_r5, R.id.tv_r6};
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ll.length; i++) {
			if (v.findViewById(ll[i]).getVisibility() == View.VISIBLE) {
				// Puts a separator before every field but the first, so visible columns "a" and
				// "b" give "a|b".
				sb.append(sb.length() == 0 ? "" : "|").append(((TextView) v.findViewById(tv[i])).getText());
			}
		}
		return sb.toString();
	}
}
