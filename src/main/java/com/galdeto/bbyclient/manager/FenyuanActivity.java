/*
 * Loads the department list for the stored xjid as soon as the screen is created, then leads to
 * PingNextActivity with a chosen depid and the url extra this screen received. A single returned
 * department opens the next screen directly and closes this one. Otherwise every row is added to
 * list, and the DepartAdapter draws each name while giving back the depid as its item for
 * onItemClick.
 */
package com.galdeto.bbyclient.manager;

import android.content.Context;
import android.content.Intent;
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

public class FenyuanActivity extends BaseActivity implements
		NetworkInterface, AdapterView.OnItemClickListener {

	/**
	 * The one %s is filled with xjid in onCreate.
	 */
	private static final String URL = ":8000/app/app/j_104_0.aspx?xjid=%s";// xjid
	private LoadingDialog dialog;
	private String xjid;
	private NetworkUtil networkUtil;
	private PullableListView listview;
	private PullToRefreshLayout refreshLayout;
	private DepartAdapter adapter;
	/**
	 * Appended to by each response and never cleared; DepartAdapter reads from it directly.
	 */
	private List<PartEntity> list = new ArrayList<PartEntity>();
	/**
	 * The url extra from the caller, passed unchanged to PingNextActivity; the local url in
	 * onCreate is the request address and shadows this field.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		url = this.getIntent().getStringExtra("url");
		dialog = new LoadingDialog(this, getString(R.string.isloading));
		xjid = this.getSharedPreferences("info", Context.MODE_PRIVATE)
				.getString("xjid", "");
		((TextView) super.findViewById(R.id.activity_title)).setText("教师评星");
		networkUtil = new NetworkUtil(this);
		super.findViewById(R.id.activity_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FenyuanActivity.this.finish();
					}
				});
		String url = String.format(URL, xjid);
		dialog.show();
		// The request is sent before the list view and adapter are set up, so the response
		// callback relies on them being set by the end of onCreate.
		networkUtil.requestData(1,
				new RequestParams(url));
		listview = (PullableListView) findViewById(R.id.today_listview);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
		// 上下拉刷新
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				refreshLayout.refreshFinish(0);

			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				refreshLayout.loadmoreFinish(0);

			}
		});

		adapter = new DepartAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		dialog.dismiss();
		List<Map<String, String>> mapList = (List<Map<String, String>>) data
				.get("Data");
		// With exactly one department there is nothing to choose, so this screen is replaced by
		// the next one. With zero rows the loop below adds nothing and the list stays empty.
		if (mapList.size() == 1) {
			String depid = mapList.get(0).get("depid");
			Intent intent = new Intent(this, PingNextActivity.class);
			intent.putExtra("depid", depid);
			intent.putExtra("url", url);
			this.startActivity(intent);
			this.finish();
		} else {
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
		Toast.popupToast(this, errorMessage);
		finish();
		// The dialog is dismissed after finish() is called, in this order.
		dialog.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItem returns the depid string, not the row entity, so this cast matches
		// DepartAdapter.
		String depid = (String) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, PingNextActivity.class);
		intent.putExtra("depid", depid);
		intent.putExtra("url", url);
		this.startActivity(intent);
	}

	/**
	 * Draws each department by name from list and gives back its depid as the item.
	 */
	private class DepartAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position).getDepid();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled view is passed in, and its TextView is
			// kept in the tag so later calls skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_textview, null);
				TextView tv_person = (TextView) convertView
						.findViewById(R.id.tv_person);
				convertView.setTag(tv_person);
			}
			TextView tv_person = (TextView) convertView.getTag();
			tv_person.setText(list.get(position).getDepname());
			return convertView;
		}

	}

}
