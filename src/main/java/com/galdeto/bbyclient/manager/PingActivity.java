/*
 * Builds the menu of star-rating query periods. onCreate requests the fixed endpoint once.
 * onDataReceived takes year, month, day and week from the first Data row and adds four entries to
 * list, each pairing a label under qid with a query template under url. MyAdapter shows the
 * labels, and its getItem hands back the template, which onItemClick passes as the "url" extra to
 * FenyuanActivity. Each template still holds two %s slots, for czflag and operid, and ends with an
 * empty depid= for a later screen to fill.
 */
package com.galdeto.bbyclient.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PingActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,NetworkInterface {


	private TextView title;
	/**
	 * Filled only by onDataReceived and read by MyAdapter; nothing clears it, so each reply adds
	 * four more entries.
	 */
	private List<Map<String,String>> list = new ArrayList<>();
	private PullableListView listView;
	private NetworkUtil networkUtil;
	private String targetUrl= ":8000/app/app/j_103_5.aspx";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		networkUtil = new NetworkUtil(this);
		findViewById(R.id.activity_add).setVisibility(View.INVISIBLE);
		findViewById(R.id.activity_back).setOnClickListener(this);
		title = (TextView) findViewById(R.id.activity_title);
		title.setText("教师评星");
		listView = (PullableListView) findViewById(R.id.today_listview);
		PullToRefreshLayout puTo = (PullToRefreshLayout) findViewById(R.id.refreash);
		puTo.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.refreshFinish(0);

			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
		listView.setOnItemClickListener(this);

		RequestParams params = new RequestParams(targetUrl);
		networkUtil.requestData(1,params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.activity_back :
				finish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// MyAdapter.getItem returns the url template string rather than the row map, which is why
		// the cast is to String.
		String url = (String) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this,FenyuanActivity.class);
		intent.putExtra("url",url);
		startActivity(intent);
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> result) {

		List<Map<String,String>> listMap = (List<Map<String, String>>) result.get("Data");
		// Data must hold at least one row; an empty list throws here before any entry is added.
		Map<String,String> map = listMap.get(0);
		String year = map.get("year");
		String month = map.get("month");
		String  day= map.get("day");
		String week = map.get("week");

		// Entry order sets row order: year (qid=1), month (qid=2), week (qid=4, with the week
		// value sent in the month parameter), then day (qid=3). For year Y, month M and day D, the
		// day template reads Year=Y&month=M&day=D&qid=3&czflag=%s&operid=%s&depid=.
		Map<String,String> mm = new HashMap<>();
		mm.put("qid","按年查询");
		mm.put("url","Year="+year+"&month=&day=&qid=1&czflag=%s&operid=%s&depid=");
		list.add(mm);

		Map<String,String> nn = new HashMap<>();
		nn.put("qid","按月查询");
		nn.put("url","Year="+year+"&month="+month+"&day=&qid=2&czflag=%s&operid=%s&depid=");
		list.add(nn);

		Map<String,String> hh = new HashMap<>();
		hh.put("qid","按周查询");
		hh.put("url","Year="+year+"&month="+week+"&day=&qid=4&czflag=%s&operid=%s&depid=");
		list.add(hh);

		Map<String,String> ll = new HashMap<>();
		ll.put("qid","按天查询");
		ll.put("url","Year="+year+"&month="+month+"&day="+day+"&qid=3&czflag=%s&operid=%s&depid=");
		list.add(ll);

		listView.setAdapter(new MyAdapter());


	}

	@Override
	public void onErrorOccured(int errorCode, String errorMsg) {
		// Only a toast is shown; there is no dialog to dismiss here and the activity stays open.
		Toast.popupToast(this,getString(R.string.network_error));
	}
	public class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position).get("url");
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// On first inflate the title TextView is stored as the view tag, so recycled rows skip
			// the lookup.
			if(convertView==null){
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_form,null);
				TextView titie = (TextView) convertView.findViewById(R.id.tv_titie);
				convertView.setTag(titie);
			}
			TextView titie = (TextView) convertView.getTag();
			titie.setText(list.get(position).get("qid"));
			return convertView;
		}
	}
}
