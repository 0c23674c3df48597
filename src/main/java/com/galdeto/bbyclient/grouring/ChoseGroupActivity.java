/*
 * Shows a menu of tiles for one or more xjid values passed in as a string list. The list is joined
 * into one string xId. flag records whether exactly one xjid was given, and that choice shapes
 * both the layout and where each tile leads. With one xjid, an extra ll_skiy tile is shown and the
 * tiles open GroupNextActivity or SkiySayActivity. With several, the tiles open UpLoadActivity or
 * UpLoadGaoqingActivity. Every launch passes xId and a per-tile number under "flag".
 */
package com.galdeto.bbyclient.grouring;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.view.PullToRefreshLayout;

import java.util.ArrayList;

public class ChoseGroupActivity extends BaseActivity implements View.OnClickListener {
	private String xId;
	private boolean flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_group);
		((PullToRefreshLayout) findViewById(R.id.refresh))
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(
							PullToRefreshLayout pullToRefreshLayout) {
						// Both pull gestures finish at once with code 0; nothing is reloaded here.
						pullToRefreshLayout.refreshFinish(0);
					}

					@Override
					public void onLoadMore(
							PullToRefreshLayout pullToRefreshLayout) {
						pullToRefreshLayout.loadmoreFinish(0);
					}
				});
		ArrayList<String> xjid = getIntent().getStringArrayListExtra("xjid");
		// ArrayList.toString yields "[a, b]"; stripping the first and last characters leaves "a,
		// b", with a space after each comma, and an empty list gives "".
		String s = xjid.toString();
		xId = s.substring(1, s.length() - 1);
		// Single mode only for exactly one xjid; zero or two-plus entries use the multi-target
		// branch.
		if (xjid.size() == 1) {
			flag = true;
		} else {
			flag = false;
		}
		Log.i(xId);
		findViewById(R.id.activity_back).setOnClickListener(this);
		((TextView) findViewById(R.id.activity_title)).setText("成长档案");
		findViewById(R.id.activity_title).setVisibility(View.VISIBLE);
		findViewById(R.id.activity_add).setVisibility(View.GONE);

		findViewById(R.id.ll_moment).setOnClickListener(this);
		findViewById(R.id.ll_picter).setOnClickListener(this);
		findViewById(R.id.ll_working).setOnClickListener(this);
		findViewById(R.id.ll_family).setOnClickListener(this);
		// The ll_skiy tile exists only in single mode, so its case in the multi branch is never
		// needed.
		if (flag) {
			findViewById(R.id.ll_skiy).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_skiy).setOnClickListener(this);
		} else {
			findViewById(R.id.ll_skiy).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Back finishes the screen but does not return; the switch below still runs with the back
		// id and matches no case.
		if (v.getId() == R.id.activity_back) {
			finish();
		}
		if (flag) {
			switch (v.getId()) {
			// Tile numbers are moment 3, working 7, family 1, picter 9 and skiy 4; the multi
			// branch reuses the first four unchanged.
			case R.id.ll_moment:
				startActivity(new Intent(this, GroupNextActivity.class)
						.putExtra("xjid", xId).putExtra("flag", 3));
				break;
			case R.id.ll_working:
				startActivity(new Intent(this, GroupNextActivity.class)
						.putExtra("xjid", xId).putExtra("flag", 7));
				break;
			case R.id.ll_family:
				startActivity(new Intent(this, GroupNextActivity.class)
						.putExtra("xjid", xId).putExtra("flag", 1));
				break;
			case R.id.ll_picter:
				startActivity(new Intent(this, GroupNextActivity.class)
						.putExtra("xjid", xId).putExtra("flag", 9));
				break;
			case R.id.ll_skiy:
				startActivity(new Intent(this, SkiySayActivity.class)
						.putExtra("xjid", xId).putExtra("flag", 4));
				break;
			default:
				break;
			}
		} else {
			switch (v.getId()) {
			case R.id.ll_moment:
				startActivity(new Intent(this, UpLoadActivity.class).putExtra(
						"xjid", xId).putExtra("flag", 3));
				break;
			case R.id.ll_working:
				startActivity(new Intent(this, UpLoadActivity.class).putExtra(
						"xjid", xId).putExtra("flag", 7));
				break;
			case R.id.ll_family:
				startActivity(new Intent(this, UpLoadActivity.class).putExtra(
						"xjid", xId).putExtra("flag", 1));
				break;
			// In multi mode only the picter tile goes to UpLoadGaoqingActivity; the other three go
			// to UpLoadActivity.
			case R.id.ll_picter:
				startActivity(new Intent(this, UpLoadGaoqingActivity.class).putExtra(
						"xjid", xId).putExtra("flag", 9));
				break;
			default:
				break;
			}
		}
	}
}
