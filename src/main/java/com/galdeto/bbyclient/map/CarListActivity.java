/*
 * Lists school buses for the saved student and department from the Js_s endpoint and opens
 * TraceActivity for tracking. onResume and pull-to-refresh both send request 1 with xjid and depid
 * from the "info" preferences. onDataReceived either shows an out-of-hours notice with the pickup
 * time slots, or turns BusData rows into CarEntity objects in list and passes them to CarAdapter.
 * IsInBus in the reply decides whether the "look" row or the bus rows are offered, and item taps
 * send the matching entry of list onward.
 */
package com.galdeto.bbyclient.map;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.URLList;
import com.galdeto.bbyclient.view.AlertDialog;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CarListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, NetworkInterface {
	private NetworkUtil networkUtil;
	private PullableListView listview;
	private LoadingDialog dialog;
	/**
	 * Parsed copy of the last BusData reply, indexed by position in onItemClick and refilled on
	 * each successful reply.
	 */
	private List<CarEntity> list;
	private String xjid;
	private String depid;
	private CarAdapter adapter;
	/**
	 * xjid fills the xsid placeholder and depid fills depid.
	 */
	private static final String URL = URLList.XCROOT
			+ "/Js_s.aspx?flag=1&xsid=%s&depid=%s";
	private LinearLayout ll_look;
	private LinearLayout ll_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapcarlist);
		findViewById(R.id.activity_back).setOnClickListener(this);
		((TextView) findViewById(R.id.activity_title)).setText("校车查询");
		dialog = new LoadingDialog(this, getString(R.string.isloading));
		networkUtil = new NetworkUtil(this);
		list = new ArrayList<CarEntity>();

		findViewById(R.id.activity_back).setOnClickListener(this);
		findViewById(R.id.refresh_head).setVisibility(View.VISIBLE);
		findViewById(R.id.load_more).setVisibility(View.VISIBLE);
		ll_look = (LinearLayout) findViewById(R.id.ll_look);
		ll_look.setOnClickListener(this);
		ll_list = (LinearLayout) findViewById(R.id.ll_list);
		listview = (PullableListView) findViewById(R.id.today_listview);
		PullToRefreshLayout refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Sends the same request as onResume and ends the pull animation at once without
				// waiting; the loading dialog shows progress instead.
				String format = String.format(URL, xjid, depid);
				RequestParams params = new RequestParams(format);
				dialog.show();
				networkUtil.requestData(1, params);
				pullToRefreshLayout.refreshFinish(0);

			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout
						.loadmoreFinish(0);
			}
		});
		findViewById(R.id.activity_add).setVisibility(View.GONE);
		SharedPreferences info = getSharedPreferences("info", MODE_PRIVATE);
		xjid = info.getString("xjid", "");
		depid = info.getString("depid", "");

		listview.setOnItemClickListener(this);
		adapter = new CarAdapter(this);
		listview.setAdapter(adapter);
		findViewById(R.id.rl_updowncar).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_updowncar).setOnClickListener(this);
	}

	/**
	 * Runs after onCreate and again on every return, for example back from TraceActivity, so the
	 * bus list is re-requested each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String format = String.format(URL, xjid, depid);
		RequestParams params = new RequestParams(format);
		dialog.show();
		networkUtil.requestData(1, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_back:
			finish();
			break;
		case R.id.ll_look:
			Intent intent2 = new Intent();
			intent2.setClass(this, TraceActivity.class);
			// In this mode TraceActivity gets only the flag and no "carentity" extra.
			intent2.putExtra("isInBus", "True");
			startActivity(intent2);
			break;
		case R.id.rl_updowncar:
			Intent intent = new Intent(this, RecordListActivity.class);
			startActivity(intent);
			break;
		default:
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(this, TraceActivity.class);
		// CarEntity is Serializable, so it can travel as an extra; position indexes list, which
		// holds the rows last handed to the adapter.
		intent.putExtra("carentity", list.get(position));
		intent.putExtra("isInBus", "False");
		startActivity(intent);
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		dialog.dismiss();
		// Only Result "1" is handled; any other reply leaves the screen unchanged, with the
		// loading dialog already dismissed.
		if (data.get("Result") != null && data.get("Result").equals("1")) {
			String msg = (String) data.get("Message");
			List<Map<String, String>> timeList = (List<Map<String, String>>) data
					.get("TimesData");
			// A reply with both Message and TimesData is treated as out of service: each slot is
			// listed as "stime-etime" on its own line, so stime 07:00 and etime 08:00 give
			// "07:00-08:00", and OK closes the activity.
			if (msg != null && timeList != null) {
				if (timeList != null || msg.equals("不在时间段内")) {
					// This local AlertDialog shadows the loading-dialog field inside this block
					// only.
					AlertDialog dialog = new AlertDialog(this);
					dialog.builder();
					dialog.builder();
					dialog.setTitle("温馨提示");
					StringBuffer timeTemp = new StringBuffer();
					for (int i = 0; i < timeList.size(); i++) {
						timeTemp.append(timeList.get(i).get("stime"));
						timeTemp.append("-");
						timeTemp.append(timeList.get(i).get("etime"));
						timeTemp.append("\n");
					}
					dialog.setMsg(msg + "\n接送时间：" + timeTemp);
					dialog.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
					dialog.show();
				}
			} else {
				String isInBus = (String) data.get("IsInBus");
				// If IsInBus is missing or empty, neither the list nor the views are updated.
				if (isInBus != null && !isInBus.isEmpty()) {
					List<Map<String, String>> dataList = (List<Map<String, String>>) data
							.get("BusData");
					if (dataList == null) {
						Log.i("testcarlist", "list:==null");
					} else {
						// Cleared before refilling so that rows from an earlier reply do not
						// remain.
						list.clear();
						for (int i = 0; i < dataList.size(); i++) {
							CarEntity carEntity = new CarEntity();
							carEntity.setBusID(dataList.get(i).get("BusID"));
							carEntity.setBusName(dataList.get(i).get("BusName"));
							carEntity.setBusNo(dataList.get(i).get("BusNo"));
							carEntity.setIsP(dataList.get(i).get("IsP"));
							carEntity
									.setOperName(dataList.get(i).get("OperName"));
							carEntity
									.setOperTel(dataList.get(i).get("OperTel"));
							carEntity
									.setPhoneID(dataList.get(i).get("PhoneID"));
							carEntity.setTimes(dataList.get(i).get("Times"));
							list.add(carEntity);
						}
						// When IsInBus is "True", the parsed rows are dropped, so the adapter gets
						// an empty list and only the "look" row, which opens TraceActivity in
						// in-bus mode, is offered.
						if (isInBus.equals("True")) {
							list.clear();
						}
						Log.i("testcarlist", "dataList:" + dataList.size());
						Log.i("testcarlist", "list:" + list.size());
						adapter.addAll(list);
						if (isInBus.equals("True")) {
							ll_look.setVisibility(View.VISIBLE);
							ll_list.setVisibility(View.VISIBLE);
							dialog.dismiss();
						} else {
							// Otherwise the look row is hidden and tapping a bus row is the way
							// into TraceActivity.
							ll_look.setVisibility(View.GONE);
							ll_list.setVisibility(View.VISIBLE);
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		// The error toast appears only when the loading dialog exists, which onCreate always
		// ensures before any request.
		if (dialog != null) {
			dialog.dismiss();
			Toast.popupToast(getApplicationContext(), errorMessage);
		}
	}
}
