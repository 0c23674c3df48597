/*
 * Lets the user pick a department for the campus board: onCreate reads xjid from the "info"
 * preferences, shows a loading dialog and requests the department list for that xjid. If the reply
 * holds exactly one department, the activity goes straight to BoardYuanActivity with isall "no"
 * and closes itself. Otherwise the departments fill the list, and a tap opens BoardYuanActivity
 * for the chosen depid with isall "yes". Each callback path dismisses the dialog.
 */
package com.galdeto.bbyclient.campusboard;

import android.annotation.SuppressLint;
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

public class DepartCampusActivity extends BaseActivity implements
		NetworkInterface, AdapterView.OnItemClickListener {

	private String xjid;
	private PullableListView listview;
	private static final String URL = ":8000/app/app/j_108_0.aspx?xjid=%s";
	private NetworkUtil networkUtil;
	private LoadingDialog dialog;

	private List<PartEntity> list = new ArrayList<PartEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		// The add button from the shared layout is hidden; nothing on this screen adds entries.
		findViewById(R.id.activity_add).setVisibility(View.GONE);
		dialog = new LoadingDialog(this, getString(R.string.isloading));
		SharedPreferences sp = getSharedPreferences("info", 0);
		xjid = sp.getString("xjid", "");
		TextView tv = (TextView) findViewById(R.id.activity_title);
		tv.setText("校园公告");
		networkUtil = new NetworkUtil(this);
		findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		listview = (PullableListView) findViewById(R.id.today_listview);
		PullToRefreshLayout pullLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
		// Pulling down or up only ends the refresh or load-more animation with result 0; the list
		// is not reloaded.
		pullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

				pullToRefreshLayout
						.loadmoreFinish(0);
			}

		});
		// The adapter field is declared lower in the class and is set here before the request,
		// because onDataReceived notifies it.
		adapter = new DepartAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);

		String url = String.format(URL, xjid);

		dialog.show();
		networkUtil.requestData(1, new RequestParams(url));
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {

		List<Map<String, String>> arr = (List<Map<String, String>>) data
				.get("Data");
		// Exactly one department skips the picker. Zero or several fall to the list branch, where
		// zero leaves the list empty.
		if (arr.size() == 1) {
			Map<String, String> map = arr.get(0);
			String depid = map.get("depid");
			Intent intent = new Intent(this, BoardYuanActivity.class);

			intent.putExtra("depid", depid);
            intent.putExtra("isall", "no");
            intent.putExtra("xjid",xjid);
			startActivity(intent);
			// finish removes this picker from the back stack, so going back from BoardYuanActivity
			// does not return here.
			finish();
			dialog.dismiss();
		} else {
			for (int i = 0; i < arr.size(); i++) {
				Map<String, String> map = arr.get(i);
				PartEntity entity = new PartEntity();
				entity.setDepid(map.get("depid"));
				entity.setDepname(map.get("depname"));
				// Records are appended to list, which DepartAdapter reads once
				// notifyDataSetChanged runs.
				list.add(entity);
			}
			adapter.notifyDataSetChanged();
			dialog.dismiss();
		}
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		Toast.popupToast(this, errorMessage);
		// On error the message is toasted and the screen closes.
		finish();
		dialog.dismiss();
	}

	private DepartAdapter adapter;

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

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView textView = null;
			// The TextView is kept as the row's tag on first inflation, so recycled rows skip
			// findViewById; the tag is read back below for new and reused rows alike.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_textview, null);
				textView = (TextView) convertView.findViewById(R.id.tv_person);
				convertView.setTag(textView);
			}
			textView = (TextView) convertView.getTag();
			PartEntity entity = list.get(position);
			textView.setText(entity.getDepname());
			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The item comes from the adapter, so position indexes list directly.
		PartEntity entity = (PartEntity) parent.getAdapter().getItem(position);

		Intent intent = new Intent(this, BoardYuanActivity.class);
		intent.putExtra("depid", entity.getDepid());
        intent.putExtra("isall", "yes");
        intent.putExtra("xjid",xjid);
		startActivity(intent);

	}

}
