/*
 * Shows the record list for one xjid, taken from the launching intent, in a pull-to-refresh list
 * backed by ZYBXAdapter. onResume and onRefresh both request from artid "0" with request code 1,
 * which makes onDataReceived clear the adapter before adding rows. onLoadMore instead sends the id
 * of the last shown row as artid with request code 2, so its rows are appended. NetworkUtil
 * answers through onDataReceived or onErrorOccured, and each of them ends both pull states and
 * dismisses the loading dialog.
 */
package com.galdeto.bbyclient.zybx;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 在园表现
 */
public class ZYBXActivity extends BaseActivity implements View.OnClickListener, NetworkInterface,
		PullToRefreshLayout.OnRefreshListener {

	/**
	 * Filled by String.format with xjid, artid and updownflag in that order; e.g. "12", "0", "0"
	 * gives ...j_4_0.aspx?xjid=12&artid=0&updownflag=0.
	 */
	private static final String URL = ":8000/app/app/j_4_0.aspx?xjid=%s&artid=%s&updownflag=%s";
	private LoadingDialog dialog;
	private PullableListView lv_list;
	private ZYBXAdapter adapter;
	private PullToRefreshLayout refreshLayout;
	/**
	 * artid and updownflag are rewritten before every request; artid "0" starts from the top, any
	 * other value is the id of the last loaded row.
	 */
	private String xjid, artid, updownflag;
	private NetworkUtil networkUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		networkUtil = new NetworkUtil(this);
		dialog = new LoadingDialog(this, getString(R.string.isloading));
		((TextView) findViewById(R.id.activity_title)).setText("在园表现");

		// An xjflag of "1" hides the add button; any other value, including the "" default when
		// unset, shows it as an edit icon handled by onClick.
		SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		String xjflag = sp.getString("xjflag", "");
		if (xjflag.equals("1")) {
			findViewById(R.id.activity_add).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.activity_add).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.activity_add)).setImageResource(R.drawable.new_bianji);
			findViewById(R.id.activity_add).setOnClickListener(this);
		}

		findViewById(R.id.activity_back).setOnClickListener(this);
		lv_list = (PullableListView)findViewById(R.id.today_listview);
		
		findViewById(R.id.refresh_head).setVisibility(View.VISIBLE);
		findViewById(R.id.load_more).setVisibility(View.VISIBLE);
		
		refreshLayout = (PullToRefreshLayout)findViewById(R.id.refreash);
		refreshLayout.setOnRefreshListener(this);
		// The adapter starts empty and only gets rows through onDataReceived.
		adapter = new ZYBXAdapter(new ArrayList<ZYBXEntity>(),getApplicationContext());
		lv_list.setAdapter(adapter);
		// Null if the intent has no "xjid" extra, in which case String.format writes "null" into
		// the URL.
		xjid = getIntent().getStringExtra("xjid");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so the list is reloaded from the start each time,
		// for example after coming back from the upload screen.
		artid="0";
		updownflag = "0"; //0向下加载   1向上加载
		String url = String.format(URL, xjid,artid,updownflag );
		RequestParams params = new RequestParams(url);
		// The dialog is dismissed in onDataReceived or onErrorOccured, whichever the request ends
		// in.
		dialog.show(); 
		networkUtil.requestData(1, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_back:
			finish();
			break;
		case R.id.activity_add:// 跳转到上传界面
			// The upload screen reads a list of ids, so the single id is wrapped in a one-element
			// list, the same shape ZYBXTeacherActivity sends for several ids.
			ArrayList<String> list = new ArrayList<String>();
			list.add(xjid);
			Intent intent = new Intent(this,ZYBXUpLoadActivity.class);
			intent.putStringArrayListExtra("xjid", list);
			startActivity(intent);
		default:
			break;
		}
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		// Both finish calls are made whichever pull started the request, so either indicator is
		// reset.
		refreshLayout.refreshFinish(6);
		refreshLayout.loadmoreFinish(6);
		// Expects "Data" to be a list of string maps; each map becomes one ZYBXEntity whose fields
		// are looked up by the response keys, null where a key is absent.
		List<Map<String,String>> mapList = (List<Map<String,String>>)data.get("Data");
		List<ZYBXEntity> list = new ArrayList<ZYBXEntity>();
		for(int i = 0;i<mapList.size();i++){
			Map<String,String> map = mapList.get(i);
			ZYBXEntity entity = new ZYBXEntity( );
			entity.setDate(map.get("date"));
			entity.setId(map.get("id"));
			entity.setCjhd(map.get("参加活动"));
			entity.setZybx(map.get("在园表现"));
			entity.setRc(map.get("如厕"));
			entity.setXxtc(map.get("学习特长"));
			entity.setJq(map.get("就寝"));
			entity.setJsjy(map.get("教师寄语"));
			entity.setGtnl(map.get("沟通能力"));
			entity.setJlx(map.get("纪律性"));
			entity.setZzqk(map.get("自主情况"));
			entity.setJc(map.get("进餐"));
			list.add(entity);
		}
		// what 1 (first load or refresh) replaces the shown rows; what 2 (load more) appends after
		// them.
		if(what == 1){
			adapter.clean();
		}
		adapter.addAll(list);
		dialog.dismiss();
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		refreshLayout.refreshFinish(7);
		refreshLayout.loadmoreFinish(7);
		Toast.popupToast(this, errorMessage);
		dialog.dismiss();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		artid="0";
		updownflag = "1"; //0向下加载   1向上加载
		String url = String.format(URL, xjid,artid,updownflag );
		RequestParams params = new RequestParams(url);
		networkUtil.requestData(1, params);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// With no rows there is no last id to page from, so loading ends at once without a
		// request.
		if(adapter.getCount()>0){
		ZYBXEntity item = (ZYBXEntity)adapter.getItem(adapter.getCount()-1);
		Log.i("zybxitem:", item.toString());
		// e.g. a last row with id "57" sends artid=57&updownflag=0, and the returned rows are
		// appended.
		artid = item.getId();
		updownflag = "0";  //0向下加载   1向上加载
		String url = String.format(URL, xjid,artid,updownflag );
		RequestParams params = new RequestParams(url);
		networkUtil.requestData(2, params);
		}else{
			pullToRefreshLayout.loadmoreFinish(0);
		}
	}
	
	
}
