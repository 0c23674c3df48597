/*
 * Shows the departments linked to the xjid saved in the "info" preferences so the user can pick
 * one. onCreate sends request 1 and shows the loading dialog. The NetworkUtil callbacks then take
 * over: onDataReceived either opens DepartChoseActivity at once when exactly one row comes back,
 * or fills `list` for DepartAdapter to draw. A tapped row passes the depid that getItem returns,
 * together with xjid, to DepartChoseActivity. On a network error the activity shows a toast and
 * closes.
 */
package com.galdeto.bbyclient.monitor;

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
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 园教老师权限进入活动，可选择怎样班级
 */
public class ZYJKTeacherActivity extends BaseActivity implements NetworkInterface, AdapterView.OnItemClickListener {

	private LoadingDialog dialog;
	private DepartAdapter adapter;
	private PullableListView listview;
	/**
	 * Written only by onDataReceived and read by DepartAdapter, so the adapter must be notified
	 * after each change.
	 */
	private List<PartEntity> list = new ArrayList<>();
	private NetworkUtil networkUtil;
	/**
	 * Read once in onCreate, defaulting to "" when the key is absent; it fills the URL and goes
	 * with every DepartChoseActivity launch.
	 */
	private String xjid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		dialog = new LoadingDialog(ZYJKTeacherActivity.this, getString(R.string.isloading));
		xjid = getSharedPreferences("info", 0).getString("xjid", "");
		networkUtil = new NetworkUtil(this);
		findViewById(R.id.activity_add).setVisibility(View.GONE);
		((TextView) findViewById(R.id.activity_title)).setText("在园监控");
		findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The template's single %s takes xjid; request code 1 is not checked when the reply
		// arrives.
		String url = String.format(URL, xjid);
		RequestParams params = new RequestParams(url);
		networkUtil.requestData(1, params);
		listview = (PullableListView) findViewById(R.id.today_listview);
		((PullToRefreshLayout) findViewById(R.id.refreash))
				.setOnRefreshListener(new MyListener());
		adapter = new DepartAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		// Both onDataReceived and onErrorOccured dismiss this dialog, so it closes however the
		// request ends.
		dialog.show();
	}

	/**
	 * Format template with one %s placeholder, filled with xjid in onCreate.
	 */
	private static final String URL = ":8000/app/app/j_104_0.aspx?xjid=%s";

	@Override
	public void onDataReceived(int what, Map<String, Object> result) {
		dialog.dismiss();
		List<Map<String, String>> data = (List<Map<String, String>>) result.get("Data");
		// With exactly one row the picker is skipped and this activity finishes, e.g.
		// Data=[{depid:"5"}] opens DepartChoseActivity with depid "5". Zero rows take the else
		// branch, add nothing and leave the list empty.
		if (data.size() == 1) {
			Intent intent = new Intent(ZYJKTeacherActivity.this, DepartChoseActivity.class);
			intent.putExtra("depid", data.get(0).get("depid"));
			intent.putExtra("xjid", xjid);
			startActivity(intent);
			finish();
		} else {
			// Rows are appended to what `list` already holds; nothing is cleared first.
			for (int i = 0; i < data.size(); i++) {
				Map<String, String> map = data.get(i);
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
		Toast.popupToast(ZYJKTeacherActivity.this, getString(R.string.network_error));
		// Any request failure closes the activity after the toast.
		finish();
	}

	private class MyListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			pullToRefreshLayout.refreshFinish(0);
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// 加载操作
			pullToRefreshLayout.loadmoreFinish(0);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// DepartAdapter.getItem returns the depid String rather than the PartEntity, which is why
		// this cast holds.
		String depid = (String) parent.getAdapter().getItem(position);
		Intent intent = new Intent(ZYJKTeacherActivity.this, DepartChoseActivity.class);
		intent.putExtra("depid", depid);
		intent.putExtra("xjid", xjid);
		// Unlike the single-row path, this activity stays open, so Back returns to the list.
		startActivity(intent);
	}

	private class DepartAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns only the depid; onItemClick depends on this type.
			return list.get(position).getDepid();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no view can be reused and stores the TextView as the tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.item_textview, null);

				TextView textview = (TextView) convertView.findViewById(R.id.tv_person);
				convertView.setTag(textview);
			}
			((TextView) convertView.getTag()).setText(list.get(position).getDepname());
			return convertView;
		}

	}

}
