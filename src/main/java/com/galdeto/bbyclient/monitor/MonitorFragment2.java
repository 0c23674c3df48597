/*
 * Shows the cameras for the ids stored in the "info" preferences and decides whether they may be
 * played. onResume sends request 1 for the camera list and calls upLookTime. Every reply returns
 * through onDataReceived, keyed by request flag: 1 list, 2 control time, 3 payment info, 4 plan
 * check, 10 EZ token, 99 watched-time upload. When xjflag is "1", the chain 99 → 3 → 4 (or 3 → 4)
 * decides when the loading dialog closes and the list appears; otherwise reply 1 does that itself.
 * The fields filled by these replies are read when a row is tapped to start VitamioPlayerActivity.
 */
package com.galdeto.bbyclient.monitor;

import com.galdeto.bbyclient.utils.URLList;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.paycenter.MonitorPayActivity;
import com.galdeto.bbyclient.utils.DateUtils;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.AlertDialog;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;
import com.zhy.android.percent.support.PercentLinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 监控信息界面
 */
public class MonitorFragment2 extends Fragment implements NetworkInterface, PullToRefreshLayout.OnRefreshListener {

	/**
	 * Header text whose %d receives cameraIdList.size(), so three cameras put 3 into the sentence.
	 */
	private static final String shipinNUm = "监控头一共开放%d个视频头";
	/**
	 * Filled by getStopInfo in the order artid, xjflag, imid (as username), depid, and sent as
	 * flag 3.
	 */
	private static final String STOP_URL = ":8000/app/app/J_8_p.aspx?artid=%s&xjflag=%s&username=%s&depid=%s";
	/**
	 * Camera list request sent from onResume as flag 1, with xjflag then xjid.
	 */
	private static final String URL = ":8000/app/app/J_8n_2.ashx?xjflag=%s&xjid=%s";
	/**
	 * Only template here that already carries the URLList.LOGIN_1 prefix; it is posted as flag 2.
	 */
	private static final String TIMEURL = URLList.LOGIN_1 + ":8000/jk/bby_jktime.aspx?flag=1&artid=%s";
	private static final String EZ_TOKEN_URL =  ":8000/app/app/j_8_y.aspx";
	private static final String DEP_PAY_URL = ":8000/app/app/J_8n_3.ashx?xjid=%s&depid=%s";
	/**
	 * min receives the cached lookedtime string from preferences; the request is sent as flag 99.
	 */
	private static final String UP_TIME_URL = ":8000/app/app/J_8n_4.ashx?xjid=%s&min=%s";
	

	private PullableListView listView;
	private TextView shipinNum, playtime;
	private TextView freeTime;
	private PercentLinearLayout ll_1;
	private PercentLinearLayout ll_2;
	private PercentLinearLayout ll_3;
	private PercentLinearLayout ll_4;
	private PercentLinearLayout ll_5;

	private CameraAdapter2 adapter;
	private NetworkUtil networkUtil;

	private LoadingDialog dialog;
	/**
	 * These ids are read from preferences in onCreate and are empty strings when absent.
	 */
	private String xjid;
	private String xjflag;
	private String artid;
	private String depid;
	private String imid;
	/**
	 * Starts at "5" and is replaced by reply 2; the click handler also sends "5" when this is null
	 * or empty.
	 */
	private String controlTime = "5";
	/**
	 * Parallel to the adapter rows: list position p maps to index p-1, because the header holds
	 * position 0.
	 */
	private List<String> cameraIdList = new ArrayList<>();
	private List<String> cameraNameList = new ArrayList<>();
	private int videoFlag = 0;
	/**
	 * Stays empty until reply 10 arrives; while it is empty, taps on ezopen urls only show a
	 * toast.
	 */
	private String ezToken = "";

	private MonitorActivity2 activity;
	// 缴费相关
	private TextView stopDate;
	private TextView btn_xufei;
	/**
	 * The string "True", taken from IsCz in reply 3, makes every row tap show the payment dialog
	 * instead of playing.
	 */
	private String isCz = "False";
	private AlertDialog alertDialog;
	/**
	 * Keeps showDialogResult from stacking dialogs; either button clears it again.
	 */
	private boolean isDialogShow = false;
	
	/**
	 * Taken from FeeTime in reply 4 and passed to the player, together with isFreeTime, as
	 * freelooktime and isfreetime.
	 */
	private int freeLookTime = 0;
	private boolean isFreeTime = false;
	
	public MonitorFragment2() {
	}

	/**
	 * Builds the header with status rows ll_1 to ll_5, attaches it and the adapter, and wires the
	 * row tap and the renew button. It needs activity and adapter, which are set in onCreate.
	 */
	private void setInit(View view){
		listView = (PullableListView) view.findViewById(R.id.today_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
				// 第0项为头部
				if(location!=0){
					if(isCz!=null && isCz.equals("True")){
						showDialogResult2();
					}else{
						String url = cameraIdList.get(location-1);
						if(url.startsWith("ezopen")){
							// ezopen streams need the token from reply 10, so the tap stops here
							// when it has not been received.
							if(ezToken==null || ezToken.length()<=0){
								Toast.popupToast(activity, "无法获取萤石accessToken，请刷新重试");
								return;
							}
						}
						if (!TextUtils.isEmpty(controlTime)) {
							startActivity(new Intent(activity,VitamioPlayerActivity.class)
							.putExtra("url", url).putExtra("time", controlTime)
							.putExtra("videoflag", videoFlag)
							.putExtra("accesstoken", ezToken)
							.putExtra("freelooktime", freeLookTime)
							.putExtra("isfreetime", isFreeTime));
						} else {
							startActivity(new Intent(activity,VitamioPlayerActivity.class)
							.putExtra("url", url).putExtra("time", "5")
							.putExtra("videoflag", videoFlag)
							.putExtra("accesstoken", ezToken)
							.putExtra("freelooktime", freeLookTime)
							.putExtra("isfreetime", isFreeTime));
						}
					}
				}
			}
		});
		
		View head = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_monitor_head, null);
		shipinNum = (TextView) head.findViewById(R.id.tv_shipinnum);
		playtime = (TextView) head.findViewById(R.id.tv_jg);
		freeTime = (TextView) head.findViewById(R.id.tv_freetime);
		stopDate = (TextView) head.findViewById(R.id.tv_stopdate);		
		//布局
		ll_1 = (PercentLinearLayout) head.findViewById(R.id.ll_1);
		ll_2 = (PercentLinearLayout) head.findViewById(R.id.ll_2);
		ll_3 = (PercentLinearLayout) head.findViewById(R.id.ll_3);
		ll_4 = (PercentLinearLayout) head.findViewById(R.id.ll_4);
		ll_5 = (PercentLinearLayout) head.findViewById(R.id.ll_5);
		
		listView.addHeaderView(head);
		listView.setAdapter(adapter);
		
		btn_xufei = (TextView) head.findViewById(R.id.btn_xufei);
		btn_xufei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, MonitorPayActivity.class));
			}
		});
		//开始弹窗对象，不显示
		alertDialog = new AlertDialog(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_monitor_list, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The host must be MonitorActivity2 or this cast fails.
		activity = (MonitorActivity2)getActivity();
		SharedPreferences sp = activity.getSharedPreferences("info", activity.MODE_PRIVATE);
		xjid = sp.getString("xjid", "");
		xjflag = sp.getString("xjflag", "");
		artid = sp.getString("artid", "");
		depid = sp.getString("depid", "");
		imid = sp.getString("imid", "");
		// Replies for every request come back to this fragment's onDataReceived or onErrorOccured.
		networkUtil = new NetworkUtil(this);
		adapter = new CameraAdapter2(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle icicle) {
		super.onCreate(icicle);
		dialog = new LoadingDialog(activity, getString(R.string.isloading));
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) view.findViewById(R.id.refresh));
		// Pulling only ends the animation at once; it reloads nothing.
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
		setInit(view);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Kept hidden until the reply chain decides what may be shown.
		listView.setVisibility(View.INVISIBLE);
		String url = String.format(URL, xjflag, xjid);
		RequestParams params = new RequestParams(url);
		networkUtil.requestData(1, params);
		dialog.show();
		// Acts only when xjflag is "1", and starts the payment-check chain.
		upLookTime();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataReceived(int flag, Map<String, Object> response) {
		switch (flag) {
		case 1:
			// 客户端请求列表
			String res = response.get("Result").toString();
			// When xjflag is "1", the dialog stays up until reply 3 or reply 4 closes it.
			if (!"1".equals(xjflag)) {
				dialog.dismiss();
				listView.setVisibility(View.VISIBLE);
			}
			if ("1".equals(res)) {
				// Resets the header rows and both lists, so repeated onResume calls do not
				// duplicate rows.
				clearView();
				List<Map<String, String>> datalist = (List<Map<String, String>>) response.get("UrlData");
				
				if (datalist != null && datalist.size() > 0) {
					//获取控制时间
					getControlTime();
					// 播放时间段
					List<Map<String, String>> timelist = (List<Map<String, String>>) response.get("TimeData");
					String time = "";
					if (timelist != null) {
						// Package-wide static list, rebuilt from TimeData on each reply.
						TimeConsts.endTimeList.clear();
						for (int i = 0; i < timelist.size(); i++) {
							// Ranges are joined by newlines with no trailing one: rows 08:00–09:00
							// and 15:00–16:00 give "08:00-09:00\n15:00-16:00".
							if((i+1) == timelist.size()){
								time += timelist.get(i).get("stime") + "-" + timelist.get(i).get("etime");
							}else{
								time += timelist.get(i).get("stime") + "-" + timelist.get(i).get("etime")+"\n";
							}
							
							TimeEntity te = new TimeEntity();
							te.setStartTime(timelist.get(i).get("stime"));
							te.setEndTime(timelist.get(i).get("etime"));
							TimeConsts.endTimeList.add(te);
						}
					}
					
					Object isOnTime = response.get("IsInTime");
					// Outside the play window only the schedule row is shown and the lists stay
					// empty, so there is no row to tap.
					if (isOnTime.equals("True")) {
						playtime.setText("每日播放时间段：" + time);
						ll_2.setVisibility(View.VISIBLE);
						for (int i = 0; i < datalist.size(); i++) {
							cameraNameList.add(datalist.get(i).get("UrlName"));
							cameraIdList.add(datalist.get(i).get("Url"));
							adapter.addClassName(datalist.get(i).get("UrlName"));
							adapter.addCameraId(datalist.get(i).get("Url"));
						}
						shipinNum.setText(String.format(shipinNUm, cameraIdList.size()));
						ll_1.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					} else {
						playtime.setText("不在播放时间段内，每日播放时间段：" + time);
						ll_1.setVisibility(View.GONE);
						ll_2.setVisibility(View.VISIBLE);
						ll_3.setVisibility(View.GONE);
						ll_4.setVisibility(View.GONE);
					}
				}
			} else {
				// Any Result other than "1" closes the host activity.
				Toast.popupToast(activity, "数据有误,请稍后重试");
				activity.finish();
			}
			break;
		case 2:
			// This is null if Time is absent; a tap then sends "5".
			controlTime = (String) response.get("Time"); // 服务器返回的控制时间
			break;
		case 3:
			dealStopInfo(response);
			break;
		case 4:
			dealDepPay(response);
			break;
		case 10:
			dealEzToken(response);
			break;
		case 99:
			// The upload was accepted, so the cache is reset to "0" to keep it from being sent
			// again, and the payment query follows.
			SharedPreferences sp = getActivity().getSharedPreferences("info", activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(TimeConsts.SP_LOOKEDTIME, "0");
			editor.apply();
			getStopInfo();
			break;
		}
	}
	private void clearView() {
		shipinNum.setText("暂无可观看监控");
		ll_1.setVisibility(View.VISIBLE);
		ll_2.setVisibility(View.GONE);
		ll_3.setVisibility(View.GONE);
		ll_4.setVisibility(View.GONE);
		cameraIdList.clear();
		cameraNameList.clear();
		adapter.clean();
	}

	@Override
	public void onErrorOccured(int errorCode, String message) {
		// Only closes the dialog; the list keeps whatever visibility it had.
		Toast.popupToast(activity, errorCode+"-"+message);
		dialog.dismiss();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		pullToRefreshLayout.loadmoreFinish(0);
	}
	/**
	 * 获取控制播放视频时间
	 */
	private void getControlTime() {
		// Sent by POST as flag 2; the EZ token request (flag 10) is issued right after it.
		String uploadUrl = String.format(TIMEURL, artid);
		RequestParams params = new RequestParams(uploadUrl);
		networkUtil.requestDataByPost(2, params);
		getEZToken();
	}
	
	private void getEZToken(){
		RequestParams params = new RequestParams(EZ_TOKEN_URL);
		networkUtil.requestData(10, params);
	}
	// 3- 查询缴费信息
	private void getStopInfo() {
		String url = String.format(STOP_URL, artid, xjflag, imid, depid);
		RequestParams params = new RequestParams(url);
		networkUtil.requestData(3, params);
	}
	private void upLookTime(){
		// Does nothing unless xjflag is "1". Otherwise it either uploads the cached minutes (flag
		// 99, which then calls getStopInfo) or clears the cache and calls getStopInfo directly.
		if(xjflag.equals("1") && networkUtil!=null){
			SharedPreferences sp = activity.getSharedPreferences("info", activity.MODE_PRIVATE);
			String lookedTime = sp.getString(TimeConsts.SP_LOOKEDTIME, "0");
			String lookedTimeUPTime = sp.getString(TimeConsts.SP_LOOKEDTIME_UPTIME, "");
			Log.i("testuplook", "lookedTime:"+lookedTime);
			Log.i("testuplook", "lookedTimeUPTime:"+lookedTimeUPTime);
			//不为空表示有缓存时间
			if(!lookedTime.equals("0") && (lookedTimeUPTime!=null && lookedTimeUPTime.length()>0 && DateUtils.isDateEqult(lookedTimeUPTime, DateUtils.getCurrentDate()))){
				String uploadUrl = String.format(UP_TIME_URL, xjid, lookedTime);
				RequestParams params = new RequestParams(uploadUrl);
				networkUtil.requestData(99, params);
			}else{
				// ==0 或 不是同一天，清除数据
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(TimeConsts.SP_LOOKEDTIME, "0");
				editor.putString(TimeConsts.SP_LOOKEDTIME_UPTIME, "");
				editor.commit();
				//调取缴费接口
				getStopInfo();
			}
		}
		
	}
	/**
	 * 处理萤石token
	 * @param response
	 */
	private void dealEzToken(Map<String, Object> response){
		Map<String, String> dataMap = (Map<String, String>) response.get("Data");
		try {
			// If Data is missing, dataMap is null; the exception is caught and ezToken keeps its
			// previous value.
			ezToken = dataMap.get("Token");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void dealStopInfo(Map<String, Object> response) {
		
		String msg = response.get("Msg").toString();
		// Any Msg other than "JzPay" hides the due-date row, clears isCz and moves on to the plan
		// check (flag 4), whose reply closes the dialog.
		if (!msg.equals("JzPay")) {
			depPay();
			ll_5.setVisibility(View.GONE);
			isCz = "False";
		}else{//缴费
			dialog.dismiss();
			listView.setVisibility(View.VISIBLE);
			String temp = response.get("endtime").toString();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");  
			// An empty endtime is shown as today's date in yyyy-MM-dd form.
			if(temp==null || temp.length()<=0){
				temp = formatter.format(new Date());
			}
			ll_5.setVisibility(View.VISIBLE);
			String temp2 = "缴费到期日期：%s" ;
			temp2 = String.format(temp2, temp);
			stopDate.setText(temp2);
			// Kept for the click handler, so an expired account is stopped on every tap even after
			// this dialog is dismissed.
			isCz = response.get("IsCz").toString();
			if (isCz != null && isCz.equals("True")) {
				showDialogResult();
			}
		}
	}

	/*
	 * 费用到期提示，同一时间只弹一次
	 */
	private void showDialogResult() {
		if(!isDialogShow){
			alertDialog.builder();
			alertDialog.setTitle("温馨提示");
			alertDialog.setMsg("费用到期，请缴费后观看");
			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setPositiveButton("马上去缴费", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(activity, MonitorPayActivity.class));
					isDialogShow = false;
				}
			});
			alertDialog.setNegativeButton("稍后", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isDialogShow = false;
				}
			});
			alertDialog.show();
			isDialogShow = true;
		}
		
	}
	/**
	 * Same dialog as showDialogResult but without the isDialogShow check, so every row tap shows
	 * it.
	 */
	private void showDialogResult2() {
		alertDialog.builder();
		alertDialog.setTitle("温馨提示");
		alertDialog.setMsg("费用到期，请缴费后观看");
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setPositiveButton("马上去缴费", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, MonitorPayActivity.class));
				isDialogShow = false;
			}
		});
		alertDialog.setNegativeButton("稍后", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isDialogShow = false;
			}
		});
		alertDialog.show();
		isDialogShow = true;
		
	}
	/**
	 * 弹窗提示，确定后退出页面
	 * @param text
	 */
	private void showDialogResult(String text) {
		// Single-button variant: confirming closes the host activity, so the page cannot be kept.
		alertDialog.builder();
		alertDialog.setTitle("温馨提示");
		alertDialog.setMsg(text);
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isDialogShow = false;
				activity.finish();
			}
		});
		alertDialog.show();
		isDialogShow = true;
		
	}
	/**
	 * 不缴费
	 */
	private void depPay(){
		// Sent as flag 4; its reply is handled by dealDepPay.
		String url = String.format(DEP_PAY_URL, xjid, depid);
		RequestParams params = new RequestParams(url);
		com.galdeto.bbyclient.utils.Log.i("testdeppay", "geturl:"+params.getUrlByQueryString());
		networkUtil.requestData(4, params);
	}
	private void dealDepPay(Map<String, Object> response){
		dialog.dismiss();
		String msg= response.get("Msg").toString();
		//未包月，免费时间
		if(msg.equals("未包月")){
			String free = response.get("IsCanLook").toString();
			// FeeTime must arrive as an Integer for this cast.
			freeLookTime = (Integer) response.get("FeeTime");
			// Free viewing needs IsCanLook "True" and a positive FeeTime; FeeTime 0 ends in the
			// exit dialog.
			if(free!=null && free.equals("True") && msg.equals("未包月") && freeLookTime>0){
				freeTime.setText("可观看时长："+freeLookTime);
				ll_3.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				isFreeTime = true;
			}else{
				//弹窗提示，并退出
				showDialogResult(getResources().getString(R.string.monitor_free_hint));
			}
		}else{
			//显示正常模块
			listView.setVisibility(View.VISIBLE);
			isFreeTime = false;
		}
	}
}
