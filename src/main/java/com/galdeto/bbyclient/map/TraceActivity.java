/*
 * Shows a school bus's live position and path on an AMap map and polls a server for updates.
 * onCreate sends an initial request, and onDataReceived routes its reply (what 1) to set up the
 * bus header. It then either parses GPS history on a worker thread or starts polling at once. A
 * one-second ticker thread posts to the UI handler, which counts down and issues each poll (what
 * 2) that dealData draws. The popup menu re-centres the map, toggles 2D/3D or starts a one-time
 * track correction, whose TraceListener callbacks update the overlay. Position fields, flags and
 * the countdown are shared between these paths.
 */
package com.galdeto.bbyclient.map;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.amap.api.trace.TraceOverlay;
import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.utils.URLList;
import com.galdeto.bbyclient.view.AlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class TraceActivity extends BaseActivity implements TraceListener, View.OnClickListener, NetworkInterface, AMap.InfoWindowAdapter {

	/**
	 * Initial request, filled by String.format with the student id and the school id; its reply is
	 * handled as what 1.
	 */
	private static final String URL = URLList.XCROOT + "/Js_s.aspx?flag=1&xsid=%s&depid=%s";
	/**
	 * Polling request, filled with the student id and the current bus id; every reply is handled
	 * as what 2 by dealData.
	 */
	private static final String URL2 = URLList.XCROOT + "/Js_s.aspx?flag=2&xsid=%s&BusID=%s";
	
	private NetworkUtil networkUtil;
	
	private String xsid;
	private String depid;	//学校id
	
	private CarEntity carEntity;		// 校车实体
	private ListView listView;			// 乘车记录列表
	private UpOffAdapter adapter;		// 乘车适配器

	private LoadingDialog dialog;		// 加载等待进度框
	
	private RelativeLayout root;		// 根布局
	private ImageView activity_add;		// 添加按钮
	private TextView tv_time;		// 时间更新显示
	private TextView tv_carinfo;	// 车队信息
	private TextView tv_phone;		// 电话号码
	private LinearLayout ll_phone;	// 电话布局
	
	/**
	 * Poll interval in seconds; it is replaced by the server's "Times" value (or the bus entity's)
	 * once the initial reply arrives.
	 */
	private int time = 5;			// 获取数据时间间隔默认5s
	private int second = time;		// 实时倒计时
	
	/**
	 * Keeps the ticker thread looping; clearing it stops the thread after its current one-second
	 * sleep and makes a pending what 2 message return early.
	 */
	private boolean flagThread = true;		// 跟新时间线程标志
	/**
	 * Nothing here changes it, so the decimal-precision check on coordinates runs on every history
	 * and poll point.
	 */
	private boolean gpsFlag = true;		// 是否校验经纬度小数位数
	
	private String nowdate;		// 时间
	private Double longitude;		// 经度
	private Double latitude;		// 纬度
	private Double longitude2;		// 经度
	private Double latitude2;		// 纬度
	/**
	 * Set to true only when GPS history produced at least one point and was drawn; while false, a
	 * first poll point without enough decimals closes the screen.
	 */
	private boolean isLaLoNull = false;	// 判断当前经纬度是否为null
	private String nowdate2;		// 更新时间
	private List<LatLng> noTraceList;
	
	private AMap mAMap;
	private MapView mMapView;
	
	/**
	 * Accepted history points, filled on the parsing thread. They are drawn as the initial line
	 * and passed to the correction service, then cleared once correction finishes.
	 */
	private List<TraceLocation> mTraceList;//记录点的集合
	/**
	 * Correction overlays keyed by line id; only mSequenceLineID is ever put here, and nothing
	 * removes it.
	 */
	private ConcurrentMap<Integer, TraceOverlay> mOverlayList = new ConcurrentHashMap<Integer, TraceOverlay>();
	/**
	 * Fixed id for the correction request and its overlay, so correction can be requested at most
	 * once per screen instance.
	 */
	private int mSequenceLineID = 1000;
	private LBSTraceClient mTraceClient;
	/**
	 * Passed unchanged as the coordinate type of the correction query.
	 */
	private int mCoordinateType = 1;
	/**
	 * The one bus marker on the map; each new position destroys the old marker before storing the
	 * replacement here.
	 */
	private Marker marker2;
	
	/**
	 * True until the first dotted raw line is drawn, so only that first draw clears the map
	 * beforehand.
	 */
	private boolean firstTraceFlag = true;	// 首次轨迹纠偏flag
	/**
	 * Stays true unless the first poll had no previous point to draw from. While true, a poll
	 * repeating the last position and time is not redrawn, and an empty poll closes the screen.
	 */
	private boolean firstGetUp = true;		// 是否第一次获取到上车人员信息
	/**
	 * Derived from each poll's boarding records: true if any record lacks a get-off time, false if
	 * all have one. It decides between extending the line and only moving the camera.
	 */
	private boolean isInBusFlag = true;		// 是否在车上
	private boolean isD3 = false;			// 默认2D地图
	/**
	 * Set from the initial reply: true unless it reported "False". Later polls compare against it
	 * to detect a change of boarding state.
	 */
	private boolean isTempGetOff = false;	// 判断当前返回的是否是所有人员信息
	/**
	 * Boarding state passed in by the caller; an empty or missing value closes the screen, and a
	 * different server value ends the screen with a notice.
	 */
	private String isXTInBus = "";			// 进入方位后保存当前校车行车状态
	
	/**
	 * Created while the activity is being constructed on the main thread, so both message kinds
	 * run where views and the map may be touched. what 1 is the ticker's countdown, and what 2
	 * signals that history parsing finished.
	 */
	private Handler handler = new Handler (new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Message 2 arrives once the initial GPS history has been parsed off the main thread.
			// With at least one accepted point, the history is drawn first. Either way the
			// one-second countdown starts; without a point isLaLoNull stays false, so a first poll
			// without a precise enough point closes the screen.
			if(msg.what == 2){
				if(!flagThread){
					return true;
				}
				if(nowdate != null && longitude != null && latitude != null && mTraceList.size() > 0){
					isLaLoNull = true;
					addTestLocationMarker("更新时间："+nowdate);
					addInitLine();
					if (dialog != null) {
						dialog.dismiss();
					}
					flagThread = true;
					thread.start();
					getData(2);
				}else{
					isLaLoNull = false;
					flagThread = true;
					if(!thread.isAlive()){
						thread.start();
					}
					getData(2);
				}
			}else if (msg.what == 1) {
				// Counts down once per tick and polls when the count reaches zero. For example,
				// with time 5 the label shows 4, 3, 2 and 1, then the count resets to 5, a poll is
				// sent and "5s" is shown.
				second--;
				if (second == 0) {
					second = time;
					getData(2);
				}
				tv_time.setText(second + "s");
			}
			return true;
		}
	});
	/**
	 * A single Thread object, which Java allows to be started only once; this is why callers check
	 * isAlive before starting it.
	 */
	private Thread thread = new Thread(){

		@Override
		public void run() {
			super.run();
			while (flagThread) {
				try {//每秒执行handler.sendEmptyMessageAtTime(1, 0)
					sleep(1000);
					// An uptime of 0 is already past, so the tick is queued for immediate delivery
					// on the UI thread.
					handler.sendEmptyMessageAtTime(1, 0);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	};
	
	/**
	 * The MapView must receive onCreate with the saved state before its map is used. Data loading
	 * only begins when a boarding state was passed in; otherwise a non-cancellable dialog closes
	 * the screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trace);
		
		mMapView = (MapView) findViewById(R.id.map);
		mMapView.onCreate(savedInstanceState); 
		findViewById(R.id.activity_finsh).setOnClickListener(this);
		
		networkUtil = new NetworkUtil(this);
		dialog = new LoadingDialog(this, getString(R.string.isloading));

		// The student id is read from the "xjid" key, and the school id from "depid"; both default
		// to empty strings.
		SharedPreferences info = getSharedPreferences("info", Context.MODE_PRIVATE);
		xsid = info.getString("xjid", "");
		depid = info.getString("depid", "");
		
		// Bus details from the caller. They are kept only when the initial reply says "False";
		// otherwise a new entity is built from the reply.
		carEntity = (CarEntity) getIntent().getSerializableExtra("carentity");
		isXTInBus = getIntent().getStringExtra("isInBus");
		
		// Views, menu and map are set up only on this branch, so the fields they assign stay null
		// when the screen is closed at once.
		if(isXTInBus!=null && isXTInBus.length()>0){
			root = (RelativeLayout) findViewById(R.id.root);
			activity_add = (ImageView) findViewById(R.id.activity_add);
			activity_add.setOnClickListener(this);
			tv_carinfo = (TextView) findViewById(R.id.tv_carinfo);
			tv_time = (TextView) findViewById(R.id.tv_time);
			tv_phone = (TextView) findViewById(R.id.tv_phone);
			tv_phone.setOnClickListener(this);
			ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
			
			initMenu();		// 初始化菜单布局
			init();
			getInitData();
			dialog.show();
		}else{
			AlertDialog alertDialog = new AlertDialog(this);
			alertDialog.builder();
			alertDialog.setCancelable(false);
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setTitle("温馨提示");
			alertDialog.setMsg("状态改变，请重新进入");
			alertDialog.setPositiveButton("确定", new android.view.View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			alertDialog.show();
		}
		
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Obtains the map once, creates the point lists and registers this activity as the
		// info-window renderer before any marker is added.
		if (mAMap == null) {
			mAMap = mMapView.getMap();
		}
		mTraceList = new ArrayList<TraceLocation>();
		noTraceList = new ArrayList<LatLng>();
		mAMap.setInfoWindowAdapter(this);
	}
	
	/**
	 * 初始化菜单布局view
	 */
	private void initMenu(){
		findViewById(R.id.ll_menu).setVisibility(View.VISIBLE);		// 显示菜单布局
		listView = (ListView) findViewById(R.id.lv);
		adapter = new UpOffAdapter(this);
		listView.setAdapter(adapter);
	}

	/**
	 * 第一次初始化数据
	 */
	private void getInitData() {
		// Request code 1 routes the reply to the initial-setup branch of onDataReceived.
		String tempurl = String.format(URL, xsid, depid);
		RequestParams params = new RequestParams(tempurl);
		networkUtil.requestData(1, params);
	}
	
	/**
	 * 获取实时数据
	 */
	private void getData(int what) {
		// Uses the bus id of the current carEntity, which the initial reply may have replaced. The
		// request code passed in chooses the reply branch.
		String tempurl = String.format(URL2, xsid, carEntity.getBusID());
		RequestParams params = new RequestParams(tempurl);
		networkUtil.requestData(what, params);
	}

	/**
	 * Replies whose "Result" is missing or not "1" are dropped without any UI change, so the
	 * loading dialog stays up.
	 */
	@Override
	public void onDataReceived(int what, Map<String, Object> data) {

		// Comparing with equals against "1" means the value must be exactly that string.
		if (data.get("Result") != null && data.get("Result").equals("1")) {			// 请求数据成功
			
			if(what == 1){
				List<Map<String, String>> busDataList = (List<Map<String, String>>) data.get("BusData");		// 当前校车
				if(busDataList != null && busDataList.size()>0){
					
					String isInBus = (String) data.get("IsInBus");
					// If the server's boarding state differs from the one the screen was opened
					// with, the screen is stale: a notice saying boarded or got off is shown, and
					// OK closes it.
					if(isInBus != null && !isInBus.equals(isXTInBus)){
						String msg = "";
						if(isInBus.equals("True")){
							msg = "您的孩子已上车";
						}else{
							msg = "您的孩子已下车";
						}
						AlertDialog alertDialog = new AlertDialog(this);
						alertDialog.builder();
						alertDialog.setCancelable(false);
						alertDialog.setCanceledOnTouchOutside(false);
						alertDialog.setTitle("温馨提示");
						alertDialog.setMsg(msg);
						alertDialog.setPositiveButton("确定", new android.view.View.OnClickListener() {
							@Override
							public void onClick(View view) {
								finish();
							}
						});
						alertDialog.show();
					}else{
						
						// When not boarded, bus details come from "BusData"; otherwise they come
						// from "Bus". The same choice records the initial state in isTempGetOff
						// for later polls.
						List<Map<String, String>> busList = null;
						if(isInBus != null && isInBus.equals("False")){		// 未上车
							busList = (List<Map<String, String>>) data.get("BusData");
							isTempGetOff = false;	// 假下车
						}else{
							busList = (List<Map<String, String>>) data.get("Bus");
							isTempGetOff = true;	// 上车
						}
						
						if(busList != null && busList.size()>0){
							
							// The "BusID" comes from the first "BusData" entry, while the other
							// details come from the first "Bus" entry.
							if(!"False".equals(isInBus)){
								carEntity = new CarEntity();
								carEntity.setBusID(busDataList.get(0).get("BusID"));
								carEntity.setBusNo(busList.get(0).get("BusNo"));
								carEntity.setBusName(busList.get(0).get("BusName"));
								carEntity.setOperName(busList.get(0).get("OperName"));
								carEntity.setOperTel(busList.get(0).get("OperTel"));
								carEntity.setTimes(busList.get(0).get("Times"));
								// A non-numeric "Times" returns here. Polling is never started,
								// and the loading dialog stays shown.
								try {
									time = Integer.parseInt(busList.get(0).get("Times"));
									second = time;
									tv_time.setText(second + "s");
								} catch (NumberFormatException e) {
									e.printStackTrace();
									return;
								}
								
								StringBuffer temp = new StringBuffer();
								temp.append(busList.get(0).get("BusName"));
								temp.append("("+busList.get(0).get("BusNo")+")");
								if(!Tool.isEmptyOfString(busList.get(0).get("OperName"))){
									temp.append("\n"+busList.get(0).get("OperName"));
								}
								
								// 联系电话
								if(!Tool.isEmptyOfString(busList.get(0).get("OperTel"))){
									ll_phone.setVisibility(View.VISIBLE);
									tv_phone.setText(""+busList.get(0).get("OperTel"));
								}else{
									ll_phone.setVisibility(View.GONE);
								}
								
								tv_carinfo.setText(temp);
								
							}else{
								// Falls back to a 5-second interval when the passed-in entity
								// carries no interval.
								try {
									if (carEntity.getTimes() != null) {
										time = Integer.parseInt(carEntity.getTimes());
									} else {
										time = 5;
									}
									second = time;
									tv_time.setText(second + "s");
								} catch (NumberFormatException e) {
									e.printStackTrace();
									return;
								}
								
								StringBuffer temp = new StringBuffer();
								temp.append(carEntity.getBusName());
								temp.append("("+carEntity.getBusNo()+")");
								if(!Tool.isEmptyOfString(carEntity.getOperName())){
									temp.append("\n"+carEntity.getOperName());
								}
								
								// 联系电话
								if(!Tool.isEmptyOfString(carEntity.getOperTel())){
									ll_phone.setVisibility(View.VISIBLE);
									tv_phone.setText(""+carEntity.getOperTel());
								}else{
									ll_phone.setVisibility(View.GONE);
								}
								
								tv_carinfo.setText(temp);
								
							}
							
							// With history points, parsing runs off the main thread and posts what
							// 2 when done. Without them, the ticker starts and a first poll goes
							// out at once.
							final List<Map<String, String>> listMap = (List<Map<String, String>>) data.get("GPSData");
							if(listMap != null && listMap.size()>0){
								new Thread(){
									@Override
									public void run() {
										super.run();
										getLaLngData(listMap);
										// The uptime of 100 ms is already past, so the message is
										// delivered as soon as the UI thread is free. It runs
										// after the fields written by getLaLngData are set.
										handler.sendEmptyMessageAtTime(2, 100);
									}
								}.start();
							}else{
								// Starts the countdown only if the ticker is not running, because
								// a Thread cannot be started twice.
								flagThread = true;
								if(!thread.isAlive()){
									thread.start();
								}
								getData(2);
							}
							
							
						}else{
							// A reply with no bus details dismisses the loader and leaves only the
							// option to close the screen.
							if (this.dialog != null) {
								this.dialog.dismiss();
							}
							
							AlertDialog alertDialog = new AlertDialog(this);
							alertDialog.builder();
							alertDialog.setCancelable(false);
							alertDialog.setCanceledOnTouchOutside(false);
							alertDialog.setTitle("温馨提示");
							alertDialog.setMsg(getString(R.string.map_nocarinfo));
							alertDialog.setPositiveButton("确定", new android.view.View.OnClickListener() {
								@Override
								public void onClick(View view) {
									finish();
								}
							});
							alertDialog.show();
						}
					}
				}else{
					
					// An empty "BusData" list means no bus is assigned, and the screen is closed
					// the same way.
					if (this.dialog != null) {
						this.dialog.dismiss();
					}
					AlertDialog alertDialog = new AlertDialog(this);
					alertDialog.builder();
					alertDialog.setCancelable(false);
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.setTitle("温馨提示");
					alertDialog.setMsg(getString(R.string.map_nocarinfo));
					alertDialog.setPositiveButton("确定", new android.view.View.OnClickListener() {
						@Override
						public void onClick(View view) {
							finish();
						}
					});
					alertDialog.show();
				}
			}else if(what== 2){
				
				dealData(data);
				
			}
		}
	}

	/**
	 * Converts "yyyy-MM-dd HH:mm:ss" text to epoch milliseconds. Null or empty text gives the
	 * current time.
	 */
	private long changeDate(String dateTime) {
		long start = 0;
		if (dateTime != null && dateTime.length() > 0) {
			Calendar c = Calendar.getInstance();
			// On a parse failure the Calendar keeps its initial value, so the method returns
			// roughly the current time instead of failing.
			try {
				c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			start = c.getTimeInMillis();
		} else {
			start = System.currentTimeMillis();
		}
		return start;
	}

	/**
	 * Only hides the loading dialog; no retry is made, and polling continues if it was already
	 * running.
	 */
	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		// The AMap MapView must receive each lifecycle call from its host activity to manage its
		// rendering.
		super.onResume();
		mMapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		// The MapView is null-checked because onDestroy may run however onCreate ended.
		super.onDestroy();
		if(mMapView!=null){
			mMapView.onDestroy();
		}
		// Stops the ticker's loop. A tick already queued may still reach the handler.
		flagThread = false;	// 停止线程
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		switch (id) {
		case R.id.activity_finsh:
			finish();
			break;
			
		// Builds and shows the options popup anchored to the root layout.
		case R.id.activity_add:
			new PopupWindows(this, root);	// 弹出选择框
			break;
			
		case R.id.tv_phone:
			
			// Takes the number from the displayed label, which the initial reply fills.
			final String phone = Tool.getNoEmptyString(tv_phone.getText().toString().trim());
			
			String str = "是否拨打:" + phone;
			SpannableStringBuilder style = new SpannableStringBuilder(str);
			// The red span covers exactly the number. For example, a prefix of 5 characters and an
			// 11-digit number colour characters 5 to 16.
			int fstart = "是否拨打:".length();
			int fend = fstart + phone.length();
			style.setSpan(new ForegroundColorSpan(Color.RED), fstart, fend, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			
			AlertDialog alertDialog = new AlertDialog(this);
			alertDialog.builder();
			alertDialog.setTitle("温馨提示");
			alertDialog.setMsg(style);
			alertDialog.setPositiveButton("拨打", new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_DIAL only opens the dialer with the number filled in; it does not
					// place the call.
					Intent DialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
					DialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(DialIntent);
				}
			});
			alertDialog.setNegativeButton("取消", new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
			alertDialog.show();
			break;

		default:
			break;
		}
	}

	/**
	 * 自定义气泡
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		// Supplies the whole bubble layout for the bus marker. render fills in its title and
		// snippet.
		View infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Uses the same rendering as getInfoWindow with the contents-only layout.
		View infoContent = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
		render(marker, infoContent);
		return infoContent;
	}

	/**
	 * 自定义气泡内容
	 * 
	 * @param marker
	 * @param view
	 */
	public void render(Marker marker, View view) {
		// The title is shown in red at 12sp and the snippet in a blue tone at 10sp. A missing
		// value gives an empty text rather than leftover text.
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		if (title != null) {
			SpannableString titleText = new SpannableString(title);
			titleText.setSpan(new ForegroundColorSpan(Color.RED), 0, titleText.length(), 0);
			titleUi.setTextSize(12);
			titleUi.setText(titleText);

		} else {
			titleUi.setText("");
		}
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		if (snippet != null) {
			SpannableString snippetText = new SpannableString(snippet);
			snippetText.setSpan(new ForegroundColorSpan(Color.parseColor("#3CA9C4")), 0, snippetText.length(),
					0);
			snippetUi.setTextSize(10);
			snippetUi.setText(snippetText);
		} else {
			snippetUi.setText("");
		}
	}
	
	/**
	 * Clears everything on the map first, so any previous marker and line are removed before the
	 * bus marker is placed at the last accepted history point.
	 */
	private void addTestLocationMarker(String snippet) {
		mAMap.clear();
		String title = "校车位置";
		addMarker(latitude, longitude, title, snippet, BitmapDescriptorFactory.fromResource(R.drawable.map_bus));
		LatLng latlng = new LatLng(latitude, longitude);
		// The 3D view uses zoom 16 with tilt and bearing through a CameraPosition. The 2D view is
		// a flat zoom of 18; the same pair of values recurs wherever the camera is moved.
		if(isD3){//3D地图
			mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, 16, 38.5f, 300)));
		}else{//2D地图
			mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng,18));
		}
	}

	private void addMarker(double lat, double lon, String title, String snippet, BitmapDescriptor icon) {
		MarkerOptions markerOption = new MarkerOptions();
		LatLng markerPoint = new LatLng(lat, lon);
		markerOption.position(markerPoint);
		markerOption.title(title).snippet(snippet);
		markerOption.icon(icon);
		// Keeps the marker so later updates can destroy it, then opens its bubble, which calls
		// getInfoWindow.
		marker2 = mAMap.addMarker(markerOption);
		marker2.showInfoWindow();
	}

	/**
	 * 防偏离第一次
	 */
	private boolean getLaLngData(List<Map<String, String>> listMap) {
		
		// Runs on a worker thread and writes the shared position fields. It always returns true.
		Long intiTime = System.currentTimeMillis();
		
		for (int i = 0; i < listMap.size(); i++) {
			if(gpsFlag){
				String tlo = listMap.get(i).get("longitude");
				String tla = listMap.get(i).get("latitude");
				// The fraction is taken from the last dot to the end, including the dot. For
				// example, "113.123456789" gives ".123456789", 10 characters, so it is kept;
				// "113.12345" gives ".12345", 6 characters, so that point is skipped.
				String templo = tlo.substring(tlo.lastIndexOf("."), tlo.length());
				String templa = tla.substring(tla.lastIndexOf("."), tla.length());
				if (templo.length() < 10 || templa.length() < 10) {
					continue;
				}
			}
			// Each accepted point overwrites the current position and time, so after the loop they
			// hold the last accepted point, which is where the marker and camera go.
			longitude = Double.parseDouble(listMap.get(i).get("longitude"));
			latitude = Double.parseDouble(listMap.get(i).get("latitude"));
			String lastDate = listMap.get(i).get("nowdate");
			nowdate = lastDate;
			
			TraceLocation traceLocation = new TraceLocation();
			traceLocation.setLongitude(longitude);
			traceLocation.setLatitude(latitude);
			// The correction service receives the time in seconds, derived from the milliseconds
			// returned by changeDate.
			traceLocation.setTime(changeDate(lastDate)/1000);
			mTraceList.add(traceLocation);
		}
		
		Log.i("tracetestlist", "intiTime:"+(System.currentTimeMillis()-intiTime));
		return true;
	}
	
	// 画第二层图层
	private void addLine() {
		// 画线
		PolylineOptions pop = new PolylineOptions();
		// Draws one blue segment from the last drawn point to the newest poll point.
		pop.add(new LatLng(latitude, longitude));
		pop.add(new LatLng(latitude2, longitude2));
		mAMap.addPolyline(pop.width(10).color(Color.parseColor("#00A3CC")));
		// Advances the current point only after drawing, so the next poll's segment starts where
		// this one ended.
		latitude = latitude2;
		longitude = longitude2;
		nowdate = nowdate2;
	}

	// 画第一层图层
	private void addInitLine() {
		// 画线
		PolylineOptions pop = new PolylineOptions();
		// The solid blue line connects the history points in list order. The camera is then
		// centred on the last accepted point.
		for(int i = 0; i < mTraceList.size(); i++){
			LatLng ll = new LatLng(mTraceList.get(i).getLatitude(),mTraceList.get(i).getLongitude());
			pop.add(ll);
		} 
		mAMap.addPolyline(pop.width(10).color(Color.parseColor("#00A3CC")));
		if(isD3){
			// 移动到初始位置
			mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), 16, 38.5f, 300)));
		}else{
			// 移动到初始位置
			mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude),18));
		}
	}

	/**
	 * Called by the correction service when its query fails. The overlay, if registered, is marked
	 * with status 3 so the menu can report the failure.
	 */
	@Override
	public void onRequestFailed(int lineID, String errorInfo) {
		Toast.popupToast(getApplicationContext(), errorInfo);
		if (!Tool.networkTest(getApplicationContext())) {
			Toast.popupToast(getApplicationContext(), "请检查网络是否可用");
		}
		// The key check protects against a line id that has no overlay registered.
		if (mOverlayList.containsKey(lineID)) {
			TraceOverlay overlay = mOverlayList.get(lineID);
			overlay.setTraceStatus(3);	// 失败
		}
	}

	/**
	 * Partial corrected segments are appended to the overlay as they arrive, with status 1.
	 */
	@Override
	public void onTraceProcessing(int lineID, int index, List<LatLng> segments) {
		if (segments != null && mOverlayList.containsKey(lineID)) {
			TraceOverlay overlay = mOverlayList.get(lineID);
			overlay.setTraceStatus(1);	// 纠偏进行中
			overlay.add(segments);
		}
	}

	/**
	 * Records status 2, distance and waiting time. It then re-creates the bus marker at the
	 * current point, because the dotted-line step cleared the map.
	 */
	@Override
	public void onFinished(int lineID, List<LatLng> linepoints, int distance,
			int watingtime) {
		android.widget.Toast.makeText(getApplicationContext(), "车辆轨迹纠偏成功", android.widget.Toast.LENGTH_SHORT).show();
		if (mOverlayList.containsKey(lineID)) {
			TraceOverlay overlay = mOverlayList.get(lineID);
			overlay.setTraceStatus(2);	// 完成
			overlay.setDistance(distance);
			overlay.setWaitTime(watingtime);
		}
		//添加定位图标
		MarkerOptions markerOption = new MarkerOptions();
		LatLng markerPoint = new LatLng(latitude, longitude);
		markerOption.position(markerPoint);
		markerOption.title("校车位置").snippet("更新时间："+nowdate);
		
		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_bus));
		// The old marker is destroyed first, so at most one bus marker exists from these paths.
		if(marker2!=null) marker2.destroy();
		marker2 = mAMap.addMarker(markerOption);
		marker2.showInfoWindow();
		if(isD3){
			// 移动到初始位置
			mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), 16, 38.5f, 300)));
		}else{
			// 移动到初始位置
			mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude),18));
		}
		// The raw points are not kept once correction is done.
		mTraceList.clear();//清空
	}

	/**
	 * The first call starts correction of the history points and draws them dotted. Later calls
	 * find the overlay under the same id and only zoom to it and report its status.
	 */
	private void traceGrasp() {
		if (mOverlayList.containsKey(mSequenceLineID)) {
			TraceOverlay overlay = mOverlayList.get(mSequenceLineID);
			overlay.zoopToSpan();
			int status = overlay.getTraceStatus();
			String tipString = "";
			// 1 进行中, 2 完成, 3 失败, 4 已开始
			if (status == 1) {
				tipString = "该线路轨迹纠偏进行中...";
			} else if (status == 2) {
				tipString = "该线路轨迹已完成";
			} else if (status == 3) {
				tipString = "该线路轨迹失败,请返回上一级后重试";
			} else if (status == 4) {
				tipString = "该线路轨迹纠偏已经开始";
			}
			Toast.popupToast(getApplicationContext(), tipString);
			if (!Tool.networkTest(getApplicationContext())) {
				Toast.popupToast(getApplicationContext(), "请检查网络是否可用");
			}
		} else {
			TraceOverlay mTraceOverlay = new TraceOverlay(mAMap);
			mOverlayList.put(mSequenceLineID, mTraceOverlay);
			mTraceClient = new LBSTraceClient(getApplicationContext());
			// The query runs asynchronously, and its progress arrives through the TraceListener
			// methods of this activity.
			mTraceClient.queryProcessedTrace(mSequenceLineID, mTraceList,
					mCoordinateType, this);
			// The raw path is drawn right after the query is started; the corrected overlay is
			// filled in later by the callbacks.
			addXuLine();
		}
	}
	
	/**
	 * 画虚线
	 */
	private void addXuLine(){
		// The first dotted draw wipes the map, including the marker and the blue lines, so only
		// the raw path remains until correction finishes.
		if(firstTraceFlag){
			mAMap.clear();
		}
		
		// 画虚线
		PolylineOptions pop = new PolylineOptions();
		for(int i = 0; i < mTraceList.size(); i++){
			LatLng ll = new LatLng(mTraceList.get(i).getLatitude(),mTraceList.get(i).getLongitude());
			pop.add(ll);
		} 
		mAMap.addPolyline(pop.width(10).setDottedLine(true).color(Color.parseColor("#AAAAAA")));
		firstTraceFlag = false;
	}
	
	/**
	 * 处理定时刷新后的数据
	 * @param data
	 */
	private void dealData(Map<String, Object> data){
		// Handles each poll reply. It updates the boarding list and the in-bus flag, then moves or
		// extends the bus position, and may end the screen when the boarding state has changed.
		List<Map<String, String>> inBuslist = (List<Map<String, String>>) data.get("InBusData");
		if(inBuslist != null && inBuslist.size()>0){
			
			// Breaks at the first record without a get-off time, giving true. If every record has
			// one, reaching the last index gives false. For example, records with times "08:01"
			// and "" give true.
			for (int i = 0; i < inBuslist.size(); i++) {
				Map<String, String> map = inBuslist.get(i);
				String getDownTime = map.get("GetDownTime");
				if(getDownTime == null || getDownTime.length()<=0){
					isInBusFlag = true;
					break;
				}
				//最后一个
				if(i == (inBuslist.size()-1)){
					isInBusFlag = false;
				}
			}
			
			// The whole list from each poll is handed to the adapter.
			adapter.addAll(inBuslist);
		}
		
		String isInBus = (String) data.get("IsInBus");	// 是否在车上
		
		List<Map<String, String>> listMap = null;
		// The same choice of list as in the initial reply: "BusData" when not boarded, "GPSData"
		// otherwise.
		if(isInBus != null && isInBus.equals("False")){		// 未上车
			listMap = (List<Map<String, String>>) data.get("BusData");
		}else{
			listMap = (List<Map<String, String>>) data.get("GPSData");
		}
		
		if(listMap != null && listMap.size()>0){
			
			// Only the first entry is checked, and it is the only entry used.
			if(gpsFlag){
				String tlo = listMap.get(0).get("latitude");
				String tla = listMap.get(0).get("longitude");
				String templo = tlo.substring(tlo.lastIndexOf("."), tlo.length());
				String templa = tla.substring(tla.lastIndexOf("."), tla.length());
				if (templo.length() < 10 || templa.length() < 10) {
					
					// Without drawn history this closes the screen and stops polling. With history
					// the imprecise point is ignored, and the next tick polls again.
					if(!isLaLoNull){
						if (this.dialog != null) {
							this.dialog.dismiss();
						}
						AlertDialog alertDialog = new AlertDialog(this);
						alertDialog.builder();
						alertDialog.setCanceledOnTouchOutside(false);
						alertDialog.setCancelable(false);
						alertDialog.setTitle("温馨提示");
						alertDialog.setMsg(getString(R.string.map_nocarinfo));
						alertDialog.setPositiveButton("确定", new android.view.View.OnClickListener() {
							@Override
							public void onClick(View view) {
								finish();
							}
						});
						alertDialog.show();
						flagThread = false;
						Log.i("testtrace", "templa.length()==null");
					}
					return;
				}
			}
			
			// The time comes from "LastTime" here, while history points use "nowdate".
			latitude2 = Double.parseDouble(listMap.get(0).get("latitude"));
			longitude2 = Double.parseDouble(listMap.get(0).get("longitude"));
			nowdate2 = listMap.get(0).get("LastTime");		// 更新时间
			//添加定位图标
			if (latitude2 != null && longitude2 != null) {
				MarkerOptions markerOption = new MarkerOptions();
				LatLng markerPoint = new LatLng(latitude2, longitude2);
				markerOption.position(markerPoint);
				markerOption.title("校车位置").snippet("更新时间："+nowdate2);
				markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_bus));
				// Replaces the marker at the new position before any line or camera change.
				if (marker2 != null)
					marker2.destroy();
				marker2 = mAMap.addMarker(markerOption);
				marker2.showInfoWindow();
				
				// A previous point exists when history was drawn or an earlier poll seeded one;
				// otherwise the else branch seeds it.
				if (latitude != null && longitude != null) {
					
					// Skips redrawing only while firstGetUp is true and the latitude, longitude
					// and time all match the previous point. Coordinates are compared as their
					// string forms.
					if(!(firstGetUp && (String.valueOf(latitude).equals(String.valueOf(latitude2)) && String.valueOf(longitude).equals(String.valueOf(longitude2)) && nowdate.equals(nowdate2)))){
						// While someone is on the bus the line is extended and the current point
						// advances. Otherwise only the camera follows the new point, and the
						// current point stays put.
						if(isInBusFlag){		// 在车上
							addLine();
						}else{
							if(isD3){
								// 移动到初始位置
								mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude2, longitude2), 16, 38.5f, 300)));
							}else{
								// 移动到初始位置
								mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude2, longitude2),18));
							}
						}
					}
					if (dialog != null) {
						dialog.dismiss();
					}
					
					// The screen opened as boarded, and the server now says "False". If the first
					// record has a get-off time, a notice shows that time in red, and polling
					// stops.
					if(isTempGetOff && isInBus != null && isInBus.equals("False")){
						if(inBuslist != null && inBuslist.size()>0){
							
							Map<String,String> map = inBuslist.get(0);
							String getDownTime = "";
							if(map != null){
								getDownTime = map.get("GetDownTime");
								
							}
							
							if(getDownTime != null && getDownTime.length()>0){
								AlertDialog alertDialog = new AlertDialog(this);
								alertDialog.builder();
								alertDialog.setCanceledOnTouchOutside(false);
								alertDialog.setCancelable(false);
								alertDialog.setTitle("温馨提示");
								alertDialog.setMsg(Tool.getFormatColorText("您的孩子已于 "+getDownTime+" 下车",getDownTime,Color.RED));
								alertDialog.setPositiveButton("确定", new android.view.View.OnClickListener() {
									@Override
									public void onClick(View view) {
										finish();
									}
								});
								alertDialog.show();
								flagThread = false;
							}
						}
					}
					
					// The reverse case: the screen opened as not boarded, and a get-on time in the
					// first record now ends the screen with the boarding time.
					if(!isTempGetOff && isInBus != null && isInBus.equals("True")){
						if(inBuslist != null && inBuslist.size()>0){
							
							Map<String,String> map = inBuslist.get(0);
							String getUpTime = "";
							if(map != null){
								getUpTime = map.get("GetUpTime");
							}
							
							if(getUpTime != null && getUpTime.length()>0){
								
								AlertDialog alertDialog = new AlertDialog(this);
								alertDialog.builder();
								alertDialog.setCanceledOnTouchOutside(false);
								alertDialog.setCancelable(false);
								alertDialog.setTitle("温馨提示");
								alertDialog.setMsg(Tool.getFormatColorText("您的孩子已于 "+getUpTime+" 上车",getUpTime,Color.RED));
								alertDialog.setPositiveButton("确定", new android.view.View.OnClickListener() {
									@Override
									public void onClick(View view) {
										finish();
									}
								});
								alertDialog.show();
								flagThread = false;
							}
						}
					}
					
				}else{
					// The first poll with no previous point only seeds the position and centres
					// the camera; no line is drawn.
					latitude = latitude2;
					longitude = longitude2;
					nowdate = nowdate2;
					firstGetUp = false;
					
					if(isD3){
						// 移动到初始位置
						mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude2, longitude2), 16, 38.5f, 300)));
					}else{
						// 移动到初始位置
						mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude2, longitude2),18));
					}
					
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			}
		}else{
			
			// An empty list while firstGetUp is still true closes the screen and stops polling.
			// Otherwise it is ignored.
			if(firstGetUp){
				if (dialog != null) {
					dialog.dismiss();
				}
				
				AlertDialog alertDialog = new AlertDialog(this);
				alertDialog.builder();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);
				alertDialog.setTitle("温馨提示");
				alertDialog.setMsg(getString(R.string.map_nocarinfo));
				alertDialog.setPositiveButton("确定", new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
				alertDialog.show();
				flagThread = false;
				Log.i("testtrace", "listMap.size()==null");
			}
		}
	}

	/**
	 * 自定义窗口
	 */
	public class PopupWindows extends PopupWindow {
		/**
		 * Shows the options sheet as soon as it is constructed. Each button acts on the activity's
		 * map and fields, then dismisses the sheet.
		 */
		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {
			super(mContext);

			View view = LayoutInflater.from(mContext).inflate(R.layout.item_popupwindows, null);
			final LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			// The sheet fills the screen, and the visible panel sits at the bottom of the layout.
			// A background drawable is set together with outside touch.
			setWidth(LinearLayout.LayoutParams.FILL_PARENT);
			setHeight(LinearLayout.LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// Shown at the bottom of the parent before the buttons are wired, which is possible
			// because listeners may be added after showing.
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			bt1.setText("回到校车位置");
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			bt2.setText("轨迹纠偏");
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);

			Button bt4 = (Button) view.findViewById(R.id.item_popupwindows_report);
			
			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Without a known position it just closes; moving the camera to a null point
					// is avoided.
					if(latitude == null || longitude == null){
						PopupWindows.this.dismiss();
						return;
					}
					if(isD3){
						// 移动到初始位置
						mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), 16, 38.5f, 300)));
					}else{
						// 移动到初始位置
						mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude),18));
					}
					PopupWindows.this.dismiss();
				}
			});
			// Starts track correction, or reports its status on later taps.
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					traceGrasp();
					PopupWindows.this.dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PopupWindows.this.dismiss();
				}
			});
			
			bt4.setVisibility(View.VISIBLE);
			bt4.setText("2D/3D地图切换");
			// Flips between the flat zoom-18 view and the tilted zoom-16 view. The camera is
			// applied at once when a position is known, and the mode is remembered for later
			// camera moves.
			bt4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(isD3){
						isD3=false;
						// 移动到初始位置
						if(latitude != null && longitude != null){
							mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude),18));
						}
						Toast.popupToast(getApplicationContext(), "已切换为2D地图");
					}else{
						isD3=true;
						// 移动到初始位置
						if(latitude != null && longitude != null){
							mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), 16, 38.5f, 300)));
						}
						Toast.popupToast(getApplicationContext(), "已切换为3D地图");
					}
					PopupWindows.this.dismiss();
				}
			});

			// Returns true, so every touch on the sheet is consumed. A touch released above the
			// panel's top edge closes the sheet.
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					int height = ll_popup.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							PopupWindows.this.dismiss();
						}
					}
					return true;
				}
			});
		}
	}

}
