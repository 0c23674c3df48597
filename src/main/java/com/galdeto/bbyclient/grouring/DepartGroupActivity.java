/*
 * Lists the departments for the xjid stored in the "info" shared preferences and opens
 * ReadTeacherActivity for the chosen one. onCreate sends one GET request with code 1 and sets up a
 * list backed by the shared list field through the inner DepartAdapter. When the response holds
 * exactly one entry, the screen forwards straight to ReadTeacherActivity and finishes. Otherwise
 * every entry becomes a PartEntity in the list. Tapping a row forwards that row's depid and
 * depname together with xjid. Any request error toasts the message and closes the screen.
 */
package com.galdeto.bbyclient.grouring;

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

public class DepartGroupActivity extends BaseActivity implements
		NetworkInterface, AdapterView.OnItemClickListener {
	private LoadingDialog dialog;
	private NetworkUtil networkUtil;
	/**
	 * %s takes the stored xjid, which is "" when the preference is absent.
	 */
	private static final String URL = ":8000/app/app/j_106_0.aspx?xjid=%s";
	private PullableListView listview;
	private DepartAdapter adapter;
	private String xjid;
	private List<PartEntity> list = new ArrayList<PartEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		findViewById(R.id.activity_add).setVisibility(View.GONE);
		dialog = new LoadingDialog(this, getString(R.string.isloading));
		// The xjid comes from stored preferences rather than the Intent, and it is forwarded to
		// every ReadTeacherActivity launch.
		xjid = getSharedPreferences("info", MODE_PRIVATE)
				.getString("xjid", "");
		((TextView) findViewById(R.id.activity_title)).setText("成长档案");
		networkUtil = new NetworkUtil(this);
		findViewById(R.id.activity_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		String url = String.format(URL, xjid);
		dialog.show();
		networkUtil.requestData(1, new RequestParams(url));
		listview = (PullableListView) findViewById(R.id.today_listview);
		((PullToRefreshLayout) findViewById(R.id.refreash))
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(
							PullToRefreshLayout pullToRefreshLayout) {
						// Pull-to-refresh and load-more end immediately with code 0; the
						// department list is fetched only once, in onCreate.
						pullToRefreshLayout.refreshFinish(0);
					}

					@Override
					public void onLoadMore(
							PullToRefreshLayout pullToRefreshLayout) {
						pullToRefreshLayout.loadmoreFinish(0);
					}
				});
		adapter = new DepartAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		// "Data" is read as a list of string maps, each holding at least the "depid" and "depname"
		// keys used below.
		List<Map<String, String>> mapList = (List<Map<String, String>>) data
				.get("Data");
		// 如果只有一个部门就直接跳转
		if (mapList.size() == 1) {
			Map<String, String> map = mapList.get(0);
			Intent intent = new Intent(this, ReadTeacherActivity.class);
			intent.putExtra("depid", map.get("depid"));
			intent.putExtra("depname", map.get("depname"));
			intent.putExtra("xjid", xjid);
			startActivity(intent);
			finish();
		} else {
			// Entries are appended without clearing the list first; an empty "Data" list leaves it
			// empty and just closes the dialog.
			for (int i = 0; i < mapList.size(); i++) {
				Map<String, String> map = mapList.get(i);
				PartEntity entity = new PartEntity();
				entity.setDepid(map.get("depid"));
				entity.setDepname(map.get("depname"));
				list.add(entity);
			}
			adapter.notifyDataSetChanged();
			dialog.dismiss();
		}

	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		dialog.dismiss();
		Toast.popupToast(this, errorMessage);
		// Any failure closes the screen after the toast, since there is nothing to show without
		// the list.
		finish();
	}

	private class DepartAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv_name;
			// The row's TextView itself is stored as the tag, so recycled rows fetch it directly.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_textview, null);
				tv_name = (TextView) convertView.findViewById(R.id.tv_person);
				convertView.setTag(tv_name);
			}
			tv_name = (TextView) convertView.getTag();
			tv_name.setText(list.get(position).getDepname());
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItem returns the PartEntity at the same position in the shared list, so the cast
		// holds.
		PartEntity item = (PartEntity) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, ReadTeacherActivity.class);
		intent.putExtra("depid", item.getDepid());
		intent.putExtra("depname", item.getDepname());
		intent.putExtra("xjid", xjid);
		startActivity(intent);
	}
}
