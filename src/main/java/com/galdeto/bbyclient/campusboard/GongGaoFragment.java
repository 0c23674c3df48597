/*
 * Lists campus announcements inside BoardActivity: onCreate reads xjflag and xjid from the "info"
 * preferences, and onViewCreated sets up an empty adapter and requests the list with the dialog
 * shown. onDataReceived turns each record into a GongaoEntity, orders them newest first by
 * getShuXu and hands them to the adapter. Tapping a row opens WebActivity with a detail URL whose
 * host and path depend on the entry's flag. Pull-to-refresh only ends its animation.
 */
package com.galdeto.bbyclient.campusboard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.URLList;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;
import com.galdeto.bbyclient.web.WebActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GongGaoFragment extends Fragment implements NetworkInterface,
		AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {

	public static final String URL = ":8000/app/app/j_9_0.aspx?Xjflag=%s&xjid=%s";

	private ListView listView;
	private GongGaoAdapter adapter;
	private NetworkUtil networkUtil;
	private String xjflag;
	private String xjid;
	private LoadingDialog dialog;
	private BoardActivity activity;
	private PullToRefreshLayout refreshLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a BoardActivity; any other activity makes this cast throw
		// ClassCastException.
		activity = (BoardActivity) getActivity();
		SharedPreferences sp = activity.getSharedPreferences("info", 0);
		xjflag = sp.getString("xjflag", "");
		xjid = sp.getString("xjid", "");
		networkUtil = new NetworkUtil(this);
		dialog = new LoadingDialog(getActivity(), getString(R.string.isloading));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_gong_gao, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (PullableListView) view.findViewById(R.id.today_listview);
		refreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.refreash);
		refreshLayout.setOnRefreshListener(this);
		// The adapter starts empty, and rows arrive only through addAll in onDataReceived.
		adapter = new GongGaoAdapter(new ArrayList<GongaoEntity>(), activity
				.getApplicationContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Both placeholders come from preferences; a missing key puts an empty string into the
		// URL.
		String url = String.format(URL, xjflag, xjid);
		RequestParams params = new RequestParams(url);
		dialog.show();
		networkUtil.requestData(1, params);
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		List<Map<String, String>> arr = (List<Map<String, String>>) data
				.get("Data");
		List<GongaoEntity> temp = new ArrayList<GongaoEntity>();
		for (int i = 0; i < arr.size(); i++) {
			Map<String, String> map = arr.get(i);
			GongaoEntity entity = new GongaoEntity();
			entity.setDate(map.get("date"));
			entity.setFbr(map.get("fbr"));
			entity.setFlag(map.get("flag"));
			entity.setId(map.get("id"));
			entity.setIsnew(map.get("isnew"));
			entity.setTitlename(map.get("titlename"));
			temp.add(entity);
		}

		// sort by date, newest first
		List<GongaoEntity> list = new ArrayList<GongaoEntity>();
		int max;
		// Selection sort: each pass finds the largest getShuXu left in temp, moves that entry to
		// list and repeats until temp is empty. The strict > keeps the earliest of equal keys, so
		// ties keep the server order. For example, keys 5, 9, 7 come out 9, 7, 5.
		while (temp.size() != 0) {
			max = temp.get(0).getShuXu();
			GongaoEntity curEntity = temp.get(0);
			for (int i = 0; i < temp.size(); i++) {
				if (temp.get(i).getShuXu() > max) {
					max = temp.get(i).getShuXu();
					curEntity = temp.get(i);
				}
			}
			// remove goes through GongaoEntity.equals, which compares ids only.
			temp.remove(curEntity);
			list.add(curEntity);
			if (temp.size() == 0) {
				break;
			}
		}
		adapter.addAll(list);
		dialog.dismiss();
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		Toast.popupToast(getActivity(), errorMessage);
		dialog.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GongaoEntity entity = (GongaoEntity) parent.getAdapter().getItem(
				position);
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra("flag", false);

		intent.putExtra("name", "校园公告");

		String url;
		// Entries with flag "1" use a ROOT-based page that also gets xjflag and xjid; any other
		// flag uses a LOGIN_1-based page keyed by Id alone.
		if (entity.getFlag().equals("1")) {
			url = URLList.ROOT + ":8000/app/app/j_9_0_3.aspx?Id="
					+ entity.getId() + "&xjflag=" + xjflag + "&xjid=" + xjid;
		} else {
			url = URLList.LOGIN_1 + ":8000/j/jk/j_9_3.aspx?Id="
					+ entity.getId();
		}
		intent.putExtra("url", url);

		activity.startActivity(intent);

	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

		// Refresh and load-more end at once with result 0; nothing is requested again.
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

		pullToRefreshLayout.loadmoreFinish(0);
	}
}
