/*
 * Lets the user pick one or more students from a grid filled by a single request made in onCreate.
 * If the stored xjflag is "1", it instead opens ZYBXActivity for the stored xjid and finishes.
 * xjidList is the list returned by the adapter, so item taps, select-all and clear edit it in
 * place alongside each entity's flag, and tv_num shows its size over the row count. The add button
 * branches on the selection size: none shows a prompt, one opens that id's ZYBXActivity, and more
 * open ZYBXUpLoadActivity with the whole list.
 */
package com.galdeto.bbyclient.zybx;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.grouring.ChoseStudentAdapter;
import com.galdeto.bbyclient.grouring.GroupStudentEntity;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 在园表现
 */
public class ZYBXTeacherActivity extends BaseActivity implements View.OnClickListener, NetworkInterface,
		AdapterView.OnItemClickListener {

	/**
	 * Filled with xjid and then xjflag from the "info" preferences; e.g. "8" and "0" give
	 * ...j_54_0.aspx?xjid=8&xjflag=0.
	 */
	private static final String URL = ":8000/app/app/j_54_0.aspx?xjid=%s&xjflag=%s";

	private LoadingDialog dialog;
	private String xjid, xjflag;
	/**
	 * Assigned only in onDataReceived, so it is null until the first response arrives.
	 */
	private List<GroupStudentEntity> list;
	private ChoseStudentAdapter adapter;
	private GridView gridview;
	private NetworkUtil networkUtil;

	/** 全选 全不选 */
	private TextView allChose, noChose;

	// 已选学生数/学生总数
	private TextView tv_num;
	/**
	 * Obtained from adapter.getXjidList() in init and only edited in place afterwards, never
	 * reassigned.
	 */
	private List<String> xjidList;

	/**
	 * Must run before the request is sent, because onDataReceived uses both adapter and xjidList.
	 */
	private void init() {
		findViewById(R.id.activity_back).setOnClickListener(this);
		findViewById(R.id.activity_add).setOnClickListener(this);
		allChose = (TextView) findViewById(R.id.tv_allchose);
		noChose = (TextView) findViewById(R.id.tv_nochose);
		allChose.setOnClickListener(this);
		noChose.setOnClickListener(this);
		gridview = (GridView) findViewById(R.id.gv_student);
		adapter = new ChoseStudentAdapter(getApplicationContext());
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);
		xjidList = adapter.getXjidList();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_group_teacher);
		// 未处理刷新
		((PullToRefreshLayout) findViewById(R.id.refreash)).setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.refreshFinish(0);
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
		tv_num = (TextView) findViewById(R.id.tv_num);
		((TextView) findViewById(R.id.activity_title)).setText("在园表现");
		networkUtil = new NetworkUtil(this);
		
		SharedPreferences sp = getSharedPreferences("info",Context.MODE_PRIVATE);
		xjid = sp.getString("xjid", "");
		xjflag = sp.getString("xjflag", "");
		// An xjflag of "1" skips the picker and goes straight to the record list for the stored
		// xjid.
		if (xjflag.equals("1")) {
			startActivity(new Intent(this, ZYBXActivity.class).putExtra("xjid", xjid));
			finish();
		}

		init();
		dialog = new LoadingDialog(this, getString(R.string.isloading));
		String url = String.format(URL, xjid, xjflag);
		RequestParams params = new RequestParams(url);
		dialog.show();
		networkUtil.requestData(1, params);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_back:
			finish();
			break;
		case R.id.activity_add:// 一个学生跳转到该学生的记录，多个学生跳转到上传界面
			Log.i(xjidList.size()+"==="+xjidList.toString());
			if (xjidList.size() == 0) {
				Toast.popupToast(this, "请选择学生");
			} else if (xjidList.size() == 1) {
				startActivity(new Intent(this, ZYBXActivity.class).putExtra("xjid", xjidList.get(0)));
			} else {
				Intent intent = new Intent(this,ZYBXUpLoadActivity.class);
				// The cast requires the list returned by getXjidList to be an ArrayList, since
				// putStringArrayListExtra takes that type.
				intent.putStringArrayListExtra("xjid", (ArrayList<String>) xjidList);
				startActivity(intent);
			}
			break;
		case R.id.tv_allchose:
			// Ids are added only when missing, so ones already picked by tapping are not listed
			// twice; e.g. with 2 of 5 picked, select-all gives 5/5.
			adapter.isChose(true);
			GroupStudentEntity entity;
			for (int i = 0; i < list.size(); i++) {
				entity = list.get(i);
				if (!xjidList.contains(entity.getXsid())) {
					xjidList.add(entity.getXsid());
				}
			}
			tv_num.setText(xjidList.size() + "/" + adapter.getCount());
			break;
		case R.id.tv_nochose:
			adapter.isChose(false);
			// Cleared in place rather than replaced, so the adapter's list and this field stay the
			// same object.
			xjidList.clear();
			tv_num.setText(xjidList.size() + "/" + adapter.getCount());
			break;
		default:
			break;
		}
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		List<Map<String, String>> mapList = (List<Map<String, String>>) data.get("Data");
		// Each response builds a new list for the adapter, with imgnum fixed at "0" for every
		// entity.
		list = new ArrayList<GroupStudentEntity>();
		for (int i = 0; i < mapList.size(); i++) {
			Map<String, String> map = mapList.get(i);
			GroupStudentEntity entity = new GroupStudentEntity();
			entity.setImg(map.get("img"));
			entity.setName(map.get("name"));
			entity.setXsid(map.get("xsid"));
			entity.setImgnum("0");
			list.add(entity);
		}
		adapter.setList(list);
		dialog.dismiss();
		// Shows the current selection over the row count, e.g. 0/12 after a first load of twelve
		// rows.
		tv_num.setText(xjidList.size() + "/" + adapter.getCount());
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		Toast.popupToast(this, errorMessage);
		dialog.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GroupStudentEntity item = (GroupStudentEntity) parent.getAdapter().getItem(position);
		// Each tap toggles the entity's flag and keeps xjidList in step: the first tap adds the
		// xsid and the next tap removes its first equal entry.
		if (item.isFlag()) {
			item.setFlag(false);
			xjidList.remove(item.getXsid());
		} else {
			item.setFlag(true);
			xjidList.add(item.getXsid());
		}
		adapter.notifyDataSetChanged();
		tv_num.setText(xjidList.size() + "/" + adapter.getCount());
		Log.i(xjidList.size() + "=点击==" + xjidList.toString());
	}
	
}
