/*
 * Lists a department's buses from the js_j endpoint and opens DepTraceActivity for the tapped one.
 * onCreate sends request 1 once, with xjid from the "info" preferences as operid, plus depid.
 * onDataReceived maps each row of Data into a CarEntity in list and hands list to CarAdapter. Pull
 * gestures only end their animation, so the list loads only when the activity is created.
 */
package com.galdeto.bbyclient.map;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DepCarListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, NetworkInterface {
	private NetworkUtil networkUtil;
	private PullableListView listview;
	private LoadingDialog dialog;
	private List<CarEntity> list;
	private String xjid;
	private String depid;
	private CarAdapter adapter;
	/**
	 * xjid fills the operid placeholder and depid fills depid.
	 */
	private static final String URL = URLList.XCROOT
			+ "/js_j.aspx?flag=1&operid=%s&depid=%s";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		findViewById(R.id.activity_back).setOnClickListener(this);
		((TextView) findViewById(R.id.activity_title)).setText("校车查询");
		dialog = new LoadingDialog(this, getString(R.string.isloading));
		networkUtil = new NetworkUtil(this);
		list = new ArrayList<CarEntity>();

		findViewById(R.id.activity_back).setOnClickListener(this);
		findViewById(R.id.refresh_head).setVisibility(View.VISIBLE);
		findViewById(R.id.load_more).setVisibility(View.VISIBLE);

		listview = (PullableListView) findViewById(R.id.today_listview);
		PullToRefreshLayout refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Ends the animation only; no new request is sent.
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
		// This is the only request the screen sends; unlike CarListActivity, it does not reload in
		// onResume.
		String format = String.format(URL, xjid, depid);
		RequestParams params = new RequestParams(format);
		dialog.show();
		networkUtil.requestData(1, params);
		listview.setOnItemClickListener(this);
		adapter = new CarAdapter(this);
		listview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_back:
			finish();
			break;
		default:
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(this, DepTraceActivity.class);
		// The key is "carEntity" with a capital E, unlike the "carentity" key CarListActivity uses
		// for TraceActivity; DepTraceActivity has to read it under this spelling.
		intent.putExtra("carEntity", list.get(position));
		startActivity(intent);
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		dialog.dismiss();
		// A reply counts only with Result "1" and a non-null Data list; otherwise list and adapter
		// stay as they were.
		if (data.get("Result") != null && data.get("Result").equals("1")) {
			List<Map<String, String>> dataList = (List<Map<String, String>>) data
					.get("Data");
			if (dataList != null) {
				// Cleared before refilling so that list mirrors the latest reply and the positions
				// in onItemClick match it.
				list.clear();
				for (int i = 0; i < dataList.size(); i++) {
					CarEntity carEntity = new CarEntity();
					carEntity.setBusID(dataList.get(i).get("BusID"));
					carEntity.setBusName(dataList.get(i).get("BusName"));
					carEntity.setBusNo(dataList.get(i).get("BusNo"));
					carEntity.setIsP(dataList.get(i).get("IsP"));
					carEntity.setOperName(dataList.get(i).get("OperName"));
					carEntity.setOperTel(dataList.get(i).get("OperTel"));
					carEntity.setPhoneID(dataList.get(i).get("PhoneID"));
					carEntity.setTimes(dataList.get(i).get("Times"));
					list.add(carEntity);
				}
				adapter.addAll(list);
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		}
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		if (dialog != null) {
			// The toast shows only when the loading dialog exists, which onCreate always ensures.
			dialog.dismiss();
			Toast.popupToast(getApplicationContext(), errorMessage);
		}
	}
}
