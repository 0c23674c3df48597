package com.galdeto.bbyclient.weekfood;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Weekly recipes: a parent's week by day (menu 6), a director's week and editing a meal (menu 111). */
public class RecipeJobsTest extends AppTest {

	/** The name in a dish slot (tv_food1..5) of a meal block (food1..5). */
	static String dish(Activity a, int meal, int slot) {
		return ((TextView) a.findViewById(meal).findViewById(slot)).getText().toString();
	}

	static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** Opens the recipes tile and, once today's tab is chosen (a second after opening), the given day. */
	static WeekFoodActivity week(String username, String menu, int day) {
		tile(login(username), menu);
		WeekFoodActivity w = next(WeekFoodActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((RadioGroup) w.findViewById(R.id.rg_week)).check(day);
		return w;
	}

	@Test
	public void parentReadsMondaysMenuAndNutrition() {
		WeekFoodActivity w = week("13800000001", "6", R.id.rb_monday);
		waitFor(() -> "小米粥".equals(dish(w, R.id.food1, R.id.tv_food1)));
		assertEquals("鸡蛋饼", dish(w, R.id.food1, R.id.tv_food2));
		assertEquals("青菜豆腐汤", dish(w, R.id.food2, R.id.tv_food3));
		assertEquals("水果拼盘", dish(w, R.id.food4, R.id.tv_food1));
		assertEquals(View.GONE, shown(w, R.id.tv_supper));
		assertEquals(View.VISIBLE, shown(w, R.id.yingyang));
		assertEquals("28g", ((TextView) w.findViewById(R.id.dbz)).getText().toString());
		assertEquals(View.INVISIBLE, shown(w, R.id.activity_add));
	}

	/** A day left before its menu arrives (Monday, then at once Sunday) does not stop the next day's page. */
	@Test
	public void aDayLeftWhileLoading() {
		WeekFoodActivity w = week("13800000001", "6", R.id.rb_monday);
		w.getFragmentManager().executePendingTransactions(); // Monday's page asks for its menu
		((RadioGroup) w.findViewById(R.id.rg_week)).check(R.id.rb_sunday);
		w.getFragmentManager().executePendingTransactions(); // and is left before it arrives
		waitFor(() -> shown(w, R.id.isfood) == View.VISIBLE);
	}

	@Test
	public void aDayWithoutMenuShowsThePlaceholder() {
		WeekFoodActivity w = week("13800000001", "6", R.id.rb_sunday);
		waitFor(() -> shown(w, R.id.isfood) == View.VISIBLE);
		assertEquals(View.GONE, shown(w, R.id.yingyang));
	}

	@Test
	public void directorAddsADishToMondaysBreakfast() {
		WeekFoodActivity w = week("13800000003", "111", R.id.rb_monday);
		click(w, R.id.activity_add);
		ActivityController<ThisWeekActivity> c = open(ThisWeekActivity.class);
		ThisWeekActivity t = c.get();
		waitFor(() -> t.findViewById(R.id.tv_breakfast).getTag() != null);
		((RadioGroup) t.findViewById(R.id.rg_week)).check(R.id.rb_monday);
		assertEquals("小米粥", dish(t, R.id.food1, R.id.tv_food1));
		click(t, R.id.tv_breakfast);
		c.pause();
		MenuActivity m = next(MenuActivity.class);
		ListView dishes = (ListView) m.findViewById(R.id.today_listview);
		waitFor(() -> dishes.getAdapter().getCount() == 2);
		TextView count = (TextView) m.findViewById(R.id.tv_allfood);
		assertEquals("早餐（2）", count.getText().toString());
		// 主食 lists 鸡蛋饼 (chosen) and 米饭
		assertEquals(View.INVISIBLE, dishes.getAdapter().getView(0, null, dishes).findViewById(R.id.iv_add).getVisibility());
		dishes.getAdapter().getView(1, null, dishes).findViewById(R.id.iv_add).performClick();
		assertEquals("早餐（3）", count.getText().toString());
		click(m, R.id.activity_add);
		waitFor(() -> "上传成功".equals(toast()) && m.isFinishing());
		c.resume();
		waitFor(() -> "米饭".equals(dish(t, R.id.food1, R.id.tv_food3)));
	}
}
