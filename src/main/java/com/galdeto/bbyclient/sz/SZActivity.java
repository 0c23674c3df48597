/*
 * Settings screen showing the user's avatar, nickname and account, read from the "innfo"
 * preferences. Intent extras decide which role radio buttons appear, and the chosen role is stored
 * as "1", "2" or "3" under "shenfen" in "info". Changing the avatar runs as a chain: a source
 * dialog, then the camera (request 200) or a gallery pick (100), then a crop (300) that writes to
 * fileName. The cropped file is then uploaded by POST through NetworkUtil. The returned image URL
 * is saved back into "innfo" and displayed in the head view.
 */
package com.galdeto.bbyclient.sz;

import com.galdeto.bbyclient.utils.URLList;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.MyApplication;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.login.LoadingActivity;
import com.galdeto.bbyclient.login.LoginActivity;
import com.galdeto.bbyclient.picupload.Bimp;
import com.galdeto.bbyclient.utils.DataCleanManager;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.RoundImage;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.AlertDialog;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class SZActivity extends BaseActivity implements View.OnClickListener,
		NetworkInterface {

	private RadioButton jiazhang, jiaoshi, yuanzhang;
	private TextView banBen;
	private ImageView headurl, mHeadImg;
	private PullableScrollView scroll;
	private LinearLayout ll_shenfen;
	private boolean jia, jiao, yuan;
	private NetworkUtil networkUtil;
	/**
	 * Upload endpoint built by appending a port and path to URLList.APP; it is used only for the
	 * crop result.
	 */
	private final static String UPImag = URLList.APP + ":8000/app/app/modimg.aspx";
	/**
	 * Same directory that the camera and gallery branches write into, so clearing the cache also
	 * deletes photos taken there.
	 */
	private String filePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/YeyChild/Camera/";
	/**
	 * Absolute path of the image being captured or cropped. It is set in showFunction, then read
	 * by startPhotoZoom and onActivityResult.
	 */
	private String fileName;
	private String xjflag;
	private String xjid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fileName is restored before anything else because the activity can be recreated
		// while the camera is open, and the 200 result needs this path.
		if (savedInstanceState != null) {
			fileName = savedInstanceState.getString("fileName");
		}
		setContentView(R.layout.activity_sz);
		// setScrollView must run first: getData, called from setInit, loads the avatar into
		// mHeadImg, which is assigned there.
		setScrollView();
		setInit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("fileName", fileName);
	}
	
	private void setScrollView() {
		scroll = (PullableScrollView) findViewById(R.id.pullscroll);
		scroll.setHeadFlag(false);
		mHeadImg = (ImageView) findViewById(R.id.iv_head);

		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh));
		// Both callbacks finish immediately with state 0, so a pull reloads nothing.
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
	}

	private void setInit() {
		networkUtil = new NetworkUtil(this);
		Intent intent = getIntent();
		// Missing extras default to false, which hides that role's radio button.
		jia = intent.getBooleanExtra("jia", false);
		jiao = intent.getBooleanExtra("jiao", false);
		yuan = intent.getBooleanExtra("yuan", false);

		findViewById(R.id.activity_back).setOnClickListener(this);
		findViewById(R.id.tv_xgmm).setOnClickListener(this);
		findViewById(R.id.tv_zxdl).setOnClickListener(this);
		findViewById(R.id.tv_qlhc).setOnClickListener(this);
		findViewById(R.id.tv_gnjs).setOnClickListener(this);
		banBen = (TextView) findViewById(R.id.tv_bbgx);
		banBen.setOnClickListener(this);
		// The version suffix is empty if the package lookup fails.
		banBen.setText(getText(R.string.set_up_version) + getVersionName());
		findViewById(R.id.tv_gywm).setOnClickListener(this);
		findViewById(R.id.tv_lxwm).setOnClickListener(this);
		findViewById(R.id.iv_headurl).setOnClickListener(this);
		getData();

		// 显示的身份
		SharedPreferences info = getSharedPreferences("info", 0);
		// These two values are kept in fields only so they can be sent with the avatar upload.
		xjid = info.getString("xjid", "");
		xjflag = info.getString("xjflag", "");
		String shenfen = info.getString("shenfen", "");
		jiazhang = (RadioButton) findViewById(R.id.rb_jiazhang);
		jiaoshi = (RadioButton) findViewById(R.id.rb_jiaoshi);
		yuanzhang = (RadioButton) findViewById(R.id.rb_yuanzhang);
		// All three radio buttons are fetched above because rbCheck touches every one of them. Any
		// other stored value, including the empty default, leaves none checked. A matched value is
		// written back unchanged by rbCheck.
		switch (shenfen) {
		case "1":
			rbCheck(jiazhang);
			break;
		case "2":
			rbCheck(jiaoshi);
			break;
		case "3":
			rbCheck(yuanzhang);
			break;
		}
		jiazhang.setOnClickListener(this);
		jiaoshi.setOnClickListener(this);
		yuanzhang.setOnClickListener(this);
		ll_shenfen = (LinearLayout) findViewById(R.id.ll_shenfen);

		// x counts the offered roles. The whole role row is hidden below two, so a single role
		// hides it (x=1), while two roles show it (x=2).
		int x = 0;
		if (jia) {
			x++;
			jiazhang.setVisibility(View.VISIBLE);
		} else {
			jiazhang.setVisibility(View.GONE);
		}
		if (jiao) {
			x++;
			jiaoshi.setVisibility(View.VISIBLE);
		} else {
			jiaoshi.setVisibility(View.GONE);
		}
		if (yuan) {
			x++;
			yuanzhang.setVisibility(View.VISIBLE);
		} else {
			yuanzhang.setVisibility(View.GONE);
		}
		if (x < 2) {
			ll_shenfen.setVisibility(View.GONE);
		} else {
			ll_shenfen.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 获取数据
	 * 
	 * */
	private void getData() {
		// Avatar, nickname and account come from "innfo", a separate file from "info". The same
		// image URL fills both the rounded headurl view and the plain mHeadImg view.
		headurl = (ImageView) findViewById(R.id.iv_headurl);
		SharedPreferences innfo = getSharedPreferences("innfo", 0);
		String tu = innfo.getString("img", "");
		ImageLoader.getInstance().displayImage(tu, headurl,
				RoundImage.setRoundImage());
		ImageLoader.getInstance().displayImage(tu, mHeadImg);
		((TextView) findViewById(R.id.tv_nicheng)).setText("昵称："
				+ innfo.getString("name", ""));
		((TextView) findViewById(R.id.tv_zhanghao)).setText("账号："
				+ innfo.getString("xjid", ""));
	}

	/**
	 * 设置RadioButton选中的身份并保存
	 * 
	 * */
	private void rbCheck(RadioButton rb) {
		// All three are cleared by hand before one is checked, so exactly one ends up selected
		// whatever group the buttons are in.
		jiazhang.setChecked(false);
		yuanzhang.setChecked(false);
		jiaoshi.setChecked(false);
		rb.setChecked(true);
		switch (rb.getId()) {
		case R.id.rb_jiazhang:
			// commit() writes synchronously, so the choice is on disk before the click handler
			// returns.
			getSharedPreferences("info", 0).edit().putString("shenfen", "1")
					.commit();
			break;
		case R.id.rb_jiaoshi:
			getSharedPreferences("info", 0).edit().putString("shenfen", "2")
					.commit();
			break;
		case R.id.rb_yuanzhang:
			getSharedPreferences("info", 0).edit().putString("shenfen", "3")
					.commit();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// A dialog object is created on every click but shown only for the logout and contact
		// cases.
		AlertDialog alertDialog = new AlertDialog(this);
		switch (v.getId()) {
		case R.id.activity_back:
			finish();
			break;
		// 更换头像
		case R.id.iv_headurl:
			showFunction();
			break;
		// 修改密码
		case R.id.tv_xgmm:
			// Account and flag are read fresh from preferences here rather than from the fields;
			// this local xjflag hides the field.
			SharedPreferences info = getSharedPreferences("info", 0);
			String username = info.getString("xjid", "");
			String xjflag = info.getString("xjflag", "");
			startActivity(new Intent(this, ChanPassActivity.class).putExtra(
					"username", username).putExtra("xjflag", xjflag));
			break;
		// 家长身份
		case R.id.rb_jiazhang:
			rbCheck(jiazhang);
			break;
		// 老师身份
		case R.id.rb_jiaoshi:
			rbCheck(jiaoshi);
			break;
		// 园长身份
		case R.id.rb_yuanzhang:
			rbCheck(yuanzhang);
			break;
		case R.id.tv_zxdl:
			alertDialog.builder();
			alertDialog.setTitle("温馨提示");
			alertDialog.setMsg("您确定要注销登录吗？");
			alertDialog.setPositiveButton("注销", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 清除SharedPreference里的值
					DataCleanManager.cleanSharedPreference(getApplicationContext());
					// 跳转	
					startActivity(new Intent(SZActivity.this,LoginActivity.class));
					// 结束该应用
					MyApplication.getInstance().exit();
				}
			});
			alertDialog.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			alertDialog.show();
			break;
		// 清理缓存
		case R.id.tv_qlhc:
			// Clears the internal cache, the Bimp.SDPATH folder, the camera folder and the
			// external cache. The toast does not depend on whether each step succeeds.
			DataCleanManager.cleanInternalCache(getApplicationContext());
			DataCleanManager.cleanCustomCache(Bimp.SDPATH);
			DataCleanManager.cleanCustomCache(filePath);
			DataCleanManager.cleanExternalCache(getApplicationContext());
			// 提示
			Toast.popupToast(this, "清理完成");
			break;
		// 功能介绍
		case R.id.tv_gnjs:
			startActivity(new Intent(this, LoadingActivity.class));
			break;
		// 关于我们
		case R.id.tv_gywm:
			startActivity(new Intent(this, GYWMActivity.class));
			break;
		// 联系我们
		case R.id.tv_lxwm:
			alertDialog.builder();
			alertDialog.setTitle("温馨提示");
			alertDialog.setMsg("是否要拨打4000000000");
			alertDialog.setPositiveButton("是", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// has to place the call.
					Intent DialIntent = new Intent(android.content.Intent.ACTION_DIAL,
							Uri.parse("tel:4000000000"));
					DialIntent
							.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(DialIntent);
				}
			});
			alertDialog.setNegativeButton("等等再说", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			alertDialog.show();
			break;
		}
	}

	/**
	 * 获取程序版本名称
	 * 
	 * @return 当前应用的版本名称
	 */
	private String getVersionName() {
		// Returns an empty string when the package lookup throws.
		String versionName = "";
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	
	/**
	 * 选择相册或者照相
	 */
	@SuppressLint("SimpleDateFormat")
	private void showFunction() {
		// The negative button starts the camera and the positive button starts the gallery pick.
		Dialog alertDialog = new android.app.AlertDialog.Builder(this)
				.setTitle("上传新头像")
				.setMessage("请选择来源")
				.setNegativeButton("拍照",
						new DialogInterface.OnClickListener() {
							@SuppressLint("SimpleDateFormat")
							@Override
							public void onClick(DialogInterface dialog, int which) {

								String savePath = "";
								// If storage is not mounted, savePath stays empty and only a toast
								// is shown. The flow still goes on, with fileName as a bare
								// timestamp name.
								if (Environment.getExternalStorageState().equals(
										Environment.MEDIA_MOUNTED)) {// 判断SD卡是否挂载
									savePath = Environment
											.getExternalStorageDirectory()
											.getAbsolutePath()
											+ "/YeyChild/Camera/";
									File savedir = new File(savePath);

									if (!savedir.exists()) {
										savedir.mkdirs();
									}
								} else {
									android.widget.Toast.makeText(
											SZActivity.this,
											"无法保存照片，请检查SD卡是否挂载",
											android.widget.Toast.LENGTH_SHORT).show();
								}

								// 设置以系统时间命名图片文件，精确度为秒
								SimpleDateFormat dateFormat = new SimpleDateFormat(
										"yyyyMMddHHmmss");
								// The 14-digit name is precise to the second, so two captures
								// within the same second reuse the same file.
								String timeStamp = dateFormat.format(new Date());
								fileName = timeStamp + ".jpg";
								File out = new File(savePath, fileName);
								Uri uri = Uri.fromFile(out);
								// The camera receives a URI for savePath plus the name, and
								// fileName is then widened to the same full path for the later
								// steps.
								fileName = savePath + fileName;// 保存图片路径名称
								// 跳转相机
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
								startActivityForResult(intent, 200);
							}
						})
				.setPositiveButton("相册", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String savePath = "";
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {// 判断SD卡是否挂载
							savePath = Environment.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/YeyChild/Camera/";
							File savedir = new File(savePath);

							if (!savedir.exists()) {
								savedir.mkdirs();
							}
						} else {
							android.widget.Toast.makeText(SZActivity.this, "无法保存照片，请检查SD卡是否挂载",
									android.widget.Toast.LENGTH_SHORT).show();
						}

						// 设置以系统时间命名图片文件，精确度为秒
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						String timeStamp = dateFormat.format(new Date());
						fileName = timeStamp + ".jpg";
						// A gallery pick never writes this file; it is only where the crop step
						// will place its output.
						fileName = savePath + fileName;// 保存图片路径名称
						// 跳转相册
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						// Request codes 100, 200 and 300 must match the checks in
						// onActivityResult.
						startActivityForResult(intent, 100);
					}
				}).create();
		alertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 相册
		if (requestCode == 100 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			startPhotoZoom(uri);
		}
		// 拍照
		if (requestCode == 200 && resultCode == RESULT_OK) {
			// The intent data is not used because the camera wrote straight to fileName through
			// EXTRA_OUTPUT.
			File temp = new File(fileName);
			startPhotoZoom(Uri.fromFile(temp));
		}

		// 截取图片，裁剪
		if (requestCode == 300 && resultCode == RESULT_OK) {
			// The crop output at fileName is sent as the "imag" part, together with the account id
			// and flag. Request id 1 is ignored by both callbacks.
			android.widget.Toast.makeText(this, "正在上传新头像……", android.widget.Toast.LENGTH_SHORT).show();
			RequestParams params = new RequestParams(UPImag);
			params.addParameter("Xjid", xjid);
			params.addParameter("xjflag", xjflag);
			params.addParameter("imag", new File(fileName));
			networkUtil.requestDataByPost(1, params);
		}
	}

	/**
	 * 剪切图片
	 * 
	 */
	public void startPhotoZoom(Uri uri) {
		// Crops to a 1:1, 400 by 400 JPEG. With return-data false, the image goes to the file
		// named by EXTRA_OUTPUT instead of coming back in the result intent. For a camera photo,
		// the input and output are the same file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, 300);// 这里的300就是上面调用裁剪的判断值
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		Log.i(data.toString());
		// "Result" is taken as the new avatar URL. Storing it as "img" in "innfo" makes getData
		// show it the next time the screen opens.
		String result = (String) data.get("Result");
		SharedPreferences innfo = getSharedPreferences("innfo", 0);
		SharedPreferences.Editor edit = innfo.edit();
		edit.putString("img", result);
		edit.commit();
		ImageLoader.getInstance().displayImage(result, headurl,
				RoundImage.setRoundImage());
		Toast.popupToast(this, "上传成功");
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		Log.i("--====--=-=");
		// The error code and message are not shown; only a fixed failure toast is.
		Toast.popupToast(this, "上传失败");
	}
}
