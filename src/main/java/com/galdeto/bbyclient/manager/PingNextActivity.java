/*
 * Lists the people returned for one depid, each with a star score. onCreate reads a query template
 * and a depid from the intent, fills the template's two %s slots with 0 and 0, and fetches URLL
 * plus that text plus depid. onDataReceived appends the returned rows and shows each opername with
 * its xingji on a RatingBar. Tapping a row formats the same template with 1 and that row's operid,
 * then opens PingDatilsActivity with the result.
 */
package com.galdeto.bbyclient.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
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

public class PingNextActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,NetworkInterface{
	/**
	 * Query path ending in ?, so the template from the "url" extra is appended directly after it.
	 */
	private static final String URLL = ":8000/app/app/j_103_4.aspx?";

	private LoadingDialog dialog;
	private NetworkUtil networkUtil;
	private TextView title;
	private List<Map<String,String>> list = new ArrayList<>();
	private PullableListView listView;
	private String depid;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		dialog = new LoadingDialog(this, getString(R.string.isloading));
		networkUtil = new NetworkUtil(this);
		depid = getIntent().getStringExtra("depid");
		url = getIntent().getStringExtra("url");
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
		// The template is expected to hold two %s slots and to end where depid belongs, as those
		// built in PingActivity do. With a template ending qid=2&czflag=%s&operid=%s&depid= and
		// depid "7", the request ends qid=2&czflag=0&operid=0&depid=7.
		String ul = String.format(url,0,0);
		RequestParams params = new RequestParams(URLL+ul+depid);
		dialog.show();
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
		// getItem returns the row's operid, so tapping a row whose operid is "15" turns the same
		// template into czflag=1&operid=15&depid=7.
		String ul = String.format(url,1,parent.getAdapter().getItem(position));
		String s = URLL + ul + depid;
		Log.i(s+"=======");
		startActivity(new Intent(this,PingDatilsActivity.class).putExtra("url",s));
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> result) {
		dialog.dismiss();
		List<Map<String,String>> listMap = (List<Map<String, String>>) result.get("Data");
		// Rows are kept as raw maps and appended; list is never cleared.
		list.addAll(listMap);
		listView.setAdapter(new MyAdapter());
		Log.i(result.toString());
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMsg) {
		dialog.dismiss();
		Toast.popupToast(this,errorMsg);
	}
	public class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position).get("operid");
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_form,null);
				TextView titie = (TextView) convertView.findViewById(R.id.tv_titie);
				convertView.setTag(titie);
			}
			// The RatingBar is looked up and made visible on every bind, because only the title
			// view is cached in the tag; ManagerFormActivity and PingActivity use item_form
			// without touching it.
			RatingBar rb = (RatingBar) convertView.findViewById(R.id.ratinbar);
			rb.setVisibility(View.VISIBLE);

			// xingji must parse as a float; a null or non-numeric value throws here.
			rb.setRating(Float.parseFloat(list.get(position).get("xingji")));
			TextView titie = (TextView) convertView.getTag();
			titie.setText(list.get(position).get("opername"));
			return convertView;
		}
	}
}
