/*
 * Loads the ride records once on start and again on every pull-down, building the query from xjid
 * and depid stored in the "info" preferences. Each request shows the loading dialog, and either
 * callback dismisses it. On success InBusData goes to UpOffAdapter, which replaces its rows; on
 * failure only a toast appears and the old rows stay.
 */
package com.galdeto.bbyclient.map;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.URLList;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.util.List;
import java.util.Map;

/**
 * The child's ride records (InBusData of the bus query for the stored xjid/depid).
 */
public class RecordListActivity extends BaseActivity implements NetworkInterface {
	private static final String URL = URLList.XCROOT
			+ "/Js_s.aspx?flag=1&xsid=%s&depid=%s";
	private NetworkUtil networkUtil;
	private LoadingDialog dialog;
	private UpOffAdapter adapter;
	private String xjid;
	private String depid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		((TextView) findViewById(R.id.activity_title)).setText("上下车记录");
		findViewById(R.id.activity_add).setVisibility(View.GONE);
		findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dialog = new LoadingDialog(this, getString(R.string.isloading));
		networkUtil = new NetworkUtil(this);
		SharedPreferences info = getSharedPreferences("info", MODE_PRIVATE);
		// Both values are read once in onCreate with "" as the default. A missing value still
		// produces a request, with an empty parameter, and later preference changes are not seen
		// by this screen.
		xjid = info.getString("xjid", "");
		depid = info.getString("depid", "");
		PullableListView listview = (PullableListView) findViewById(R.id.today_listview);
		adapter = new UpOffAdapter(this);
		listview.setAdapter(adapter);
		((PullToRefreshLayout) findViewById(R.id.refreash)).setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				load();
				// Ends the pull animation immediately, before the response arrives; the loading
				// dialog is what shows the request is still running.
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// There is nothing more to fetch, so load-more only ends the gesture.
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
		load();
	}

	private void load() {
		dialog.show();
		// The request code is always 1, and onDataReceived does not look at it.
		networkUtil.requestData(1, new RequestParams(String.format(URL, xjid, depid)));
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		dialog.dismiss();
		List<Map<String, String>> records = (List<Map<String, String>>) data.get("InBusData");
		if (records != null) {
			adapter.addAll(records);
		}
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		dialog.dismiss();
		Toast.popupToast(this, errorMessage);
	}
}
