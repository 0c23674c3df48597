/*
 * Drives the monitoring screen. Each onResume sends two requests: one for the camera and billing
 * details of the stored xjflag/xjid, and one POST for a viewing time for the stored artid. Both
 * answers arrive in onDataReceived and are told apart by request code. Code 1 fills the schedule,
 * balance and hourly-rate texts and enables up to four device rows, each opening
 * VitamioPlayerActivity with its stream value and the current time value. Code 2 only updates
 * controlTime, which row clicks read later. The counter num is reset before each pair of requests
 * and counted up by setSpNum.
 */
package com.galdeto.bbyclient.monitor;

import com.galdeto.bbyclient.utils.URLList;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;

import java.util.List;
import java.util.Map;

public class MonitorActivity extends BaseActivity implements
		View.OnClickListener, NetworkInterface {
	
	/**
	 * Filled in onResume with xjflag first and xjid second, matching the order of the query
	 * parameters.
	 */
	private static final String URL = ":8000/app/app/j_8_0.aspx?xjflag=%s&xjid=%s";
	private static final String timeUrl=URLList.LOGIN_1 + ":8000/jk/bby_jktime.aspx?flag=1&artid=%s";
	private static final String playTimeFormat="每天%s至%s";
	private static final String shipinNUm="监控头一共开放%d个视频头";
	private static final String shoufeiFormat="每小时计费%s元";
	private static final String freeFromat="每天免费观看%s分钟";
	private static final String baoyueformat="包月观看每月%s元";
	private static final String yueeformat="现有余额%s元";
	private TextView playtime,baoyue,shipinNum,shoufei,freetime,yuee;
	private LinearLayout shebei1;
	private LinearLayout shebei2;
	private LinearLayout shebei3;
	private LinearLayout shebei4;
	private NetworkUtil networkUtil;
	/**
	 * Number of device rows made visible while handling the latest details response; it is shown
	 * in shipinNum and also gates the visibility of baoyue.
	 */
	private int num=0;
	private String xjid,xjflag,artid;
	/**
	 * Time value handed to the player; it starts at "5" and is replaced by the "Time" entry of the
	 * code-2 answer, and clicks fall back to "5" whenever it is null or empty.
	 */
	private String controlTime="5";

	private void setInit() {
		playtime = (TextView) this.findViewById(R.id.tv_jg);
		shipinNum=(TextView) this.findViewById(R.id.tv_shipinnum);
		shoufei=(TextView) this.findViewById(R.id.tv_shoufei);
		freetime=(TextView) this.findViewById(R.id.tv_freetime);
		baoyue=(TextView) this.findViewById(R.id.tv_baoyue);
		yuee=(TextView) this.findViewById(R.id.tv_yuee);
		shebei1=(LinearLayout) this.findViewById(R.id.ll_shebei1);
		shebei2=(LinearLayout) this.findViewById(R.id.ll_shebei2);
		shebei3=(LinearLayout) this.findViewById(R.id.ll_shebei3);
		shebei4=(LinearLayout) this.findViewById(R.id.ll_shebei4);
		TextView activtyTitle = (TextView) this
				.findViewById(R.id.activity_title);
		activtyTitle.setText("在园监控");
		this.findViewById(R.id.activity_add).setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monitor);
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh));
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// 加载操作
				pullToRefreshLayout.loadmoreFinish(0);
			}

		});
		// Identifiers come from the "info" preferences with empty defaults, so a missing key puts
		// an empty value into the query instead of null.
		SharedPreferences info=getSharedPreferences("info", MODE_PRIVATE);
		 xjid=info.getString("xjid", "");
		 xjflag=info.getString("xjflag", "");
		 artid=info.getString("artid", "");
		 Log.i("ddd", "xjid:"+xjid);
		 Log.i("ddd", "xjflag:"+xjflag);
		 Log.i("ddd", "artid:"+artid);
		// Binds the views that onDataReceived writes; it runs here, before onResume sends the
		// requests whose answers use them.
		setInit();
		networkUtil = new NetworkUtil(this);//1 播放时间 余额
		this.findViewById(R.id.activity_back).setOnClickListener(this);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reset before requesting, otherwise rows from an earlier response add to this one: two
		// resumes with two rows each would show 4.
		num=0;
		String url=String.format(URL, xjflag,xjid);
		RequestParams params = new RequestParams(url);
		networkUtil.requestData(1, params);
		
		String uploadUrl=String.format(timeUrl, artid);
		RequestParams params2 = new RequestParams(uploadUrl);
        // Sent as a POST under code 2; its answer only changes controlTime.
        networkUtil.requestDataByPost(2, params2);
		Log.i("monitoractivity", "uploadUrl:"+uploadUrl);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_back:
			this.finish();
			break;
		}
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		// Code 2 is the time answer; every other code is handled as the details answer.
		if(what==2){
			controlTime=(String) data.get("Time");
			Log.i("monitoractivity", "controlTime:"+controlTime);
		}else{
		String result = (String) data.get("Result");
		if ("1".equals(result)) {
			@SuppressWarnings("unchecked")
			Map<String, String> map = ((List<Map<String, String>>) data.get("Data")).get(0);
			// One non-empty bound is enough to show the schedule text; only when xs1 and xs2 are
			// both null or empty is the out-of-period text shown.
			if(!TextUtils.isEmpty(map.get("xs1"))||!TextUtils.isEmpty(map.get("xs2"))){
				String playtimestr=String.format(playTimeFormat, map.get("xs1"),map.get("xs2"));
				Log.i(playtimestr);
				playtime.setText(playtimestr);
			}else{
				playtime.setText("不在播放时间段内");
			}
			String yueestr=String.format(yueeformat, map.get("xs3"));
			yuee.setText(yueestr);
			String shoufeiStr=String.format(shoufeiFormat, map.get("xs4"));
			shoufei.setText(shoufeiStr);
			// Each call counts its row into num only if its stream value is non-empty. For
			// example, with spnum1 and spnum3 set and the others empty, num ends at 2 and rows 2
			// and 4 are hidden.
			setSpNum(map.get("spnum1"), shebei1);
			setSpNum(map.get("spnum2"), shebei2);
			setSpNum(map.get("spnum3"), shebei3);
			setSpNum(map.get("spnum4"), shebei4);
			shipinNum.setText(String.format(shipinNUm, num));
			// The monthly-plan text appears only when at least one row is visible and both xs3 and
			// xs4 are exactly "0"; any other mix hides it.
			if(num!=0&&map.get("xs3").equals("0")&&map.get("xs4").equals("0"))
			baoyue.setVisibility(View.VISIBLE);
			else baoyue.setVisibility(View.GONE);
			
		} else {
			// Any Result other than "1", including a missing one, closes the screen after the
			// toast.
			Toast.popupToast(this, "数据有误");
			finish();
		}
		}
	}

	/**
	 * The stream value is stored as the row's tag, and the listener reads it back from the clicked
	 * view; an empty value hides the row and leaves num unchanged.
	 */
	private void setSpNum(String spnum1, LinearLayout shebei1) {
		if(!TextUtils.isEmpty(spnum1)){
			shebei1.setTag(spnum1);
			num++;
			shebei1.setVisibility(View.VISIBLE);
			shebei1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String url=(String) v.getTag();
					// controlTime is read at click time, so a row tapped before the code-2 answer
					// arrives passes the initial "5" or the previous value.
					if(!TextUtils.isEmpty(controlTime))
					startActivity(new Intent(MonitorActivity.this, VitamioPlayerActivity.class).putExtra("url", url).putExtra("time", controlTime));
					else startActivity(new Intent(MonitorActivity.this, VitamioPlayerActivity.class).putExtra("url", url).putExtra("time", "5"));

				}
			});
		}
		else{
			shebei1.setVisibility(View.GONE);
		}
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		// Any request failure shows its message and closes the screen.
		Toast.popupToast(this, errorMessage);
		finish();
	}
	
}
