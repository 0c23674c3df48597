/*
 * Shows a pull-to-refresh list of study entries loaded from the server, with a header image, and
 * lets the user page through, open, add or delete entries. Every request goes through networkUtil
 * with an integer ID that onDataReceived dispatches on: 1 replaces the list, 2 appends the next
 * page and 3 deletes one entry. Paging is keyed by artid, which is "0" for the first page and the
 * id of the last loaded row for later pages. The stored xjflag picks the endpoint and behaviour:
 * "1" uses JIAURL and opens PersonDatilsActivity on a tap, while "2" uses URL and enables adding
 * and editing through UploadActivity.
 */
package com.galdeto.bbyclient.todaystudy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.ISRefresh;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.RoundImage;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.AlertDialog;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TodayStudyActivity extends BaseActivity implements AdapterView.OnItemClickListener, NetworkInterface ,PullToRefreshLayout.OnRefreshListener {

	private PullableListView listView;
	private TodayAdapter adapter;
	private NetworkUtil networkUtil;
	private LoadingDialog dialog;
	private ImageLoader imageLoader=ImageLoader.getInstance();
	private String xjflag;
	private String xjid;
	private int width;
	private String artid;
	/**
	 * The format arguments are xjflag, xjid and artid, in that order; URL serves xjflag "2" and
	 * JIAURL serves "1".
	 */
	private static final String URL=":8000/app/app/j_53_0.aspx?xjflag=%s&xjid=%s&artid=%s";
	private static final String JIAURL=":8000/app/app/j_3_0.aspx?xjflag=%s&xjid=%s&artid=%s";
	private ImageView ivImage;
	private PullToRefreshLayout refreshLayout;
	private ImageView finish;
	private TextView titlw;
	/**
	 * Holds the row picked in the delete confirmation, so that the destID 3 reply can remove that
	 * same object from the adapter.
	 */
	private StudyEntity entity;
	/**
	 * The delete request takes the same three arguments, with empty content fields and czflag=3.
	 */
	private static final String delte=":8000/app/app/j_53_1.aspx?xjflag=%s&xjid=%s&artid=%s"	
			+"&c1=&c2=&c3=&rq=&imgurl=&czflag=3";
	/**
	 * Enables the refresh header and the load-more footer, adds a header row showing the stored
	 * "img" picture, and installs the adapter with a shared delete listener. It must run after
	 * width and xjflag are set, because both are passed to the adapter.
	 */
	private void setListViewInit() {
		listView = (PullableListView) findViewById(R.id.today_listview);
		findViewById(R.id.refresh_head).setVisibility(View.VISIBLE);
		findViewById(R.id.load_more).setVisibility(View.VISIBLE);
		refreshLayout = ((PullToRefreshLayout) findViewById(R.id.refreash));
		refreshLayout.setOnRefreshListener(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.item_listview_head, null);
		ivImage = (ImageView) view.findViewById(R.id.iv_head);
		SharedPreferences preference = getSharedPreferences("innfo",
				MODE_PRIVATE);
		imageLoader.displayImage(preference.getString("img", ""),
				ivImage,RoundImage.setRoundImage());
		// The header takes list position 0, which onItemClick skips.
		listView.addHeaderView(view);
		View.OnClickListener listener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The clicked view's tag is expected to hold its StudyEntity, set by the adapter.
				entity=(StudyEntity) v.getTag();		
				AlertDialog ad=new AlertDialog(TodayStudyActivity.this);
				ad.builder();
				ad.setTitle("温馨提示");
				ad.setMsg("是否要删除？");
				ad.setPositiveButton("确定", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String tempUrl=String.format(delte, xjflag,xjid,entity.getId());
						RequestParams params=new RequestParams(tempUrl);
						// Deletion uses request ID 3, and no loading dialog is shown for it.
						networkUtil.requestData(3, params);
					}
				});
				ad.setNegativeButton("取消", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				ad.show();
			}
		};
		// The adapter starts empty; rows arrive through onDataReceived.
		adapter = new TodayAdapter(width, new ArrayList<StudyEntity>(), this,xjflag,listener);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The screen width in pixels is passed to the adapter for sizing rows.
		width = wm.getDefaultDisplay().getWidth();
		setContentView(R.layout.activity_group);
		dialog = new LoadingDialog(this, getString(R.string.isloading));
		// Because the shared flag is set here, the first onRestart after creation reloads once
		// more before clearing it.
		ISRefresh.isReFresh = true;
		networkUtil = new NetworkUtil(this);
		SharedPreferences preferences = getSharedPreferences("info",
				MODE_PRIVATE);
		xjflag = preferences.getString("xjflag", "");
		xjid = preferences.getString("xjid", "");
		artid = "0";
		String tempUrl = null;
		// Any xjflag other than "1" or "2" closes the screen before the views are set up, so the
		// later methods only run with one of those two values.
		if (xjflag.equals("1")) {
			tempUrl = String.format(JIAURL, xjflag, xjid, artid);
		} else if (xjflag.equals("2")) {
			tempUrl = String.format(URL, xjflag, xjid, artid);
		} else {
			finish();
			return;
		}
		setListViewInit();
		titlw = (TextView) findViewById(R.id.activity_title);
		finish = (ImageView) findViewById(R.id.activity_finsh);

		finish.setImageResource(R.drawable.new_fanhui);
		findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TodayStudyActivity.this.finish();
					}
				});
		titlw.setText("今日所学");
		ImageView iv_add=(ImageView) findViewById(R.id.activity_add);
		// Only xjflag "2" shows the add button; its click opens UploadActivity with Czflag 1.
		if(xjflag.equals("2")){
			iv_add.setVisibility(View.VISIBLE);
		}else{
          iv_add.setVisibility(View.INVISIBLE);
		}
		iv_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TodayStudyActivity.this,
						UploadActivity.class);
				intent.putExtra("Czflag", 1);
				startActivity(intent);
			}
		});

		// The initial load uses artid "0" and request ID 1, so the reply replaces the list.
		RequestParams params = new RequestParams(tempUrl);
		dialog.show();
		networkUtil.requestData(1, params);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		String tempUrl = null;
		if (xjflag.equals("1")) {
			tempUrl = String.format(JIAURL, xjflag, xjid, artid);
		} else if (xjflag.equals("2")) {
			tempUrl = String.format(URL, xjflag, xjid, artid);
		}
		// Reloads only when the shared ISRefresh flag is set, then clears it, so later restarts
		// skip the request until the flag is set again.
		if (ISRefresh.isReFresh) {
			RequestParams params = new RequestParams(tempUrl);
			networkUtil.requestData(1, params);
			dialog.show();
			ISRefresh.isReFresh = false;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position 0 is the list header
		if(position==0)
			return;
		// After a header is added, parent's adapter wraps TodayAdapter and counts the header, so
		// position maps straight to the tapped entry.
		StudyEntity entity = (StudyEntity) parent.getAdapter().getItem(position);
		// With xjflag "2" the entry opens in UploadActivity with Czflag 2; otherwise it goes to
		// PersonDatilsActivity.
		if(xjflag.equals("2")){
		Intent intent = new Intent(this,
				UploadActivity.class);
		intent.putExtra("Czflag", 2);
		Bundle bundle=new Bundle();
		bundle.putSerializable("entity", entity);
		intent.putExtras(bundle);
		
		startActivity(intent);}
		else{
			Intent intent=new Intent(this,PersonDatilsActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("entity", entity);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	
	@Override
	public void onDataReceived(int destID, Map<String, Object> returnValue) {
		// Both the refresh and the load-more indicators are finished on every reply, whichever
		// request it answers.
		refreshLayout.refreshFinish(6);
		refreshLayout.loadmoreFinish(6);
		if (destID == 1||destID==2) {
			// A Result of "-1" shows a failure toast and leaves the list unchanged.
			if (returnValue.get("Result").equals("-1")) {
				Toast.popupToast(this, "数据没有更新成功");
				dialog.dismiss();
				return;
			} else {
				// Each row map is copied field by field into a StudyEntity; a missing key becomes
				// a null field.
				List<Map<String, String>> datas = (List<Map<String, String>>) returnValue
						.get("Data");
				ArrayList<StudyEntity> entities = new ArrayList<StudyEntity>();
				for (int i = 0; i < datas.size(); i++) {
					StudyEntity entity = new StudyEntity();
					Map<String, String> map = datas.get(i);
					entity.setC1(map.get("c1"));
					entity.setC2(map.get("c2"));
					entity.setC3(map.get("c3"));
					entity.setC1img(map.get("c1img"));
					entity.setC2img(map.get("c2img"));
					entity.setC3img(map.get("c3img"));
					entity.setC4img(map.get("c4img"));
					entity.setC5img(map.get("c5img"));
					entity.setC6img(map.get("c6img"));
					entity.setC7img(map.get("c7img"));
					entity.setC8img(map.get("c8img"));
					entity.setC9img(map.get("c9img"));
					entity.setRq(map.get("rq"));
					entity.setOpername(map.get("opername"));
					entity.setId(map.get("id"));
					entity.setImgurl(map.get("imgurl"));
					entities.add(entity);

				}
				// ID 1 (first load or pull refresh) clears the list before adding; ID 2 (load
				// more) appends after the existing rows.
				if(destID==1){adapter.clean();}
				adapter.addAll(entities);
				dialog.dismiss();
			}
		}else if(destID==3){
			// The delete reply shows the server message and removes the entity chosen in the
			// dialog, without checking a Result value.
			Toast.popupToast(this, (String) returnValue.get("message"));
			adapter.remove(entity);
		}

	}

	@Override
	public void onErrorOccured(int destID, String error) {
		// An error from any request ends both indicators and the loading dialog.
		refreshLayout.refreshFinish(7);
		refreshLayout.loadmoreFinish(7);
		Toast.popupToast(this, error);
		dialog.dismiss();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		  // A pull refresh reloads from the first page, because the artid field stays "0", and
		  // uses ID 1, so the list is replaced.
		  String tempUrl=null;
		  if(xjflag.equals("1")){
          tempUrl=String.format(JIAURL, xjflag,xjid,artid);
		  }else if(xjflag.equals("2")){
			  tempUrl=String.format(URL, xjflag,xjid,artid);
		  }
          
          RequestParams params=new RequestParams(tempUrl);
          networkUtil.requestData(1, params);
		
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		String tempUrl=null;
		// With no rows there is no last id to page from, so load-more ends at once.
		if(adapter.getCount()==0)
		{
			pullToRefreshLayout.loadmoreFinish(0);
			return;
		}
		// The next page starts after the last loaded row: if its id is "57", then artid=57 goes
		// into the URL and the ID 2 reply is appended. The local artid leaves the field at "0".
		StudyEntity entity=(StudyEntity) adapter.getItem(adapter.getCount()-1);
		String artid=entity.getId();
		if(xjflag.equals("1")){
	          tempUrl=String.format(JIAURL, xjflag,xjid,artid);
			  }else if(xjflag.equals("2")){
				  tempUrl=String.format(URL, xjflag,xjid,artid);
			  }
	          
	          RequestParams params=new RequestParams(tempUrl);
	          networkUtil.requestData(2, params);
		
	}

}
