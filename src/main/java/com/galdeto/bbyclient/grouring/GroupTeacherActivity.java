/*
 * Lets a teacher pick students and pass them on to ChoseGroupActivity. onCreate sends the stored
 * xjid as operid in one request, and onDataReceived builds GroupStudentEntity rows for
 * ChoseStudentAdapter. The selected xsid values live in xjidList, the list taken from the adapter
 * in init. Cell taps, select-all and select-none all update it and refresh the "selected/total"
 * label, and sending needs at least one selected id.
 */
package com.galdeto.bbyclient.grouring;

import android.content.Context;
import android.content.Intent;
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
import com.galdeto.bbyclient.view.pullableview.PullableGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 老师选择学生发送家庭圈页面
 * 
 */

public class GroupTeacherActivity extends BaseActivity implements View.OnClickListener, NetworkInterface, AdapterView.OnItemClickListener{
	
	private TextView allChose;// 全选
	private TextView noChose;// 取消全选
	private TextView tv_num;//选中了多少人
	
	private PullableGridView gridview;
	private ChoseStudentAdapter adapter;
	
	private NetworkUtil networkUtil;// 联网实例
	/**
	 * The only %s slot takes the xjid read from preferences.
	 */
	private static final String URL = ":8000/app/app/j_51_0.aspx?operid=%s&flag=0"; // 请求的url
	
	private String xjid;//学籍id
	
	private List<GroupStudentEntity> list;
	
	private LoadingDialog dialog;
	/**
	 * Taken from adapter.getXjidList() in init, so it is set only after init has run.
	 */
	private List<String> xjidList;
	
	private void init(){
		
		findViewById(R.id.activity_back).setOnClickListener(this);
		findViewById(R.id.activity_add).setOnClickListener(this);
		allChose = (TextView) findViewById(R.id.tv_allchose);// 全选
		noChose = (TextView) findViewById(R.id.tv_nochose);// 取消全选
		allChose.setOnClickListener(this);
		noChose.setOnClickListener(this);
		
		gridview = (PullableGridView) findViewById(R.id.gv_student);
		adapter = new ChoseStudentAdapter(getApplicationContext());
		// 初始化下拉刷新
		PullToRefreshLayout refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
		// 设置下拉刷新监听
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Pulls end immediately with code 0; the student list is fetched only once, in
				// onCreate.
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);
		xjidList=adapter.getXjidList();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_teacher);
		
		tv_num=(TextView)findViewById(R.id.tv_num);
		networkUtil = new NetworkUtil(this);
		dialog=new LoadingDialog(this, getString(R.string.isloading));
		xjid = getSharedPreferences("info",
				Context.MODE_PRIVATE).getString("xjid", "");
		// init has to run before the request so that the adapter and xjidList exist when the
		// response arrives.
		init();
		String url = String.format(URL,xjid); // 拼接需要的url链接
		RequestParams params = new RequestParams(url);
		dialog.show();
		networkUtil.requestData(1, params);
		
	}

	

	@Override
	protected void onResume() {
		super.onResume();
	
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_back:
			finish();
			break;
		case R.id.activity_add://群发发送家庭圈
			
			Log.i(xjidList.size()+"==="+xjidList.toString());
			if(xjidList.size()==0){
				Toast.popupToast(this, "至少选择一个人");
				break;
			}
			Intent intent=new Intent(this,ChoseGroupActivity.class);
			// The cast needs getXjidList() to return an ArrayList; anything else throws
			// ClassCastException.
			intent.putStringArrayListExtra("xjid", (ArrayList<String>) xjidList);
			startActivity(intent);
			break;
		case R.id.tv_allchose:// 全选
			adapter.isChose(true);
			// Ids already present are skipped. With 3 students and 1 already picked, for example,
			// 2 ids are added and the label reads 3/3.
			for (int i = 0; i < list.size(); i++) {
				GroupStudentEntity studentEntity = list.get(i);
				if (!xjidList.contains(studentEntity.getXsid())) {
					xjidList.add(studentEntity.getXsid());
				}
			}
			tv_num.setText(xjidList.size()+"/"+
					adapter.getCount());
			break;
		case R.id.tv_nochose:// 取消全选
			// Clears the whole selection, so the label becomes 0 over the total.
			adapter.isChose(false);
			xjidList.clear();
			tv_num.setText(xjidList.size()+"/"+
					adapter.getCount());
			break;

		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		List<Map<String,String>> mapList=(List<Map<String,String>>)data.get("Data");
		// Each response builds a new student list for the adapter. Existing xjidList entries are
		// kept, so the label counts them against the new total.
		list=new ArrayList<GroupStudentEntity>();
		for (int i = 0; i < mapList.size(); i++) {
			Map<String,String> map=mapList.get(i);
			GroupStudentEntity entity=new GroupStudentEntity();
			entity.setImg(map.get("img"));
			entity.setImgnum(map.get("imgnum"));
			entity.setName(map.get("name"));
			entity.setXsid(map.get("xsid"));
			list.add(entity);
		}
		adapter.setList(list);
		tv_num.setText(xjidList.size()+"/"+
				adapter.getCount());
		dialog.dismiss();
		
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		dialog.dismiss();
		Toast.popupToast(this, errorMessage);
		// A failed load shows the message and then closes the screen.
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GroupStudentEntity item=(GroupStudentEntity) parent.getAdapter().getItem(position);
		// A tap toggles both the entity's flag and its xsid in xjidList, keeping the two in step.
		// Tapping a selected student when 4 of 10 are chosen, for example, drops the label to
		// 3/10.
		if (item.isFlag()) {
			item.setFlag(false);
			xjidList.remove(item.getXsid());
		}else {
			item.setFlag(true);
			xjidList.add(item.getXsid());
		}
		
		// Redraws the cells so they rebind from the changed flag.
		adapter.notifyDataSetChanged();
		tv_num.setText(xjidList.size()+"/"+
				adapter.getCount());
	}
	
}
