package com.galdeto.bbyclient.weekfood;

/**
 * 每周食谱: the screen the menu opens (codes 6 and 111). It is FoodActivity; parents only view the
 * days, others also get the add button that edits the week's menu (ThisWeekActivity).
 */
public class WeekFoodActivity extends FoodActivity {
}
