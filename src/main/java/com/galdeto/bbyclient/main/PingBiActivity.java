/*
 * Loads and lists the user's blocked entries from the j_2_13 endpoint, using the xjid and xjflag
 * stored in the "info" preferences. onCreate shows a loading dialog and requests the first page as
 * request code 1. A pull-down repeats that request, and a pull-up asks for the next page as code
 * 3, passing the artid cursor from the last reply. onDataReceived turns each returned row into a
 * PingBiEntity: codes 1 and 2 replace the adapter's rows and code 3 appends them. The shared artid
 * field decides whether any more pages can be loaded.
 */
package com.galdeto.bbyclient.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的屏蔽
 * 
 */
public class PingBiActivity extends BaseActivity implements
		View.OnClickListener, NetworkInterface,
		AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {

	private LoadingDialog dialog;
	private String classid = "0";
	private NetworkUtil networkUtil;
	private PullableListView listview;
	private String xjflag;
	private String xjid;
	private String artid;
	/**
	 * Sent as the last URL4 argument: "0" asks for the first page and "1" asks for the page after
	 * artid.
	 */
	private String updownflag = "0";// 上拉下拉标志 0为下拉 1为上拉
	private PullToRefreshLayout refreshLayout;
	private int p;
	private PingBiAdapter adapter;
	private int width;
	/**
	 * URL4 is the only one of these templates that is formatted in this class.
	 */
	private static final String URL = ":8000/app/app/j_2_11.aspx?classid=%s&xjid=%s&xjflag=%s&artid=%s&updownflag=%s";
	private static final String URL2 = ":8000/app/app/j_2_12.aspx?xjid=%s&xjflag=%s&artid=%s&czflag=%s";
	private static final String URL3 = ":8000/app/app/j_2_10.aspx?xjid=%s&xjflag=%s";
	private static final String URL4 = ":8000/app/app/j_2_13.aspx?xjid=%s&xjflag=%s&artid=%s&updownflag=%s";// 我的屏蔽
	private static final String IMAGES = "images";
	private static final String DESCRPTION = "descrs";
	private static final String IMAGE_POSITION = "image_index";
	private PingBiEntity pingBiEntity;
	private int[] imagId = { R.id.iv_imgurl1,R.id.iv_imgurl2,R.id.iv_imgurl3,R.id.iv_imgurl11,R.id.iv_imgurl12,
			R.id.iv_imgurl13,R.id.iv_imgurl21,R.id.iv_imgurl22,R.id.iv_imgurl23 };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		dialog = new LoadingDialog(this,
				getString(R.string.isloading));
		networkUtil = new NetworkUtil(this);
		// The launching Intent must carry extras; otherwise getExtras() returns null and this line
		// throws.
		classid = this.getIntent().getExtras().getString("classid");
		this.findViewById(R.id.activity_back).setOnClickListener(this);
		findViewById(R.id.refresh_head).setVisibility(View.VISIBLE); // 显示刷新的view
		findViewById(R.id.load_more).setVisibility(View.VISIBLE); // 显示加载的view
		listview = (PullableListView) findViewById(R.id.today_listview);
		adapter = new PingBiAdapter(PingBiActivity.this, width);
		listview.setAdapter(adapter);
		((PullToRefreshLayout) findViewById(R.id.refreash))
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(
							PullToRefreshLayout pullToRefreshLayout) {
						pullToRefreshLayout
								.refreshFinish(0);// 刷新完成
					}

					@Override
					public void onLoadMore(
							PullToRefreshLayout pullToRefreshLayout) {
						pullToRefreshLayout
								.loadmoreFinish(0);// 加载更多完成
					}
				});

		TextView tv = (TextView) findViewById(R.id.activity_title);
		tv.setText("我的屏蔽");
		this.findViewById(R.id.activity_add).setVisibility(View.GONE);
		SharedPreferences sp = getSharedPreferences("info",
				Context.MODE_PRIVATE);
		xjid = sp.getString("xjid", "");
		xjflag = sp.getString("xjflag", "");
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
		// This replaces the anonymous listener registered above, so pull gestures reach this
		// activity's onRefresh and onLoadMore.
		refreshLayout.setOnRefreshListener(this);
		listview.setOnItemClickListener(this);
		// The first page uses artid "0" and updownflag "0"; with xjid "12" and xjflag "a" the
		// query ends "xjid=12&xjflag=a&artid=0&updownflag=0".
		String formatdata =  String.format(URL4, xjid, xjflag, "0", "0");
		Log.i("pingbiactivity","formatdata:"+formatdata);
		RequestParams params = new RequestParams(
				formatdata);
		dialog.show();
		// Request code 1 sends the reply to the branch that replaces the list instead of appending
		// to it.
		networkUtil.requestData(1, params);
		listview.setAdapter(adapter);
	}

	@Override
	public void onDataReceived(int requestCode, Map<String, Object> content) {
		// The dialog is dismissed first so it also closes on the early returns below.
		dialog.dismiss();
		// A reply with no "Result", or with any value other than "1", ends both pull indicators
		// with code 7 and leaves the list and artid unchanged.
		if (content.get("Result") == null){
			refreshLayout.refreshFinish(7);
			refreshLayout.loadmoreFinish(7);
			return;	
		}
			
		// The check compares against the String "1", so a numeric 1 in the map would not count as
		// success.
		if (!content.get("Result").equals("1")){
			refreshLayout.refreshFinish(7);
			refreshLayout.loadmoreFinish(7);
			return;
		}
			
		if (requestCode == 1 || requestCode == 2) {
			List<Map<String, Object>> datas = (List<Map<String, Object>>) content
					.get("data");
			// The artid returned by the server is the cursor that onLoadMore sends next; null or
			// empty means there are no further pages.
			artid = (String) content.get("artid");
			List<PingBiEntity> list = new ArrayList<PingBiEntity>();
			// Each field is cast to String, so a row value of another type throws
			// ClassCastException here.
			for (int i = 0; i < datas.size(); i++) {
				Log.i("pingbiactivity", "data:"+i);
				Map<String, Object> data = datas.get(i);
					PingBiEntity entity = new PingBiEntity();
					entity.setContent((String) data.get("content"));
					entity.setDate((String) data.get("date"));
					entity.setId((String) data.get("id"));
					entity.setImgurl1((String) data.get("imgurl1"));
					entity.setImgurl2((String) data.get("imgurl2"));
					entity.setImgurl3((String) data.get("imgurl3"));
					entity.setImgurl4((String) data.get("imgurl4"));
					entity.setImgurl5((String) data.get("imgurl5"));
					entity.setImgurl6((String) data.get("imgurl6"));
					entity.setImgurl7((String) data.get("imgurl7"));
					entity.setImgurl8((String) data.get("imgurl8"));
					entity.setImgurl9((String) data.get("imgurl9"));
					entity.setIscream((String) data.get("iscream"));
					entity.setIsimg((String) data.get("isimg"));
					entity.setIsnew((String) data.get("isnew"));
					entity.setIszan((String) data.get("iszan"));
					entity.setMovtype((String) data.get("movtype"));
					entity.setPlnum((String) data.get("plnum"));
					entity.setT_img((String) data.get("t_img"));
					entity.setT_name((String) data.get("t_name"));
					entity.setTitle((String) data.get("title"));
				
					list.add(entity);
					Log.i("pingbiactivity", "list:"+list);
				
			}
			// Clearing before adding makes a refresh replace the rows; each of these calls
			// notifies the list.
			adapter.clear();
			adapter.addAll(list);
		}
		// Code 3 comes only from onLoadMore and appends the page below the rows already shown.
		if (requestCode == 3) {
			List<Map<String, Object>> datas = (List<Map<String, Object>>) content
					.get("data");
			artid = (String) content.get("artid");
			List<PingBiEntity> list = new ArrayList<PingBiEntity>();
			for (int i = 0; i < datas.size(); i++) {
				Map<String, Object> data = datas.get(i);
				PingBiEntity entity = new PingBiEntity();
				entity.setContent((String) data.get("content"));
				entity.setDate((String) data.get("date"));
				entity.setId((String) data.get("id"));
				entity.setImgurl1((String) data.get("imgurl1"));
				entity.setImgurl2((String) data.get("imgurl2"));
				entity.setImgurl3((String) data.get("imgurl3"));
				entity.setImgurl4((String) data.get("imgurl4"));
				entity.setImgurl5((String) data.get("imgurl5"));
				entity.setImgurl6((String) data.get("imgurl6"));
				entity.setImgurl7((String) data.get("imgurl7"));
				entity.setImgurl8((String) data.get("imgurl8"));
				entity.setImgurl9((String) data.get("imgurl9"));
				entity.setIscream((String) data.get("iscream"));
				entity.setIsimg((String) data.get("isimg"));
				entity.setIsnew((String) data.get("isnew"));
				entity.setIszan((String) data.get("iszan"));
				entity.setMovtype((String) data.get("movtype"));
				entity.setPlnum((String) data.get("plnum"));
				entity.setT_img((String) data.get("t_img"));
				entity.setT_name((String) data.get("t_name"));
				entity.setTitle((String) data.get("title"));
				list.add(entity);
			}
			adapter.addAll(list);
		}
		// Both success paths end the pull-down with code 6; load-more ends with 9 when no cursor
		// is left, otherwise 6.
		refreshLayout.refreshFinish(6);
		if (TextUtils.isEmpty(artid)) {
			refreshLayout.loadmoreFinish(9);
		} else {
			refreshLayout.loadmoreFinish(6);
		}

	}

	@Override
	public void onErrorOccured(int errorCode, String description) {
		refreshLayout.refreshFinish(7);
		refreshLayout.loadmoreFinish(7);
		Toast.popupToast(this, description);
		dialog.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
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
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		String formatdata=  String.format(URL4,  xjid, xjflag,
				"0", "0");
		RequestParams params = new RequestParams(formatdata);
		// Unlike onCreate, no dialog is shown here; the pull-down indicator stays up until
		// onDataReceived or onErrorOccured finishes it.
		networkUtil.requestData(1, params);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// With no cursor from the last reply, the load-more indicator is finished at once with
		// code 9 and no request is sent.
		if (TextUtils.isEmpty(artid)) {
			refreshLayout.loadmoreFinish(9);
		} else {
			// With artid "345" the query ends "artid=345&updownflag=1", which asks for the page
			// after that entry.
			String formatdata=  String.format(URL4,  xjid, xjflag,
					artid,"1");
			RequestParams param = new RequestParams(
					formatdata);
			
			networkUtil.requestData(3, param);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


}
