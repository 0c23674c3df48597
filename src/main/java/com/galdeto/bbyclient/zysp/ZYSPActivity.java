/*
 * Loads a list of items from the server and shows them in a pull-to-refresh list, and a tap opens
 * the item's link in WebActivity. The request URL is built from the xjflag and xjid values stored
 * in the "info" SharedPreferences, and the same GET with request code 1 is sent on create and on
 * each pull-down. Each response turns the "Data" list of string maps into ZYSPEntity objects and
 * installs a new ListAdapter, so the list always shows only the latest result. Load-more finishes
 * at once and fetches nothing.
 */
package com.galdeto.bbyclient.zysp;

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
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;
import com.galdeto.bbyclient.web.WebActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZYSPActivity extends BaseActivity implements NetworkInterface, AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {
	
	/**
	 * The two %s are filled in order with xjfalg and then xjid.
	 */
	private static final String URLS = ":8000/app/app/j_12_0.aspx?Xjflag=%s&xjid=%s ";
	private LoadingDialog dialog;
	private NetworkUtil networkUtil;
	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;//ListView控件
	
	/**
	 * Read once in onCreate; each falls back to "" when the key is missing.
	 */
	private String xjid, xjfalg;
	private String tag;
	private int whatId;
	
	private int[] tvId={R.id.tv_yjsp,R.id.tv_yezs};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		
		dialog=new LoadingDialog(this, getString(R.string.isloading));
		networkUtil=new NetworkUtil(this);
		SharedPreferences info=getSharedPreferences("info", MODE_PRIVATE);
		xjid=info.getString("xjid", "");
		xjfalg=info.getString("xjflag", "");
		listView=(PullableListView) findViewById(R.id.today_listview);
		
		findViewById(R.id.refresh_head).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.activity_title)).setText("在园视频");
		findViewById(R.id.activity_add).setVisibility(View.GONE);
		
		findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZYSPActivity.this.finish();
			}
		});
		
		refreshLayout=(PullToRefreshLayout) findViewById(R.id.refreash);
		refreshLayout.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		
		String url=String.format(URLS, xjfalg,xjid);
		RequestParams params=new RequestParams(url);
		// The loading dialog is shown only for this first request; a pull-down refresh reloads
		// without it.
		dialog.show();
		networkUtil.requestData(1, params);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		// Refresh is finished on every response, including the first load that no pull started.
		refreshLayout.refreshFinish(6);
		Log.i(data.toString());
		if(what==1){
			// The server's "Data" entry is cast to a list of string maps, and each map's keys are
			// copied into one entity.
			List<Map<String, String>> mapList=(List<Map<String, String>>) data.get("Data");
			Map<String, String> map;
			List<ZYSPEntity> groups=new ArrayList<>();
			for (int i = 0; i < mapList.size(); i++) {
				map=mapList.get(i);
				ZYSPEntity entity=new ZYSPEntity();
				entity.setDate(map.get("date"));
				entity.setImgurl(map.get("imgurl"));
				entity.setMemo(map.get("memo"));
				entity.setTitlename(map.get("titlename"));
				entity.setUrl(map.get("url"));
				groups.add(entity);
			}
			// A fresh adapter replaces the old one rather than appending, so a refresh never
			// duplicates rows.
			ListAdapter adapter=new ListAdapter(groups, this);
			listView.setAdapter(adapter);
		}
		// Dismissing a dialog that a refresh never showed is harmless, so both paths share this
		// call.
		dialog.dismiss();
	}
	
	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		refreshLayout.refreshFinish(7);
		dialog.dismiss();
		Toast.popupToast(this, errorMessage);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from whichever adapter is current, and its url is opened with a fixed
		// page title.
		ZYSPEntity entity=(ZYSPEntity) parent.getAdapter().getItem(position);
		String url=entity.getUrl();
		startActivity(new Intent(this, WebActivity.class).putExtra("url", url)
				.putExtra("name", "在园视频"));
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Sends the same request as onCreate; the result arrives in onDataReceived with what 1.
		String url=String.format(URLS, xjfalg,xjid);
		RequestParams params=new RequestParams(url);
		networkUtil.requestData(1, params);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// No paging: load-more ends immediately.
		refreshLayout.loadmoreFinish(0);
	}

}
