/*
 * Loads the list of classes for the `xjid` saved in the "info" preferences and shows each by its
 * `depname`; tapping a row opens `ProjectActivity` with that row's `depname` and `depid`. A
 * loading dialog is shown before the request and dismissed by whichever of `onDataReceived` or
 * `onErrorOccured` runs, and an error also closes the screen. Pull-to-refresh is wired up but does
 * not fetch again.
 */
package com.galdeto.bbyclient.teacher;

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
import com.galdeto.bbyclient.utils.BaseAdapterHelper;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.QuickAdapter;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.util.List;
import java.util.Map;

/**
 * 安卓教学考    频道老师：选班级
 */
public class CheckActivity extends BaseActivity implements View.OnClickListener, NetworkInterface, AdapterView.OnItemClickListener {

	private PullableListView listView;
	private LoadingDialog dialog;
	/**
	 * `%s` is filled by `String.format` with the saved `xjid`; with nothing saved it becomes an
	 * empty value, giving a query ending in "xjid=".
	 */
	public static final String URL = ":8000/app/app/j_102_0.aspx?xjid=%s";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		dialog = new LoadingDialog(this, getString(R.string.loading), false);
		dialog.show();
		findViewById(R.id.activity_back).setOnClickListener(this);
		((TextView)findViewById(R.id.activity_title)).setText(R.string.title_teacher);
		findViewById(R.id.activity_add).setVisibility(View.INVISIBLE);
		listView = (PullableListView)findViewById(R.id.today_listview);
		PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout)findViewById(R.id.refreash);
		// Both callbacks end the pull at once with result 0, so pulling down or up only plays the
		// gesture and never reloads the list.
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.refreshFinish(0);
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
		
		NetworkUtil networkUtil = new NetworkUtil(this);
		String sid = getSharedPreferences("info", MODE_PRIVATE).getString("xjid", "");
		String url = String.format(URL, sid);
		RequestParams params = new RequestParams(url);
		// Request code 1 is the only request here, and neither callback checks the code it gets
		// back.
		networkUtil.requestData(1, params);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_back:
			finish();
			break;
		default:
			break;
		}
	}
		
	@Override
	public void onDataReceived(int reqcode, Map<String, Object> result) {
		// "Data" is expected to be a list of maps, one per class; the adapter is handed
		// `ClassEntity.class` so that `convert` receives typed items.
		List<Map<String, Object>> mapList = (List<Map<String, Object>>) result.get("Data");
		QuickAdapter<ClassEntity> adapter = new QuickAdapter<ClassEntity>(getApplicationContext(), R.layout.item_form, mapList, ClassEntity.class) {
			
			@Override
			protected void convert(BaseAdapterHelper helper, ClassEntity item) {
				helper.setText(R.id.tv_titie, item.getDepname());
				// Each row hides the `iv_befor` image and shows only the class name.
				helper.setVisible(R.id.iv_befor, false);
			}
		};
		listView.setAdapter(adapter);
		dialog.dismiss();
	}

	@Override
	public void onErrorOccured(int reqcode, String errormsg) {
		dialog.dismiss();
		Toast.popupToast(this, errormsg);
		// Closing the screen on any error returns the user to the previous screen instead of
		// leaving an empty list.
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read back from the adapter, so it is the same `ClassEntity` that was shown
		// in the tapped row.
		ClassEntity entity = (ClassEntity)parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, ProjectActivity.class);
		intent.putExtra("depname", entity.getDepname());
		intent.putExtra("depid", entity.getDepid());
		startActivity(intent);
	}
}
