/*
 * Drives the login screen: on start it sends an update check and fills the account and password
 * fields from the "info" preferences. A login tap first asks the server which app versions may log
 * in (request 3); only a matching, allowed entry leads to the credential POST (request 1). All
 * replies arrive in onDataReceived, which branches on the request id. A successful login stores
 * the user data, uploads the push token (request 2), saves the IM credentials and opens
 * HCActivity; an unregistered account goes to LoginNextActivity instead. The loading dialog stays
 * up across the whole chain until a final branch dismisses it.
 */
package com.galdeto.bbyclient.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.mobileim.utility.IMPrefsTools;
import com.galdeto.bbyclient.MyApplication;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.update.UpDataActivity;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.MD5;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.utils.UPLoadingDialog;
import com.galdeto.bbyclient.utils.URLList;
import com.galdeto.bbyclient.view.AlertDialog;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.web.WebActivity;

import java.util.List;
import java.util.Map;

/**
 * Acts as the NetworkInterface callback for its own NetworkUtil, so every request's reply comes
 * back here tagged with the integer passed when it was sent.
 */
public class LoginActivity extends FragmentActivity implements
		NetworkInterface {
	private EditText etAccount, etPassword;
	/**
	 * Filled by saveInfo and read later by loginYunWangIM, so saveInfo must run first for these to
	 * hold the current login.
	 */
	private String userid = "", password = "";// 存储云旺账号IMID和密码
	private UPLoadingDialog dialog;
	/**
	 * Request id for the update check; onDataReceived routes it to getUpDa, and onErrorOccured
	 * skips the error toast for this value.
	 */
	private final static int UP_WHAT = 4;// 升级请求的标识
	private NetworkUtil networkUtil;
	public static final String AUTO_LOGIN_STATE_ACTION = "com.openim.autoLoginStateActionn";
	private static final String USER_ID = "userId";
	private static final String PASSWORD = "password";
	private static final String APPKEY = "appkey";
	private String deviceName, tokenId;
	private CheckBox cbRmPwd, cbAutoLogin;
	private boolean flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The toast shows only when the intent's flags are exactly FLAG_ACTIVITY_NEW_TASK with no
		// other bits, and the "isTS" extra is 1.
		if (getIntent().getFlags() == Intent.FLAG_ACTIVITY_NEW_TASK
				&& getIntent().getIntExtra("isTS", 0) == 1) {
			Toast.popupToast(this, "帐号在别处登录");
		}
		// Registers with the application's activity list; onDestroy removes it again.
		MyApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_login);


		setInit();
		dialog = new UPLoadingDialog(this, getString(R.string.login_loading));

		String model = android.os.Build.MODEL; // 手机型号
		String release = android.os.Build.VERSION.RELEASE + ""; // android系统版本号
		// Builds a label such as "Pixel 5, Android 12". saveInfo sends it as "model", and
		// loginYunWangIM passes it to HCActivity as "device".
		deviceName = model + ", Android " + release;
		tokenId = JPushInterface.getRegistrationID(getApplicationContext());
		Log.i(deviceName);
		// Must be created before ziDongUp below, which sends its request through this field.
		networkUtil = new NetworkUtil(this);
		// 自动升级检查
		ziDongUp();
		

		// Fills both fields from the values saveInfo stored after the last successful login; both
		// are empty strings before any login.
		SharedPreferences preferences = getSharedPreferences("info",
				MODE_PRIVATE);
		etAccount.setText(preferences.getString("username", ""));
		etPassword.setText(preferences.getString("pwd", ""));
		// The listener from setInit is already attached, so this call runs onRemPwdClick with
		// true, which changes nothing.
		cbRmPwd.setChecked(true);

		
		findViewById(R.id.forgetPass).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {// 暂时不启用
					}
				});
		// Tapping the root layout closes the soft keyboard for both input fields.
		findViewById(R.id.main).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager ss = ((InputMethodManager) getApplicationContext()
						.getSystemService(INPUT_METHOD_SERVICE));
				ss.hideSoftInputFromWindow(
						LoginActivity.this.etAccount.getWindowToken(), 0); // 强制隐藏键盘
				ss.hideSoftInputFromWindow(
						LoginActivity.this.etPassword.getWindowToken(), 0); // 强制隐藏键盘
			}
		});
		// The same forgetPass view used above; setting a listener here replaces the empty one, so
		// this view opens the user agreement page.
		TextView tv_yhxy = (TextView) findViewById(R.id.forgetPass);
		tv_yhxy.setText("用户协议");
		tv_yhxy.setVisibility(View.VISIBLE);
		tv_yhxy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(LoginActivity.this, WebActivity.class)
						.putExtra("url", URLList.APP + ":8000/app/app/UserXy.htm")
						.putExtra("name", "用户协议"));
			}
		});

	}

	/**
	 * Returns an empty string if the package lookup fails; ziDongUp and the version-permission
	 * match both use this value.
	 */
	private String getVersionName() {
		PackageManager packageManager = getPackageManager();
		String versionName = "";
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Returns 0 if the package lookup fails; sent as "key" in the update check and compared with
	 * "key" in the permission list.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/*
	 * 自动更新检查
	 */
	private void ziDongUp() {
		// Sends the version name as "bbh" and the version code as "key"; the reply comes back
		// under UP_WHAT and is handled by getUpDa.
		String url = URLList.LOGIN_1 + ":8000/jk/update_a.aspx?bbh="
				+ getVersionName() + "&key=" + getVersionCode(getApplicationContext());
		RequestParams params = new RequestParams(url);
		networkUtil.requestDataByPost(UP_WHAT, params);
	}

	/**
	 * 设置初始化值
	 */
	private void setInit() {
		// Shows the version as "name(code)", for example "2.1(21)", in the version label.
		String versionName = Tool.getVersionName(this);
		String versionCode = Tool.getVersionCode(this) + "";
		if (!Tool.isEmptyOfString(versionName)
				&& !Tool.isEmptyOfString(versionCode)) {
			TextView tv_vn_vc = (TextView) findViewById(R.id.tv_versioncode);
			tv_vn_vc.setText(versionName + "(" + versionCode + ")");
		}

		etAccount = (EditText) findViewById(R.id.etAccount);
		etPassword = (EditText) findViewById(R.id.etPassword);
		cbRmPwd = (CheckBox) findViewById(R.id.cbRememberPwd);
		cbAutoLogin = (CheckBox) findViewById(R.id.cbAutoLogin);

		((CheckBox) findViewById(R.id.cbRememberPwd))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						onRemPwdClick(buttonView, isChecked);
					}
				});
		((CheckBox) findViewById(R.id.cbAutoLogin))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						onAutoLoginClick(buttonView, isChecked);
					}
				});

		findViewById(R.id.btnRegister).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onRegisterClick(v);
					}
				});
		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoginClick(v);
			}
		});
		((PullToRefreshLayout) findViewById(R.id.refresh))
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					// Both pull actions are finished at once with state 0, so pulling loads
					// nothing.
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
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		MyApplication.getInstance().removeActivity(this);
	}

	public static String exChange2(String str) {
		for (int i = 0; i < str.length(); i++) {
			String s = str.substring(i, i + 1);
			if (s.equals(s.toLowerCase())) {
				s = s.toUpperCase();
			}
		}
		return str;
	}


	// 只保留字符串中的小写字母，并转换成大写
	public static String exChange(String str) {
		// Keeps only lowercase letters and uppercases them: "aB1c" gives "AC". A null input gives
		// an empty string.
		StringBuffer sb = new StringBuffer();
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				if (Character.isLowerCase(c)) {
					sb.append(Character.toUpperCase(c));
				}
			}
			return sb.toString();
		}
		return sb.toString();
	}

	/**
	 * 登录
	 *
	 * @param view
	 */
	private void onLoginClick(View view) {

		// The account is trimmed before the empty check, so an account made only of spaces is
		// rejected as empty.
		String account = etAccount.getText().toString().trim();
		if (account.equals("")) {
			Toast.popupToast(getApplicationContext(),
					getString(R.string.empty_username));
		} else {
			String password = etPassword.getText().toString().trim();
			// Accepts a trimmed password of 1 to 32 characters. For example, 33 characters shows
			// the digit-error toast and sends nothing.
			if (password.equals("") || password.length() < 1
					|| password.length() > 32) {
				Toast.popupToast(getApplicationContext(),
						getString(R.string.password_digit_error));
			} else {
				dialog.show();
				// ROOT is cleared before each login-stage request; saveInfo later sets it from the
				// login reply.
				URLList.ROOT = "";//为空 因为更换链接访问
				String url = URLList.LOGIN_1 + ":8000/jk/bby_bbh.aspx";
				RequestParams params = new RequestParams(url);
				// Asks for the list of app versions allowed to log in. The reply arrives as what
				// 3, and only a matching entry calls login.
				networkUtil.requestData(3, params);
			}
		}

	}

	/**
	 * 登录的请求
	 *
	 */
	private void login(String url, int what) {
		// Sends the trimmed account as "username" and the MD5 of the password field as "pwd"; the
		// what value, 1 from the version check, selects the branch in onDataReceived.
		URLList.ROOT = "";
		String url1 = url;
		RequestParams params = new RequestParams(url1);
		params.addParameter("username", etAccount.getText().toString().trim());
		params.addParameter("pwd",
				MD5.md5(etPassword.getText().toString().toString()));
		networkUtil.requestDataByPost(what, params);
	}

	/**
	 * 保存用户信息到本地
	 *
	 * @param data
	 *            用户登录，用户信息的数据
	 * @param map
	 *            部门信息
	 */
	private void saveInfo(Map<String, String> data, Map<String, String> map) {
		// 上传推送token
		URLList.ROOT = "";
		// Uploads the push registration id from MyApplication together with artid, xjflag and the
		// device label. The reply arrives as what 2 and is ignored.
		String tarurl = URLList.LOGIN_1 + ":8000/jk/token.aspx";
		RequestParams params = new RequestParams(tarurl);
		params.addParameter("artid", data.get("artid"));
		params.addParameter("xjflag", data.get("xjflag"));
		android.util.Log.i("testbby", "MyApplication.tokenId:" + MyApplication.tokenId);
		params.addParameter("token", MyApplication.tokenId);
		params.addParameter("model", deviceName);
		params.addParameter("type", "a");// a 安卓
		networkUtil.requestData(2, params);

		// Set after the token request is built and then persisted as "root", so later screens can
		// read the server root from preferences.
		URLList.ROOT = data.get("weburl");
		// 保存用户相关信息到本地
		SharedPreferences sharedPreferences = getSharedPreferences("info",
				MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString("root", URLList.ROOT);
		edit.putString("xjid", data.get("xjid"));
		edit.putString("xjflag", data.get("xjflag"));
		edit.putString("artid", data.get("artid"));
		edit.putString("vdate", data.get("vdate"));
		edit.putString("depid", map.get("depid"));
		edit.putString("depname", map.get("depname"));
		edit.putString("jkflag", map.get("jkflag"));

		edit.putString("username", etAccount.getText().toString().trim());
		// Both the remember-password and auto-login flags are saved as true on every successful
		// login, whatever the check boxes show.
		edit.putBoolean("rempwd", true);
		edit.putString("pwd", etPassword.getText().toString().trim());
		edit.putBoolean("autologin", true);
		// 登录云旺的必须数据
		userid = data.get("imid");
		password = data.get("impwd");
		// Replaces the "imid" read just above with the typed account. The stored "imid" is
		// therefore always the login account, while "impwd" still comes from the reply.
		userid = etAccount.getText().toString().trim();// 使用登录账号作为IMID
		edit.putString("imid", userid);
		edit.putString("impwd", password);
		// 保存token和secret
		edit.putString("token", data.get("token"));
		// The reply key is "Secret" with a capital S, but it is stored as lower-case "secret".
		edit.putString("secret", data.get("Secret"));
		edit.apply();

	}

	/**
	 * 注册
	 *
	 * @param view
	 */
	private void onRegisterClick(View view) {// 暂时不启用
	}

	/**
	 * 记住密码
	 *
	 * @param buttonView
	 * @param isChecked
	 */
	private void onRemPwdClick(CompoundButton buttonView, boolean isChecked) {

		// Unchecking remember-password also unchecks auto-login. This is paired with
		// onAutoLoginClick, which checks remember-password whenever auto-login is checked.
		if (!isChecked) {
			cbAutoLogin.setChecked(false);
		}
	}

	/**
	 * 自动登录
	 *
	 * @param buttonView
	 * @param isChecked
	 */
	private void onAutoLoginClick(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			cbRmPwd.setChecked(true);
		}
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		Log.i("testwebactivity", "what:" + what);
		// Request ids: 1 is the credential login, 2 the token upload, 3 the version-permission
		// list and UP_WHAT the update check.
		if (what == 1) {

			// Result "1" with zcflag "0" means the account is not registered; this opens
			// LoginNextActivity and returns before anything is saved.
			if (data.get("Result").equals("1")) {// 登录成功
				if (data.get("zcflag").equals("0")) {// 这个号未注册
					startActivity(new Intent(this, LoginNextActivity.class));
					finish();
					return;
				}

				// 保存登录信息
				saveInfo((Map<String, String>) ((List) data.get("data")).get(0),
						(Map<String, String>) ((List) data.get("depData")).get(0));
				// Any exception from the IM step shows a blocking alert instead, and its button is
				// the only thing that closes the loading dialog on this path.
				try {
					/**----------云旺部分------------*/
					loginYunWangIM();
				} catch (Exception ex) {
					ex.printStackTrace();
					new AlertDialog(this)
							.builder()
							.setTitle("温馨提示")
							.setMsg("该帐号数据无法同步，请联系客服手动同步即可登录400-000-0000")
							.setCancelable(false)
							.setPositiveButton("确定",
									new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											dialog.dismiss();
										}
									}).show();
				}
			} else {
				dialog.dismiss();
				Toast.popupToast(this, (String) data.get("message"));
			}
		} else if (what == 2) {
			// 推送token上传的结果不处理
		} else if (what == UP_WHAT) {// 升级判断一下
			getUpDa(data);
		} else if (what == 3) {
			// Scans every entry; the first one whose bbh, key and flag ("允许") all match this build
			// starts the real login and returns. If none match, the update prompt below is shown.
			if (((String) data.get("Result")).equals("1")) {
				List<Map<String, String>> listver = ((List<Map<String, String>>) data
						.get("Data"));
				for (int i = 0; i < listver.size(); i++) {
					Map<String, String> verMap = listver.get(i);
					if (verMap.get("bbh").equals(
							getVersionName())
							&& verMap.get("key").equals(
							String.valueOf(getVersionCode(getApplicationContext()))) && verMap.get("flag").equals("允许")) {
						login(URLList.getLoginURL1(), 1);
						return;
					}
				}

				// No entry matched, so the loading dialog is closed, and the only button opens
				// UpDataActivity with the memo "更新".
				dialog.dismiss();
				final AlertDialog aa = new AlertDialog(this);
				aa.builder();
				aa.setTitle("温馨提示");
				aa.setMsg("无法登录，需要更新");
				aa.setPositiveButton("立即更新", new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						startActivity(new Intent(LoginActivity.this,
								UpDataActivity.class).putExtra("memo", "更新"));

					}
				});
				aa.show();

			} else {
				dialog.dismiss();
				Toast.popupToast(this, "无法获取到登录权限");
			}

		}
	}

	/**
	 * 获取更新信息
	 *
	 * @param data
	 */
	private void getUpDa(Map<String, Object> data) {
		// A prompt appears only when Result is "1" and Message differs from "已经最新". The "Data"
		// memo is passed on to UpDataActivity, and the later button closes the prompt without
		// doing anything.
		if (data.get("Result").equals("1")) {
			Map<String, String> map = ((Map<String, String>) data.get("Data"));
			final String memo = map.get("memo");

			if (!map.get("Message").equals("已经最新")) {

				final AlertDialog aa = new AlertDialog(this);
				aa.builder();
				aa.setTitle("更新提示");
				aa.setMsg("发现新版本，是否立即更新");
				aa.setPositiveButton("立即更新", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(LoginActivity.this, UpDataActivity.class)
								.putExtra("memo", memo));

					}
				});
				aa.setNegativeButton("稍后提醒", new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
				aa.show();
			}
		}
	}

	/**
	 * 错误的通知
	 */
	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		// Error toasts appear for every code except UP_WHAT, but the loading dialog is dismissed
		// in every case.
		if (errorCode != UP_WHAT) {
			Toast.popupToast(this, errorMessage);
		}
		dialog.dismiss();
	}

	private void loginYunWangIM() {
		Log.i("loginyunwang", "-----云旺登录");
		Log.i("loginyunwang", "-----云旺登录:userid-" + userid);

		Toast.popupToast(this, "登录成功");
		// Writes the IM user id, password and app key through IMPrefsTools, using the values
		// saveInfo placed in userid and password.
		saveLoginInfoToLocal(userid, password, "YOUR_IM_APP_KEY");

		// Opens the main screen with the device label, then closes the loading dialog and
		// finishes, so Back does not return to login.
		startActivity(new Intent(LoginActivity.this, HCActivity.class).putExtra("device", deviceName));

		dialog.dismiss();
		finish();
	}


	/**
	 * Keys USER_ID, PASSWORD and APPKEY name the three stored values.
	 */
	private void saveLoginInfoToLocal(String userId, String password, String appkey) {
		//存储登陆信息
		IMPrefsTools.setStringPrefs(LoginActivity.this, USER_ID, userId);
		IMPrefsTools.setStringPrefs(LoginActivity.this, PASSWORD, password);
		IMPrefsTools.setStringPrefs(LoginActivity.this, APPKEY, appkey);
	}
}
