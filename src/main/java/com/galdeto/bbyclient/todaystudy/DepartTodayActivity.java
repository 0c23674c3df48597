/*
 * Lists the departments returned for the xjid stored in the "info" preferences and opens
 * DirTodayActivity for the chosen one. onCreate builds the request URL, shows the loading dialog
 * and sends a single request. onDataReceived either forwards straight to DirTodayActivity when
 * exactly one department comes back, or fills the shared list of PartEntity objects that
 * DepartAdapter renders. Tapping a row reads the depid through the adapter's getItem and passes
 * it, with xjid, to DirTodayActivity. Pull-to-refresh and load-more only end their animations and
 * never reload.
 */
package com.galdeto.bbyclient.todaystudy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.monitor.PartEntity;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 今日所学部门Activity
 */
public class DepartTodayActivity extends BaseActivity implements NetworkInterface, AdapterView.OnItemClickListener {

	private PullableListView listview;
	private String xjid;
	private NetworkUtil networkUtil;
	private LoadingDialog dialog;
	/**
	 * The %s is filled with xjid in onCreate; an empty xjid from the preferences still yields a
	 * URL, with an empty parameter.
	 */
	private static final String URL = ":8000/app/app/j_105_0.aspx?xjid=%s";
	private DepartAdapter adapter;
	/**
	 * Backing store for DepartAdapter; only onDataReceived appends to it, so each response adds
	 * rows after any already present.
	 */
	private List<PartEntity> list = new ArrayList<PartEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		SharedPreferences info = getSharedPreferences("info", Context.MODE_PRIVATE);
		dialog = new LoadingDialog(this, getString(R.string.isloading));
		xjid = info.getString("xjid", "");
		findViewById(R.id.activity_add).setVisibility(View.GONE);
		((TextView) findViewById(R.id.activity_title)).setText("今日所学");
		networkUtil = new NetworkUtil(this);
		findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String url = String.format(URL, xjid);
		RequestParams params = new RequestParams(url);
		dialog.show();
		// Request code 1 is not checked in onDataReceived; the dialog shown above is dismissed in
		// either callback.
		networkUtil.requestData(1, params);
		listview = (PullableListView) findViewById(R.id.today_listview);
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
		adapter = new DepartAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		dialog.dismiss();
		List<Map<String, String>> mapList = (List<Map<String, String>>) data.get("Data");
		// With one department there is nothing to choose, so this screen is skipped and closed
		// with finish, which also keeps Back from returning to it.
		if(mapList.size()==1){
			Intent intent = new Intent(this,DirTodayActivity.class);
			intent.putExtra("depid", mapList.get(0).get("depid"));
			intent.putExtra("xjid", xjid);
			startActivity(intent);
			finish();
		}else{
			for (int i = 0; i < mapList.size(); i++) {
				Map<String, String> map = mapList.get(i);
				PartEntity entity = new PartEntity();
				entity.setDepid(map.get("depid"));
				entity.setDepname(map.get("depname"));
				list.add(entity);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		dialog.dismiss();
		Toast.popupToast(this, errorMessage);
	}

	private class DepartAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the depid string rather than the PartEntity; onItemClick casts the item to
			// String and depends on this.
			return list.get(position).getDepid();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_textview, null);
				TextView view = (TextView) convertView.findViewById(R.id.tv_person);
				// The TextView is kept as the tag so a recycled row is rebound without another
				// lookup.
				convertView.setTag(view);
			}
			TextView tv = (TextView) convertView.getTag();
			tv.setText(list.get(position).getDepname());
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String dataa = (String) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this,DirTodayActivity.class);
		intent.putExtra("depid", dataa);
		intent.putExtra("xjid", xjid);
		startActivity(intent);
	}

}
