/*
 * Builds the "wode" settings page: a list header with a blurred background image, a round head
 * image, a greeting and role radio buttons, followed by a list of settings entries. Each entry is
 * keyed by a string id, and item clicks dispatch on that id. When the view is created, the
 * fragment wires the header, fills the list and loads the head image. Loading works in two steps:
 * a background thread fetches the bitmap and posts it to the main-thread handler, which blurs it.
 * The view setup also sends a silent update check under request id 2. Preferences file "info"
 * holds the role and login values, while "innfo" holds the head image path and the name.
 */
package com.galdeto.bbyclient.tabmain;

import com.galdeto.bbyclient.utils.URLList;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.common.AppManager;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.login.FucationTool;
import com.galdeto.bbyclient.login.LoadingActivity;
import com.galdeto.bbyclient.login.LoginActivity;
import com.galdeto.bbyclient.main.NewActivity;
import com.galdeto.bbyclient.main.NewActivity.ShenFenCallBack;
import com.galdeto.bbyclient.picupload.Bimp;
import com.galdeto.bbyclient.sz.ChanPassActivity;
import com.galdeto.bbyclient.sz.DuoActivity;
import com.galdeto.bbyclient.sz.GYWMActivity;
import com.galdeto.bbyclient.sz.SzAdapter;
import com.galdeto.bbyclient.sz.SzEntity;
import com.galdeto.bbyclient.sz.TSActity;
import com.galdeto.bbyclient.sz.WTFKActivity;
import com.galdeto.bbyclient.sz.YLListView;
import com.galdeto.bbyclient.update.UpDataActivity;
import com.galdeto.bbyclient.utils.DataCleanManager;
import com.galdeto.bbyclient.utils.FastBlur;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.RoundImage;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.view.AlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TabWoDeFragment extends Fragment implements OnItemClickListener,
		NetworkInterface, OnClickListener {
	private ImageView mHeadImg;
	/**
	 * External-storage folder that is wiped by both "clear cache" and logout.
	 */
	private String filePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/YeyChild/Camera/";
	private ImageView iv;

	private YLListView listView;
	private SzAdapter adapter;
	/**
	 * Screen width in pixels, read once in onCreate; the header's final top height is four fifths
	 * of it, e.g. 1080 gives 864.
	 */
	private int width;
	private String headImage;

	private NetworkUtil networkUtil;
	/**
	 * Set only by the update response; when true, tapping item "5" opens the update screen without
	 * asking the server again.
	 */
	private boolean isUpData;// 是否有新版本
	private String memo;
	/**
	 * Stays false for the automatic check so its result is silent; item "5" sets it so the
	 * response shows a toast or the update screen.
	 */
	private boolean isshow;

	private TextView textView;
	/**
	 * Read once in onCreate and later used to build the logout URL.
	 */
	private String xjid;
	private String xjflag;

	private NewActivity activity;
	private LinearLayout ll_shenfen;
	private RadioButton jiazhang;
	private RadioButton jiaoshi;
	private RadioButton yuanzhang;
	private LoadingDialog dialog;
	/**
	 * The host activity's handler; it receives message 21 each time this fragment becomes visible.
	 */
	private Handler handler2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be NewActivity; any other host throws ClassCastException
		// here.
		activity = (NewActivity) getActivity();
		dialog = new LoadingDialog(activity, "正在清理");
		networkUtil = new NetworkUtil(this);
		handler2 = activity.getHandler();
		// Mode 0 is private mode; missing keys come back as empty strings.
		SharedPreferences info = activity.getSharedPreferences("info", 0);
		xjid = info.getString("xjid", "");
		xjflag = info.getString("xjflag", "");
		WindowManager wm = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();

		// Only imageCall matters here: it reloads both header images when the head image changes.
		// Role callbacks are ignored.
		activity.setShen(new ShenFenCallBack() {

			@Override
			public void imageCall(String img_path) {
				// 头像改了，重新加载一下
				setHeadImage();
			}

			@Override
			public void callBack(boolean isjiazhang, boolean isjiaoshi,
					boolean isyuanzhang) {
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_wode, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (YLListView) view.findViewById(R.id.yllistview);
		// Inflated with a null parent because ListView takes ownership of it as a header view.
		View inflate = LayoutInflater.from(activity.getApplicationContext())
				.inflate(R.layout.item_image, null);
		iv = (ImageView) inflate.findViewById(R.id.iv);
		mHeadImg = (ImageView) inflate.findViewById(R.id.iv_head);
		// Called before addHeaderView so the radio buttons and title are bound and listening
		// before the header is shown.
		setShenFen(inflate);
		listView.addHeaderView(inflate);
		adapter = new SzAdapter(new ArrayList<SzEntity>(), activity);

		// Entries are added before setAdapter, so the first layout already shows the full list.
		getData();
		setHeadImage();
		listView.setAdapter(adapter);
		listView.setFinalTopHeight(width * 4 / 5);
		listView.setOnItemClickListener(this);
		// Sends version name as bbh and version code as key. Id 2 routes the reply to
		// onDataReceived, and isshow is still false, so only the adapter flag changes.
		RequestParams params = new RequestParams(
				URLList.LOGIN_1 + ":8000/jk/update_a.aspx?bbh="
						+ getVersionName()
						+ "&key="
						+ getVersionCode(activity.getApplicationContext()));
		networkUtil.requestDataByPost(2, params);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.i("testfragment", "wode hidden:" + hidden);
		if (!hidden) {
			// An uptime of 0 makes the message queue insert it at the front, so the activity
			// handles 21 before other pending messages.
			handler2.sendEmptyMessageAtTime(21, 0);
		}
	}

	/**
	 * 初始化身份切换，可用身份少于两个时隐藏
	 */
	private void setShenFen(View view) {

		ll_shenfen = (LinearLayout) view.findViewById(R.id.ll_shenfen);
		mHeadImg = (ImageView) view.findViewById(R.id.iv_head);
		jiazhang = (RadioButton) view.findViewById(R.id.rb_jiazhang);
		jiaoshi = (RadioButton) view.findViewById(R.id.rb_jiaoshi);
		yuanzhang = (RadioButton) view.findViewById(R.id.rb_yuanzhang);
		textView = (TextView) view.findViewById(R.id.tv_title);

		mHeadImg.setOnClickListener(this);
		jiazhang.setOnClickListener(this);
		jiaoshi.setOnClickListener(this);
		yuanzhang.setOnClickListener(this);

		SharedPreferences info = activity.getSharedPreferences("info", 0);
		String shenfen = info.getString("shenfen", "");
		// Restores the saved role; an empty or unknown value leaves all three buttons unchecked.
		// rbCheck writes the same value back.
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
		
		// x counts roles whose function list is non-empty. With fewer than two such roles there is
		// nothing to switch to, so the whole row hides. For example, only jiaFucation non-empty
		// gives x = 1, and the row is hidden.
		int x = 0;
		if (FucationTool.jiaFucation.size() > 0) {
			x++;
			jiazhang.setVisibility(View.VISIBLE);
		} else {
			jiazhang.setVisibility(View.GONE);
		}

		if (FucationTool.jiaoFucation.size() > 0) {
			x++;
			jiaoshi.setVisibility(View.VISIBLE);
		} else {
			jiaoshi.setVisibility(View.GONE);
		}

		if (FucationTool.yuanFucation.size() > 0) {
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
	 * 选中身份并保存
	 */
	private void rbCheck(RadioButton rb) {
		// All three are cleared by hand first so exactly one ends up checked.
		jiazhang.setChecked(false);
		yuanzhang.setChecked(false);
		jiaoshi.setChecked(false);
		rb.setChecked(true);
		// Saves the role as "1", "2" or "3", the same codes read by setShenFen and getData. The
		// list itself is only rebuilt on view creation, so the "8" entry does not change on a
		// switch.
		switch (rb.getId()) {
		case R.id.rb_jiazhang:
			activity.getSharedPreferences("info", 0).edit()
					.putString("shenfen", "1").commit();
			break;
		case R.id.rb_jiaoshi:
			activity.getSharedPreferences("info", 0).edit()
					.putString("shenfen", "2").commit();
			break;
		case R.id.rb_yuanzhang:
			activity.getSharedPreferences("info", 0).edit()
					.putString("shenfen", "3").commit();
			break;
		}
	}

	/**
	 * 给头像设置高斯模糊效果
	 */
	private void setHeadImage() {

		// Reads the "innfo" file, not "info"; logout clears both.
		SharedPreferences info = activity.getSharedPreferences("innfo", 0);
		headImage = info.getString("img", "");

		// Decoding runs off the main thread. The handler is copied to a local and null-checked
		// because onDestroy nulls the field, so a late result is dropped.
		new Thread() {
			@Override
			public void run() {

				super.run();
				Message msg = new Message();
				msg.what = 1;
				msg.obj = Tool.getBitmap(headImage);
				Handler h = handler;
				if (h != null) {
					h.sendMessage(msg);
				}
			}
		}.start();

		// The round head image is loaded separately by ImageLoader from the same path as the
		// blurred copy.
		ImageLoader.getInstance().displayImage(
				info.getString("img", ""),
				mHeadImg, RoundImage.setRoundImage());

		String name = info.getString("name", "");
		textView.setText("hi " + name);
	}

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the fragment and runs blur work there.
	 */
	private Handler handler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				// 处理高斯模糊的效果
				Bitmap sampleImg;
				if (msg.obj != null) {
					sampleImg = (Bitmap) msg.obj;
				} else {
					// Falls back to the moren drawable when the bitmap could not be fetched.
					sampleImg = ((BitmapDrawable) activity.getResources()
							.getDrawable(R.drawable.moren)).getBitmap();
				}

				// The image is cropped and scaled to a 120-pixel square and drawn onto a 120x120
				// canvas. The result is blurred with radius 10, and the small size keeps the blur
				// cheap.
				sampleImg = Tool.centerSquareScaleBitmap(sampleImg, 120);

				// 虚化背景。
				Bitmap overlay = Bitmap.createBitmap(120, 120,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(overlay);
				Paint paint = new Paint();
				paint.setFlags(Paint.FILTER_BITMAP_FLAG); // 位图过滤

				canvas.drawBitmap(sampleImg, 0, 0, paint);
				sampleImg = FastBlur.doBlur(overlay, 10, true);
				iv.setImageBitmap(sampleImg);

				if (sampleImg.isRecycled()) {
					sampleImg.recycle(); // 回收图片所占的内存
				}
			}
			return true;
		}
	});

	/**
	 * 获取版本
	 */
	private String getVersionName() {
		// Returns an empty string if the package lookup fails, so the update URL then carries an
		// empty bbh.
		String versionName = "";
		// 包管理操作管理类
		PackageManager packageManager = activity.getPackageManager();
		// 获取到包的信息
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(
					activity.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 得到版本号
	 */
	public int getVersionCode(Context context) {
		// Returns 0 if the package lookup fails.
		int i = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			i = pi.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * Ids are strings matched in onItemClick. Display order is 8 (role "1" only), 1, 3, 10, 4, 5,
	 * 6, 7, 9, 2; "10" is added before "4" even though szEntity4 is created first.
	 */
	private void getData() {
		List<SzEntity> list = new ArrayList<SzEntity>();
		SzEntity szEntity8 = new SzEntity();
		szEntity8.setId("8");
		szEntity8.setName("账户管理");
		SharedPreferences info = activity.getSharedPreferences("info", 0);
		String shenfen = info.getString("shenfen", "");
		if (shenfen.equals("1")) {
			list.add(szEntity8);
		}
		SzEntity szEntity = new SzEntity();
		szEntity.setId("1");
		szEntity.setName("修改密码");
		list.add(szEntity);
		SzEntity szEntity3 = new SzEntity();
		szEntity3.setId("3");
		szEntity3.setName("清理缓存");
		list.add(szEntity3);
		SzEntity szEntity4 = new SzEntity();

		SzEntity szEntity10 = new SzEntity();
		szEntity10.setId("10");
		szEntity10.setName("推送管理");
		list.add(szEntity10);

		szEntity4.setId("4");
		szEntity4.setName("功能介绍");
		list.add(szEntity4);
		SzEntity szEntity5 = new SzEntity();
		szEntity5.setId("5");
		// The version row label is a string resource followed by the current version name.
		szEntity5.setName(getText(R.string.set_up_version) + getVersionName());
		list.add(szEntity5);
		SzEntity szEntity6 = new SzEntity();
		szEntity6.setId("6");
		szEntity6.setName("关于我们");
		list.add(szEntity6);
		SzEntity szEntity7 = new SzEntity();
		szEntity7.setId("7");
		szEntity7.setName("联系我们");
		list.add(szEntity7);
		SzEntity szEntity9 = new SzEntity();
		szEntity9.setId("9");
		szEntity9.setName("问题反馈");
		list.add(szEntity9);
		SzEntity szEntity2 = new SzEntity();
		szEntity2.setId("2");
		szEntity2.setName("注销登录");
		list.add(szEntity2);
		adapter.addList(list);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header view. parent.getAdapter() is the header-wrapping adapter, so
		// getItem shifts past it. The cast relies on SzAdapter returning the entry id as a String.
		if (position != 0) {
			String ItemString = (String) parent.getAdapter().getItem(position);
			final AlertDialog alertDialog = new AlertDialog(activity);

			switch (ItemString) {
			case "1": {
				SharedPreferences info = activity
						.getSharedPreferences("info", 0);
				// The artid preference is what is passed on as username.
				String username = info.getString("artid", "");
				String xjflag = info.getString("xjflag", "");
				startActivity(new Intent(activity, ChanPassActivity.class)
						.putExtra("username", username)
						.putExtra("xjflag", xjflag));
				break;
			}
			case "2":
				alertDialog.builder();
				alertDialog.setTitle("温馨提示");
				alertDialog.setMsg("您确定要注销登录吗？");
				alertDialog.setPositiveButton("注销", new OnClickListener() {
					@Override
					public void onClick(View v) {

						// 请求网络注销
						String tr = URLList.LOGIN_1 + ":8000/gl/jk/exit.aspx?username="
								+ xjid + "&xjflag=" + xjflag;
						networkUtil.requestData(0, new RequestParams(tr));

						startActivity(new Intent(activity, LoginActivity.class));
						// Read before the preferences are cleared so the username can be restored
						// afterwards.
						String username = activity.getSharedPreferences(
								"info", 0).getString("username", "");

						AppManager.getAppManager().finishAllActivity();

						// 清理缓存
						DataCleanManager.cleanInternalCache(activity
								.getApplicationContext());
						// Removes the Bimp.SDPATH folder given without its last character, then
						// its "video" subfolder.
						DataCleanManager.cleanCustomCache(Bimp.SDPATH
								.substring(0, Bimp.SDPATH.length() - 1));
						DataCleanManager.cleanCustomCache(Bimp.SDPATH
								+ "video");
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().clearDiskCache();
						DataCleanManager.cleanCustomCache(filePath);
						DataCleanManager.cleanExternalCache(activity
								.getApplicationContext());

						// 退出账号,清空所有信息
						SharedPreferences info = activity.getSharedPreferences(
								"info", 0);
						// After clear and commit, only "flag" (false) and "username" are written
						// back, so those are the only keys left in "info".
						Editor edit = info.edit();
						edit.clear();
						edit.commit();
						edit.putBoolean("flag", false);
						edit.putString("username", username);
						edit.commit();
						// Clears "innfo" as well, removing the stored head image path and name.
						activity.getSharedPreferences("innfo", 0).edit()
								.clear().commit();

					}
				});
				alertDialog.setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
				alertDialog.show();
				break;
			case "3":
				// 清理缓存
				DataCleanManager.cleanInternalCache(activity
						.getApplicationContext());
				DataCleanManager.cleanCustomCache(Bimp.SDPATH.substring(0,
						Bimp.SDPATH.length() - 1));
				DataCleanManager.cleanCustomCache(Bimp.SDPATH + "video");
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiskCache();
				DataCleanManager.cleanCustomCache(filePath);
				DataCleanManager.cleanExternalCache(activity
						.getApplicationContext());
				// The cleanup above runs synchronously; the dialog then stays for a fixed one
				// second before the completion toast.
				dialog.show();
				Handler handler = new Handler(new Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						dialog.dismiss();
						Toast.popupToast(activity.getApplicationContext(),
								"清理完成");
						return true;
					}
				});
				handler.sendEmptyMessageDelayed(1, 1000);
				break;
			case "4":
				startActivity(new Intent(activity, LoadingActivity.class));
				break;
			case "5":
				// isUpData comes from an earlier response. Otherwise the check is re-sent with
				// isshow set so its reply is surfaced to the user.
				if (isUpData) {
					startActivity(new Intent(activity, UpDataActivity.class)
							.putExtra("memo", memo));
				} else {
					RequestParams params = new RequestParams(
							URLList.LOGIN_1 + ":8000/jk/update_a.aspx?bbh="
									+ getVersionName()
									+ "&key="
									+ getVersionCode(activity
											.getApplicationContext()));
					networkUtil.requestDataByPost(2, params);
					isshow = true;
				}
				break;

			case "6":
				startActivity(new Intent(activity, GYWMActivity.class));
				break;
			case "7":
				alertDialog.builder();
				alertDialog.setTitle("温馨提示");
				alertDialog.setMsg("是否要拨打4000000000");
				alertDialog.setPositiveButton("拨打", new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent DialIntent = new Intent("android.intent.action."
								+ "DIAL", Uri.parse("tel:" + "4000000000"));
						// Sets the new-task flag on the dial intent before starting it.
						DialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(DialIntent);

					}
				});
				alertDialog.setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
				alertDialog.show();
				break;
			case "8":
				startActivity(new Intent(activity, DuoActivity.class));
				break;
			case "9":
				startActivity(new Intent(activity, WTFKActivity.class));
				break;

			case "10":
				startActivity(new Intent(activity, TSActity.class));
				break;
			}
		}
	}

	@Override
	public void onDataReceived(int requestID, Map<String, Object> baseMap) {
		switch (requestID) {
		case 2:
			Log.i(baseMap.toString() + "===");
			Object result = baseMap.get("Result");

			// Only Result "1" updates state; any other result leaves isUpData and memo as they
			// were.
			if (result.equals("1")) {
				Map<String, String> dataMap = (Map<String, String>) baseMap
						.get("Data");
				memo = dataMap.get("memo");
				// The reply Message "已经最新" means no update; any other message is treated as a new
				// version.
				if (dataMap.get("Message").equals("已经最新")) {
					if (isshow)
						Toast.popupToast(activity.getApplicationContext(),
								"已经是最新版了");
					isUpData = false;
				} else {
					isUpData = true;
					if (isshow)
						startActivity(new Intent(activity, UpDataActivity.class)
								.putExtra("memo", memo));
				}
				// Passes the flag to the adapter so the list can reflect whether an update exists.
				adapter.setIsUpData(isUpData);
			}
			break;
		}
	}

	@Override
	public void onErrorOccured(int requestID, String errorMsg) {
	}

	@Override
	public void onDestroy() {
		// 清理消息
		super.onDestroy();
		// Drops queued blur messages; nulling the field makes the background thread's null check
		// skip any later send.
		handler.removeCallbacksAndMessages(null);
		handler = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head:
			((NewActivity) getActivity()).changeHead(v);
			break;
		case R.id.rb_jiazhang:
			rbCheck(jiazhang);
			break;
		case R.id.rb_jiaoshi:
			rbCheck(jiaoshi);
			break;
		case R.id.rb_yuanzhang:
			rbCheck(yuanzhang);
			break;
		}
	}

}
