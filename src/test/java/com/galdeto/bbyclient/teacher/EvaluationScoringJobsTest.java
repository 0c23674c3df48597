/*
 * Drives a director's scoring of a teacher under Robolectric. scoreSheet walks tile 102 through
 * the branch, project and teacher lists to the score sheet, where item and find locate a row by
 * searching the view tree for a TextView holding the item's name. The main test scores one item on
 * the number pad and another on the edit screen with a memo and a camera photo. It then reads both
 * scores back from the evaluation log and fetches the uploaded photo from its URL. The other two
 * tests check that the pad and the edit screen keep a score within the item's maximum.
 */
package com.galdeto.bbyclient.teacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.MediaStore;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.review.ReviewActivity;
import com.galdeto.bbyclient.review.ReviewDatilsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** A director scores a teacher (menu 102) on the number pad, and with a memo and a photo. */
public class EvaluationScoringJobsTest extends AppTest {
	/**
	 * Base64 picture bytes written as the camera's output; the end of the main test re-encodes the
	 * bytes served from the photo URL and compares them with this same string.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

	@Test
	public void directorScoresATeacherWithAMemoAndAPhoto() throws Exception {
		Activity main = login("13800000003");
		TeacherSorceActivity sheet = scoreSheet(main);
		View plan = item(sheet, "教案完整");
		// Tapping the score opens the number pad; bt8 enters 8 and bt_wangcheng finishes, so the
		// row then reads 8.
		plan.findViewById(R.id.tv_score).performClick();
		click(sheet, R.id.bt8);
		click(sheet, R.id.bt_wangcheng);
		assertEquals("8", ((TextView) plan.findViewById(R.id.tv_score)).getText().toString());

		item(sheet, "教具准备").performClick();
		CommoUpLoadActivity edit = next(CommoUpLoadActivity.class);
		// The edit screen shows this item's maximum of 5 points, the limit the other two tests run
		// into.
		assertEquals("5分", ((TextView) edit.findViewById(R.id.tv_allScore)).getText().toString());
		type(edit, R.id.tv_fengshu, "3");
		type(edit, R.id.tv_resean, "教具齐全");
		click(edit, R.id.iv_addpic);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The file goes to the path named in EXTRA_OUTPUT before the result arrives, as a camera
		// app would do.
		try (FileOutputStream out = new FileOutputStream(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()))) {
			out.write(Base64.getDecoder().decode(PNG));
		}
		shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.iv_picter).getVisibility());
		click(edit, R.id.activity_add);
		busy();
		// Waiting for either outcome lets a failed upload end the wait early; the next assertion
		// then tells which one happened.
		waitFor(() -> edit.isFinishing() || "上传失败，请稍后重试".equals(toast()));
		assertEquals("保存成功", toast());

		// the day's scores show in the evaluation log (menu 109)
		main.getWindow().getDecorView().findViewWithTag("109").performClick();
		ReviewActivity log = next(ReviewActivity.class);
		ExpandableListView groups = log.findViewById(R.id.today_listview);
		waitFor(() -> groups.getExpandableListAdapter().getGroupCount() == 1);
		// Child 1 of group 0 is the teacher scored above, and the expected 2 in tv_num matches the
		// two items scored.
		View teacher = groups.getExpandableListAdapter().getChildView(0, 1, false, null, groups);
		assertEquals("3001|陈老师|2", text(teacher, R.id.tv_id) + "|" + text(teacher, R.id.tv_name) + "|" + text(teacher, R.id.tv_num));
		// getFlatListPosition turns the packed (group 0, child 1) position into the list position
		// that performItemClick needs.
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
		AdapterView<?> scores = next(ReviewDatilsActivity.class).findViewById(R.id.today_listview);
		waitFor(() -> scores.getAdapter().getCount() == 2);
		// Row 1 is the item saved with the memo and photo; the photo's URL is kept as the image
		// view's tag.
		View photo = scores.getAdapter().getView(1, null, scores);
		assertEquals("教具齐全|3分", text(photo, R.id.tv_content) + "|" + text(photo, R.id.tv_score));
		try (InputStream in = new URL((String) photo.findViewById(R.id.iv_imgurl).getTag()).openStream()) {
			assertEquals(PNG, Base64.getEncoder().encodeToString(in.readAllBytes()));
		}
	}

	@Test
	public void thePadRefusesADigitAboveTheItemsMaximum() {
		TeacherSorceActivity sheet = scoreSheet(login("13800000003"));
		// The maximum for 教具准备 is 5, so the pad refuses the digit 8 with a toast.
		item(sheet, "教具准备").findViewById(R.id.tv_score).performClick();
		click(sheet, R.id.bt8);
		assertEquals("不能大于5分", toast());
	}

	@Test
	public void aScoreIsNeededAndIsKeptWithinTheMaximum() {
		TeacherSorceActivity sheet = scoreSheet(login("13800000003"));
		item(sheet, "教具准备").performClick();
		CommoUpLoadActivity edit = next(CommoUpLoadActivity.class);
		click(edit, R.id.activity_add);
		assertEquals("请填写分数", toast());
		type(edit, R.id.tv_fengshu, "9");
		// Typing 9 leaves 5 in the field, because the screen caps the entry at the item's maximum.
		assertEquals("5", text(edit.getWindow().getDecorView(), R.id.tv_fengshu));
	}

	/** Tile 102, the one branch, the first project, the first teacher. */
	private static TeacherSorceActivity scoreSheet(Activity main) {
		tile(main, "102");
		AdapterView<?> branches = next(CheckActivity.class).findViewById(R.id.today_listview);
		// Each list fills asynchronously, so the wait checks for a null adapter before it counts
		// rows.
		waitFor(() -> branches.getAdapter() != null && branches.getAdapter().getCount() == 1);
		branches.performItemClick(null, 0, 0);
		AdapterView<?> projects = next(ProjectActivity.class).findViewById(R.id.today_listview);
		waitFor(() -> projects.getAdapter() != null && projects.getAdapter().getCount() == 2);
		projects.performItemClick(null, 0, 0);
		AdapterView<?> teachers = next(TeacherActivity.class).findViewById(R.id.gv_teacher);
		waitFor(() -> teachers.getAdapter() != null && teachers.getAdapter().getCount() == 2);
		teachers.performItemClick(null, 0, 0);
		TeacherSorceActivity sheet = next(TeacherSorceActivity.class);
		assertEquals("陈老师", ((TextView) sheet.findViewById(R.id.activity_title)).getText().toString());
		// The sheet is returned only once an item named 家访记录 shows, so callers find the item rows
		// already loaded.
		waitFor(() -> find(sheet.findViewById(R.id.ll_listview), "家访记录") != null);
		return sheet;
	}

	/** The row (item_ll) of the item with this name. */
	private static View item(Activity sheet, String name) {
		// The name's TextView sits directly inside the item's row, so its parent is the row.
		return (View) find(sheet.findViewById(R.id.ll_listview), name).getParent();
	}

	/**
	 * Depth-first search in child order that returns the first TextView whose text matches
	 * exactly, or null if there is none.
	 */
	private static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), text);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
