/*
 * A parent rates teachers on the screen behind menu tile 14. rows summarises each teacher row as
 * its title, the number of stars drawn with R.drawable.xing, and its comment, or its hint while
 * empty, joined by '|', so the whole screen can be compared as one string. open clicks the tile
 * and waits until the rows are built. The second test checks the length limit on a comment.
 */
package com.galdeto.bbyclient.jspx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.main.NewActivity;

import org.junit.Test;

/** A parent rates the teachers of the child's class: stars, a comment of under 100 characters, anonymously or not. */
public class RateTeacherJobsTest extends AppTest {

	@Test
	public void parentRatesATeacher() {
		NewActivity main = login("13800000001");
		LinearLayout rows = open(main).findViewById(R.id.ll_addscore);
		// The second teacher already holds a rating of 4 with a comment; the other two are unrated
		// and show the hint.
		assertEquals("陈老师 0 请输入对老师的评价|赵老师 4 赵老师很有耐心|孙老师 0 请输入对老师的评价", rows(rows));
		View chen = rows.getChildAt(0);
		// Clicking the fifth star lights all five.
		chen.findViewById(R.id.iv5).performClick();
		((EditText) chen.findViewById(R.id.et_content)).setText("很细心");
		chen.findViewById(R.id.ch_nm).performClick();
		// The screen is reached through the row's context, and its add button submits the rating.
		click((JSPXActivity) rows.getContext(), R.id.activity_add);
		waitFor(() -> "评价成功".equals(toast()));

		// A freshly opened screen must show the saved five stars and comment.
		assertEquals("陈老师 5 很细心|赵老师 4 赵老师很有耐心|孙老师 0 请输入对老师的评价", rows(open(main).findViewById(R.id.ll_addscore)));
	}

	@Test
	public void theCommentIsCutBelow100Characters() {
		NewActivity main = login("13800000001");
		View sun = ((LinearLayout) open(main).findViewById(R.id.ll_addscore)).getChildAt(2);
		EditText memo = sun.findViewById(R.id.et_content);
		// Entering 100 characters raises the toast and leaves 99 in the field, so the limit is
		// strictly below 100.
		memo.setText(new String(new char[100]).replace('\0', '好'));
		assertEquals("字数不能超过100字", toast());
		assertEquals(99, memo.getText().length());
	}

	/** Each row: the teacher, the lit stars and the comment (or its hint while not yet rated). */
	static String rows(LinearLayout rows) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			int stars = 0;
			for (int id : new int[] {R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4, R.id.iv5}) {
				// A star counts as lit only when its drawable was created from R.drawable.xing.
				stars += shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.xing ? 1 : 0;
			}
			EditText memo = row.findViewById(R.id.et_content);
			// An empty comment falls back to the hint, which is what unrated rows show.
			s.append(i == 0 ? "" : "|").append(((TextView) row.findViewById(R.id.tv_title)).getText() + " " + stars + " "
					+ (memo.getText().length() > 0 ? memo.getText() : memo.getHint()));
		}
		return s.toString();
	}

	/** Clicks the home grid tile of menu 14 and waits for the teachers. */
	static JSPXActivity open(NewActivity main) {
		tile(main, "14");
		JSPXActivity jspx = next(JSPXActivity.class);
		waitFor(() -> ((LinearLayout) jspx.findViewById(R.id.ll_addscore)).getChildCount() > 0);
		return jspx;
	}
}
