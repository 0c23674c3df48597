/*
 * Exercises the prize campaign: the campaign screen's text, the referral form and the awards list.
 * awards() flattens the awards screen's rows into one string, so a whole list is compared at once.
 * pickDate sets the form's date dialog, presses its positive button and idles the looper so the
 * form has reacted. The field-check test walks the form's validations in order, each submit
 * stopping at the first failing field.
 */
package com.galdeto.bbyclient.yjhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.main.NewActivity;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Prize activities: the campaign, recommending a child with the form's checks, the awards. */
public class PrizeReferralJobsTest extends AppTest {

	@Test
	public void parentRecommendsAChildAndSeesItInTheAwards() {
		YJHDActivity yjhd = open("13800000001", "11", YJHDActivity.class);
		waitFor(() -> "推荐入园有奖".equals(text(yjhd, R.id.tv_title)));
		assertTrue(text(yjhd, R.id.tv_content).startsWith("每成功推荐一名儿童入园"));
		assertEquals("[李小红 1 2 200]", awards(yjhd));

		click(yjhd, R.id.bt_huodong);
		CommentChilderActivity form = next(CommentChilderActivity.class);
		type(form, R.id.et_name, "陈小乐");
		// The month is zero-based as in Calendar, so 4 is May.
		pickDate(form, 2022, 4, 20);
		type(form, R.id.et_zhuzhi, "幸福路1号");
		type(form, R.id.et_lxr, "陈先生");
		type(form, R.id.et_telephone, "13900000021");
		click(form, R.id.tv_tijiao);
		// Saving finishes the form; the toast is read only after that.
		waitFor(form::isFinishing);
		assertEquals("保存成功", toast());
		assertEquals("[李小红 1 2 200, 王小明 0 1 0]", awards(yjhd));
	}

	@Test
	public void theFormChecksItsFields() {
		YJHDActivity yjhd = open("13800000001", "11", YJHDActivity.class);
		click(yjhd, R.id.bt_huodong);
		CommentChilderActivity form = next(CommentChilderActivity.class);
		click(form, R.id.tv_tijiao);
		assertEquals("请填写名字", toast());
		type(form, R.id.et_name, "陈小乐");
		Calendar today = Calendar.getInstance();
		// Today's date is refused as out of range and the refused pick leaves the date unset, so
		// the next submit complains about the date.
		pickDate(form, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		assertEquals("时间超出了限制，请重新选择", toast());
		click(form, R.id.tv_tijiao);
		assertEquals("请选择日期", toast());
		pickDate(form, 2022, 4, 20);
		type(form, R.id.et_zhuzhi, "幸福路1号");
		type(form, R.id.et_lxr, "陈先生");
		type(form, R.id.et_telephone, "12345");
		click(form, R.id.tv_tijiao);
		assertEquals("请输入正确的电话号", toast());
		// None of the failed submits reached the server: the awards list is unchanged.
		assertEquals("[李小红 1 2 200]", awards(yjhd));
	}

	/** Picks a birth date in the form's date dialog. */
	static void pickDate(CommentChilderActivity form, int year, int month, int day) {
		click(form, R.id.tv_date);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the button posted to the main looper, so the form has taken the date or shown
		// its toast before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The awards screen's rows: name, admitted, all referrals, money. */
	static String awards(YJHDActivity yjhd) {
		click(yjhd, R.id.bt_huojiang);
		JiangDatilsActivity jiang = next(JiangDatilsActivity.class);
		ListView list = jiang.findViewById(R.id.listview_datils);
		// The list fills when the server answers, so the first row is awaited.
		waitFor(() -> list.getAdapter().getCount() > 0);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			HJEntity e = (HJEntity) list.getAdapter().getItem(i);
			// For example the row 李小红, 1 admitted, 2 referrals, 200 gives 李小红 1 2 200, and rows
			// after the first are joined with a comma and a space.
			rows.append(i == 0 ? "" : ", ").append(e.getName() + " " + e.getNum() + " " + e.getAllnum() + " " + e.getMoney());
		}
		return "[" + rows + "]";
	}

	/** Logs in and clicks the home grid tile of the menu. */
	static <A extends Activity> A open(String user, String menuid, Class<A> screen) {
		NewActivity main = login(user);
		tile(main, menuid);
		return next(screen);
	}
}
