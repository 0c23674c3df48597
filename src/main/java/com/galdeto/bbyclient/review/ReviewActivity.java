/*
 * Shows one day's score counts grouped by department in an expandable list, with a date picker and
 * buttons that step to the previous or next day. Every date change builds a request from URL with
 * the stored xjid and a date, sends it through NetworkUtil with request code 1, and shows the
 * loading dialog. onDataReceived then rebuilds groupList, which MyExpandListViewAdapter reads
 * directly, expands every group and dismisses the dialog. Each group gets a label row inserted as
 * child 0, which getChildView draws as a header and onChildClick ignores. Tapping any other child
 * opens ReviewDatilsActivity for that employee id and the shown date.
 */
package com.galdeto.bbyclient.review;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableExpandableListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReviewActivity extends BaseActivity implements View.OnClickListener,
		NetworkInterface, ExpandableListView.OnChildClickListener {

	/**
	 * Path template filled with xjid and a yyyy-MM-dd date; the first request passes an empty
	 * date.
	 */
	private static final String URL = ":8000/app/app/j_109_0.aspx?xjid=%s&date=%s";
	/**
	 * Same pattern as the date string built in onDateSet, so format can be compared with the date
	 * text taken from the response.
	 */
	private static SimpleDateFormat SDFN = new SimpleDateFormat("yyyy-MM-dd");
	private NetworkUtil networkUtil;
	private String xjid;
	private PullableExpandableListView listView;
	private MyExpandListViewAdapter adapter;
	/**
	 * Group maps from the latest response, each holding "depname", "Date" and a "Data" list of
	 * child rows; the adapter reads this field directly and keeps no copy.
	 */
	private List<Map<String, Object>> groupList = new ArrayList<>();
	private LoadingDialog dialog;
	/**
	 * Today's date as yyyy-MM-dd, captured once in onCreate; used to hide the next-day button
	 * while today is shown.
	 */
	private String format;
	private View view;
	private ImageView ivLeft, ivRight;
	private TextView data;
	/**
	 * Neighbouring dates taken from the latest response and passed unchanged by the left and right
	 * buttons.
	 */
	private String preDate, nextDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review);
		dialog = new LoadingDialog(this, getString(R.string.isloading), false);
		dialog.show();
		format = SDFN.format(System.currentTimeMillis());
		SharedPreferences prefs = getSharedPreferences("info",
				Context.MODE_PRIVATE);
		// An empty string is used when no xjid was saved.
		xjid = prefs.getString("xjid", "");
		networkUtil = new NetworkUtil(this);
		findViewById(R.id.activity_back).setOnClickListener(this);
		findViewById(R.id.rl_left).setOnClickListener(this);
		view = findViewById(R.id.rl_right);
		view.setOnClickListener(this);
		findViewById(R.id.activity_add).setVisibility(View.INVISIBLE);
		ivLeft = (ImageView) findViewById(R.id.iv_left);
		ivRight = (ImageView) findViewById(R.id.iv_right);
		data = (TextView) findViewById(R.id.tv_date);
		data.setOnClickListener(this);
		listView = (PullableExpandableListView) findViewById(R.id.today_listview);
		adapter = new MyExpandListViewAdapter();
		listView.setAdapter(adapter);

		((PullToRefreshLayout) findViewById(R.id.refresh))
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					// Pull and load-more gestures end at once without requesting anything; the
					// data changes only through the date controls.
					@Override
					public void onRefresh(
							final PullToRefreshLayout pullToRefreshLayout) {
						// 结束下拉刷新
						pullToRefreshLayout.refreshFinish(0);
					}

					@Override
					public void onLoadMore(
							final PullToRefreshLayout pullToRefreshLayout) {
						pullToRefreshLayout.loadmoreFinish(0);
					}
				});
		listView.setOnChildClickListener(this);
		// 设置Title
		((TextView) findViewById(R.id.activity_title))
				.setText(R.string.title_scorelog);

		// The first load sends an empty date value.
		String format2 = String.format(URL, xjid, "");
		RequestParams params = new RequestParams(format2);
		networkUtil.requestData(1, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_back:
			finish();
			break;

		case R.id.tv_date:
			final Calendar c = Calendar.getInstance();
			new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year,
								int month, int dayOfMonth) {
							// Refuses dates after today: any later year, or within the current
							// year a later month, or the current month with a later day. Earlier
							// years always pass because the first test fails. Example: same year
							// and month with the day one past today gives month == current month
							// and day > today, the month >= current month check holds, so the
							// toast appears.
							if (year >= c.get(Calendar.YEAR)
									&& (year != c.get(Calendar.YEAR)
											|| (month != c.get(Calendar.MONTH) || dayOfMonth > c
											.get(Calendar.DAY_OF_MONTH)) && month >= c
											.get(Calendar.MONTH))) {
								Toast.popupToast(ReviewActivity.this, "时间超出了限制，请重新选择");
							} else {
								// DatePicker months are zero-based, hence month + 1; day and month
								// are zero-padded to match SDFN, so month index 2 and day 7 become
								// "03" and "07".
								String xday = String.valueOf(dayOfMonth);
								String xmonte = String.valueOf(month + 1);
								if (dayOfMonth < 10) {
									xday = "0" + xday;
								}
								if (month + 1 < 10) {
									xmonte = "0" + xmonte;
								}
								String tr = year + "-" + xmonte + "-" + xday;
								String format2 = String.format(URL, xjid, tr);
								RequestParams params = new RequestParams(format2);
								networkUtil.requestData(1, params);

								dialog.show();
							}
							Log.i("year=" + year + "month=" + month + "day="
									+ dayOfMonth);
							Log.i("c.get(Calendar.YEAR)=" + c.get(Calendar.YEAR)
									+ " c.get(Calendar.MONTH)="
									+ c.get(Calendar.MONTH)
									+ "c.get(Calendar.DAY_OF_MONTH)="
									+ c.get(Calendar.DAY_OF_MONTH));
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH)).show();
			break;

		// Loads the preDate from the last response; the right button does the same with nextDate.
		case R.id.rl_left:
			String format2 = String.format(URL, xjid, preDate);
			RequestParams params = new RequestParams(format2);
			networkUtil.requestData(1, params);
			dialog.show();
			break;

		case R.id.rl_right:
			String format3 = String.format(URL, xjid, nextDate);
			RequestParams params1 = new RequestParams(format3);
			networkUtil.requestData(1, params1);
			dialog.show();
			break;

		default:
			break;
		}
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		List<Map<String, Object>> mapList = (List<Map<String, Object>>) data
				.get("Data");
		nextDate = (String) data.get("nextDate");
		preDate = (String) data.get("preDate");
		// The list is rebuilt from scratch on each response, so the previous date's groups
		// disappear.
		groupList.clear();
		for (int i = 0; i < mapList.size(); i++) {
			Map<String, Object> map = mapList.get(i);
			String date = (String) map.get("Date");
			String depname = (String) map.get("depname");
			// The label is overwritten for each group, so it ends up showing the last group's
			// Date; with no groups it keeps its old text.
			this.data.setText(date);
			// While the shown date equals today the next-day button is hidden; on any other date
			// it is visible.
			if (format.equals(this.data.getText().toString().trim())) {
				view.setVisibility(View.INVISIBLE);
			} else {
				view.setVisibility(View.VISIBLE);
			}

			List<Map<String, String>> dataList = (List<Map<String, String>>) map
					.get("Data");
			// This label row becomes child 0 of every group: getChildView draws position 0 with
			// the head layout, and onChildClick recognises it by its operid label and ignores the
			// click.
			Map<String, String> map2 = new HashMap<>();
			map2.put("num", "考评数");
			map2.put("opername", "姓名");
			map2.put("operid", "职工编号");
			map2.put("pf", "-1");
			List<Map<String, String>> childerList = new ArrayList<>();
			childerList.add(map2);
			childerList.addAll(dataList);
			// The group map's own Data entry is replaced with the extended list, so the adapter
			// sees the label row as child 0.
			map.put("Data", childerList);
			groupList.add(map);
		}
		adapter.notifyDataSetChanged();
		// Groups are expanded after notifyDataSetChanged so that they already exist in the adapter
		// when expandGroup is called.
		for (int i = 0, c = adapter.getGroupCount(); i < c; i++) {
			listView.expandGroup(i);
		}
		dialog.dismiss();
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		Toast.popupToast(this, errorMessage);
		dialog.dismiss();
		// Any network error closes the screen after the message is shown.
		finish();
	}

	private class MyExpandListViewAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The count includes the inserted label row, so a department with 3 employees reports
			// 4 children.
			return ((List<Map<String, String>>) groupList.get(groupPosition)
					.get("Data")).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			Map<String, String> map = ((List<Map<String, String>>) groupList
					.get(groupPosition).get("Data")).get(childPosition);
			// Returns only the employee id, which onChildClick uses both to detect the label row
			// and as the extra sent to the details screen.
			return map.get("operid");
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids combine both positions, e.g. group 2, child 3 gives 23.
			return groupPosition * 10 + childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_reviewhead, parent, false);
			}

			TextView textView = (TextView) convertView.findViewById(R.id.tv_yey);
			textView.setText((String) groupList.get(groupPosition).get(
					"depname"));

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_three_textview, parent, false);
			}
			Map<String, String> map = ((List<Map<String, String>>) groupList
					.get(groupPosition).get("Data")).get(childPosition);
			// Position 0 is always the label row from onDataReceived, so it shows the head layout
			// and hides the content layout. Other rows do the reverse, which also resets recycled
			// views.
			if (childPosition == 0) {
				convertView.findViewById(R.id.ll_head).setVisibility(
						View.VISIBLE);
				convertView.findViewById(R.id.ll_neirong)
						.setVisibility(View.GONE);
				((TextView) convertView.findViewById(R.id.tv_bianhao))
						.setText(map.get("operid"));
				((TextView) convertView.findViewById(R.id.tv_xingming))
						.setText(map.get("opername"));
				((TextView) convertView.findViewById(R.id.tv_kaoping))
						.setText(map.get("num"));
			} else {
				convertView.findViewById(R.id.ll_head).setVisibility(View.GONE);
				convertView.findViewById(R.id.ll_neirong).setVisibility(
						View.VISIBLE);
				((TextView) convertView.findViewById(R.id.tv_id)).setText(map
						.get("operid"));
				((TextView) convertView.findViewById(R.id.tv_name)).setText(map
						.get("opername"));
				((TextView) convertView.findViewById(R.id.tv_num)).setText(map
						.get("num"));
			}

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		String child = (String) adapter.getChild(groupPosition, childPosition);
		boolean b = child.equals("职工编号");
		// Returning false leaves a click on the label row unhandled.
		if (b)
			return false;

		// The displayed date, set from the last response, is passed along with the employee id.
		String s = data.getText().toString();
		Intent intent = new Intent(this, ReviewDatilsActivity.class);
		intent.putExtra("operid", child);
		intent.putExtra("date", s);
		startActivity(intent);
		return true;
	}
}
