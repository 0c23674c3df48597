/*
 * Lists one employee's individual score records for one date, both taken from the Intent extras
 * that ReviewActivity.onChildClick sets. onCreate sends the first request, and a pull-to-refresh
 * sends the same request again. onDataReceived turns each response row into a ReDatilsEntity and
 * replaces the adapter's contents, while an error shows its message and closes the screen.
 * Load-more ends at once, so no paging is done.
 */
package com.galdeto.bbyclient.review;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReviewDatilsActivity extends BaseActivity implements
		View.OnClickListener, NetworkInterface, PullToRefreshLayout.OnRefreshListener {
	/**
	 * Filled with operid and date exactly as they arrive in the Intent.
	 */
	private static final String URL = ":8000/app/app/j_109_2.aspx?operid=%s&date=%s";
	private PullableListView listView;
	private NetworkUtil networkUtil;
	private ReDaitlsAdapter adapter;
	private String operid, date;
	private PullToRefreshLayout refreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		findViewById(R.id.activity_add).setVisibility(View.INVISIBLE);
		findViewById(R.id.activity_back).setOnClickListener(this);
		((TextView) findViewById(R.id.activity_title))
				.setText(R.string.title_scorelog);
		listView = (PullableListView) findViewById(R.id.today_listview);
		findViewById(R.id.refresh_head).setVisibility(View.VISIBLE);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
		refreshLayout.setOnRefreshListener(this);
		Intent intent = getIntent();
		operid = intent.getStringExtra("operid");
		date = intent.getStringExtra("date");
		networkUtil = new NetworkUtil(this);
		String format = String.format(URL, operid, date);
		RequestParams params = new RequestParams(format);
		networkUtil.requestData(1, params);
		// The adapter keeps this new list, which clean and addAll in onDataReceived then modify.
		adapter = new ReDaitlsAdapter(new ArrayList<ReDatilsEntity>(), this);
		listView.setAdapter(adapter);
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
	public void onDataReceived(int what, Map<String, Object> data) {
		// The refresh indicator is ended before parsing, whether the response answers onCreate or
		// a pull.
		refreshLayout.refreshFinish(6);
		List<Map<String, String>> mapList = (List<Map<String, String>>) data
				.get("Data");

		// Each response row's string values are copied field by field; a missing key leaves that
		// field null.
		List<ReDatilsEntity> list = new ArrayList<>();
		for (int i = 0; i < mapList.size(); i++) {
			Map<String, String> map = mapList.get(i);
			ReDatilsEntity entity = new ReDatilsEntity();
			entity.setClassname(map.get("classname"));
			entity.setImgurl(map.get("imgurl"));
			entity.setKpname(map.get("kpname"));
			entity.setMemo(map.get("memo"));
			entity.setNowdate(map.get("nowdate"));
			entity.setOpername(map.get("opername"));
			entity.setPf(map.get("pf"));
			entity.setOperimg(map.get("operimg"));
			list.add(entity);
		}
		// Clearing before adding replaces the rows instead of appending, so a refresh does not
		// duplicate them.
		adapter.clean();
		adapter.addAll(list);
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		refreshLayout.refreshFinish(7);
		Toast.popupToast(this, errorMessage);
		finish();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		String format = String.format(URL, operid, date);
		RequestParams params = new RequestParams(format);
		networkUtil.requestData(1, params);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		pullToRefreshLayout.loadmoreFinish(0);
	}
}
