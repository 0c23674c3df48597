/*
 * Lists picture groups by date for one of four sections, chosen by the "flag" extra, with
 * pull-down refresh and load-more. Every fetch uses the same j_1_0 URL. Requests tagged 1 (the
 * onResume load and pull-down) replace the adapter contents, while tag 2 (load-more) appends,
 * paging from the date of the last shown group. onResume fetches only while the static
 * ISRefresh.isReFresh is true and then clears it, so coming back reloads only if that flag has
 * been set again. Tapping a group sends it, with xjid and flag, to GroupDatilsActivity.
 */
package com.galdeto.bbyclient.grouring;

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
import com.galdeto.bbyclient.utils.ISRefresh;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 家庭圈
 */

public class GroupNextActivity extends BaseActivity implements View.OnClickListener,
		NetworkInterface, AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {
	private GroupAdapter adapter;
	/**
	 * Section id from the intent, one of 1, 3, 7 or 9. It picks the title, goes into every request
	 * and decides which upload screen opens.
	 */
	private int flag;
	private NetworkUtil networkUtil;
	private String xjid;// 当前登录用户学籍号
	private PullableListView listView;
	private LoadingDialog dialog;
	private String aritid;// 操作员登陆时，需要向服务端传参操作员id
	private PullToRefreshLayout refreshLayout;
	private void setInit() {
		findViewById(R.id.activity_back).setOnClickListener(this);
		findViewById(R.id.activity_add).setOnClickListener(this);
		listView = (PullableListView) findViewById(R.id.today_listview);
		findViewById(R.id.refresh_head).setVisibility(View.VISIBLE);
		findViewById(R.id.load_more).setVisibility(View.VISIBLE);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
		refreshLayout.setOnRefreshListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		ISRefresh.isReFresh = true;
		dialog = new LoadingDialog(this, getString(R.string.isloading));
		// A missing extra reads as 0 and falls into default. Any unlisted value finishes the
		// activity and returns before setInit, so no views, listeners or network helper are set
		// up.
		flag = getIntent().getIntExtra("flag", 0);
		switch (flag) {
		case 1://我的家庭圈
			((TextView) findViewById(R.id.activity_title)).setText(R.string.myfamily);
			break;
		case 3://我的调报查
			((TextView) findViewById(R.id.activity_title)).setText(R.string.monment);
			break;
		case 7://学校活动
			((TextView) findViewById(R.id.activity_title)).setText(R.string.mostworking);
			break;
		case 9://高清图片
			((TextView) findViewById(R.id.activity_title)).setText(R.string.gaoqingpicter);// 高清图片
			break;
		default:
			finish();
			return;
		}
		setInit();
		networkUtil = new NetworkUtil(this);

		SharedPreferences info = getSharedPreferences("info", MODE_PRIVATE);

		xjid = getIntent().getStringExtra("xjid");
		// For example, xjflag "2" with xjid "S01" in preferences gives aritid "S01", while an
		// absent xjflag reads as "1" and gives "0".
		if (!info.getString("xjflag", "1").equals("1"))
			aritid = info.getString("xjid", "");
		else
			aritid = "0";
		adapter = new GroupAdapter(new ArrayList<GroupEntity>(),
				getApplicationContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
	}

	@Override
	protected void onResume() {

		super.onResume();
		if (ISRefresh.isReFresh) {
			// The arguments are xjid, updownflag 0, an empty nowdate, flag and operid, which asks
			// for the first page.
			String url = String
					.format(":8000/app/app/j_1_0.aspx?xjid=%s&updownflag=%d&nowdate=%s&flag=%d&operid=%s",
							xjid, 0, "", flag, aritid);
			RequestParams params = new RequestParams(url);
			dialog.show();
			networkUtil.requestData(1, params);
			ISRefresh.isReFresh = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_back:
			finish();
			break;

		case R.id.activity_add://上传文件
			// Section 9 uploads through UpLoadGaoqingActivity and every other section through
			// UpLoadActivity; both receive flag and xjid.
			if (flag == 9) {
				startActivity(new Intent(this, UpLoadGaoqingActivity.class)
						.putExtra("flag", flag).putExtra("xjid", xjid));
			} else {
				startActivity(new Intent(this, UpLoadActivity.class).putExtra(
						"flag", flag).putExtra("xjid", xjid));
			}

			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		// Dismissing here covers both tags, although the pull-down and load-more paths never show
		// the dialog.
		dialog.dismiss();
		List<GroupEntity> list = new ArrayList<GroupEntity>();
		List<Map<String, Object>> mapList = (List<Map<String, Object>>) data
				.get("Data");
		for (int i = 0; i < mapList.size(); i++) {
			Map<String, Object> map = mapList.get(i);
			GroupEntity entity = new GroupEntity();

			entity.setDate((String) map.get("date"));
			entity.setImgnum((String) map.get("imgnum"));
			// Each group row carries its own imgData array, copied field by field (artid, img,
			// s_img, memo) into ImgData objects.
			List<Map<String, Object>> mapList1 = (List<Map<String, Object>>) map
					.get("imgData");
			List<ImgData> dataList = new ArrayList<ImgData>();
			for (int j = 0; j < mapList1.size(); j++) {
				Map<String, Object> map1 = mapList1
						.get(j);
				ImgData imgData=new ImgData();
				imgData.setArtid((String)map1.get("artid"));
				imgData.setImg((String)map1.get("img"));
				imgData.setS_img((String)map1.get("s_img"));
				imgData.setMemo((String)map1.get("memo"));
				dataList.add(imgData);
			}
			entity.setList(dataList);
			list.add(entity);

		}
		
		// Tag 1 replaces and tag 2 appends. A pull-down returning 5 groups leaves exactly 5, while
		// a load-more returning 5 after 10 leaves 15.
		if (what==1) {
			adapter.clean();
		}
		adapter.addAll(list);
		refreshLayout.refreshFinish(6);
		// An empty page ends load-more with code 9 and a non-empty one with 6, so the layout can
		// tell the two outcomes apart.
		if (list.size()==0) {
			refreshLayout.loadmoreFinish(9);
		}else {
			refreshLayout.loadmoreFinish(6);
		}
		
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		// Both headers are finished with code 7 because the failed request may have come from
		// either gesture or from onResume.
		refreshLayout.refreshFinish(7);
		refreshLayout.loadmoreFinish(7);
		dialog.dismiss();
		Toast.popupToast(this, errorMessage);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GroupEntity item = (GroupEntity) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, GroupDatilsActivity.class);
		Bundle bundle = new Bundle();
		// putSerializable needs GroupEntity and its contents to be Serializable.
		bundle.putSerializable("GroupEntity", item);
		intent.putExtras(bundle);
		intent.putExtra("xjid", xjid);
		intent.putExtra("flag", flag);
		startActivity(intent);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Same query as in onResume, but without the loading dialog and regardless of ISRefresh.
		String url = String
				.format(":8000/app/app/j_1_0.aspx?xjid=%s&updownflag=%d&nowdate=%s&flag=%d&operid=%s",
						xjid, 0, "", flag, aritid);
		RequestParams params = new RequestParams(url);
		networkUtil.requestData(1, params);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The last shown group's date is sent as nowdate, so the next page continues from there.
		// If the last group is dated D, for example, the request carries nowdate=D and tag 2.
		GroupEntity entity = (GroupEntity) adapter.getItem(adapter.getCount()-1);
		if (entity!=null) {
			String date = entity.getDate();
			String url = String
					.format(":8000/app/app/j_1_0.aspx?xjid=%s&updownflag=%d&nowdate=%s&flag=%d&operid=%s",
							xjid, 0,date , flag, aritid);
			
			RequestParams params = new RequestParams(url);
			networkUtil.requestData(2, params);
		}
	}

}
