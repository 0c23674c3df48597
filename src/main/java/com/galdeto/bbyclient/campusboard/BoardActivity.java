/*
 * Shows the campus notice screen as three tabs sharing one container, or hands off to the teacher
 * list. onCreate reads "xjflag" from the "info" preferences. Only the value "1" builds the tabs.
 * Any other value, including a missing one read as "", starts BoardTeacherActivity and closes this
 * activity. The three fragments are added once and then switched by attach and detach, so each
 * keeps one instance for the activity's life. onClick sends every tab tap to setTextView, which
 * swaps the fragment and repaints all three tab labels through setTextColor.
 */
package com.galdeto.bbyclient.campusboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;

/**
 * 功能：校园公告，三个页面切换显示
 */
public class BoardActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_3;
	private GongGaoFragment gg;
	private CardFragment card;
	private ChenFragment chen;
	/**
	 * Normal tab backgrounds, indexed 0 to 2 for the left, center and right tab. backgrunds2 holds
	 * the selected versions at the same indexes, and setTextColor reads both by that shared index.
	 */
	private int[] backgrunds = null;
	private int[] backgrunds2 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_board);
		findViewById(R.id.activity_add).setVisibility(View.GONE);
		backgrunds = new int[]{R.drawable.fangkuang_left,
				R.drawable.fangkuang_center, R.drawable.fangkuang_right};
		backgrunds2 = new int[]{R.drawable.fangkuang_left2,
				R.drawable.fangkuang_center2, R.drawable.fangkuang_right2};
		findViewById(R.id.activity_back).setOnClickListener(this);
		((TextView) findViewById(R.id.activity_title)).setText("校园公告");
		SharedPreferences sharedPreferences = getSharedPreferences("info", Context.MODE_PRIVATE);
		String xjflag = sharedPreferences.getString("xjflag", "");
		if (xjflag.equals("1")) {
			tv_1 = (TextView) findViewById(R.id.tv_1);
			tv_2 = (TextView) findViewById(R.id.tv_2);
			tv_3 = (TextView) findViewById(R.id.tv_3);
			tv_1.setOnClickListener(this);
			tv_2.setOnClickListener(this);
			tv_3.setOnClickListener(this);
			// After a recreation the fragment manager has already restored the fragments, so they
			// are looked up by the tags given when they were added instead of being created again.
			if (savedInstanceState != null) {
				gg = (GongGaoFragment) getSupportFragmentManager().findFragmentByTag("gg");
				card = (CardFragment) getSupportFragmentManager().findFragmentByTag("card");
				chen = (ChenFragment) getSupportFragmentManager().findFragmentByTag("chen");
			}
			if (gg == null || card == null || chen == null) {
				gg = new GongGaoFragment();
				card = new CardFragment();
				chen = new ChenFragment();
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				// All three go into R.id.fl in one transaction with only gg left attached, so the
				// first tab's content is visible from the start.
				transaction.add(R.id.fl, gg, "gg").add(R.id.fl, card, "card").add(R.id.fl, chen, "chen")
						.attach(gg).detach(card).detach(chen).commit();
			}
			// 0 falls to the default case, which is the same result as tapping tv_1 (which passes
			// 1).
			setTextView(0);
		} else {
			Intent intent = new Intent(this, BoardTeacherActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 切换Fragment
	 */
	private void setTextView(int i) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		switch (i) {
			case 2:
				setTextColor(1, tv_2, true);
				setTextColor(2, tv_3, false);
				setTextColor(0, tv_1, false);
				transaction.attach(card).detach(chen).detach(gg).commit();
				break;
			case 3:
				setTextColor(2, tv_3, true);
				setTextColor(1, tv_2, false);
				setTextColor(0, tv_1, false);
				transaction.attach(chen).detach(card).detach(gg).commit();
				break;
			default:
				setTextColor(0, tv_1, true);
				setTextColor(1, tv_2, false);
				setTextColor(2, tv_3, false);
				transaction.attach(gg).detach(chen).detach(card).commit();
				break;
		}
	}

	/**
	 * 点击效果
	 */
	private void setTextColor(int i, TextView tv, boolean isyes) {
		if (isyes) {
			tv.setTextColor(Color.parseColor("#00C8FF"));
			tv.setBackgroundResource(backgrunds2[i]);
		} else {
			tv.setTextColor(Color.parseColor("#FFFFFF"));
			tv.setBackgroundResource(backgrunds[i]);
		}

	}

	// 监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_1:
				setTextView(1);
				break;
			case R.id.tv_2:
				setTextView(2);
				break;
			case R.id.tv_3:
				setTextView(3);
				break;
			case R.id.activity_back:
				finish();
				break;
			default:
				break;
		}
	}
}
