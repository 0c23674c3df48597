/*
 * Maintains one family member's login account: the phone number and password for the member named
 * in the Intent extras, posted to the account endpoint with an operation flag chosen by the
 * pressed button. onCreate reads the extras and the child's name, then sets up one of two layouts.
 * If cwid is non-empty, only the add button shows. Otherwise the modify/delete row shows and the
 * fields are prefilled with the passed username and password. All three buttons share onClick,
 * which validates the number, picks the password value and sets czflag. onDataReceived reads the
 * first "cwdata" entry. After a successful add it offers to send an SMS invitation.
 */
package com.galdeto.bbyclient.sz;

import com.galdeto.bbyclient.utils.URLList;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.CustomEditText;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.MD5;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.view.AlertDialog;
import com.galdeto.bbyclient.view.PullToRefreshLayout;

import java.util.List;
import java.util.Map;

/**
 * 账户维护界面
 */
public class WeiActivity extends BaseActivity implements View.OnClickListener,NetworkInterface {
	private static final String UP=URLList.LOGIN_1 + ":8000/jk/usernames_sub.aspx";
	private TextView tv_name;//姓名
	private LinearLayout ll_xiugai;//修改布局
	private Button bt_add;  //添加
	private Button delete;  //删除
	private Button xiugai;  //修改
	private String name;//成员称呼
	private String cwid;
	private NetworkUtil networkUtil;
	private CustomEditText phone;//账号:手机号
	private CustomEditText et_pass;//输入密码
	private String username;//账号
	private String pwd;//密码
	/**
	 * The %s is filled with the member name (the "name" extra) when the hint is set in onCreate.
	 */
	private static final String hit = "请输入孩子%s的手机号";//输入提示
	private String nameChilder;//孩子姓名
	private String xjid;
	private String xjflag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wei);
		networkUtil = new NetworkUtil(this);
		// 界面初始化
		init();
		// These extras are read after init(), so the views they fill already exist; name is also
		// sent later as "cwname".
		name = getIntent().getStringExtra("name");
		username = getIntent().getStringExtra("username");
		cwid = getIntent().getStringExtra("cwid");
		pwd = getIntent().getStringExtra("pwd");
		// This is the "innfo" preferences file, which is separate from the "info" file that init
		// reads for xjid and xjflag.
		SharedPreferences sf = getSharedPreferences("innfo", Context.MODE_PRIVATE);
		nameChilder = sf.getString("name", "");//孩子姓名
		
		tv_name.setText(name);
		phone.setHint(String.format(hit,name));
		// The visibility of bt_add set here is what onDataReceived later checks to tell an add
		// result from a modify or delete result.
		if (!TextUtils.isEmpty(cwid)) {
			ll_xiugai.setVisibility(View.GONE);//修改删除布局隐藏
			bt_add.setVisibility(View.VISIBLE);//添加布局可见
		} else {
			ll_xiugai.setVisibility(View.VISIBLE);
			bt_add.setVisibility(View.GONE);
			phone.setText(username);
			et_pass.setText(pwd);
			// Moves the cursor to the end of the prefilled number; this branch relies on the
			// username extra being present.
			phone.setSelection(username.length());
		}
		setInputStyle(false);
	}
	/**
	 * 界面初始化
	 */
	private void init() {
		SharedPreferences sf = getSharedPreferences("info", Context.MODE_PRIVATE);
		xjid = sf.getString("xjid", "");      //校区ID
		xjflag = sf.getString("xjflag", "");   //关键字  
		((PullToRefreshLayout)findViewById(R.id.refresh)).setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Both pull gestures finish at once with 0 and reload nothing; the layout only
				// gives the bounce effect.
				pullToRefreshLayout.refreshFinish(0);
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
					pullToRefreshLayout.loadmoreFinish(0);
			}
		});
		((TextView)findViewById(R.id.activity_title)).setText("账号维护");
		findViewById(R.id.activity_add).setVisibility(View.GONE);
		findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setInputStyle(false);
				finish();
			}
		});
		tv_name = (TextView) findViewById(R.id.tv_name);
		ll_xiugai = (LinearLayout) findViewById(R.id.ll_xiugai);
		bt_add= (Button) findViewById(R.id.bt_add);
		 delete = (Button) findViewById(R.id.bt_delete);
		xiugai = (Button) findViewById(R.id.bt_xiugai);
		bt_add.setOnClickListener(this);
		delete.setOnClickListener(this);
		xiugai.setOnClickListener(this);
		et_pass=(CustomEditText) findViewById(R.id.et_pass);
		phone = (CustomEditText) findViewById(R.id.et_phone);
		findViewById(R.id.main).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setInputStyle(false);
				
			}
		});
		findViewById(R.id.scroll).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setInputStyle(false);
			}
		});
	}
	/**
	 * 设置输入法弹出消失
	 * 
	 * @param flag
	 */
	private void setInputStyle(boolean flag) {
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (flag) {
			// Every call in this class passes false, so in practice only the hiding branch below
			// runs.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			// Both fields are in the same window, so either token would do; both are passed so the
			// keyboard is hidden whichever field had focus.
			imm.hideSoftInputFromWindow(phone.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(et_pass.getWindowToken(), 0);
		}
	}
	@Override
	public void onClick(View v) {
		// The params are built before validation; if validation fails, the method returns and
		// nothing is sent.
		RequestParams params = new RequestParams(UP);
		params.addParameter("xjid", xjid);
		params.addParameter("xjflag", xjflag);
		String username = phone.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			Toast.popupToast(this, "账号不能为空");
			return;
		}
		// A number is rejected only if it fails both Tool.isMobileNO and Tool.isZuoji, so a number
		// accepted by either check goes through.
		if (!Tool.isMobileNO(username)) {
			if (!Tool.isZuoji(username)) {
				Toast.popupToast(this, "请输入正确的手机号");
				return;
			}
		}
		//输入密码为空则用默认密码否则使用所输入的密码
		String pass = et_pass.getText().toString().trim();
		// There are three cases. An empty field sends MD5 of "123456". A value equal to the pwd
		// extra is sent unchanged, without hashing it again. Anything else is sent as its MD5.
		if (TextUtils.isEmpty(pass)) {
			pass = MD5.md5("123456");
		}else if (pass.equals(pwd)) {   //如果输入密码与以前的相同
		}else {
			pass = MD5.md5(pass);
		}
		
		params.addParameter("username", username);
		params.addParameter("pwd", pass);
		params.addParameter("cwname", name);
		// This listener is registered only on these three buttons, so one flag is always set: add
		// gives 1, modify gives 2 and delete gives 3.
		switch (v.getId()) {
		case R.id.bt_add:
			params.addParameter("czflag", "1");
			break;
		case R.id.bt_delete:
			params.addParameter("czflag", "3");
			break;
		case R.id.bt_xiugai:
			params.addParameter("czflag", "2");
			break;
		}
		// 日志中隐藏密码
		Log.i(params.getParameterMap().toString().replace(pass, "***")+"===");
		networkUtil.requestDataByPost(1, params);
	}

	@Override
	public void onDataReceived(int arg0, Map<String, Object> arg1) {
		// Assumes the reply holds a "cwdata" list with at least one entry whose "message" is a
		// String.
		List<Map<String,Object>> list =(List<Map<String,Object>>) arg1.get("cwdata");
		String result = (String) list.get(0).get("message");
		if (result.equals("0")) {
			Toast.popupToast(this, "操作失败");
			finish();
		}else {
			// A visible add button means the request was the add operation, because only that
			// layout shows it.
			if (bt_add.getVisibility() == View.VISIBLE) {
				AlertDialog dia = new AlertDialog(WeiActivity.this);
				dia.builder();
				dia.setTitle("温馨提示");
				dia.setMsg("是否向手机号" + phone.getText().toString() + "发送短信吗？");
				dia.setPositiveButton("发送", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+phone.getText().toString()));
						// The SMS uses the raw field text, not the hash that was sent. An empty
						// field falls back to "123456", matching the default hashed in onClick.
						String passs = et_pass.getText().toString();
						if (TextUtils.isEmpty(passs)) {
							passs = "123456";
						}
						intent.putExtra("sms_body", nameChilder+"的"+name+",我在 ”家园通“ 邀请你关注"+nameChilder+"的最新动态! 安装应用并使用账号"+phone.getText().toString()+",初始密码:"+passs+"查看吧！"+"APP下载地址  http://www.download.example/app");  
						startActivity(intent);
						// The screen closes after handing the draft to the SMS app, whether or not
						// the message is then sent.
						finish();
					}
				});
				
				dia.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				dia.show();
			} else {
				Toast.popupToast(this, "操作成功");
				finish();
			}
		}
		// finish() above does not end this method, so the reply is still logged on every path.
		Log.i(arg1.toString());
	}
	@Override
	public void onErrorOccured(int arg0, String arg1) {
		Toast.popupToast(this, getString(R.string.network_error));
	}
}
