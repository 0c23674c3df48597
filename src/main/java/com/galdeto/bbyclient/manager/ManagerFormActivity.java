/*
 * Shows a manager menu. onCreate reads xjid and xjflag from the "info" preferences, formats them
 * into the query URL, and asks NetworkUtil for it while a loading dialog is shown. The reply
 * arrives in onDataReceived, which binds the returned rows to the list as FormEntity items. A tap
 * in onItemClick opens the screen for that row: an entry with id "20" leads to PingActivity, and
 * every other entry goes to DepartActivity with its id, name and dateflag. A network error shows
 * the message and closes the screen.
 */
package com.galdeto.bbyclient.manager;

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
import com.galdeto.bbyclient.statisticalform.FormEntity;
import com.galdeto.bbyclient.utils.BaseAdapterHelper;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.QuickAdapter;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.util.List;
import java.util.Map;

public class ManagerFormActivity extends BaseActivity implements
		View.OnClickListener, NetworkInterface,AdapterView.OnItemClickListener {
	private LoadingDialog dialog;
	private TextView title;
	private NetworkUtil networkUtil;
	private PullableListView listView;
	/**
	 * Two %s slots, filled in order with xjid then xjflag; for xjid "3" and xjflag "1" the query
	 * ends ?xjid=3&xjflag=1.
	 */
	private static final String URL=":8000/app/app/j_103_0.aspx?xjid=%s&xjflag=%s";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		dialog = new LoadingDialog(this, getString(R.string.isloading));
		findViewById(R.id.activity_add).setVisibility(View.INVISIBLE);
		findViewById(R.id.activity_back).setOnClickListener(this);
		title = (TextView) findViewById(R.id.activity_title);
		title.setText("经理查询");
		listView = (PullableListView) findViewById(R.id.today_listview);
		PullToRefreshLayout puTo = (PullToRefreshLayout) findViewById(R.id.refreash);
		// Both gestures finish at once with 0 and request nothing, so the list is loaded only in
		// onCreate.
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

		networkUtil = new NetworkUtil(this);
		SharedPreferences preferences = getSharedPreferences("info", MODE_PRIVATE);
		// Missing keys fall back to empty strings, which leave the two query values blank instead
		// of failing.
		String xjid = preferences.getString("xjid","");
		String xjflag = preferences.getString("xjflag","");
		String url = String.format(URL,xjid,xjflag);
		RequestParams params = new RequestParams(url);
		dialog.show();
		networkUtil.requestData(1,params);
		listView.setOnItemClickListener(this);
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
	public void onDataReceived(int what, Map<String, Object> result) {
		dialog.dismiss();
		// Rows are bound only when Result is the string "1"; otherwise the dialog is still closed
		// and the list stays empty.
		if(result.get("Result").equals("1")){
			List<Map<String,Object>> lists = (List<Map<String, Object>>) result.get("Data");
			// QuickAdapter is given the raw row maps together with FormEntity.class, and convert
			// receives FormEntity items whose name fills the row title.
			QuickAdapter<FormEntity> adapter = new QuickAdapter<FormEntity>(getApplicationContext(),R.layout.item_form,lists,FormEntity.class) {
				@Override
				protected void convert(BaseAdapterHelper helper, FormEntity item) {
					helper.setText(R.id.tv_titie,item.getName());
				}
			};
			listView.setAdapter(adapter);
		}

	}

	@Override
	public void onErrorOccured(int errorCode, String errorMsg) {
		dialog.dismiss();
		Toast.popupToast(this,errorMsg);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FormEntity entity = (FormEntity) parent.getAdapter().getItem(position);
		// The id is compared as a string, and "20" opens the star-rating menu without any extras.
		if(entity.getId().equals("20")){
			startActivity(new Intent(this,PingActivity.class));
		}else{
			Intent intent = new Intent(this,DepartActivity.class);
			intent.putExtra("id",entity.getId());
			intent.putExtra("name",entity.getName());
			intent.putExtra("dateflag",entity.getDateflag());
			startActivity(intent);
		}
	}
}
