/*
 * Shows a pull-to-refresh list of dated image groups for the id stored under "xjid" in the "info"
 * preferences. Above the groups sits a header row of five category entries, each with a count
 * badge. onCreate and onRefresh request the first page with request code 1, and onLoadMore
 * requests code 2 using the date of the last loaded group. Both answers arrive in onDataReceived,
 * which updates the badges, builds GroupEntity rows and either replaces (code 1) or appends (code
 * 2) the adapter's contents. Tapping a header entry opens that category and hides its badge;
 * tapping a group row opens the detail screen for that group.
 */
package com.galdeto.bbyclient.grouring;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupActivity extends BaseActivity implements View.OnClickListener, NetworkInterface,
		AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {

	private PullableListView listView;
	private String xjid;
	private NetworkUtil networkUtil;
	private GroupAdapter adapter;
	private PullToRefreshLayout refreshLayout;
	private View inflate;
	private LoadingDialog dialog;
	/**
	 * Header badges: setRed fills each one from the redData entry whose "flag" value equals the
	 * digit in the field name, and onClick hides a badge when its entry is tapped.
	 */
	private TextView flag7, flag1, flag3, flag4, flag9;

	/***
	 * 初始化方法
	 */
	private void setInit() {
		findViewById(R.id.activity_add).setVisibility(View.INVISIBLE);
		findViewById(R.id.activity_back).setOnClickListener(this);
		((TextView) findViewById(R.id.activity_title))
				.setText(R.string.title_growup);

		// The header is inflated without a parent because the list, not a layout, becomes its
		// owner through addHeaderView.
		inflate = LayoutInflater.from(this).inflate(R.layout.item_grouphead,
				null);
		inflate.findViewById(R.id.ll_moment).setOnClickListener(this);
		inflate.findViewById(R.id.ll_picter).setOnClickListener(this);
		inflate.findViewById(R.id.ll_working).setOnClickListener(this);
		inflate.findViewById(R.id.ll_family).setOnClickListener(this);
		inflate.findViewById(R.id.ll_skiy).setOnClickListener(this);
		flag7 = (TextView) inflate.findViewById(R.id.tv_flag7);
		flag1 = (TextView) inflate.findViewById(R.id.tv_flag1);
		flag3 = (TextView) inflate.findViewById(R.id.tv_flag3);
		flag4 = (TextView) inflate.findViewById(R.id.tv_flag4);
		flag9 = (TextView) inflate.findViewById(R.id.tv_flag9);
		listView = (PullableListView) findViewById(R.id.today_listview);
		findViewById(R.id.refresh_head).setVisibility(View.VISIBLE);
		findViewById(R.id.load_more).setVisibility(View.VISIBLE);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
		refreshLayout.setOnRefreshListener(this);

		// setInit runs before listView.setAdapter in onCreate, which matters because older Android
		// versions require headers to be added before the adapter is set.
		listView.addHeaderView(inflate);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_group);

		dialog = new LoadingDialog(this, getString(R.string.isloading));
		setInit();
		// Falls back to an empty string when no id is stored, and that value is then sent in every
		// request.
		xjid = getSharedPreferences("info", MODE_PRIVATE).getString("xjid", "");
		networkUtil = new NetworkUtil(this);

		// First-page query: updownflag 0, an empty nowdate, flag 0 and operid "0". onRefresh
		// builds the same URL, and onLoadMore differs only in nowdate and its request code.
		String url = ":8000/app/app/j_1_0.aspx?xjid=%s&updownflag=%d&nowdate=%s&flag=%d&operid=%s";
		url = String.format(url, xjid, 0, "", 0, "0");
		RequestParams params = new RequestParams(url);

		adapter = new GroupAdapter(new ArrayList<GroupEntity>(),
				getApplicationContext());
		// Request code 1 tells onDataReceived to clear the adapter before adding rows. The adapter
		// is created on the line above, so it exists before any answer can arrive.
		networkUtil.requestData(1, params);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_back:
			finish();

			break;

		case R.id.ll_moment:
			// Each header entry passes its category number as "flag" to GroupNextActivity. Hiding
			// the badge only changes the view, so the next load can show it again from redData.
			startActivity(new Intent(GroupActivity.this,
					GroupNextActivity.class).putExtra("xjid", xjid).putExtra(
					"flag", 3));
			flag3.setVisibility(View.GONE);
			break;
		case R.id.ll_working:
			startActivity(new Intent(GroupActivity.this,
					GroupNextActivity.class).putExtra("xjid", xjid).putExtra(
					"flag", 7));
			flag7.setVisibility(View.GONE);
			break;
		case R.id.ll_family:
			startActivity(new Intent(GroupActivity.this,
					GroupNextActivity.class).putExtra("xjid", xjid).putExtra(
					"flag", 1));
			flag1.setVisibility(View.GONE);
			break;
		case R.id.ll_picter:
			startActivity(new Intent(GroupActivity.this,
					GroupNextActivity.class).putExtra("xjid", xjid).putExtra(
					"flag", 9));
			flag9.setVisibility(View.GONE);
			break;
		case R.id.ll_skiy:
			flag4.setVisibility(View.GONE);
			// This entry opens SkiySayActivity instead of GroupNextActivity and passes only xjid.
			startActivity(new Intent(GroupActivity.this, SkiySayActivity.class)
					.putExtra("xjid", xjid));
			break;

		default:
			break;
		}
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		// Both finish calls run for either request code, since this callback does not know which
		// gesture started the request. onErrorOccured passes 7 instead of 6.
		refreshLayout.refreshFinish(6);
		refreshLayout.loadmoreFinish(6);
		List<GroupEntity> list = new ArrayList<GroupEntity>();
		// Expected shape: "Data" is a list of groups, each with "date", "imgnum" and an "imgData"
		// list, and "redData" is a list of maps holding "flag" and "num".
		List<Map<String, Object>> Data = (List<Map<String, Object>>) data
				.get("Data");
		List<Map<String, String>> redData = (List<Map<String, String>>) data
				.get("redData");
		// A redData entry whose flag is not 1, 3, 4, 7 or 9 changes nothing. If two entries share
		// a flag, the later one decides the badge.
		for (int i = 0; i < redData.size(); i++) {
			Map<String, String> map = redData.get(i);
			if (map.get("flag").equals("1")) {
				setRed(flag1, map);

			}
			if (map.get("flag").equals("3")) {
				setRed(flag3, map);
			}
			if (map.get("flag").equals("4")) {
				setRed(flag4, map);
			}
			if (map.get("flag").equals("7")) {
				setRed(flag7, map);
			}
			if (map.get("flag").equals("9")) {
				setRed(flag9, map);
			}
		}

		// One GroupEntity is built per Data entry, with its images copied field by field into
		// ImgData objects.
		for (int i = 0; i < Data.size(); i++) {
			Map<String, Object> map = Data.get(i);
			GroupEntity groupEntity = new GroupEntity();
			groupEntity.setDate((String) map.get("date"));
			groupEntity.setImgnum((String) map.get("imgnum"));
			List<ImgData> ucList = new ArrayList<ImgData>();
			List<Map<String, Object>> imgData2 = (List<Map<String, Object>>) map
					.get("imgData");
			for (int j = 0; j < imgData2.size(); j++) {
				Map<String, Object> map2 = imgData2.get(j);
				ImgData imgData = new ImgData();
				imgData.setArtid((String) map2.get("artid"));
				imgData.setImg((String) map2.get("img"));
				imgData.setS_img((String) map2.get("s_img"));
				imgData.setMemo((String) map2.get("memo"));
				ucList.add(imgData);
			}
			groupEntity.setList(ucList);
			list.add(groupEntity);
		}

		// Code 1 (first page or pull-down) replaces the rows, and code 2 (load more) appends them.
		// For example, 10 rows plus a 5-group answer gives 15 rows.
		if (what == 1) {
			adapter.clean();
		}
		adapter.addAll(list);
		dialog.dismiss();
	}

	private void setRed(TextView tv, Map<String, String> map) {
		String ti = map.get("num");

		// The whole redData map is kept as the badge's tag even when the badge ends up hidden.
		tv.setTag(map);
		// The badge stays hidden when the count is empty or exactly "0". Any other value is shown
		// as is, e.g. "5" shows "5".
		if (TextUtils.isEmpty(ti) || ti.equals("0")) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(ti);
		}
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		refreshLayout.refreshFinish(7);
		refreshLayout.loadmoreFinish(7);
		dialog.dismiss();
		Toast.popupToast(this, errorMessage);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position 0 is the list header
		if (position != 0) {

			// With a header added, parent.getAdapter() is the list's header-wrapping adapter, so
			// position already counts the header and maps to the right group without subtracting
			// one.
			GroupEntity data = (GroupEntity) parent.getAdapter().getItem(
					position);

			Intent in = new Intent(GroupActivity.this,
					GroupDatilsActivity.class);
			// The group is passed as a Serializable extra, so GroupEntity and the ImgData objects
			// in its list must serialize.
			in.putExtra("flag", 0);

			Bundle bundle = new Bundle();
			bundle.putSerializable("GroupEntity", data);
			in.putExtra("xjid", xjid);
			in.putExtras(bundle);

			startActivity(in);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		String url = ":8000/app/app/j_1_0.aspx?xjid=%s&updownflag=%d&nowdate=%s&flag=%d&operid=%s";
		url = String.format(url, xjid, 0, "", 0, "0");
		RequestParams params = new RequestParams(url);
		networkUtil.requestData(1, params);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Loading more needs a last row to take its date from. With no rows it ends the gesture at
		// once and sends nothing.
		if (adapter.getCount() > 0) {
			GroupEntity item = (GroupEntity) adapter.getItem(adapter.getCount() - 1);
			// The last row's date is sent as nowdate so the server can continue after the groups
			// already shown.
			String nowdate = item.getDate();
			String url = ":8000/app/app/j_1_0.aspx?xjid=%s&updownflag=%d&nowdate=%s&flag=%d&operid=%s";
			url = String.format(url, xjid, 0, nowdate, 0, "0");
			RequestParams params = new RequestParams(url);
			// Request code 2 makes onDataReceived append instead of clear.
			networkUtil.requestData(2, params);
		}else{
			pullToRefreshLayout.loadmoreFinish(0);
		}
		
	}

}
