/*
 * Loads and shows one list of groups for the current user, and lets the user open one of them.
 * onCreate reads xjid, the "shenfen" value and depid from the "info" preferences, then builds one
 * request URL and starts the request while a loading dialog is shown. depid from the launching
 * intent takes precedence over the stored one. onDataReceived binds the returned rows to
 * JYGYEntity views and records each row's classid. A row click clears its unread badge and opens
 * JYGYNextActivity with the URL, depid and the row's counts. Pulling the list ends at once without
 * reloading.
 */
package com.galdeto.bbyclient.jygy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.BaseAdapterHelper;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.QuickAdapter;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JYGYActivity extends BaseActivity implements View.OnClickListener,
		NetworkInterface, AdapterView.OnItemClickListener {

	private PullableListView listview;
	private NetworkUtil networkUtil;
	/**
	 * The format holds only a port and path; its three %s take xjid, xjflag and depid in that
	 * order.
	 */
	private static final String URL = ":8000/app/app/j_2_0.aspx?xjid=%s&xjflag=%s&depid=%s";
	private String xjid, xjflag, format, depid;
	private LoadingDialog dialog;
	/**
	 * Filled with each row's classid in onDataReceived; entries are appended and never cleared.
	 */
	private List<String> depidList = new ArrayList<String>();
	private QuickAdapter<JYGYEntity> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		dialog = new LoadingDialog(this, getString(R.string.isloading));
		networkUtil = new NetworkUtil(this);
		findViewById(R.id.activity_back).setOnClickListener(this);
		listview = (PullableListView) findViewById(R.id.today_listview);
		PullToRefreshLayout layout = (PullToRefreshLayout) findViewById(R.id.refreash);
		layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Both pull gestures are closed immediately, so the list is only ever loaded once,
				// in onCreate.
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
		((TextView) findViewById(R.id.activity_title))
				.setText(R.string.title_jygy);
		findViewById(R.id.activity_add).setVisibility(View.GONE);
		SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
		xjid = sp.getString("xjid", "");
		// xjflag comes from the "shenfen" key here, not from a "xjflag" key.
		xjflag = sp.getString("shenfen", "");
		depid = getIntent().getStringExtra("depid");
		// An empty or missing "depid" extra falls back to the stored depid, which itself defaults
		// to "".
		if(TextUtils.isEmpty(depid)){
			depid = sp.getString("depid", "");
		}
		// The finished URL is kept in format because it is also passed on to JYGYNextActivity.
		format = String.format(URL, xjid, xjflag, depid);
		RequestParams params = new RequestParams(format);
		dialog.show();
		networkUtil.requestData(1, params);
		listview.setOnItemClickListener(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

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
		// Rows are read from the "Data" key.
		List<Map<String, Object>> mapList = (List<Map<String, Object>>) data
				.get("Data");
		for (int i = 0; i < mapList.size(); i++) {
			depidList.add((String) mapList.get(i).get("classid"));
		}
		adapter = new QuickAdapter<JYGYEntity>(getApplicationContext(),
				R.layout.item_jygy, mapList, JYGYEntity.class) {
			@Override
			protected void convert(BaseAdapterHelper helper, JYGYEntity item) {
				// A red count of "0" hides the badge, and any other value is shown as text.
				if (item.getRednum().equals("0")) {
					helper.setVisible(R.id.tv_num, false);
				} else {
					helper.setVisible(R.id.tv_num, true);
					helper.setText(R.id.tv_num, item.getRednum());
				}

				helper.setText(R.id.tv_classname, item.getClassname());
				helper.setText(R.id.tv_title, item.getTitle());
				// The add marker is shown only when addflag is exactly "1".
				helper.setVisible(R.id.iv_addflag, item.getAddflag()
						.equals("1"));
				helper.setRoundImageUrl(R.id.iv_t_img, item.getT_img());
				helper.setRoundImageUrl(R.id.img1, item.getImg1());
				helper.setRoundImageUrl(R.id.img2, item.getImg2());
				helper.setRoundImageUrl(R.id.img3, item.getImg3());
				helper.setRoundImageUrl(R.id.img4, item.getImg4());
				helper.setRoundImageUrl(R.id.img5, item.getImg5());

			}

		};
		listview.setAdapter(adapter);

		dialog.dismiss();
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		Toast.makeText(this, errorMessage, 0).show();
		dialog.dismiss();
		// On error the screen shows the message and closes, because it has nothing else to
		// display.
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JYGYEntity item = (JYGYEntity) parent.getAdapter().getItem(position);
		if (item != null) {
			// Setting rednum to "0" on the item keeps the badge hidden when convert binds this row
			// again. Hiding tv_num in the row view makes the change visible at once.
			item.setRednum("0");
			View view1 = adapter.getView(position, view, null);
			view1.findViewById(R.id.tv_num).setVisibility(View.GONE);
			String classid = item.getClassid();
			String substring = depidList.toString().substring(1, depidList.toString().length() - 1);
			Intent intent = new Intent(this, JYGYNextActivity.class);
			intent.putExtra("addflag", item.getAddflag());
			intent.putExtra("classid", classid);
			intent.putExtra("format",format);
			intent.putExtra("depid",depid);
			intent.putExtra("peoplecount", item.getPeoplecount());
			intent.putExtra("replycount", item.getReplycount());
			startActivity(intent);
		}
	}

}
