/*
 * Shows one row per department for a date, loaded with the stored xjid and the id intent extra,
 * and opens ClassActivity for a tapped row. onCreate labels today's date and requests it at once,
 * while the arrows and the date picker call setDate and then requestDate with a new date string.
 * onDataReceived rebuilds a QuickAdapter from the "Data" rows and uses the first row's values to
 * decide column visibility for every row. The date kept in the label's tag and the dateflag extra
 * are passed on to the next screen.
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
 * Handles its own back, date and arrow clicks, its network callbacks and its row taps; requests
 * always use code 1.
 */
public class DepartActivity extends BaseActivity implements View.OnClickListener,
		NetworkInterface, AdapterView.OnItemClickListener {

	/**
	 * The three %s slots are filled in order with xjid, id and the date string by requestDate.
	 */
	public static final String URl = ":8000/app/app/j_103_1.aspx?xjid=%s&id=%s&date=%s";
	private static SimpleDateFormat SDFN = new SimpleDateFormat("yyyy-MM-dd");
	private TextView data;
	private PullableListView listView;
	private String xjid;
	private NetworkUtil networkUtil;
	private PullToRefreshLayout refreshLayout;
	private LoadingDialog dialog;
	private String id;
	private String r1;
	private String r2;
	private String r3;
	private String r4;
	private String r5;
	private int size;
	/**
	 * dateStr is never read by the code in this class.
	 */
	private String dateStr;
	/**
	 * Read from the intent after the first request is sent; the first request does not need it,
	 * but an arrow click does, because it is parsed as an int there.
	 */
	private String dateflag;
	/**
	 * Today's date as yyyy-MM-dd; unlike ClassActivity, this screen always opens on it and ignores
	 * any format extra.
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
		// setDate must run before the first requestDate, since requestDate here does not set the
		// label or tag.
		setDate(format);
		((TextView) findViewById(R.id.activity_title)).setText(getIntent()
				.getStringExtra("name"));

		listView = (PullableListView) findViewById(R.id.today_listview);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
		// 上下拉刷新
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
		xjid = preferences.getString("xjid", "");
		id = getIntent().getStringExtra("id");
		requestDate(format);
		listView.setOnItemClickListener(this);
		dateflag = getIntent().getStringExtra("dateflag");
		// The dateflag extra must be present; showing the date row depends on it being exactly
		// "1".
		if (dateflag.equals("1")) {
			findViewById(R.id.ll_chosedate).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ll_chosedate).setVisibility(View.GONE);
		}
		findViewById(R.id.web_left).setOnClickListener(this);
		findViewById(R.id.web_right).setOnClickListener(this);
	}

	/**
	 * Stores the whole date in the tag and shows only year and month: "YYYY-MM-DD" is cut at the
	 * last '-' and becomes "YYYY年MM月".
	 */
	private void setDate(String format) {
		data.setTag(format);
		String replace = format.substring(0, format.lastIndexOf("-")).replace(
				"-", "年")
				+ "月";
		data.setText(replace);
	}

	/**
	 * Does not touch the label, so each caller runs setDate with the same string first to keep the
	 * tag and the request in step.
	 */
	private void requestDate(String data) {
		String url = String.format(URl, xjid, id, data);
		RequestParams params = new RequestParams(url);
		dialog.show();
		networkUtil.requestData(1, params);
		// Hides the forward arrow only when the string equals today's zero-padded form exactly.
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
			// c is both the picker's starting date and the limit; the check below accepts only
			// days before it.
			final Calendar c = Calendar.getInstance();
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker dp, int year, int month,
						int dayOfMonth) {
					// Checked field by field: a later year, a later month in this year, or today
					// or a later day in this month all fail and show the toast.
					if (year > c.get(Calendar.YEAR)
							|| (year == c.get(Calendar.YEAR)
									&& (month > c.get(Calendar.MONTH) || (month == c
											.get(Calendar.MONTH) && dayOfMonth >= c
											.get(Calendar.DAY_OF_MONTH))))) {
						Toast.popupToast(DepartActivity.this, "时间超出了限制，请重新选择");
					} else {
						// Built from the picker's zero-based month plus one, without padding, so
						// month index 10 with day 3 gives "Y-11-3".
						String tr = year + "-" + (month + 1) + "-" + dayOfMonth;
						setDate(tr);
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
			// Reads the current date from the tag, trims it and passes it with dateflag as an int
			// to CalendarUtil; the result is labelled and then requested.
			String thisData = (String) data.getTag();
			String previousDate = CalendarUtil.getPreviousDate(thisData.trim(),
					Integer.valueOf(dateflag));
			setDate(previousDate);
			requestDate(previousDate);
			break;
		case R.id.web_right:
			String tag = (String) data.getTag();
			String nextDate = CalendarUtil.getNextDate(tag.trim(),
					Integer.valueOf(dateflag));
			setDate(nextDate);
			requestDate(nextDate);
			break;
		}
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		// "Data" must be present; each of its entries is one department row as a map.
		List<Map<String, Object>> mapList = (List<Map<String, Object>>) data
				.get("Data");
		// The first row's values decide which columns show on all rows. An empty list clears the
		// list.
		if (mapList.size() != 0) {
			// Only the first row's values are kept in r1 to r5, which every row then passes to
			// setVisible.
			Map<String, Object> map = mapList.get(0);
			r1 = (String) map.get("depid");
			r2 = (String) map.get("depname");
			r3 = (String) map.get("num1");
			r4 = (String) map.get("num2");
			r5 = (String) map.get("num3");
			size = mapList.size();
			// The maps are bound as DepartEntity items; convert sets the five text fields from the
			// getters and always hides the sixth column.
			QuickAdapter<DepartEntity> adapter = new QuickAdapter<DepartEntity>(
					getApplicationContext(), R.layout.item_daitls_listview,
					mapList, DepartEntity.class) {
				@Override
				protected void convert(BaseAdapterHelper helper,
						DepartEntity item) {
					helper.setBackground(R.id.layout, size);

					helper.setVisible(R.id.ll_r1, r1);
					helper.setVisible(R.id.ll_r2, r2);
					helper.setVisible(R.id.ll_r3, r3);
					helper.setVisible(R.id.ll_r4, r4);
					helper.setVisible(R.id.ll_r5, r5);
					helper.setVisible(R.id.ll_r6, false);
					helper.setText(R.id.tv_r1, item.getDepid());
					helper.setText(R.id.tv_r2, item.getDepname());
					helper.setText(R.id.tv_r3, item.getNum1());
					helper.setText(R.id.tv_r4, item.getNum2());
					helper.setText(R.id.tv_r5, item.getNum3());
				}
			};
			listView.setAdapter(adapter);
			dialog.dismiss();
		} else {
			// Removing the adapter on an empty result clears rows left from a previous date.
			listView.setAdapter(null);
			dialog.dismiss();
		}
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		// Any failed request shows its message and closes the screen.
		Toast.popupToast(this, errorMessage);
		dialog.dismiss();
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps on the first and last positions are ignored; only rows in between open
		// ClassActivity.
		if (position != 0
				&& position != parent.getAdapter().getCount() - 1) {
			DepartEntity item = (DepartEntity) parent.getAdapter().getItem(
					position);
			String thisData = (String) data.getTag();
			Intent intent = new Intent(this, ClassActivity.class);
			intent.putExtra("id", this.id);
			intent.putExtra("name", item.getDepname());
			intent.putExtra("depid", item.getDepid());
			// The trimmed tag becomes ClassActivity's starting date, and dateflag goes with it, so
			// both screens share the same date and date controls.
			intent.putExtra("format", thisData.trim());
			intent.putExtra("dateflag", dateflag);
			this.startActivity(intent);
		}
	}

}
