/*
 * Tab content that loads the card list for BoardActivity. onCreate reads "xjflag" and "xjid" from
 * the host's "info" preferences. onViewCreated builds the list with a fresh CardAdapter, onResume
 * sends the type 1 request, and onDataReceived fills the adapter. BoardActivity switches tabs by
 * detach and attach, so each time this tab comes back its view and adapter are rebuilt and the
 * request is sent again.
 */
package com.galdeto.bbyclient.campusboard;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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

public class CardFragment extends Fragment implements NetworkInterface{

	private ListView listView;
	private NetworkUtil networkUtil;
	private CardAdapter adapter;
	private BoardActivity activity;
	private LoadingDialog dialog;
	public static final String URL = ":8000/app/app/j_9_1.aspx?Xjflag=%s&xjid=%s";
	private String xjflag;
	private String xjid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		networkUtil = new NetworkUtil(this);
		dialog = new LoadingDialog(getActivity(), getString(R.string.isloading));
		// The cast requires the host to be BoardActivity; any other activity throws
		// ClassCastException here.
		activity = (BoardActivity) getActivity();
		SharedPreferences share = activity.getSharedPreferences("info",
				Activity.MODE_PRIVATE);
		xjflag = share.getString("xjflag", "");
		xjid = share.getString("xjid", "");

	}

	/**
	 * onViewCreated runs before onResume, so the adapter exists by the time this request is sent.
	 */
	@Override
	public void onResume() {
		super.onResume();
		String format = String.format(URL, xjflag, xjid);
		RequestParams params = new RequestParams(format);
		dialog.show();
		networkUtil.requestData(1, params);
	}
	// 获取界面布局
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_gong_gao, container, false);
	}

	// 获取控件
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (PullableListView) view.findViewById(R.id.today_listview);
		PullToRefreshLayout refreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.refreash);
		// Both pull callbacks close their indicator at once with no new request. Reloading happens
		// only in onResume.
		refreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(
							PullToRefreshLayout pullToRefreshLayout) {
						pullToRefreshLayout
								.refreshFinish(0);
					}

					@Override
					public void onLoadMore(
							PullToRefreshLayout pullToRefreshLayout) {
						pullToRefreshLayout
								.loadmoreFinish(0);
					}
				});
		// A new, empty adapter is made on every view creation, so rows from a previous view are
		// not carried over.
		adapter = new CardAdapter(new ArrayList<CardEntity>(), activity.getApplicationContext());
		listView.setAdapter(adapter);
	}

	@Override
	public void onDataReceived(int type, Map<String, Object> data) {
		// A null data map is ignored. Otherwise each "Data" row becomes a CardEntity with date,
		// isnew and memo, and the adapter's contents are replaced.
		if (data != null) {
			List<Map<String, String>> object = (List<Map<String, String>>) data.get("Data");
			List<CardEntity> list = new ArrayList<CardEntity>();
			for (int i = 0; i < object.size(); i++) {
				Map<String, String> map = object.get(i);
				CardEntity entity = new CardEntity();
				entity.setDate(map.get("date"));
				entity.setIsnew(map.get("isnew"));
				entity.setMemo(map.get("memo"));
				list.add(entity);
			}
			adapter.addAll(list);
			dialog.dismiss();
		}
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		// Errors close the dialog and show the reported message as a toast, and the list keeps
		// what it had.
		dialog.dismiss();
		Toast.popupToast(getActivity(), errorMessage);

	}
}
