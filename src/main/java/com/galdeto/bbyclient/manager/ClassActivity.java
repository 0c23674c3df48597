/*
 * Shows one row per class for a department on a chosen date, loaded from a server page built from
 * the stored xjid and the id, depid, name, format and dateflag intent extras. onCreate reads those
 * values and issues the first request through requestDate, which sets the date label and its tag,
 * sends the request and hides the forward arrow on today's date. onDataReceived builds a
 * QuickAdapter over the returned "Data" rows, and onErrorOccured closes the screen. The arrows and
 * the date picker all go back through requestDate, reading the current date from the label's tag,
 * and tapping a row opens StuActivity with the same date and flag.
 */
package com.galdeto.bbyclient.manager;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.BaseAdapterHelper;
import com.galdeto.bbyclient.utils.CalendarUtil;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.QuickAdapter;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Handles its own back, date and arrow clicks, its network callbacks and its row taps; each
 * request is sent with code 1, which onDataReceived ignores.
 */
public class ClassActivity extends BaseActivity implements View.OnClickListener,
		NetworkInterface, AdapterView.OnItemClickListener {

	/**
	 * The four %s slots are filled in order by requestDate with xjid, id, depid and the date
	 * string.
	 */
	public static final String URl = ":8000/app/app/j_103_2.aspx?xjid=%s&id=%s&depid=%s&date=%s";
	private PullableListView listView;
	private TextView data;
	private NetworkUtil networkUtil;
	private PullToRefreshLayout refreshLayout;
	private LoadingDialog dialog;
	/**
	 * Its pattern zero-pads month and day, so the today string in format is always of the form
	 * yyyy-MM-dd.
	 */
	private static SimpleDateFormat SDFN = new SimpleDateFormat("yyyy-MM-dd");
	private String xjid;
	private String id;
	private String depid;
	/**
	 * The value "1" shows the date-choosing row. The same string is also parsed with
	 * Integer.valueOf and passed to CalendarUtil by the arrow clicks, so it must be numeric
	 * whenever an arrow is used.
	 */
	private String dateflag;
	/**
	 * r1 to r5 hold the first row's classid, classname, num1, num2 and num3, and are passed to
	 * setVisible for every row the adapter draws.
	 */
	private String r1;
	private String r2;
	private String r3;
	private String r4;
	private String r5;
	/**
	 * Row count of the last response, passed to setBackground for every row.
	 */
	private int size;
	/**
	 * Today's date, formatted once in onCreate; requestDate compares against it to hide the
	 * forward arrow.
	 */
	private String format;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datils);
		this.findViewById(R.id.activity_back).setOnClickListener(this);
		this.findViewById(R.id.activity_add).setVisibility(View.INVISIBLE);
		dialog = new LoadingDialog(this, getString(R.string.isloading), false);
		format = SDFN.format(System.currentTimeMillis());

		data = (TextView) this.findViewById(R.id.tv_date);

		((TextView) findViewById(R.id.activity_title)).setText(getIntent()
				.getStringExtra("name"));

		listView = (PullableListView) findViewById(R.id.today_listview);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
		// Both pull gestures end at once with code 0 and send no new request, so the list only
		// changes through the date controls.
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreFinish(0);

			}
		});
		networkUtil = new NetworkUtil(this);

		SharedPreferences preferences = this.getSharedPreferences("info",
				Context.MODE_PRIVATE);
		// An empty string is used when no xjid was saved, and it then goes into the URL as an
		// empty value.
		xjid = preferences.getString("xjid", "");
		depid = getIntent().getStringExtra("depid");
		id = getIntent().getStringExtra("id");
		dateflag = getIntent().getStringExtra("dateflag");
		// The dateflag extra must be present, since equals is called on it directly.
		if (dateflag.equals("1")) {
			findViewById(R.id.ll_chosedate).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ll_chosedate).setVisibility(View.GONE);
		}
		// This local format, sent by the caller, shadows the today field; DepartActivity passes
		// its own current date here, so both screens open on the same date.
		String format = getIntent().getStringExtra("format");

		requestDate(format);

		listView.setOnItemClickListener(this);
		findViewById(R.id.web_left).setOnClickListener(this);
		findViewById(R.id.web_right).setOnClickListener(this);
	}

	/**
	 * Expects a string with at least one '-'. The full string goes into the tag for later
	 * requests, while the label drops the day: "YYYY-MM-DD" becomes "YYYY年MM月".
	 */
	private void setDate(String format) {
		data.setTag(format);
		String replace = format.substring(0, format.lastIndexOf("-")).replace(
				"-", "年")
				+ "月";
		data.setText(replace);
	}

	/**
	 * Calls setDate first, so the tag always matches the date of the latest request, which the
	 * arrows and row taps then read back.
	 */
	private void requestDate(String data) {
		setDate(data);
		String url = String.format(URl, xjid, id, depid, data);
		RequestParams params = new RequestParams(url);
		dialog.show();
		networkUtil.requestData(1, params);
		// Plain string equality: only a date spelled exactly like today's zero-padded string hides
		// the forward arrow.
		if (data.equals(format)) {
			findViewById(R.id.web_right).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.web_right).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_back:
			finish();
			break;
		case R.id.tv_date:
			// c is taken when the label is tapped and is both the picker's start date and the
			// limit the chosen date is checked against.
			final Calendar c = Calendar.getInstance();
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker dp, int year, int month,
						int dayOfMonth) {
					// Rejects today and any later date by comparing year, then month, then day.
					// With the picker on today, choosing today itself fails the day test
					// (dayOfMonth >= today) and shows the toast.
					if (year > c.get(Calendar.YEAR)
							|| (year == c.get(Calendar.YEAR)
									&& (month > c.get(Calendar.MONTH) || (month == c
											.get(Calendar.MONTH) && dayOfMonth >= c
											.get(Calendar.DAY_OF_MONTH))))) {
						Toast.popupToast(ClassActivity.this, "时间超出了限制，请重新选择");
					} else {
						// The picker's month is zero-based, so one is added, and nothing is
						// zero-padded: month index 2 with day 5 gives "Y-3-5".
						String tr = year + "-" + (month + 1) + "-" + dayOfMonth;
						requestDate(tr);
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
		case R.id.web_left:
			// The tag holds the date of the last request; it is trimmed and passed with dateflag
			// as an int to CalendarUtil, and the result goes back through requestDate.
			String thisData = (String) data.getTag();
			String previousDate = CalendarUtil.getPreviousDate(thisData.trim(),
					Integer.valueOf(dateflag));
			requestDate(previousDate);
			break;
		case R.id.web_right:
			String tag = (String) data.getTag();
			String nextDate = CalendarUtil.getNextDate(tag.trim(),
					Integer.valueOf(dateflag));
			requestDate(nextDate);
			break;

		}
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		// Each entry of "Data" is a map of one row; a missing "Data" key would fail at size().
		List<Map<String, Object>> mapList = (List<Map<String, Object>>) data
				.get("Data");
		// An empty Data list clears the list, so rows from the last date do not stay on screen.
		if (mapList.size() != 0) {
			// Only the first row's values are read into r1 to r5, so column visibility for all
			// rows follows that row.
			Map<String, Object> map = mapList.get(0);
			r1 = (String) map.get("classid");
			r2 = (String) map.get("classname");
			r3 = (String) map.get("num1");
			r4 = (String) map.get("num2");
			r5 = (String) map.get("num3");
			size = mapList.size();
			// Each map in mapList is turned into a ClassEntity, and convert fills the five text
			// fields from its getters, hiding the sixth column.
			QuickAdapter<ClassEntity> adapter = new QuickAdapter<ClassEntity>(
					getApplicationContext(), R.layout.item_daitls_listview,
					mapList, ClassEntity.class) {
				@Override
				protected void convert(BaseAdapterHelper helper,
						ClassEntity item) {
					helper.setBackground(R.id.layout, size);
					helper.setVisible(R.id.ll_r1, r1);
					helper.setVisible(R.id.ll_r2, r2);
					helper.setVisible(R.id.ll_r3, r3);
					helper.setVisible(R.id.ll_r4, r4);
					helper.setVisible(R.id.ll_r5, r5);
					helper.setVisible(R.id.ll_r6, false);

					helper.setText(R.id.tv_r1, item.getClassid());
					helper.setText(R.id.tv_r2, item.getClassname());
					helper.setText(R.id.tv_r3, item.getNum1());
					helper.setText(R.id.tv_r4, item.getNum2());
					helper.setText(R.id.tv_r5, item.getNum3());
				}
			};
			listView.setAdapter(adapter);
			dialog.dismiss();
		} else {
			// An empty Data list removes the adapter, so rows from the previous date do not stay
			// on screen.
			listView.setAdapter(null);
			dialog.dismiss();
		}

	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		// Any failed request closes this screen after the message is shown.
		dialog.dismiss();
		Toast.popupToast(this, errorMessage);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The first and last positions open nothing; only rows in between lead to StuActivity.
		if (position != 0
				&& position != parent.getAdapter().getCount() - 1) {
			ClassEntity item = (ClassEntity) parent.getAdapter()
					.getItem(position);
			Intent intent = new Intent(this, StuActivity.class);
			intent.putExtra("id", this.id);
			intent.putExtra("depid", depid);
			intent.putExtra("name", item.getClassname());
			intent.putExtra("classid", item.getClassid());
			String thisData = (String) data.getTag();
			// The tag is trimmed before it is sent, so the next screen starts on the date shown
			// here.
			intent.putExtra("format", thisData.trim());
			intent.putExtra("dateflag", dateflag);

			this.startActivity(intent);
		}
	}

}
