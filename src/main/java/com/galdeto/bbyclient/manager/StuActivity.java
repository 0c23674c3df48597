/*
 * Shows a per-date table of up to five text columns for one class, fetched from the j_103_3
 * endpoint and shown in a pull-to-refresh list. onCreate reads xjid from the "info" preferences,
 * and reads depid, id, classid, the starting date and dateflag from the launching intent, then
 * calls requestDate. requestDate updates the date header and sends request 1; onDataReceived
 * builds the list from the reply. The arrow buttons and the date picker pass new dates back
 * through requestDate. The tag on the date TextView holds the full date string, and the arrows
 * step from it.
 */
package com.galdeto.bbyclient.manager;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.BaseAdapterHelper;
import com.galdeto.bbyclient.utils.BaseDialog;
import com.galdeto.bbyclient.utils.CalendarUtil;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.QuickAdapter;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class StuActivity extends BaseActivity implements
		View.OnClickListener, NetworkInterface {


	private TextView data;
	private PullableListView listView;
	private PullToRefreshLayout refreshLayout;
	private NetworkUtil networkUtil;
	private BaseDialog dialog;
	private String xjid;
	private String classid;
	private String id;// 老师id
	/**
	 * Used once in onCreate to produce today's date as yyyy-MM-dd text for the comparison in
	 * requestDate.
	 */
	private static SimpleDateFormat SDFN = new SimpleDateFormat("yyyy-MM-dd");
	public final static String URl = ":8000/app/app/j_103_3.aspx?xjid=%s&id=%s&depid=%s&date=%s&classid=%s";
	/**
	 * Today's date text; requestDate compares it by exact string equality.
	 */
	private String format;
	private String depid;
	/**
	 * Raw intent extra: "1" shows the date chooser, and it is also parsed with Integer.valueOf as
	 * the step for CalendarUtil, so a missing or non-numeric value throws.
	 */
	private String dateflag;
	/**
	 * r1 to r5 hold the first reply row's name1 to name5; convert reads them for every row to set
	 * column visibility.
	 */
	private String r1;
	private String r2;
	private String r3;
	private String r4;
	private String r5;
	/**
	 * 学生数量
	 */
	private int size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datils);

		findViewById(R.id.activity_back).setOnClickListener(this);
		findViewById(R.id.activity_add).setVisibility(View.INVISIBLE);

		dialog = new BaseDialog(this, "正在加载，请稍后", false);

		format = SDFN.format(System.currentTimeMillis());
		data = (TextView) findViewById(R.id.tv_date);

		((TextView) findViewById(R.id.activity_title)).setText(getIntent()
				.getStringExtra("name"));
		listView = (PullableListView) findViewById(R.id.today_listview);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Both pull gestures end their animation at once and reload nothing.
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout
						.loadmoreFinish(0);
			}
		});
		networkUtil = new NetworkUtil(this);

		SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
		xjid = sp.getString("xjid", "");

		depid = getIntent().getStringExtra("depid");
		id = getIntent().getStringExtra("id");
		classid = getIntent().getStringExtra("classid");

		String date = getIntent().getStringExtra("format");

		// Runs before dateflag is read, which is fine because requestDate never uses dateflag.
		requestDate(date);
		dateflag = getIntent().getStringExtra("dateflag");
		// Throws NullPointerException when the launching intent carries no "dateflag" extra.
		if (dateflag.equals("1")) {
			findViewById(R.id.ll_chosedate).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ll_chosedate).setVisibility(View.GONE);
		}
		findViewById(R.id.web_left).setOnClickListener(this);
		findViewById(R.id.web_right).setOnClickListener(this);
	}

	/**
	 * The tag keeps the full date for the arrow buttons, while the text drops the day: "Y-M-D" is
	 * cut at the last "-" to "Y-M", turned into "Y年M", then shown as "Y年M月". A string with no "-"
	 * makes lastIndexOf return -1 and substring throw.
	 */
	private void setDate(String date) {
		data.setTag(date);
		date = date.substring(0, date.lastIndexOf("-"));
		date = date.replace("-", "年");
		data.setText(date + "月");
	}

	private void requestDate(String date) {
		setDate(date);
		// Placeholders are filled in the order xjid, id, depid, date, classid.
		String url = ":8000/app/app/j_103_3.aspx?xjid=%s&id=%s&depid=%s&date=%s&classid=%s";
		String format = String.format(url, xjid, id, depid, date, classid);
		RequestParams params = new RequestParams(format);
		dialog.show();
		networkUtil.requestData(1, params);
		// The forward arrow is hidden only when the requested date text equals today's yyyy-MM-dd
		// text exactly, so the user cannot step forward from today.
		if (date.equals(this.format)) {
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
			// Captured when the chooser opens; it gives both the initial selection and the
			// reference for the before-today check.
			final Calendar calendar = Calendar.getInstance();
			DatePickerDialog dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// only dates before today are accepted
							if (year < calendar.get(Calendar.YEAR)
									|| (year == calendar.get(Calendar.YEAR)
											&& (monthOfYear < calendar
													.get(Calendar.MONTH) || (monthOfYear == calendar
													.get(Calendar.MONTH) && dayOfMonth < calendar
											.get(Calendar.DAY_OF_MONTH))))) {
								// monthOfYear is zero-based, so 1 is added, and the parts are not
								// zero-padded: year Y, monthOfYear 2 and day 5 give "Y-3-5".
								String date = year + "-" + (monthOfYear + 1)
										+ "-" + dayOfMonth;
								requestDate(date);
								StuActivity.this.dialog.show();
							} else {
								Toast.popupToast(StuActivity.this,
										"时间超出了限制，请重新选择");
							}
							Log.i("year=" + year + "month=" + monthOfYear
									+ "day=" + dayOfMonth);
							Log.i("c.get(Calendar.YEAR)="
									+ calendar.get(Calendar.YEAR)
									+ " c.get(Calendar.MONTH)="
									+ calendar.get(Calendar.MONTH)
									+ "c.get(Calendar.DAY_OF_MONTH)="
									+ calendar.get(Calendar.DAY_OF_MONTH));
						}
					}, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			break;
		case R.id.web_left:
			// Steps back from the last requested date, which setDate always stores in the tag, by
			// the amount that dateflag gives.
			String date = CalendarUtil.getPreviousDate(((String) data.getTag())
					.trim(), Integer.valueOf(dateflag));
			requestDate(date);
			break;
		case R.id.web_right:
			String date1 = CalendarUtil.getNextDate(((String) data.getTag())
					.trim(), Integer.valueOf(dateflag));
			requestDate(date1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		// Only the first row's name1–name5 are kept. They set column visibility for every row, and
		// the row count sets each row's background. An empty Data list clears the list.
		List<Map<String, Object>> mapList = (List<Map<String, Object>>) data
				.get("Data");
		dialog.dismiss();
		// The cast assumes the reply carries a "Data" list; if it is absent, size() throws.
		if (mapList.size() != 0) {
			Map<String, Object> map = mapList.get(0);
			r1 = (String) map.get("name1");
			r2 = (String) map.get("name2");
			r3 = (String) map.get("name3");
			r4 = (String) map.get("name4");
			r5 = (String) map.get("name5");
			size = mapList.size();
			QuickAdapter<StuEntity> adapter = new QuickAdapter<StuEntity>(
					getApplicationContext(), R.layout.item_daitls_listview,
					mapList, StuEntity.class) {
				@Override
				protected void convert(BaseAdapterHelper helper, StuEntity item) {
					// size is the same for every row, so the background depends on the row count,
					// not on the row's position.
					helper.setBackground(R.id.layout, StuActivity.this.size);
					helper.setVisible(R.id.ll_r1, StuActivity.this.r1);
					helper.setVisible(R.id.ll_r2, StuActivity.this.r2);
					helper.setVisible(R.id.ll_r3, StuActivity.this.r3);
					helper.setVisible(R.id.ll_r4, StuActivity.this.r4);
					helper.setVisible(R.id.ll_r5, StuActivity.this.r5);
					// The sixth column is always hidden on this screen.
					helper.setVisible(R.id.ll_r6, false);
					helper.setText(R.id.tv_r1, item.getName1());
					helper.setText(R.id.tv_r2, item.getName2());
					helper.setText(R.id.tv_r3, item.getName3());
					helper.setText(R.id.tv_r4, item.getName4());
					helper.setText(R.id.tv_r5, item.getName5());
				}
			};
			listView.setAdapter(adapter);
			dialog.dismiss();
		} else {
			listView.setAdapter(null);
		}
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		Toast.popupToast(this, errorMessage);
		// Any request error shows the message and closes the screen.
		finish();
		dialog.dismiss();
	}

}
