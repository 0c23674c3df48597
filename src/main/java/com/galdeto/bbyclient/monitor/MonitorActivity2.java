/*
 * Hosts two tabs, a MonitorFragment2 and a XinfengFragment, in one container and switches between
 * them by attaching one and detaching the other while restyling the two tab labels. On creation it
 * also requests a list for the stored xjid/xjflag. The answer sets list and the index pair
 * position/totalPositon. getCurrentMap reads that pair, and the left/right handlers and
 * callBackPosition step position before calling xf.changeFragment. The fields list and position
 * and the method getCurrentMap are public, for callers outside the class.
 */
package com.galdeto.bbyclient.monitor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.xinfeng.XinfengFragment;
import com.umeng.socialize.UMShareAPI;

import java.util.List;
import java.util.Map;

public class MonitorActivity2 extends BaseActivity implements
		NetworkInterface, View.OnClickListener {
	/**
	 * Filled with xjid first and xjflag second, matching the query order.
	 */
	private static final String URL = ":8000/app/app/j_17_0.aspx?xjid=%s&xjflag=%s";
	public List<Map<String, String>> list;
	private TextView tv_1, tv_3;
	private NetworkUtil networkUtil;
	private String xjid, xjflag;
	/**
	 * Unselected tab backgrounds, index 0 for the left label and 1 for the right; backgrunds2
	 * holds the selected versions at the same indexes. Both arrays are assigned before setTextView
	 * first runs.
	 */
	private int[] backgrunds = null;
	private int[] backgrunds2 = null;
	/**
	 * Index of the current item in list, -1 meaning none; totalPositon is the last valid index and
	 * is also -1 for an empty or unloaded list.
	 */
	public int position = -1;
	public int totalPositon = -1;
	/**
	 * false while the monitor fragment is shown, true for the Xinfeng fragment
	 */
	@SuppressWarnings("unused")
	private boolean flageFrag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monitor2);
		networkUtil = new NetworkUtil(this);
		SharedPreferences info = getSharedPreferences("info", MODE_PRIVATE);
		xjid = info.getString("xjid", "");
		xjflag = info.getString("xjflag", "");

		findViewById(R.id.activity_back).setOnClickListener(this);
		findViewById(R.id.activity_add).setVisibility(View.GONE);

		backgrunds = new int[] { R.drawable.fangkuang_left,
				R.drawable.fangkuang_right };

		backgrunds2 = new int[] { R.drawable.fangkuang_left2,
				R.drawable.fangkuang_right2 };

		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_3 = (TextView) findViewById(R.id.tv_3);
		tv_1.setOnClickListener(this);
		tv_3.setOnClickListener(this);

		// After a restore, the fragment manager already holds the fragments under the tags "mg"
		// and "xf", so they are looked up rather than added again.
		if (savedInstanceState != null) {
			mg = (MonitorFragment2) getSupportFragmentManager().findFragmentByTag("mg");
			xf = (XinfengFragment) getSupportFragmentManager().findFragmentByTag("xf");
		}
		// When either tag lookup fails, both fragments are created and added together, with xf
		// detached so that mg is the one shown.
		if (mg == null || xf == null) {
			mg = new MonitorFragment2();
			xf = new XinfengFragment();
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.add(R.id.fl, mg, "mg").add(R.id.fl, xf, "xf").attach(mg).detach(xf)
					.commit();
		}
		// Any value other than 3 selects the monitor tab, so 0 styles tv_1 as selected and keeps
		// xf detached.
		setTextView(0);
		String url = String.format(URL, xjid, xjflag);
		RequestParams params = new RequestParams(url);
		networkUtil.requestData(1, params);

	}

	MonitorFragment2 mg;// 监控
	XinfengFragment xf;

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_1:
			setTextView(1);
			break;
		case R.id.tv_3:
			setTextView(3);
			break;
		case R.id.activity_back:
			finish();
			break;
		case R.id.iv_left:
			// Steps back one item; if this leaves 0..list.size()-1, for example going from 0 to
			// -1, getCurrentMap returns null.
			position--;
			setCurrentPosition(position);
			xf.changeFragment();
			break;
		case R.id.iv_right:
			position++;
			setCurrentPosition(position);
			xf.changeFragment();
			break;
		}
	}

	/**
	 * Steps back one item and refreshes xf, like the left-arrow case in onClick.
	 */
	public void callBackPosition() {
		position--;
		setCurrentPosition(position);
		xf.changeFragment();
	}

	// Result:1代表成功
	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		// Result is compared after toString and trim, so a padded " 1" also counts as success; the
		// list is read from the lowercase "data" key.
		if (data.get("Result") != null
				&& data.get("Result").toString().trim().equals("1")) {

			list = (List<Map<String, String>>) data.get("data");
			if(list!=null){
				// With three items, totalPositon becomes 2 and position 0; with an empty list,
				// both become -1; a null list leaves both as they were.
				totalPositon = list.size() - 1;
				if (totalPositon != -1) {
					position = 0;
				} else {
					position = -1;
				}
			}
		}
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {

	}

	private void setCurrentPosition(int position) {
	}

	@SuppressWarnings("deprecation")
	private void setTextView(int i) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		switch (i) {
		case 3:
			flageFrag = true;
			setCurrentPosition(position);
			setTextColor(1, tv_3, true);
			setTextColor(0, tv_1, false);
			transaction.attach(xf).detach(mg).commit();
			break;
		default:
			flageFrag = false;
			setTextColor(0, tv_1, true);
			setTextColor(1, tv_3, false);
			transaction.attach(mg).detach(xf).commit();
			break;

		}
	}

	/**
	 * the first parame i is the id for arrays
	 * @param flag true:means select
	 */
	private void setTextColor(int i, TextView tv, boolean flag) {
		if (flag) {// select
			tv.setTextColor(Color.parseColor("#00C8FF"));
			tv.setBackgroundResource(backgrunds2[i]);
		} else {// unselect
			tv.setTextColor(Color.parseColor("#FFFFFF"));
			tv.setBackgroundResource(backgrunds[i]);
		}
	}

	/**
	 * Uses the same codes as setTextView: 3 shows Xinfeng and any other value shows the monitor
	 * tab.
	 */
	public void setFragment(int fragment) {
		setTextView(fragment);

	}

	/**
	 * get current fragment`s base data
	 * 
	 * @return the current item, or null if there is none
	 */
	public Map<String, String> getCurrentMap() {
		return list == null || position < 0 || position >= list.size() ? null : list.get(position);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is also forwarded to UMShareAPI, after the default handling.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
