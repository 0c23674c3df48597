/*
 * Checks a teacher's roll call from home tile 57. StudentDianActivity shows the class on a grid
 * with two tabs, rb_yd for attendance and rb_wd for meals, and each tab keeps its own marks and
 * count. The test marks children, saves with activity_add, switches tabs, then opens the screen
 * again to see the saved marks loaded back. counts and present read the open tab's label, its
 * marked/all count and the marked names.
 */
package com.galdeto.bbyclient.studentdian;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.main.NewActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

/** A teacher's roll call and meal check of the class, saved and shown again. */
public class RollCallJobsTest extends AppTest {

	@Test
	public void teacherCallsTheRollAndChecksMeals() {
		NewActivity main = login("13800000002");
		StudentDianActivity dian = open(main);
		GridView grid = dian.findViewById(R.id.gv_student);
		// The attendance tab is open first; clicking toggles marks, and two of the three children
		// end up marked.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 2, 2);
		assertEquals("出勤(2) 2/3", counts(dian));
		click(dian, R.id.activity_add);
		waitFor(() -> "提交成功".equals(toast()));

		click(dian, R.id.rb_wd);
		// Select-all marks all three, then cancel clears them, so only the child clicked next is
		// marked.
		click(dian, R.id.rb_allchose);
		assertEquals("用餐(3) 3/3", counts(dian));
		click(dian, R.id.rb_cancel);
		grid.performItemClick(null, 1, 1);
		click(dian, R.id.activity_add);
		waitFor(() -> "提交成功".equals(toast()));

		// Reopening from the home tile loads both tabs again from the server.
		StudentDianActivity again = open(main);
		assertEquals("出勤(2) 2/3", counts(again));
		assertEquals("王小明 张小刚", present(again));
		click(again, R.id.rb_wd);
		assertEquals("用餐(1) 1/3", counts(again));
		assertEquals("李小红", present(again));
	}

	@Test
	public void aClassWithoutChildrenHasNoOneToSave() {
		// Reads StandInServer's private static table map by reflection and edits it under the
		// map's own lock.
		Map<String, List<Map<String, String>>> tables = ReflectionHelpers.getStaticField(StandInServer.class, "T");
		synchronized (tables) {
			// Removes every person whose xjid starts with "2", which leaves the teacher's class
			// empty for this test.
			tables.get("people").removeIf(p -> p.get("xjid").startsWith("2"));
		}
		NewActivity main = login("13800000002");
		StudentDianActivity dian = open(main);
		assertEquals("出勤(0) 0/0", counts(dian));
		click(dian, R.id.activity_add);
		// With nobody to mark, save only shows a toast.
		assertEquals("请选择学生", toast());
	}

	/** The open tab's label and the marked/all count. */
	static String counts(StudentDianActivity dian) {
		// The checked radio button is the tab itself, so its text gives the label with the count
		// in brackets.
		int tab = ((android.widget.RadioGroup) dian.findViewById(R.id.rg_student)).getCheckedRadioButtonId();
		return ((TextView) dian.findViewById(tab)).getText() + " " + ((TextView) dian.findViewById(R.id.tv_num)).getText();
	}

	/** The names of the marked children in the open tab. */
	static String present(StudentDianActivity dian) {
		GridView grid = dian.findViewById(R.id.gv_student);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			StudentEntity e = (StudentEntity) grid.getAdapter().getItem(i);
			// Flag "1" marks a child, and names are joined with single spaces.
			s.append("1".equals(e.getFlag()) ? (s.length() == 0 ? "" : " ") + e.getXsname() : "");
		}
		return s.toString();
	}

	/** Clicks the home grid tile of menu 57 and waits for both lists. */
	static StudentDianActivity open(NewActivity main) {
		tile(main, "57");
		StudentDianActivity dian = next(StudentDianActivity.class);
		// Each tab label gets its bracketed count only once its list has loaded, so waiting on
		// both avoids reading a half-loaded screen.
		waitFor(() -> ((TextView) dian.findViewById(R.id.rb_wd)).getText().toString().startsWith("用餐(")
				&& ((TextView) dian.findViewById(R.id.rb_yd)).getText().toString().startsWith("出勤("));
		return dian;
	}
}
