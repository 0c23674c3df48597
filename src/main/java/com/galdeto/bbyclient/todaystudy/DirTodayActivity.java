/*
 * Shows the entries of one department for one day, starting from today and letting the user step
 * to or pick another day. onCreate reads xjid and depid from the intent, records today's date in
 * format and calls requestDate, which builds the URL, shows the loading dialog and sends request
 * code 1. onDataReceived turns each returned map into a StudyEntity and, because the code is 1,
 * replaces the adapter's contents. The date label, the left and right arrows and the date picker
 * all go through requestDate, and tapping a row opens PersonDatilsActivity with that StudyEntity.
 */
package com.galdeto.bbyclient.todaystudy;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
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

/**
 * 今日所学主页Activity
 */
public class DirTodayActivity extends BaseActivity implements NetworkInterface, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * 显示列表
	 */
	private PullableListView lv_list;
	/**
	 * 日期切换左箭头
	 */
	private ImageView ivLeft;
	/**
	 * 日期切换右箭头
	 */
	private ImageView ivRight;
	/**
	 * 显示切换日期的文本框
	 */
	private TextView data;


	/**
	 * 列表适配器
	 */
	private TodayAdapter adapter;
	/**
	 * 请求数据地址(选中部门请求的所有信息)
	 */
	private static final String URLL = ":8000/app/app/j_105_1.aspx?xjid=%s&depid=%s&date=%s";
	private NetworkUtil networkUtil;
	/**
	 * Shared "yyyy-MM-dd" formatter; the picker path builds the same pattern by hand, and
	 * requestDate compares text in this form.
	 */
	private static SimpleDateFormat SDFN = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * 屏幕宽度
	 */
	private int width;
	/**
	 * 启动进度条
	 */
	private LoadingDialog dialog;
	private View view;
	private String xjid, depid;
	/**
	 * 当前时间
	 */
	private String format;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// Screen width in pixels, handed to TodayAdapter when it is created below.
		width = wm.getDefaultDisplay().getWidth();
		setContentView(R.layout.activity_dir_today);
		networkUtil = new NetworkUtil(this);
		format = SDFN.format(System.currentTimeMillis());
		findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		xjid = getIntent().getStringExtra("xjid");
		depid = getIntent().getStringExtra("depid");
		dialog = new LoadingDialog(this, getString(R.string.isloading));
		ivLeft = (ImageView) findViewById(R.id.iv_left);
		ivRight = (ImageView) findViewById(R.id.iv_right);
		data = (TextView) findViewById(R.id.tv_date);
		data.setOnClickListener(this);
		data.setText(format);
		findViewById(R.id.rl_left).setOnClickListener(this);
		view = findViewById(R.id.rl_right);
		view.setOnClickListener(this);
		requestDate(format);
		lv_list = (PullableListView) findViewById(R.id.today_listview);
		((PullToRefreshLayout) findViewById(R.id.refreash)).setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
		adapter = new TodayAdapter(width, new ArrayList<StudyEntity>(), this);
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(this);
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		// A Result of "-1" leaves the current list untouched and only reports the failure.
		if (data.get("Result").equals("-1")) {
			dialog.dismiss();
			Toast.popupToast(this, "数据没有更新成功");
		} else {
			List<Map<String, String>> mapList = (List<Map<String, String>>) data.get("Data");
			StudyEntity entity;
			ArrayList<StudyEntity> studyEntities = new ArrayList<StudyEntity>();
			for (int i = 0; i < mapList.size(); i++) {
				entity = new StudyEntity();
				Map<String, String> map1 = mapList.get(i);

				entity.setC1(map1.get("c1"));
				entity.setC2(map1.get("c2"));
				entity.setC3(map1.get("c3"));
				entity.setC1img(map1.get("c1img"));
				entity.setC2img(map1.get("c2img"));
				entity.setC3img(map1.get("c3img"));
				entity.setC4img(map1.get("c4img"));
				entity.setC5img(map1.get("c5img"));
				entity.setC6img(map1.get("c6img"));
				entity.setC7img(map1.get("c7img"));
				entity.setC8img(map1.get("c8img"));
				entity.setC9img(map1.get("c9img"));
				entity.setRq(map1.get("rq"));
				entity.setOpername(map1.get("opername"));
				entity.setId(map1.get("id"));
				entity.setImgurl(map1.get("imgurl"));
				entity.setClassname(map1.get("classname"));
				studyEntities.add(entity);
			}
			// requestDate always uses code 1, so every response replaces the list rather than
			// appending to it.
			if(what==1){
				adapter.clean();			
			}
			// An empty Data list still clears the adapter above, so the day shows as empty and a
			// notice appears.
			if(studyEntities.size()==0){
				Toast.popupToast(this, "暂无数据");
			}
			adapter.addAll(studyEntities);
			dialog.dismiss();
		}
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		dialog.dismiss();
		Toast.popupToast(this, errorMessage);
		// On a network error the whole screen closes, returning to the caller.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_date:
			final Calendar c = Calendar.getInstance();
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
					// 只允许选择今天及以前的日期
					if ((year < c.get(Calendar.YEAR))
							|| ((year == c.get(Calendar.YEAR)) && (month < c.get(Calendar.MONTH)))
							|| ((year == c.get(Calendar.YEAR)) && (month == c.get(Calendar.MONTH))
									&& (dayOfMonth <= c.get(Calendar.DAY_OF_MONTH)))) {
						// Both DatePicker and Calendar count months from 0, so month is compared
						// directly and only shifted by one for display; month 2 and day 7, for
						// example, become "-03-07".
						String xday = String.valueOf(dayOfMonth);
						String xMonth = String.valueOf(month + 1);
						if (dayOfMonth < 10) {
							xday = "0" + xday;
						}
						if ((month + 1) < 10) {
							xMonth = "0" + xMonth;
						}
						String tr = year + "-" + xMonth + "-" + xday;
						data.setText(tr);
						// Picking today's date hides the right arrow, because requestDate then
						// finds the text equal to format.
						requestDate(tr);
						dialog.show();
						
						
					} else {
						Toast.popupToast(DirTodayActivity.this, "时间超出了限制，请重新选择");
					}
					Log.i("year=" + year + "month=" + month + "day=" + dayOfMonth);
					Log.i("c.get(Calendar.YEAR)=" + c.get(Calendar.YEAR) + " c.get(Calendar.MONTH)=" + c.get(Calendar.MONTH)
							+ "c.get(Calendar.DAY_OF_MONTH)=" + c.get(Calendar.DAY_OF_MONTH));

				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.rl_left:
			// The arrows work from the date currently shown in the label, so each step moves
			// relative to the last chosen day.
			String previousDate = CalendarUtil.getPreviousDate(data.getText().toString().trim(), 2);
			data.setText(previousDate);
			requestDate(previousDate);
			break;
		case R.id.rl_right:
			// Reachable only while the right arrow is visible; requestDate hides it whenever the
			// shown date equals today.
			previousDate = CalendarUtil.getNextDate(data.getText().toString().trim(), 2);
			data.setText(previousDate);
			requestDate(previousDate);
			break;
		default:
			break;
		}
	}

	private void requestDate(String nextDate) {
		// The strings must match exactly, so a date in any other pattern would leave the right
		// arrow visible on today.
		if (format.equals(nextDate)) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
		String url1 = String.format(URLL, xjid, depid, nextDate);
		RequestParams params1 = new RequestParams(url1);
		dialog.show();
		networkUtil.requestData(1, params1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast expects TodayAdapter's getItem to return a StudyEntity, which is passed as a
		// Serializable under "entity".
		StudyEntity entity = (StudyEntity) parent.getAdapter().getItem(position);
		Intent intent = new Intent(DirTodayActivity.this,PersonDatilsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("entity", entity);
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
