/*
 * Builds the "mine" settings screen: a list whose header shows the user's blurred and rounded
 * avatar, greeting and role switcher, followed by rows of settings actions. Stored preferences
 * ("info" and "innfo") decide the visible roles, the rows and the avatar URL. A background thread
 * fetches the avatar and posts it to this fragment's handler, which blurs it into the header
 * backdrop. An update check runs when the view is created, and its reply is kept for the version
 * row. Row clicks are matched by entity id and lead to other screens, cache cleanup, logout or a
 * second update check.
 */
package com.galdeto.bbyclient.main;

import com.galdeto.bbyclient.utils.URLList;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.utils.IYWCacheService;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.common.AppManager;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.login.FucationTool;
import com.galdeto.bbyclient.login.LoadingActivity;
import com.galdeto.bbyclient.login.LoginActivity;
import com.galdeto.bbyclient.main.NewActivity.ShenFenCallBack;
import com.galdeto.bbyclient.paycenter.PayMonitorRecordActivity;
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

/**
 * The fragment is its own list-item, network and click listener. Every request passes its request
 * code (0 for logout, 2 for the update check) back to onDataReceived, which only handles code 2.
 */
public class WoDeFragment extends Fragment implements OnItemClickListener, NetworkInterface, OnClickListener {

	private NewActivity activity;
	private YLListView listView;
	private ImageView iv;
	private LoadingDialog dialog;
	private SzAdapter adapter;
	private ImageView mHeadImg;
	/**
	 * The host activity's handler, taken in onCreate. It is separate from the handler field below,
	 * which only this fragment uses.
	 */
	private Handler handler2;
	private String headImage;
	private TextView textView;

	/**
	 * Screen width in pixels, read once in onCreate. It sets the list header's final top height.
	 */
	private int width;
	private CheckBox soundCheckBox;
	private CheckBox vibrationCheckBox;

	private NetworkUtil networkUtil;
	/**
	 * Set only by a successful update-check reply. True means a newer version exists and memo
	 * holds its notes.
	 */
	private boolean isUpData;
	/**
	 * Becomes true only when the user taps the version row while no update is known. The next
	 * update reply then shows a toast or opens the update screen, instead of only updating the row
	 * badge.
	 */
	private boolean isshow;
	private String memo;
	private IYWCacheService mCacheService;
	private RadioButton jiazhang;
	private RadioButton jiaoshi;
	private RadioButton yuanzhang;
	private LinearLayout ll_shenfen;
	/**
	 * The account values read once in onCreate. They feed the logout URL, so changes to the
	 * preferences after creation are not seen here.
	 */
	private String xjid;
	private String xjflag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (NewActivity) getActivity();
		dialog = new LoadingDialog(activity, "正在清理");
		networkUtil = new NetworkUtil(this);
		// The activity must already exist and be a NewActivity: the cast, the handler and the
		// preferences all depend on it. Attaching this fragment elsewhere would throw a
		// ClassCastException.
		handler2 = activity.getHandler();
		SharedPreferences info = activity.getSharedPreferences("info", 0);
		xjid = info.getString("xjid", "");
		xjflag = info.getString("xjflag", "");

		WindowManager wm = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		
		// Each time the activity reports a new head image, the avatar, backdrop and greeting are
		// reloaded from the "innfo" preferences. The role callback is left empty.
		activity.setShen(new ShenFenCallBack() {
			@Override
			public void imageCall(String result) {
				setHeadImage();
			}
			@Override
			public void callBack(boolean isJia, boolean isJiao, boolean isYuan) {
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

		// The header is inflated without a parent and added with addHeaderView. It therefore sits
		// at list position 0, which onItemClick ignores.
		View inflate = LayoutInflater.from(activity.getApplicationContext())
				.inflate(R.layout.item_image, null);
		iv = (ImageView) inflate.findViewById(R.id.iv);

		mHeadImg = (ImageView) inflate.findViewById(R.id.iv_head);
		setShenFen(inflate);
	

		listView.addHeaderView(inflate);

		adapter = new SzAdapter(new ArrayList<SzEntity>(), activity);
		// getData must run after the adapter exists, because it fills that adapter. setHeadImage
		// needs the header views that setShenFen just found.
		getData();
		setHeadImage();
		listView.setAdapter(adapter);
		// The header's final height is four fifths of the screen width; for example, a width of
		// 1080 gives 864.
		listView.setFinalTopHeight(width * 4 / 5);
		listView.setOnItemClickListener(this);

		// A silent update check: isshow is still false here, so the reply only records isUpData
		// and marks the adapter.
		RequestParams params = new RequestParams(
				URLList.LOGIN_1 + ":8000/jk/update_a.aspx?bbh="
						+ getVersionName() + "&key="
						+ getVersionCode(activity.getApplicationContext()));
		networkUtil.requestDataByPost(2, params);

	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.i("testfragment", "wode hidden:" + hidden);
		if(!hidden) {
			// A time of 0 is already past, so message 21 is delivered to the activity's handler
			// right away each time this fragment becomes visible.
			handler2.sendEmptyMessageAtTime(21, 0);
		}
	}


	/**
	 * Shows one radio button per role that has functions in FucationTool, and restores the saved
	 * role. The role row is hidden unless at least two roles are available. For example, if only
	 * the parent list is non-empty, count is 1 and the row is GONE.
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
		String shenfen = activity.getSharedPreferences("info", 0).getString("shenfen", "");
		// The saved codes "1", "2" and "3" match the codes rbCheck writes. An empty or unknown
		// value leaves every button unchecked.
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
		int count = 0;
		if(FucationTool.jiaFucation.size()>0) {
			count++;
			jiazhang.setVisibility(View.VISIBLE);
		}else{
			jiazhang.setVisibility(View.GONE);
		}
		if(FucationTool.jiaoFucation.size()>0) {
			count++;
			jiaoshi.setVisibility(View.VISIBLE);
		}else{
			jiaoshi.setVisibility(View.GONE);
		}
		if(FucationTool.yuanFucation.size()>0) {
			count++;
			yuanzhang.setVisibility(View.VISIBLE);
		}else{
			yuanzhang.setVisibility(View.GONE);
		}
		if(count < 2) {
			ll_shenfen.setVisibility(View.GONE);
		}else{
			ll_shenfen.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Makes the buttons act as one exclusive group by clearing all three before checking rb. It
	 * then stores the role code for that button. Restoring a role in setShenFen writes back the
	 * same value.
	 */
	private void rbCheck(RadioButton rb) {
		jiazhang.setChecked(false);
		yuanzhang.setChecked(false);
		jiaoshi.setChecked(false);
		rb.setChecked(true);
		
		switch (rb.getId()) {
		case R.id.rb_jiazhang:
			// 家长
			activity.getSharedPreferences("info", 0).edit()
					.putString("shenfen", "1").commit();
			break;

		case R.id.rb_jiaoshi:
			// 教师
			activity.getSharedPreferences("info", 0).edit()
					.putString("shenfen", "2").commit();
			break;

		case R.id.rb_yuanzhang:
			// 园长
			activity.getSharedPreferences("info", 0).edit()
					.putString("shenfen", "3").commit();
			
			break;
		}
	}

	/**
	 * The avatar URL is read once and used twice: a background thread loads it as a Bitmap for the
	 * blurred backdrop, and ImageLoader shows it rounded in the head view.
	 */
	private void setHeadImage() {
	
		SharedPreferences innfo = activity.getSharedPreferences("innfo", 0);
		headImage = innfo.getString("img", "");
		new Thread() {
			public void run() {
				super.run();

				Message msg = new Message();
				msg.what = 1;
				msg.obj = Tool.getBitmap(headImage);
				// The handler field is copied into a local and checked because onDestroy sets it
				// to null. A thread that finishes after the fragment is destroyed then posts
				// nothing.
				Handler h = handler;
				if (h == null) {
					return;
				}
				if (msg.obj == null) {
					// A null bitmap sends message 3, which blurs the default drawable instead.
					// Both messages are handled on the handler's thread, not on this worker
					// thread.
					h.sendEmptyMessageAtTime(3, 0);
					Log.i("testwodefragment", "kong de ");
				} else {
					h.sendMessage(msg);
					Log.i("testwodefragment", "feikong ");
				}

			};
		}.start();

		ImageLoader.getInstance().displayImage(innfo.getString("img", ""),
				mHeadImg, RoundImage.setRoundImage());
		
		String name = innfo.getString("name", "");
		
		textView.setText("hi "+name);
		
	}

	/**
	 * Returns an empty string if the package lookup fails. The version row and the update URL then
	 * carry no version name.
	 */
	private String getVersionName() {
		String versionName = "";
		PackageManager packageManager = activity.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(activity
					.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

	/**
	 * Returns 0 if the package lookup fails. This value is sent as the key parameter of the update
	 * check.
	 */
	public int getVersionCode(Context context) {
		int versionCode = 0;
		try {

			PackageManager manager = context.getPackageManager();

			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);

			versionCode = info.versionCode;// 版本号

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * List order is row order. The account-management row (8) and payment-center row (14) are
	 * added only when the saved role is "1". The rows are built once per view creation, so
	 * switching roles later does not rebuild them.
	 */
	private void getData() {

		List<SzEntity> list = new ArrayList<SzEntity>();

		SzEntity entity8 = new SzEntity();
		entity8.setId("8");
		entity8.setName("账户管理");
		SharedPreferences info = activity.getSharedPreferences("info", 0);
		if (info.getString("shenfen", "").equals("1")) {
			list.add(entity8);
		}

		SzEntity entity1 = new SzEntity();
		entity1.setId("1");
		entity1.setName("修改密码");
		list.add(entity1);

		SzEntity entity3 = new SzEntity();
		entity3.setId("3");
		entity3.setName("清理缓存");
		entity3.setNeedDiliver(true);
		list.add(entity3);

		SzEntity entity14 = new SzEntity();
		entity14.setId("14");
		entity14.setName("缴费中心");
		entity14.setNeedDiliver(true);
		if (info.getString("shenfen", "").equals("1")) {
			list.add(entity14);
		}

		SzEntity entity10 = new SzEntity();
		entity10.setId("10");
		entity10.setName("推送管理");
		entity10.setNeedDiliver(true);
		list.add(entity10);

		SzEntity entity4 = new SzEntity();
		entity4.setId("4");
		entity4.setName("功能介绍");
		list.add(entity4);

		SzEntity entity5 = new SzEntity();
		entity5.setId("5");
		entity5.setName(getText(R.string.set_up_version) + getVersionName());
		list.add(entity5);

		SzEntity entity6 = new SzEntity();
		entity6.setId("6");
		entity6.setName("关于我们");
		list.add(entity6);

		SzEntity entity7 = new SzEntity();
		entity7.setId("7");
		entity7.setName("联系我们");
		list.add(entity7);

		SzEntity entity9 = new SzEntity();
		entity9.setId("9");
		entity9.setName("问题反馈");
		entity9.setNeedDiliver(true);
		list.add(entity9);

		SzEntity entity2 = new SzEntity();
		entity2.setId("2");
		entity2.setName("注销登录");
		list.add(entity2);

		adapter.addList(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header view, so it has no settings row.
		if (position == 0) {
			return;
		}
		Log.i("testsetyw", "position:" + position);
		// The adapter item is cast to String and matched against the entity ids set in getData,
		// not against list positions.
		String item = (String) parent.getAdapter().getItem(position);
		AlertDialog alertDialog = new AlertDialog(activity);
		switch (item) {
		case "1":
			SharedPreferences info = activity.getSharedPreferences("info", 0);
			String username = info.getString("username", "");
			String artid = info.getString("artid", "");
			String xjflag = info.getString("xjflag", "");
			startActivity(new Intent(activity, ChanPassActivity.class)
					.putExtra("username", username).putExtra("artid", artid)
					.putExtra("xjflag", xjflag));
			break;
		case "2":
			alertDialog.builder();
			alertDialog.setTitle("温馨提示");
			alertDialog.setMsg("您确定要注销登录吗？");
			alertDialog.setPositiveButton("注销", new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 注销
					String exitUrl = URLList.LOGIN_1 + ":8000/gl/jk/exit.aspx?username=" + xjid+"&xjflag=" + WoDeFragment.this.xjflag;
					RequestParams params = new RequestParams(exitUrl);

					networkUtil.requestData(0, params);
					SharedPreferences info = activity.getSharedPreferences(
							"info", 0);
					// The username is read before the preferences are cleared, so it can be
					// written back afterwards.
					String username = info.getString("username", "");
					DataCleanManager.cleanInternalCache(activity
							.getApplicationContext());
					// Dropping the last character turns a path that ends in a separator into the
					// directory path itself. For example, "a/b/" becomes "a/b".
					DataCleanManager.cleanCustomCache(Bimp.SDPATH.substring(0,
							Bimp.SDPATH.length() - 1));
					DataCleanManager.cleanCustomCache(Bimp.SDPATH + "video");
	
					ImageLoader.getInstance().clearMemoryCache();
					ImageLoader.getInstance().clearDiskCache();
					DataCleanManager.cleanCustomCache(filePath);
					DataCleanManager.cleanExternalCache(activity
							.getApplicationContext());

					SharedPreferences info1 = activity.getSharedPreferences(
							"info", 0);
					// After clear, only the username and a false flag are put back into "info".
					// The "innfo" avatar and name are wiped completely, and then every activity is
					// finished behind the new login screen.
					Editor edit = info1.edit();
					edit.clear();
					edit.commit();
					edit.putBoolean("flag", false);
					edit.putString("username", username);
					edit.commit();
					activity.getSharedPreferences("innfo", 0).edit().clear()
							.commit();

					startActivity(new Intent(activity, LoginActivity.class));
					AppManager.getAppManager().finishAllActivity();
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
			// Cleanup runs on this thread while the dialog is showing. The dialog is dismissed
			// only by message 2, which clearYWCahe always schedules.
			dialog.show();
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
			// 清理云旺缓存
			clearYWCahe();

			break;
		case "4":
			startActivity(new Intent(activity, LoadingActivity.class));
			break;
		case "5":
			// A known update opens the update screen at once. Otherwise a new check is sent and
			// isshow is set, so the reply can report its result to the user.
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
					// 联系我们
					Intent DialIntent = new Intent("android.intent.action.DIAL",
							Uri.parse("tel:4000000000"));
					// ACTION_DIAL only opens the dialer with the number filled in, and does not
					// place the call.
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
			// 问题反馈
			startActivity(new Intent(activity, WTFKActivity.class));
			break;
		case "10":
			// 推送管理
			startActivity(new Intent(activity, TSActity.class));
			break;
		case "11":
			// The checkbox is looked up inside the clicked row's view, so this works only for rows
			// whose layout contains that id.
			soundCheckBox = (CheckBox) view
					.findViewById(R.id.setting_sound_check);
			boolean oldCheck = soundCheckBox.isChecked();
			soundCheckBox.setChecked(!oldCheck);

			break;
		case "12":
			vibrationCheckBox = (CheckBox) view
					.findViewById(R.id.setting_sound_check);
			boolean oldCheck2 = vibrationCheckBox.isChecked();
			vibrationCheckBox.setChecked(!oldCheck2);
			break;
		case "14":
			// 缴费中心
			startActivity(new Intent(activity, PayMonitorRecordActivity.class));
			break;
		case "13":

			break;

		}
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		if (what == 2) {
			Log.i(data.toString() + "===");
			// Only a Result of "1" is handled. Data is read as a string map, and a Message of
			// "已经最新" means the installed version is current.
			if (data.get("Result").equals("1")) {
				Map<String, String> map = (Map<String, String>) data
						.get("Data");

				memo = map.get("memo");

				if (map.get("Message").equals("已经最新")) {
					if (isshow) {
						Toast.popupToast(activity.getApplicationContext(),
								"已经是最新版了");
					}
					isUpData = false;
				} else {
					isUpData = true;
					if (isshow) {
						startActivity(new Intent(activity, UpDataActivity.class)
								.putExtra("memo", memo));
					}
				}
				// The adapter gets the same flag, so the version row can reflect whether an update
				// is available.
				adapter.setIsUpData(isUpData);

			}
		}
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending messages are dropped and the field is set to null, so a late avatar thread finds
		// no handler to post to.
		handler.removeCallbacksAndMessages(null);
		handler = null;
	}

	/**
	 * 接收子线程传过来的值
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		// Handles messages from the avatar thread and the cache cleanup on the thread that created
		// the handler. For 1 and 3, the image is center-cropped to 120 px, drawn onto a fresh
		// 120×120 ARGB_8888 bitmap with filtering, and passed to FastBlur.doBlur with 10 and true.
		// A null object in message 1 falls back to the default drawable.
		@Override
		public boolean handleMessage(Message message) {

			Log.i("testwodefragment", "message.what:" + message.what);
			if (message.what == 1) {

				Bitmap bitmap = null;
				if (message.obj != null) {
					bitmap = (Bitmap) message.obj;
				} else {
					bitmap = ((BitmapDrawable) activity.getResources()
							.getDrawable(R.drawable.moren)).getBitmap();
				}

				Bitmap cutedBitmap = Tool
						.centerSquareScaleBitmap(bitmap, 120);
				Bitmap temp = Bitmap.createBitmap(120, 120, Config.ARGB_8888);

				Canvas t = new Canvas(temp);
				Paint p = new Paint();
				p.setFlags(Paint.FILTER_BITMAP_FLAG);
				t.drawBitmap(cutedBitmap, 0, 0, p);

				bitmap = FastBlur.doBlur(temp, 10, true);
			
				iv.setImageBitmap(bitmap);

				if (bitmap.isRecycled()) {
					bitmap.recycle();
				}

			} else if (message.what == 2) {
				// Message 2 ends the "正在清理" dialog opened by the clear-cache row.
				dialog.dismiss();
				Toast.popupToast(activity.getApplicationContext(), "清理完成");
			} else if (message.what == 3) {

				Bitmap bitmap = ((BitmapDrawable) activity.getResources()
						.getDrawable(R.drawable.moren)).getBitmap();

				Bitmap cutedBitmap = Tool
						.centerSquareScaleBitmap(bitmap, 120);
				Bitmap temp = Bitmap.createBitmap(120, 120, Config.ARGB_8888);

				Canvas t = new Canvas(temp);
				Paint p = new Paint();
				p.setFlags(Paint.FILTER_BITMAP_FLAG);
				t.drawBitmap(cutedBitmap, 0, 0, p);

				bitmap = FastBlur.doBlur(temp, 10, true);
				iv.setImageBitmap(bitmap);

				if (bitmap.isRecycled()) {
					bitmap.recycle();
				}

			}
			return true;
		}
	});

	// 更改头像、切换身份
	@Override
	public void onClick(View v) {
		// Tapping the head lets the activity change the avatar, which later triggers imageCall.
		// Role taps go through rbCheck to keep exactly one button checked and to save the choice.
		switch (v.getId()) {
		case R.id.iv_head:
			((NewActivity)getActivity()).changeHead(v);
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

	/**
	 * Built from external storage when the fragment is constructed. Both cache-clearing paths
	 * delete it.
	 */
	private String filePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/YeyChild/Camera/";

	/**
	 * Every path posts message 2 after 1000 ms: success, error, or no cache service set. This
	 * means the cleanup dialog is always dismissed.
	 */
	private void clearYWCahe() {
		if (mCacheService == null) {
			handler.sendEmptyMessageDelayed(2, 1000);
			return;
		}
		mCacheService.clearCache(new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				handler.sendEmptyMessageDelayed(2, 1000);
			}

			@Override
			public void onProgress(int progress) {

			}

			@Override
			public void onError(int code, String info) {
				handler.sendEmptyMessageDelayed(2, 1000);
			}
		});
	}

}
