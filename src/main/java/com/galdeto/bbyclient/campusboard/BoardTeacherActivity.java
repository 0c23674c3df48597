/*
 * Lists campus notices for users whose "xjflag" is not "1". onCreate sets an empty GongGaoAdapter
 * and sends one type 1 request built from the stored "xjflag" and "xjid". The loading dialog stays
 * up until onDataReceived or onErrorOccured closes it. onDataReceived turns each row of "Data"
 * into a GongaoEntity, orders the rows and replaces the adapter content. Tapping a row opens
 * WebActivity on a page chosen by the row's flag. Pull gestures only close their indicators and
 * never request again, so the list loads once per activity instance.
 */
package com.galdeto.bbyclient.campusboard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.URLList;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;
import com.galdeto.bbyclient.web.WebActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能：教师端校园公告列表
 */
public class BoardTeacherActivity extends BaseActivity implements NetworkInterface,
		AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {
	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;
	private GongGaoAdapter adapter;
	private boolean flag;
	private NetworkUtil networkUtil;
	private LoadingDialog dialog;
	/**
	 * The two %s placeholders take xjflag then xjid, both read from the "info" preferences in
	 * onCreate.
	 */
	public static final String URL = ":8000/app/app/j_58_0.aspx?xjflag=%s&xjid=%s";
	private String xjflag;
	private String xjid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		dialog = new LoadingDialog(this, getString(R.string.isloading));
		findViewById(R.id.activity_add).setVisibility(View.GONE);
		findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.activity_title)).setText("校园公告");
		SharedPreferences share = getSharedPreferences("info", MODE_PRIVATE);
		xjflag = share.getString("xjflag", "");
		xjid = share.getString("xjid", "");
		networkUtil = new NetworkUtil(this);
		listView = (PullableListView) findViewById(R.id.today_listview);
		adapter = new GongGaoAdapter(new ArrayList<GongaoEntity>(), getApplicationContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
		refreshLayout.setOnRefreshListener(this);
		String format = String.format(URL, xjflag, xjid);
		RequestParams params = new RequestParams(format);
		dialog.show();
		networkUtil.requestData(1, params);
	}

	@Override
	public void onDataReceived(int type, Map<String, Object> data) {
		// Both pull indicators are closed before parsing, whatever the request type.
		refreshLayout.refreshFinish(6);
		refreshLayout.loadmoreFinish(6);
		List<Map<String, String>> jsonArray = (List<Map<String, String>>) data.get("Data");
		List<GongaoEntity> list = new ArrayList<GongaoEntity>();
		for (int i = 0; i < jsonArray.size(); i++) {
			Map<String, String> map = jsonArray.get(i);
			GongaoEntity entity = new GongaoEntity();
			entity.setDate(map.get("date"));
			entity.setFbr(map.get("fbr"));
			entity.setFlag(map.get("flag"));
			entity.setId(map.get("id"));
			entity.setIsnew(map.get("isnew"));
			entity.setTitlename(map.get("titlename"));
			list.add(entity);
		}
		// 按顺序值从大到小排列
		List<GongaoEntity> list2 = new ArrayList<GongaoEntity>();
		while (list.size() != 0) {
			int id = list.get(0).getShuXu();
			GongaoEntity entity1 = list.get(0);
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getShuXu() > id) {
					id = list.get(i).getShuXu();
					entity1 = list.get(i);
				}
			}
			list.remove(entity1);
			list2.add(entity1);
			if (list.size() == 0) {
				break;
			}
		}
		adapter.addAll(list2);
		dialog.dismiss();
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		refreshLayout.refreshFinish(7);
		refreshLayout.loadmoreFinish(7);
		dialog.dismiss();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GongaoEntity entity = (GongaoEntity) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("flag", false);
		intent.putExtra("name", "校园公告");
		String url;
		// A flag of "1" opens a page under URLList.ROOT. Any other value opens a different page
		// under URLList.LOGIN_1. Both pages are keyed by the entity's id.
		if (entity.getFlag().equals("1")) {
			url = URLList.ROOT + ":8000/app/app/j_9_0_2.aspx?Id=" + entity.getId();
		} else {
			url = URLList.LOGIN_1 + ":8000/j/jk/j_9_3.aspx?Id=" + entity.getId();
		}
		intent.putExtra("url", url);
		Log.i(url);
		startActivity(intent);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		pullToRefreshLayout.loadmoreFinish(0);
	}
}
