/*
 * Runs the app's main screen: a bottom radio group swaps three fragments, the title bar and header
 * views follow a role value stored in preferences, and a flow lets the user change their avatar.
 * The avatar flow goes from camera (request 200) or gallery (100) to a crop (300), then to a
 * background thread. That thread uploads the cropped file through UpOss, waits for handler message
 * 100 to set flagup, and posts the object key to the server as request 1. The reply, handled in
 * onDataReceived, stores and shows the new image URL. Fragments hand in callbacks through setCall,
 * setShen and setQuanziCallBack, which the activity calls when a tab switch finds the stored role
 * has changed.
 */
package com.galdeto.bbyclient.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.IYWConversationUnreadChangeListener;
import com.alibaba.mobileim.conversation.IYWMessageLifeCycleListener;
import com.alibaba.mobileim.conversation.IYWSendMessageToContactInBlackListListener;
import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.galdeto.bbyclient.BasePermissionActivity;
import com.galdeto.bbyclient.IUserPermission;
import com.galdeto.bbyclient.MyApplication;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.compat.StatusBarCompat2;
import com.galdeto.bbyclient.compat.SystemBarTintManager;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.login.FucationTool;
import com.galdeto.bbyclient.login.HCActivity;
import com.galdeto.bbyclient.runtimepermissions.PermissionsManager;
import com.galdeto.bbyclient.runtimepermissions.PermissionsResultAction;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.RoundImage;
import com.galdeto.bbyclient.utils.Stump;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.utils.URLList;
import com.galdeto.bbyclient.utils.UpOss;
import com.galdeto.bbyclient.view.AlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Map;

public class NewActivity extends BasePermissionActivity implements
		View.OnClickListener, NetworkInterface, IUserPermission {
	private TextView tv_title;
	private View ll_head;
	private RelativeLayout ll_messege;
	private TextView tv_messege, tv_contact;
	/**
	 * Role value read from the "info" preferences key "shenfen". Tab switches compare it with the
	 * stored value to detect changes, and "3" shows the header in init.
	 */
	private String shenFen = "1";
	private static final int HEAD_WHAT = 1;

	/**
	 * Main-thread handler that fragments and the upload task post to. Codes 10 and 11 set the
	 * second tab's title but apply it only while the main tab is not checked. Codes 20 and 21
	 * toggle the header, 99 shows an upload-failure toast, and 100 carries the upload outcome
	 * string. It returns true for every code, so each message counts as handled.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				shengFenString = "班级列表";
				if (!mainRadioButton.isChecked()) {
					tv_title.setText(shengFenString);
				}
				break;
			case 11:
				shengFenString = "分园列表";
				if (!mainRadioButton.isChecked()) {
					tv_title.setText(shengFenString);
				}
				break;
			case 20:
				ll_head.setVisibility(View.VISIBLE);
				break;
			case 21:
				ll_head.setVisibility(View.GONE);
				break;
			case 99:
				Toast.popupToast(NewActivity.this, "头像上传失败，请稍后重试");
				break;
			case 100:
				// Only the exact string "success" sets flagup; any other outcome leaves it false,
				// so the upload thread takes its error branch.
				if (msg.obj.equals("success")) {
					flagup = true;
				}

				break;
			default:
				break;
			}
			return true;
		}
	});
	private NetworkUtil networkUtil;
	private FucationCallBack call;
	/**
	 * Set on the main thread by message 100, then read and reset to false by the upload thread
	 * after UpOss.awaitHandled returns.
	 */
	boolean flagup = false;
	private MainFragment mainFragment;
	private QuZiFragment quZiFragment;
	private WoDeFragment woDeFragment;
	private FragmentTransaction transaction;

	public static final int IMA_GET = 3;
	private ShenFenCallBack back;
	private TextView mUnread;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private String shengFenString = "动态";
	/**
	 * Formats the current day as an eight-digit year-month-day string, used both as the upload
	 * folder argument and as the "filepath" parameter, so the two match on the same day.
	 */
	private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMdd");
	private ImageView tv_msg_unread;
	private int[] backgrunds = null;
	private int[] backgrunds2 = null;
	/**
	 * Concatenated directly after URLList.ROOT, so ROOT supplies the scheme and host for the
	 * avatar-update request.
	 */
	private static final String UPImag = ":8000/app/app/modimg.aspx?";
	private QUZICallBack quanziCallBack;
	private SystemBarTintManager tintManager;
	private RadioButton mainRadioButton;

	/**
	 * Receives the avatar URL and role when the role has access to the second tab, or two empty
	 * strings when it does not.
	 */
	public interface QUZICallBack {
		public void quziCall(String img, String shenFen);

	}

	/**
	 * The first back press records exitTime and shows a toast, and a second press within 2000 ms
	 * finishes the activity. For example, presses at 0 ms and 1500 ms finish it, while presses at
	 * 0 ms and 2500 ms show the toast again and restart the window. Because exitTime starts at 0,
	 * the first press always shows the toast.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.popupToast(NewActivity.this, "再按一次 退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public interface FucationCallBack {
		public void fucationCall(String shenfen);
	}

	/**
	 * Only imageCall is invoked in this class, after a successful avatar update, so setShen must
	 * have been called before an upload completes.
	 */
	public interface ShenFenCallBack {
		public void callBack(boolean tiaoCast, boolean qiandao,
				boolean tongxunlu);

		public void imageCall(String img);
	}

	private long exitTime;

	public void setCall(FucationCallBack call) {
		this.call = call;
	}

	public void setShen(ShenFenCallBack back) {
		this.back = back;
	}

	/**
	 * Lets fragments post the 10/11/20/21 codes that the handler turns into title and header
	 * changes.
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Restoring fileName lets a crop or upload continue after the activity is recreated while the
	 * camera app is in front. The tint is configured before setContentView, and stutaFlag becomes
	 * true only on KitKat and later, which gates every later tint change. init must run before
	 * setFragmentInit, which uses the views it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			fileName = savedInstanceState.getString("fileName");
		}
		//状态栏透明化
		StatusBarCompat2.translucentStatusBar(this);
		tintManager = new SystemBarTintManager(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.colorBlue);// 通知栏所需颜色
			stutaFlag = true;
		}
		setContentView(R.layout.activity_new);
		MyApplication.getInstance().addActivity(this);
		init();
		initButtomFuc();
		setFragmentInit();
		initListeners();
		setIUserPermission(this);
		requestPermissions();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages so no handler case touches views after destruction.
		handler.removeCallbacksAndMessages(null);
		System.gc();
		MyApplication.getInstance().removeActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Toast.dismiss();
	}

	private ImageView iv_head;

	/**
	 * The role comes from the "info" preferences, but the avatar URL comes from a separate "innfo"
	 * file under key "img", the same key that onDataReceived writes.
	 */
	private void init() {
		// 网络请求
		networkUtil = new NetworkUtil(this);
		shenFen = getSharedPreferences("info", MODE_PRIVATE).getString(
				"shenfen", "");
		mUnread = (TextView) findViewById(R.id.unread);
		tv_msg_unread = (ImageView) findViewById(R.id.tv_msg_unread);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_head = (ImageView) findViewById(R.id.iv_headurl);
		ImageLoader.getInstance().displayImage(
				getSharedPreferences("innfo", MODE_PRIVATE).getString("img",
						""), iv_head, RoundImage.setRoundImage());
		iv_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showView = v;
				showCameraWithCheck();
			}
		});
		ll_head = findViewById(R.id.ll_head);
		if (shenFen.equals("3")) {
			ll_head.setVisibility(View.VISIBLE);
		}
		ll_messege = (RelativeLayout) findViewById(R.id.ll_messege);
		tv_messege = (TextView) findViewById(R.id.tv_messege);
		tv_contact = (TextView) findViewById(R.id.tv_contact);
		// Index 0 is the left-hand background and index 1 the right-hand one; setTextColor indexes
		// these arrays with its what argument.
		backgrunds = new int[] { R.drawable.fangkuang_left,
				R.drawable.fangkuang_right };
		backgrunds2 = new int[] { R.drawable.fangkuang_left2,
				R.drawable.fangkuang_right2 };
		findViewById(R.id.activity_add).setOnClickListener(this);

	}

	/**
	 * 头像
	 */
	public void changeHead(View view) {
		showView = view;

		showCameraWithCheck();

	}

	/**
	 * Fragments are reused only when all three tags are found; otherwise three new instances are
	 * added under those tags. The title and header values set partway through are overridden at
	 * the end by the main-tab title and a visible header. setChecked on rb_main runs the listener
	 * only if the button was not already checked, which is why initButtomFuc must run first.
	 */
	private void setFragmentInit() {
		// After a re-creation the fragment manager has already restored the three fragments.
		mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("main");
		quZiFragment = (QuZiFragment) getSupportFragmentManager().findFragmentByTag("quzi");
		woDeFragment = (WoDeFragment) getSupportFragmentManager().findFragmentByTag("wode");
		boolean restored = mainFragment != null && quZiFragment != null && woDeFragment != null;
		if (!restored) {
			mainFragment = new MainFragment();
			quZiFragment = new QuZiFragment();
			woDeFragment = new WoDeFragment();
		}
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		ll_head.setVisibility(View.GONE);
		ll_messege.setVisibility(View.GONE);
		tv_title.setText(shengFenString);
		if (!restored) {
			transaction.add(R.id.fl_new, quZiFragment, "quzi")
					.add(R.id.fl_new, mainFragment, "main").add(R.id.fl_new, woDeFragment, "wode");
		}
		transaction.hide(quZiFragment).hide(woDeFragment).show(mainFragment)
				.commit();
		tv_title.setText("我的校园");
		ll_head.setVisibility(View.VISIBLE);
		mainRadioButton = (RadioButton) findViewById(R.id.rb_main);
		mainRadioButton.setChecked(true);
	}

	private boolean stutaFlag = false;

	/**
	 * Each branch begins its own transaction, shows one fragment and hides the other two. The
	 * second-tab branch re-reads the stored role and notifies both callbacks if it changed. If the
	 * role lacks access, it shows a dialog that cannot be cancelled, and its OK button re-checks
	 * rb_main, which switches back through this same listener.
	 */
	private void initButtomFuc() {
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_menu);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						FragmentTransaction transaction = getSupportFragmentManager()
								.beginTransaction();
						switch (checkedId) {
						case R.id.rb_quanzi:
							if (stutaFlag){
								tintManager.setStatusBarTintResource(R.color.colorBlue);//通知栏所需颜色
							}
							ll_messege.setVisibility(View.GONE);
							if (!shenFen.equals("3")) {
								// Reaches into the fragment's header view directly; the rb_main
								// branch null-checks the same field because the fragment's view
								// may not exist yet.
								quZiFragment.ll_head.setVisibility(View.VISIBLE);
							}
							tv_title.setText(shengFenString);
							transaction.hide(mainFragment).hide(woDeFragment)
							.show(quZiFragment).commit();
							// Callbacks fire only when the stored role differs from the cached
							// one, for example when the stored value changes from "1" to "3" after
							// the last switch.
							if (!shenFen.equals(getSharedPreferences("info",
									MODE_PRIVATE).getString("shenfen", ""))) {
								shenFen = getSharedPreferences("info",
										MODE_PRIVATE).getString("shenfen", "");
								if (FucationTool.isHaveQazi(shenFen)) {
									quanziCallBack.quziCall(
											getSharedPreferences("innfo",
													MODE_PRIVATE).getString(
													"img", ""), shenFen);
									call.fucationCall(shenFen);
								} else {
									ll_head.setVisibility(View.GONE);
									quanziCallBack.quziCall("", "");
									call.fucationCall(shenFen);
								}
							}
							if (!FucationTool.isHaveQazi(shenFen)) {
								ll_head.setVisibility(View.GONE);
								quanziCallBack.quziCall("", "");
								AlertDialog alertDialog = new AlertDialog(
										NewActivity.this);
								alertDialog.builder();
								alertDialog.setTitle("温馨提示");
								alertDialog.setMsg("您没有开通此项功能");
								alertDialog.setCanceledOnTouchOutside(false);
								alertDialog.setCancelable(false);
								alertDialog
										.setPositiveButton(
												"确定",
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														((RadioButton) findViewById(R.id.rb_main))
																.setChecked(true);
													}
												});
								alertDialog.show();
							}
							break;
						case R.id.rb_main:
							if (stutaFlag){
								tintManager.setStatusBarTintResource(R.color.colorBlue);//通知栏所需颜色
							}
							if (quZiFragment.ll_head != null) {
								quZiFragment.ll_head.setVisibility(View.GONE);
							}
							ll_messege.setVisibility(View.GONE);
							transaction
							.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
							transaction.hide(quZiFragment).hide(woDeFragment)
							.show(mainFragment).commit();
							tv_title.setText("我的校园");
							if (!shenFen.equals(getSharedPreferences("info",
									MODE_PRIVATE).getString("shenfen", ""))) {
								shenFen = getSharedPreferences("info",
										MODE_PRIVATE).getString("shenfen", "");

								call.fucationCall(shenFen);
								if (FucationTool.isHaveQazi(shenFen)) {
									quanziCallBack.quziCall(
											getSharedPreferences("innfo",
													MODE_PRIVATE).getString(
													"img", ""), shenFen);
								} else {
									quanziCallBack.quziCall("", "");
								}

							}
							break;
						case R.id.rb_wode:
							if (stutaFlag){
								tintManager.setStatusBarTintResource(R.color.black);//通知栏所需颜色
							}
							ll_messege.setVisibility(View.GONE);
							transaction.hide(quZiFragment).hide(mainFragment)
									.show(woDeFragment).commit();
							break;
						}
					}
				});
	}

	public void setQuanziCallBack(QUZICallBack call) {
		this.quanziCallBack = call;
	}

	// 点击消息时设置字的颜色
	private void setTextColor(int what, TextView tv, boolean flag) {
		if (flag) {
			tv.setTextColor(Color.parseColor("#00C8FF"));
			tv.setBackgroundResource(backgrunds2[what]);
		} else {
			tv.setTextColor(Color.parseColor("#FFFFFF"));
			tv.setBackgroundResource(backgrunds[what]);
		}
	}

	private int flagMsgAndCont = 1;

	/**
	 * A flag of 1 highlights the message label and dims the contact label; any other value does
	 * the reverse.
	 */
	private void setCheckMesAndCont(int flag) {
		if (flag == 1) {
			setTextColor(0, tv_messege, true);
			setTextColor(1, tv_contact, false);
		} else {
			setTextColor(0, tv_messege, false);
			setTextColor(1, tv_contact, true);
		}

	}

	@Override
	public void onClick(View v) {
		//Fragment主界面中显示加号号点击
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		switch (v.getId()) {
		case R.id.activity_add:
			startActivity(new Intent(NewActivity.this, IMDialogActivity.class));
			break;
		case R.id.tv_messege:
			flagMsgAndCont = 1;
			setCheckMesAndCont(flagMsgAndCont);
			break;
		case R.id.tv_contact:
			flagMsgAndCont = 2;
			setCheckMesAndCont(flagMsgAndCont);
			break;
		default:
			break;
		}

	}

	private View showView;

	/**
	 * If the root URL is empty or FucationTool.isClean() returns true, it opens HCActivity,
	 * reloads ROOT from the "root" preference and finishes. Stump.context is reassigned on every
	 * resume, so it points to the most recently resumed instance.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String nulltest = URLList.ROOT;
		if (TextUtils.isEmpty(nulltest) || FucationTool.isClean()) {
			Log.i("NewActivity", "ROOT==null");
			startActivity(new Intent(this, HCActivity.class));
			nulltest = getSharedPreferences("info", MODE_PRIVATE).getString(
					"root", "");
			URLList.ROOT = nulltest;
			finish();
		} else {
			Log.i("NewActivity", "ROOT=" + URLList.ROOT);
		}
		Stump.context = this;
	}

	@Override
	public void onErrorOccured(int requestCode, String errorMsg) {
		switch (requestCode) {
		default:
			break;
		}
	}

	@Override
	public void onDataReceived(int requestCode, Map<String, Object> result) {
		switch (requestCode) {
		case 1:
			String imgUrl = (String) result.get("Result");
			SharedPreferences infof = getSharedPreferences("innfo",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = infof.edit();
			editor.putString("img", imgUrl);
			editor.commit();
			back.imageCall(imgUrl);
			ImageLoader.getInstance().displayImage(imgUrl, iv_head,
					RoundImage.setRoundImage());
			Toast.popupToast(this, "上传成功");

			break;
		case 10:
			break;

		}
	}

	private String fileName;

	/**
	 * Keeps the camera or crop output path across recreation, matching the restore in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("fileName", fileName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		SharedPreferences msp = getSharedPreferences("info", MODE_PRIVATE);
		final String xjid = msp.getString("xjid", "");
		final String xjflag = msp.getString("xjflag", "");
		super.onActivityResult(requestCode, resultCode, arg2);

		if (requestCode == 100 && resultCode == RESULT_OK) {
			startPhotoZoom(arg2.getData());
		}
		if (requestCode == 200 && resultCode == RESULT_OK) {
			startPhotoZoom(Uri.fromFile(new File(fileName)));
		}
		if (requestCode == 300 && resultCode == RESULT_OK) {
			Toast.popupToast(this, "正在上传新头像……");
			new Thread() {
				@Override
				public void run() {
					super.run();
					// The same key is later sent as "imgurl", so the server can find the uploaded
					// object by it.
					final String objectKey = "bby"
							+ System.currentTimeMillis() + xjid + ".jpg";
					OSSAsyncTask task = UpOss.setUP(handler,
							getApplicationContext(), "bucqt", SDF
									.format(System.currentTimeMillis()),
							objectKey, fileName);
					// waitUntilFinished blocks, which is why the whole upload runs on a new thread
					// and not on the main thread.
					task.waitUntilFinished();
					// Waits until the main-thread handler has processed message 100, which sets
					// flagup, before it is read below.
					try {
						UpOss.awaitHandled(handler);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					// Without a confirmed upload it reports an error as request 10 and queues the
					// failure toast. Otherwise it resets flagup for the next upload and posts the
					// key, user id, flag and date folder as request 1.
					if (!flagup) {
						networkUtil.requestDataByPost(10, Tool.upLoadOSSError(
								NewActivity.this, "头像图片未上传完整"));
						handler.sendEmptyMessageAtTime(99, 100);
					} else {
						flagup = false;
						RequestParams params = new RequestParams(
								URLList.ROOT + UPImag);
						params.addParameter("imgurl", objectKey);
						params.addParameter("Xjid", xjid);
						params.addParameter("xjflag", xjflag);
						params.addParameter("filepath", SDF
								.format(System.currentTimeMillis()));
						networkUtil.requestDataByPost(1, params);
					}
				}
			}.start();
		}
	}

	// 裁剪图片
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				fileName)));

		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		startActivityForResult(intent, 300);
	}

	/**
	 * 选择上传头像图片的选项
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext) {

			super(mContext);

			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(showView, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			// When external storage is mounted, the photo path is a directory under it plus a
			// yyyyMMddHHmmss.jpg name. When it is not, savePath stays empty and fileName is the
			// bare file name. The full path is stored in fileName so request 200 can crop it.
			bt1.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("SimpleDateFormat")
				public void onClick(View v) {
					String savePath = "";
					// 判断是否挂载了SD卡
					if (android.os.Environment.getExternalStorageState().equals(
							android.os.Environment.MEDIA_MOUNTED)) {
						savePath = android.os.Environment
								.getExternalStorageDirectory()
								.getAbsolutePath() + "/YeyChild/Camera/";
						File savedir = new File(savePath);
						if (!savedir.exists()) {
							savedir.mkdirs();
						}
					} else {
						android.widget.Toast.makeText(NewActivity.this,
								"无法保存照片，请检查SD卡是否挂载", android.widget.Toast.LENGTH_SHORT)
								.show();
					}
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					// 照片命名
					fileName = dateFormat.format(new java.util.Date()) + ".jpg";
					// 该照片的绝对路径
					File out = new File(savePath, fileName);
					Uri uri = Uri.fromFile(out);
					fileName = savePath + fileName;
					// 获取拍照后的照片保存在内存卡中
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

					startActivityForResult(intent, 200);
					dismiss();
				}
			});
			// The gallery intent takes no output path, but the fileName built here becomes the
			// destination that startPhotoZoom writes the crop to.
			bt2.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("SimpleDateFormat")
				public void onClick(View v) {
					String savePath = "";
					if (android.os.Environment.getExternalStorageState().equals(
							android.os.Environment.MEDIA_MOUNTED)) {
						savePath = android.os.Environment
								.getExternalStorageDirectory()
								.getAbsolutePath() + "/YeyChild/Camera/";
						File savedir = new File(savePath);
						if (!savedir.exists()) {
							savedir.mkdirs();
						}
					} else {
						android.widget.Toast.makeText(NewActivity.this,
								"无法保存照片，请检查SD卡是否挂载", android.widget.Toast.LENGTH_SHORT)
								.show();
					}
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					fileName = dateFormat.format(new java.util.Date()) + ".jpg";
					fileName = savePath + fileName;
					// 获取相册中的图片
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					
					startActivityForResult(intent, 100);
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
			// A release above the top of ll_popup dismisses the popup. Returning true consumes
			// every touch, so it does not reach views beneath.
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					int height = ll_popup.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return true;
				}
			});
		}
	}

	private IYWConversationUnreadChangeListener mConversationUnreadChangeListener;
	private IYWMessageLifeCycleListener mMessageLifeCycleListener;
	private IYWTribeChangeListener mTribeChangedListener;
	private IYWConnectionListener mConnectionListener;
	private IYWSendMessageToContactInBlackListListener mSendMessageToContactInBlackListListener;

	private void initListeners() {
		initConversationServiceAndListener();
		addTribeChangeListener();
		setMessageLifeCycleListener();
		addConnectionListener();
	}

	private void initConversationServiceAndListener() {

	}

	private void addTribeChangeListener() {

	}

	private void setMessageLifeCycleListener() {
	}

	private void addConnectionListener() {

	}

	@TargetApi(Build.VERSION_CODES.M)
	private void requestPermissions() {
		PermissionsManager.getInstance()
				.requestAllManifestPermissionsIfNecessary(this,
						new PermissionsResultAction() {
							@Override
							public void onGranted() {
							}

							@Override
							public void onDenied(String permission) {
							}
						});
	}

	/**
	 * Implements the IUserPermission hook registered with setIUserPermission in onCreate;
	 * constructing PopupWindows is enough to display it.
	 */
	@Override
	public void userAgreed() {
		new PopupWindows(this);
	}
}
