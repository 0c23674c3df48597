/*
 * Loads the departments for the xjid kept in the "info" preferences and lets the user pick one,
 * opening SuccessActivity with that depid and the same xjid. onCreate sends a single request with
 * code 1 and shows a loading dialog until either callback dismisses it. When the response's Data
 * holds exactly one department, the list is skipped: SuccessActivity opens at once and this screen
 * finishes. Otherwise the rows are copied into the shared list, which DepartAdapter reads
 * directly. Pull to refresh and load more end at once without sending a request.
 */
package com.galdeto.bbyclient.parentsuggest;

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

public class DepartParentActivity extends BaseActivity implements
		NetworkInterface, AdapterView.OnItemClickListener {
	private NetworkUtil networkUtil;
	private String xjid;
	private static final String URL = ":8000/app/app/j_108_0.aspx?xjid=%s";
	private DepartAdapter adapter;
	private PullableListView listview;
	/**
	 * Backing rows for DepartAdapter, read by position. onDataReceived appends to them and never
	 * clears them.
	 */
	private List<PartEntity> list = new ArrayList<PartEntity>();
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		findViewById(R.id.activity_add).setVisibility(View.GONE);
		SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
		dialog = new LoadingDialog(this, getString(R.string.isloading));
		// Falls back to an empty string when the preference is missing, and that empty value is
		// still sent in the query.
		xjid = sp.getString("xjid", "");
		((TextView) findViewById(R.id.activity_title)).setText("家长建议");
		networkUtil = new NetworkUtil(this);
		findViewById(R.id.activity_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		String actionUrl = String.format(URL, xjid);
		dialog.show();
		// This is the only request the screen sends, so onDataReceived does not look at its
		// request code.
		networkUtil.requestData(1, new RequestParams(actionUrl));
		listview = (PullableListView) findViewById(R.id.today_listview);
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refreash));
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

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
	public void onDataReceived(int what, Map<String, Object> result) {
		dialog.dismiss();
		@SuppressWarnings("unchecked")
		List<Map<String, String>> list2 = (List<Map<String, String>>) result
				.get("Data");
		// With one row the user has nothing to choose, so the screen forwards straight away. With
		// zero rows the loop below adds nothing and the list stays empty.
		if (list2.size() == 1) {
			Intent intent = new Intent(this, SuccessActivity.class);
			intent.putExtra("depid", list2.get(0).get("depid"));
			intent.putExtra("xjid", xjid);
			startActivity(intent);
			finish();
		} else {
			for (int i = 0; i < list2.size(); i++) {
				Map<String, String> map2 = list2.get(i);
				PartEntity entity = new PartEntity();
				entity.setDepid(map2.get("depid"));
				entity.setDepname(map2.get("depname"));
				list.add(entity);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onErrorOccured(int what, String errorMessage) {
		dialog.dismiss();
		Toast.popupToast(this, errorMessage);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter's getItem returns the depid string, not the PartEntity, so this cast matches
		// DepartAdapter.getItem.
		String depid = (String) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, SuccessActivity.class);
		intent.putExtra("depid", depid);
		intent.putExtra("xjid", xjid);
		startActivity(intent);
	}

	private class DepartAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns only the id because the click handler needs nothing else from the row.
			return list.get(position).getDepid();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row's TextView is stored as its tag, so a recycled row skips findViewById and
			// only gets new text.
			if (convertView == null) {
				convertView = LayoutInflater.from(DepartParentActivity.this)
						.inflate(R.layout.item_textview, null);
				TextView textView = (TextView) convertView
						.findViewById(R.id.tv_person);
				convertView.setTag(textView);
			}
			((TextView) convertView.getTag()).setText(list.get(position)
					.getDepname());
			return convertView;
		}

	}
}
