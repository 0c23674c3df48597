/*
 * Fragment version of the monitoring screen, hosted by MonitorActivity2. It reads the stored
 * identifiers in onCreate, binds its views in onViewCreated, and on each resume sends the details
 * request and the POST time request. Answers reach onDataReceived, which fills the schedule,
 * balance and rate texts, enables up to four device rows that launch VitamioPlayerActivity, and
 * records controlTime from the time answer. A failed request or a Result other than "1" finishes
 * the whole host activity, not only this fragment.
 */
package com.galdeto.bbyclient.monitor;

import com.galdeto.bbyclient.utils.URLList;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;

import java.util.List;
import java.util.Map;

public class MonitorFragment extends Fragment implements NetworkInterface,
		PullToRefreshLayout.OnRefreshListener {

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
	private int num=0;
	private String xjid,xjflag,artid;
	/**
	 * Host set in onCreate by a cast, which requires the fragment to sit in a MonitorActivity2; it
	 * is used for preferences, toasts, intents and finish.
	 */
	private MonitorActivity2 activity;
	private String controlTime="5";

	private void setInit(View view) {
		playtime = (TextView) view.findViewById(R.id.tv_jg);
		shipinNum=(TextView) view.findViewById(R.id.tv_shipinnum);
		shoufei=(TextView) view.findViewById(R.id.tv_shoufei);
		freetime=(TextView) view.findViewById(R.id.tv_freetime);
		baoyue=(TextView) view.findViewById(R.id.tv_baoyue);
		yuee=(TextView) view.findViewById(R.id.tv_yuee);
		shebei1=(LinearLayout) view.findViewById(R.id.ll_shebei1);
		shebei2=(LinearLayout) view.findViewById(R.id.ll_shebei2);
		shebei3=(LinearLayout) view.findViewById(R.id.ll_shebei3);
		shebei4=(LinearLayout) view.findViewById(R.id.ll_shebei4);
		// Resetting here as well as in onResume keeps the count at zero for a freshly bound view
		// before any answer is counted.
		num=0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_monitor, container, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity already returns the host here, because a fragment is attached before its
		// onCreate runs.
		activity=(MonitorActivity2) getActivity();
		SharedPreferences info=activity.getSharedPreferences("info", Activity.MODE_PRIVATE);
		 xjid=info.getString("xjid", "");
		 xjflag=info.getString("xjflag", "");
		 artid=info.getString("artid", "");
		 networkUtil = new NetworkUtil(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) view.findViewById(R.id.refresh));
		// Both gestures are finished at once with code 0; data is reloaded only by onResume.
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
		// Views are bound once the layout exists; onResume, which triggers the answers that write
		// to them, comes later in the lifecycle.
		setInit(view);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Cleared before requesting so rows counted by an earlier answer are not added again after
		// returning to this fragment.
		num=0;
		String url=String.format(URL, xjflag,xjid);
		RequestParams params = new RequestParams(url);
		networkUtil.requestData(1, params);
		
		String uploadUrl=String.format(timeUrl, artid);
		RequestParams params2 = new RequestParams(uploadUrl);
        // POST under code 2; its answer only replaces controlTime.
        networkUtil.requestDataByPost(2, params2);
		Log.i("monitoractivity", "uploadUrl:"+uploadUrl);
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		// Code 2 carries the time value; any other code is handled as the details answer.
		if(what==2){
			controlTime=(String) data.get("Time");
			Log.i("monitoractivity", "controlTime:"+controlTime);
		}else{
		String result = (String) data.get("Result");
		if ("1".equals(result)) {
			@SuppressWarnings("unchecked")
			Map<String, String> map = ((List<Map<String, String>>) data.get("Data")).get(0);
			// The schedule is shown if either bound is non-empty; the out-of-period text appears
			// only when both are null or empty.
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
			// Each non-empty stream value shows its row and adds one to num. For example, values
			// only in spnum2 and spnum4 give num 2 and hide rows 1 and 3.
			setSpNum(map.get("spnum1"), shebei1);
			setSpNum(map.get("spnum2"), shebei2);
			setSpNum(map.get("spnum3"), shebei3);
			setSpNum(map.get("spnum4"), shebei4);
			shipinNum.setText(String.format(shipinNUm, num));
			// The monthly-plan text is visible only with at least one row and both xs3 and xs4
			// equal to "0".
			if(num!=0&&map.get("xs3").equals("0")&&map.get("xs4").equals("0"))
			baoyue.setVisibility(View.VISIBLE);
			else baoyue.setVisibility(View.GONE);
			
		} else {
			// A Result other than "1" closes the host activity, so the sibling Xinfeng tab closes
			// as well.
			Toast.popupToast(activity, "数据有误");
			activity.finish();
		}
		}
	}

	/**
	 * The row's tag holds its stream value, and the click listener reads it back from the clicked
	 * view; an empty value hides the row without counting it.
	 */
	private void setSpNum(String spnum1, LinearLayout shebei1) {
		if(!TextUtils.isEmpty(spnum1)){
			shebei1.setTag(spnum1);
			num++;
			shebei1.setVisibility(View.VISIBLE);
			shebei1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = (String) v.getTag();
					// controlTime is read on each click, so a tap before the code-2 answer uses
					// the initial "5" or the last value received.
					if (!TextUtils.isEmpty(controlTime))
						startActivity(new Intent(activity,
								VitamioPlayerActivity.class).putExtra("url",
								url).putExtra("time", controlTime));
					else
						startActivity(new Intent(activity,
								VitamioPlayerActivity.class).putExtra("url",
								url).putExtra("time", "5"));

				}
			});
		}
		else{
			shebei1.setVisibility(View.GONE);
		}
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		// Any request failure shows its message and finishes the host activity.
		Toast.popupToast(activity, errorMessage);
		activity.finish();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		pullToRefreshLayout.loadmoreFinish(0);
	}
	
}
