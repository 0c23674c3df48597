/*
 * Pages the emoji panel. Each ViewPager page is a fresh EmjioFragment that gets up to PAGE_SIZE
 * entries cut from ExpressionTool.EMJIO_IDS in index order. The context, pager and input callback
 * are passed unchanged to every fragment.
 */
package com.galdeto.bbyclient.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情面板：ExpressionTool的表情按每页PAGE_SIZE个分成若干EmjioFragment
 */
public class EmjioAdapter extends FragmentPagerAdapter {

	private static final int PAGE_SIZE = 21;

	private Context context;
	private ViewPager pager;
	private EmjioFragment.EditTextInput input;

	/**
	 * @param type 表情类型，目前只有一套表情，传0
	 */
	public EmjioAdapter(FragmentManager fm, Context context, ViewPager pager, int type,
			EmjioFragment.EditTextInput input) {
		super(fm);
		this.context = context;
		this.pager = pager;
		this.input = input;
	}

	@Override
	public Fragment getItem(int position) {
		List<Map<String, Integer>> list = new ArrayList<Map<String, Integer>>();
		// The slice is [position*21, min((position+1)*21, total)). With 42 ids, page 1 covers
		// indexes 21 to 41.
		int end = Math.min((position + 1) * PAGE_SIZE, ExpressionTool.EMJIO_IDS.length);
		for (int i = position * PAGE_SIZE; i < end; i++) {
			Map<String, Integer> map = new HashMap<String, Integer>();
			map.put("image", ExpressionTool.EMJIO_IDS[i]);
			// The key "posion" carries the global index, which is the N in "[N]", not the position
			// within the page.
			map.put("posion", i);
			list.add(map);
		}
		return new EmjioFragment(context, list, pager, input);
	}

	@Override
	public int getCount() {
		// Ceiling division, so a partial last page still counts: (42 + 20) / 21 = 2 pages.
		return (ExpressionTool.EMJIO_IDS.length + PAGE_SIZE - 1) / PAGE_SIZE;
	}
}
