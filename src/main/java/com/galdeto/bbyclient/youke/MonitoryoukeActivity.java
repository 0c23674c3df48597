/*
 * Shows a monitoring summary screen filled from one network request. onCreate binds the text views
 * and the four device rows before issuing the request, and NetworkUtil reports back through the
 * NetworkInterface callbacks. onDataReceived takes the first record of the "Data" list and writes
 * its fields into the text views. It then lets setSpNum show or hide each device row and count the
 * shown ones. Tapping a shown row opens VitamioPlayerActivity with that row's value as the "url"
 * extra, and the title-bar back button finishes the activity.
 */
package com.galdeto.bbyclient.youke;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.monitor.VitamioPlayerActivity;
import com.galdeto.bbyclient.utils.Log;

import java.util.List;
import java.util.Map;

public class MonitoryoukeActivity extends AppCompatActivity  implements View.OnClickListener,NetworkInterface{

	private NetworkUtil networkUtil;
	private String xjid;
	private String xjflag;
	
	/**
	 * Count of device rows that setSpNum made visible. onDataReceived reads it only after all four
	 * rows are handled; for example, spnum1 and spnum3 non-empty gives 2.
	 */
	private int num = 0;
	/**
	 * Fixed request path with its query already in place; it is passed unchanged to RequestParams.
	 */
	private static final String URL = ":8000/app/app/j_8_0.aspx?xjflag=1&xjid=25266";
	
	private LinearLayout shebei1,shebei2,shebei3,shebei4;
	private TextView playtime,shipinNum,shoufei,freetime,baoyue,yuee;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monitor);
		networkUtil = new NetworkUtil(this);
		// Views must be bound before the request starts, so that the response handler finds every
		// field set.
		setInit();
		
		RequestParams params = new RequestParams(URL);
		
		// Request code 1; onDataReceived gets it as responseCode but does not branch on it.
		networkUtil.requestData(1, params);
		//监听标题栏后退按钮
		findViewById(R.id.activity_back).setOnClickListener(this);
	}
	
	private void setInit(){
		playtime = (TextView) findViewById(R.id.tv_jg);
		shipinNum = (TextView) findViewById(R.id.tv_shipinnum);
		shoufei = (TextView) findViewById(R.id.tv_shoufei);
		freetime = (TextView) findViewById(R.id.tv_freetime);
		baoyue = (TextView) findViewById(R.id.tv_baoyue);
		yuee = (TextView) findViewById(R.id.tv_yuee);
		shebei1 = (LinearLayout) findViewById(R.id.ll_shebei1);
		shebei2 = (LinearLayout) findViewById(R.id.ll_shebei2);
		shebei3 = (LinearLayout) findViewById(R.id.ll_shebei3);
		shebei4 = (LinearLayout) findViewById(R.id.ll_shebei4);
		
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {

	}

	@Override
	public void onDataReceived(int responseCode, Map<String, Object> dataMap) {
		// Expects "Data" to hold a list of string maps and uses only element 0; an empty list
		// makes get(0) throw.
		Log.i(dataMap.toString());
		
		List<Map<String, String>> list = (List<Map<String, String>>) dataMap.get("Data");
		Map<String, String> info = list.get(0);
		
		// playTimeFormat has two %s slots filled in order, e.g. xs1 "08:00" and xs2 "18:00" give
		// the start then the end of the daily window.
		String playStr = String.format(playTimeFormat,info.get("xs1"),info.get("xs2"));
		Log.i(playStr);
		
		playtime.setText(playStr);
		String yueStr = String.format(yueeformat,info.get("xs4"));
		yuee.setText(yueStr);
		String shoufeiStr = String.format(shoufeiFormat,info.get("xs3"));
		shoufei.setText(shoufeiStr);
		// The free-minutes and monthly values are fixed literals, not taken from the response.
		String freeStr = String.format(freeFromat,"10");
		freetime.setText(freeStr);
		String baoyueStr = String.format(baoyueformat, "50");
		baoyue.setText(baoyueStr);
		
		// All four rows must be processed before num is formatted below, since each non-empty
		// value increments it.
		setSpNum(info.get("spnum1"),shebei1);
		setSpNum(info.get("spnum2"),shebei2);
		setSpNum(info.get("spnum3"),shebei3);
		setSpNum(info.get("spnum4"),shebei4);
		
		// shipinNUm uses %d, matching the int counter.
		shipinNum.setText(String.format(shipinNUm, num));
	
	}
	
	
	//有视频地址的设备才显示，并计入开放的视频头个数
	private void setSpNum(String spNum,LinearLayout ll){
		
		if(!TextUtils.isEmpty(spNum)){
			// The value is kept on the view itself, so the listener reads it back from the clicked
			// view at tap time.
			ll.setTag(spNum);
			++num;
			ll.setVisibility(View.VISIBLE);
			ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String url = (String) v.getTag();
					startActivity(new Intent(MonitoryoukeActivity.this,VitamioPlayerActivity.class).putExtra("url", url));
					
				}
			});
		}else {
			// GONE also removes the row's space from the layout, so hidden devices leave no gap.
			ll.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button id is handled; clicks from other views fall through and do nothing.
		switch (v.getId()) {
		case R.id.activity_back:
			finish();
			break;
		}
		
	}
	
	//播放时间格式
	private static final String playTimeFormat = "每天%s至%s";
	//监控头个数格式
	private static final String shipinNUm = "监控头一共开放%d个视频头";
	//收费格式
	private static final String shoufeiFormat = "每小时计费%s元";
	//免费时间格式
	private static final String freeFromat = "每天免费观看%s分钟";
	//包月观看
	private static final String baoyueformat = "包月观看每月%s元";
	//余额
	private static final String yueeformat = "现有余额%s元";
	
	
}
