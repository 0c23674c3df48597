/*
 * Shows the teacher rows of one department for a single day and lets the user move between days.
 * The xjid, depid and depname extras from the launching intent fix the department. Every day
 * change goes through requestDate, which sets the date label, toggles the next-day control, shows
 * the loading dialog and sends a request whose reply reaches onDataReceived. That reply rebuilds
 * the list, and tapping a row opens GroupDirActivity with the row's operid and the label's date.
 * The field format holds today's date string and is the upper bound for moving between days.
 */
package com.galdeto.bbyclient.grouring;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.CalendarUtil;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class ReadTeacherActivity extends BaseActivity implements
		View.OnClickListener, NetworkInterface, AdapterView.OnItemClickListener {

	/**
	 * Gives today's yyyy-MM-dd text; the picker branch builds the same shape by hand, so the
	 * format.equals checks in requestDate and onDataReceived compare like with like.
	 */
	private static SimpleDateFormat SDFN = new SimpleDateFormat("yyyy-MM-dd");
	private ImageView ivLeft;
	private ImageView ivRight;
	private TextView data;
	private PullableListView listView;
	private NetworkUtil networkUtil;
	private TeacherAdapter adapter;
	private LoadingDialog dialog;
	private String format;
	private TextView tvYey;
	private String xjid;
	private String depid;
	/**
	 * Request template whose three %s slots are filled in order with xjid, depid and the
	 * yyyy-MM-dd date in requestDate.
	 */
	private static final String URLL = ":8000/app/app/j_106_1.aspx?xjid=%s&depid=%s&date=%s";
	/**
	 * The rl_right next-day control, hidden whenever the shown date equals today.
	 */
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_teacher);
		networkUtil = new NetworkUtil(this);
		// Taken once at creation; later today checks use this stored value, not the clock.
		format = SDFN.format(System.currentTimeMillis());
		init();

	}

	private void init() {
		findViewById(R.id.activity_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.activity_title)).setText("成长档案");
		findViewById(R.id.activity_title).setVisibility(View.VISIBLE);
		findViewById(R.id.activity_add).setVisibility(View.GONE);
		// Both ids go unchanged into every request URL built by requestDate.
		xjid = getIntent().getStringExtra("xjid");
		depid = getIntent().getStringExtra("depid");
		dialog = new LoadingDialog(this, "正在加载，请稍后", false);
		ivLeft = (ImageView) findViewById(R.id.iv_left);
		ivRight = (ImageView) findViewById(R.id.iv_right);
		data = (TextView) findViewById(R.id.tv_date);
		data.setOnClickListener(this);
		data.setText(format);
		tvYey = (TextView) findViewById(R.id.tv_yey);
		tvYey.setText(getIntent().getStringExtra("depname"));
		listView = (PullableListView) findViewById(R.id.today_listview);
		listView.setOnItemClickListener(this);
		PullToRefreshLayout refreash = (PullToRefreshLayout) findViewById(R.id.refreash);
		// Both pull gestures end at once with result 0, so pulling never reloads data.
		refreash.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
		// Starts empty; onDataReceived swaps in a new adapter for each reply.
		adapter = new TeacherAdapter(new ArrayList<TeacherEntity>(),
				getApplicationContext());
		listView.setAdapter(adapter);
		findViewById(R.id.rl_left).setOnClickListener(this);
		view = findViewById(R.id.rl_right);
		view.setOnClickListener(this);
		// 请求网络
		requestDate(format);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_date:
			final Calendar c = Calendar.getInstance();
			new DatePickerDialog(ReadTeacherActivity.this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year,
								final int month, final int dayOfMonth) {
								// Rejects any date after today: a later year, or the same year
								// with a later month, or the same month with a later day (month !=
								// M && month >= M reduces to month > M). For example, same year
								// and month with the day one past today: the year is not greater,
								// the month is equal, so day > today decides and the toast shows.
								if (year >= c.get(Calendar.YEAR)
										&& (year != c.get(Calendar.YEAR)
												|| ((month != c
														.get(Calendar.MONTH) || dayOfMonth > c
														.get(Calendar.DAY_OF_MONTH))
														&& (month >= c
																.get(Calendar.MONTH))))) {
									Toast.popupToast(ReadTeacherActivity.this,
											"时间超出了限制，请重新选择");
								} else {
									// DatePicker months are 0-based, so month + 1 is shown and the
									// pad test is month < 9; month 2, day 5 gives "03" and "05",
									// matching the yyyy-MM-dd label.
									String xday = String.valueOf(dayOfMonth);
									String xMonth = String.valueOf(month + 1);
									if (dayOfMonth < 10) {
										xday = "0" + xday;
									}
									if (month < 9) {
										xMonth = "0" + xMonth;
									}
									String tr = year + "-" + xMonth + "-" + xday;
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
		// Steps from the date currently on the label, so the label must hold a date string that
		// CalendarUtil can read.
		case R.id.rl_left:
			String previousDate = CalendarUtil.getPreviousDate(data.getText()
					.toString().trim(), 2);
			requestDate(previousDate);
			break;
		case R.id.rl_right:
			String nextDate = CalendarUtil.getNextDate(data.getText()
					.toString().trim(), 2);
			requestDate(nextDate);
			break;
		}
	}

	/**
	 * The label changes before any reply arrives, so after an error it shows the requested date
	 * above the earlier rows.
	 */
	private void requestDate(String next) {
		data.setText(next);
		// Hiding rl_right at today stops forward steps past today; the picker keeps the same
		// bound.
		if(format.equals(next)){
			view.setVisibility(View.INVISIBLE);
		}else{
			view.setVisibility(View.VISIBLE);
		}
		String url = String.format(URLL, xjid, depid, next);
		RequestParams params = new RequestParams(url);
		dialog.show();
		// Request code 1 is sent, but neither onDataReceived nor onErrorOccured looks at it.
		networkUtil.requestData(1, params);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataReceived(int what, Map<String, Object> returnData) {
		// Expects the reply to hold a "Data" list of string maps; each map becomes one
		// TeacherEntity with classname, imgnum, operid and opername copied as they are.
		List<Map<String, String>> mapList = (List<Map<String, String>>) returnData
				.get("Data");
		List<TeacherEntity> list = new ArrayList<TeacherEntity>();
		for (int i = 0; i < mapList.size(); i++) {
			Map<String, String> map = mapList.get(i);
			TeacherEntity entity = new TeacherEntity();
			entity.setClassname(map.get("classname"));
			entity.setImgnum(map.get("imgnum"));
			entity.setOperid(map.get("operid"));
			entity.setOpername(map.get("opername"));
			list.add(entity);
		}
		// A non-empty "date" in the reply replaces the label and reruns the today check; an empty
		// or absent one keeps the label set by requestDate.
		String date = (String) returnData.get("date");
		if(!TextUtils.isEmpty(date)){
			data.setText(date);
			if(format.equals(data.getText().toString().trim())){
				view.setVisibility(View.INVISIBLE);
			}else{
				view.setVisibility(View.VISIBLE);
			}
		}
		
		// Each reply is that day's list, so it replaces the rows shown.
		adapter = new TeacherAdapter(list, getApplicationContext());
		listView.setAdapter(adapter);
		dialog.dismiss();
	}

	@Override
	public void onErrorOccured(int what, String errorMessage) {
		// Only closes the loading dialog; the list keeps its earlier rows.
		dialog.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes the row's operid and the label's current date on to the next screen.
		TeacherEntity item = (TeacherEntity) parent.getAdapter().getItem(
				position);
		Intent intent = new Intent(this, GroupDirActivity.class);
		intent.putExtra("operid", item.getOperid());
		intent.putExtra("date", data.getText().toString());
		startActivity(intent);

	}
}
