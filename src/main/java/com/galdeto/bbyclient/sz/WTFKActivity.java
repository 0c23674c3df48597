/*
 * Collects a free-text problem description and posts it to the feedback endpoint, together with
 * the campus values from the "info" preferences, a device description and the app's version name.
 * onCreate creates the NetworkUtil and then calls setInit. setInit reads the stored values, wires
 * the back and submit buttons and binds the input field. Tapping the root view hides the keyboard.
 * Submitting sends a POST with request code 1, and the reply comes back through the
 * NetworkInterface callbacks. Only a "message" of "1" inside "Data" clears the field and closes
 * the screen; a network error just shows a toast.
 */
package com.galdeto.bbyclient.sz;

import com.galdeto.bbyclient.utils.URLList;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseeActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.CustomEditText;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.TextNum;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.Tool;

import java.util.Map;

/**
 *  问题反馈界面
 */
public class WTFKActivity extends BaseeActivity implements NetworkInterface {
	/**
	 * The port and path are appended to the shared base host from URLList.
	 */
	private static final String WTFKURL=URLList.LOGIN_1 + ":8000/jk/qa.aspx";
	private CustomEditText tv_content;//问题输入框
	private NetworkUtil networkUtil;
	private String xjid;
	private String xjflag;
	private String deviceName;
	private String versionName;
	private String wtms;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wtfk);
		// NetworkUtil receives this activity as its NetworkInterface, so replies to
		// requestDataByPost arrive in onDataReceived or onErrorOccured below.
		networkUtil = new NetworkUtil(this);
		setInit();
		findViewById(R.id.main).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
		                Context.INPUT_METHOD_SERVICE);
		        // tv_content is assigned at the end of setInit, which finishes inside onCreate
		        // before any tap can reach this handler.
		        imm.hideSoftInputFromWindow(tv_content.getWindowToken(),0);
			}
		});
	}

	/**
	 *  获取APP版本信息
	 */
	private String getVersionName(){
		 // Stays empty if the package lookup fails, so "bbh" is then sent as an empty string
		 // rather than null.
		 String version = "";
	        PackageManager pm = getPackageManager();
	        try {
	            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
	            version = info.versionName;
	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	        }
	        return version;
	}
	/**
	 *  界面初始化
	 */
	private void setInit() {
		SharedPreferences sf = getSharedPreferences("info", Context.MODE_PRIVATE);
		xjid = sf.getString("xjid", "");      //校区ID
		xjflag = sf.getString("xjflag", "");   //关键字   
		String model = Build.MODEL;       //系统型号
		String ban = Build.VERSION.RELEASE;      //系统版本
		// For example, model "Pixel 5" with release "13" gives "Pixel 5, Android 13", which is
		// sent as "sjxh".
		deviceName = model+", Android "+ban;
		versionName = getVersionName();
		findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		((TextView)findViewById(R.id.activity_title)).setText("问题反馈");
		findViewById(R.id.activity_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The field is read when the button is clicked, so it does not matter that
				// tv_content is bound only after this listener is registered.
				wtms =tv_content.getText().toString();
				if (Tool.isEmptyOfString(wtms)) { 
					 Toast.popupToast(WTFKActivity.this, "问题描述不能为空");
				}else {
					RequestParams params = new RequestParams(WTFKURL);
					params.addParameter("xjid", xjid);
					params.addParameter("xjflag", xjflag);
					params.addParameter("sjxh", deviceName);
					params.addParameter("bbh", versionName);
					params.addParameter("wtms", wtms);
					// Request code 1 is the only code used, and onDataReceived does not check it.
					networkUtil.requestDataByPost(1, params);
				}
			}
		});
		tv_content = (CustomEditText) findViewById(R.id.tv_content);
		new TextNum(tv_content, 100, getApplicationContext());
	}
	@Override
	public void onDataReceived(int arg0, Map<String, Object> arg1) {
		Log.i(arg1.toString());
		Map<String,Object> map =(Map<String, Object>) arg1.get("Data");
		// Any value other than "1" leaves the screen open and gives the user no message.
		String string = map.get("message").toString();
		if (string.equals("1")) {
			tv_content.setText("");
			Toast.popupToast(WTFKActivity.this, "反馈成功");
			finish();
		}
	}
	@Override
	public void onErrorOccured(int arg0, String arg1) {
		Toast.popupToast(this, getString(R.string.network_error));
	}
}
