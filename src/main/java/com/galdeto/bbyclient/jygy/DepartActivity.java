/*
 * Loads the departments for the home-school feature and lists them, or moves straight on when
 * there is only one. onCreate sends request 1 for the xjid stored in the "info" preferences.
 * NetworkUtil answers through onDataReceived or onErrorOccured, the NetworkInterface methods
 * implemented here. One department opens JYGYActivity for its depid and closes this screen;
 * several fill the list, and tapping a row opens JYGYActivity for that depid.
 */
package com.galdeto.bbyclient.jygy;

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

/**
 * 家园共育部门Activity，只有一个部门时直接进入该部门的班级列表
 */
public class DepartActivity extends BaseActivity implements NetworkInterface, AdapterView.OnItemClickListener {

	private PullableListView listview;
	private String xjid;
	private NetworkUtil networkUtil;
	private LoadingDialog dialog;
	/**
	 * The %s receives xjid in onCreate.
	 */
	private static final String URL = ":8000/app/app/j_110_0.aspx?xjid=%s";
	private DepartAdapter adapter;
	/**
	 * Backing list for DepartAdapter; it is only ever appended to, never cleared.
	 */
	private List<PartEntity> list = new ArrayList<PartEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		dialog = new LoadingDialog(this, getString(R.string.isloading));
		// With no stored xjid, the request goes out with an empty xjid value.
		xjid = getSharedPreferences("info", MODE_PRIVATE).getString("xjid", "");
		findViewById(R.id.activity_add).setVisibility(View.GONE);
		((TextView) findViewById(R.id.activity_title)).setText(R.string.title_jygy);
		networkUtil = new NetworkUtil(this);
		findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String url = String.format(URL, xjid);
		// The dialog stays up until one of the two callbacks dismisses it.
		dialog.show();
		networkUtil.requestData(1, new RequestParams(url));
		listview = (PullableListView) findViewById(R.id.today_listview);
		((PullToRefreshLayout) findViewById(R.id.refreash)).setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			// Pull-down and pull-up both finish at once with result 0; neither reloads the
			// departments.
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

	@SuppressWarnings("unchecked")
	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		dialog.dismiss();
		// The response must carry a "Data" list of maps with depid and depname; a missing list
		// throws NullPointerException.
		List<Map<String, String>> mapList = (List<Map<String, String>>) data.get("Data");
		// 如果只有一个部门就直接跳转
		if (mapList.size() == 1) {
			Intent intent = new Intent(this, JYGYActivity.class);
			intent.putExtra("depid", mapList.get(0).get("depid"));
			startActivity(intent);
			// Finishing here means going back from JYGYActivity skips a one-row list.
			finish();
		} else {
			// Zero departments also lands here and leaves the list empty; entries are added to
			// whatever list already holds.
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
		// The message from NetworkUtil is shown as given, and the list stays as it was.
		Toast.popupToast(this, errorMessage);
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
			if (convertView == null) {
				// The row's TextView is stored as the tag, so recycled rows skip findViewById.
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_textview, null);
				convertView.setTag(convertView.findViewById(R.id.tv_person));
			}
			TextView tv = (TextView) convertView.getTag();
			tv.setText(list.get(position).getDepname());
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter item at the tapped position is the same index into list, so its depid is the
		// one shown on that row.
		PartEntity item = (PartEntity) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, JYGYActivity.class);
		intent.putExtra("depid", item.getDepid());
		startActivity(intent);
	}

}
