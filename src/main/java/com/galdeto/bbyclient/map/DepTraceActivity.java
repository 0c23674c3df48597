/*
 * Shows a school bus's recorded track and live position on an AMap map, and can send the collected
 * points to the trace-correction service. onCreate reads the saved IDs and the CarEntity extra,
 * then requests the initial track (request code 1). That response either shows a time-window
 * dialog, or is parsed on a worker thread, which posts message 2 to draw the track and start a
 * one-second ticker thread. Each tick posts message 1, which counts down and requests the live
 * position (request code 2) every `time` seconds; each new position replaces the bus marker and
 * adds a segment. latitude, longitude and nowdate hold the last drawn point, and mTraceList
 * collects the points that the popup menu's trace correction sends to LBSTraceClient, whose
 * TraceListener callbacks update a TraceOverlay.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * 用于计算轨迹
 */
public class DepTraceActivity extends BaseActivity implements TraceListener, View.OnClickListener, NetworkInterface,
        AMap.InfoWindowAdapter {

    /**
     * Initial-track request; the placeholders are filled in order with xsid, busID and depid, so
     * xsid goes into operid.
     */
    private static final String URL = URLList.XCROOT + "/Js_j.aspx?flag=8&operid=%s&BusID=%s&depid=%s";
    /**
     * Live-position request, filled with xsid and busID.
     */
    private static String URL2 = URLList.XCROOT + "/Js_s.aspx?flag=2&xsid=%s&BusID=%s";

    private AMap mAMap;
    private MapView mMapView;
    private LBSTraceClient mTraceClient;
    /**
     * Points sent for trace correction: the initial rows that pass the precision check, each new
     * live point added by addLine, and cleared again in onFinished.
     */
    private List<TraceLocation> mTraceList;

    /**
     * The one bus marker kept on the map; it is destroyed and re-created whenever a newer position
     * or a finished trace is drawn.
     */
    private Marker marker2;

    private NetworkUtil networkUtil;

    private TextView tv_carinfo;
    private TextView tv_time;
    private TextView tv_phone;
    private LinearLayout ll_phone;
    private LoadingDialog dialog;

    /**
     * longitude, latitude and nowdate hold the last point drawn on the map; they stay null until
     * getLaLngData accepts a row or addLine shifts a live point in.
     */
    private Double longitude;
    private Double latitude;
    private String nowdate;
    /**
     * nowdate2, longitude2 and latitude2 hold the most recent live-position response before it is
     * compared with the last drawn point.
     */
    private String nowdate2;
    private Double longitude2;
    private Double latitude2;
    /**
     * Polling interval in seconds; it defaults to 5 and is replaced by CarEntity.getTimes() when
     * that parses as an integer.
     */
    private int time = 5;
    /**
     * Seconds left before the next live poll; it is shown in tv_time and reset to time after each
     * poll.
     */
    private int second = time;

    /**
     * Keeps the ticker loop running and lets message 2 proceed; it is set false in onDestroy and
     * when the first live poll has no usable coordinates.
     */
    private boolean flagThread = true;
    /**
     * When true, a coordinate is rejected unless it has at least nine digits after its last dot.
     */
    private boolean gpsFlag = true;
    /**
     * Also decides whether a low-precision live poll shows the no-data dialog (false) or is
     * silently skipped (true).
     */
    private boolean isLaLoNull = false;// 记录是否取得过一次或多次经纬度和更新时间

    // 轨迹纠偏相关
    private ConcurrentMap<Integer, TraceOverlay> mOverlayList = new ConcurrentHashMap<Integer, TraceOverlay>();
    /**
     * Fixed line ID, so only one TraceOverlay is ever created and queried.
     */
    private int mSequenceLineID = 1000;
    /**
     * Passed unchanged to queryProcessedTrace as its coordinate type.
     */
    private int mCoordinateType = 1;
    /**
     * Lets only the first addXuLine call clear the map before the dashed line is drawn.
     */
    private boolean firstTraceFlag = true;
    private CarEntity carEntity;
    private String busID;
    private String xsid;
    private String depid;

    private RelativeLayout root;
    private ImageView activity_add;// 更多

    private boolean isD3 = false; // 是否为3D地图

    /**
     * Builds the screen from the CarEntity extra and starts loading; without that extra it shows a
     * dialog that finishes the activity and returns before init, so the map is never fetched and
     * no request is sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace);
        mMapView = (MapView) findViewById(R.id.map);
        // MapView needs its lifecycle calls forwarded, beginning with this one; the other
        // overrides below forward the rest.
        mMapView.onCreate(savedInstanceState);
        findViewById(R.id.activity_finsh).setOnClickListener(this);
        networkUtil = new NetworkUtil(this);
        dialog = new LoadingDialog(this, getString(R.string.isloading));
        SharedPreferences info = getSharedPreferences("info", Context.MODE_PRIVATE);
        // The value stored under "xjid" becomes xsid, which is used in both request URLs.
        xsid = info.getString("xjid", "");
        depid = info.getString("depid", "");

        root = (RelativeLayout) findViewById(R.id.root);
        activity_add = (ImageView) findViewById(R.id.activity_add);
        activity_add.setOnClickListener(this);

        tv_carinfo = (TextView) findViewById(R.id.tv_carinfo);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_phone.setOnClickListener(this);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        carEntity = (CarEntity) getIntent().getSerializableExtra("carEntity");

        if (carEntity == null) {
            AlertDialog alertDialog = new AlertDialog(this);
            alertDialog.builder();
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setTitle("温馨提示");
            alertDialog.setMsg(getString(R.string.map_nocarinfo));
            alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            alertDialog.show();
            return;
        }
        StringBuffer temp = new StringBuffer();
        temp.append(carEntity.getBusName() + "(" + carEntity.getBusNo() + ")");
        if (!Tool.isEmptyOfString(carEntity.getOperName())) {
            temp.append("\n" + carEntity.getOperName());
        }
        if (!Tool.isEmptyOfString(carEntity.getOperTel())) {
            ll_phone.setVisibility(View.VISIBLE);
            tv_phone.setText("" + carEntity.getOperTel());
        } else {
            ll_phone.setVisibility(View.GONE);
        }
        tv_carinfo.setText(temp);
        // A missing or non-numeric interval leaves time at 5, which is then shown as "5s".
        try {
            time = Integer.parseInt(carEntity.getTimes());
            second = time;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        tv_time.setText(time + "s");
        busID = carEntity.getBusID();
        // init must run first so mTraceList exists before any response arrives, and the loading
        // dialog shown next is dismissed by the response branches or by onErrorOccured.
        init();
        getInitData();// 获取数据
        dialog.show();
    }

    // 用于接收信息
    private Handler handler = new Handler(new Handler.Callback() {
        // Runs on the main thread because the handler is created while the activity is
        // constructed. Message 2 arrives once, after the initial track is parsed, and message 1
        // arrives each second from the ticker thread.
        @Override
        public boolean handleMessage(Message msg) {
            // Returns early when polling has already been stopped, for example when the activity
            // was destroyed while the worker was still parsing.
            if (msg.what == 2) {
                if (!flagThread) {
                    return true;
                }
                // No accepted initial point, so nothing is drawn yet: the live position is
                // requested at once, and the first poll then decides between drawing a marker and
                // showing the no-data dialog.
                if (nowdate == null || longitude == null || latitude == null || mTraceList.size() <= 0) {
                    isLaLoNull = false;
                    getData(2);
                    thread.start();
                } else {
                    isLaLoNull = true;
                    addTestLocationMarker("更新时间：" + nowdate);
                    addInitLine();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // In this branch the countdown thread starts after the initial track and marker
                    // are on the map, so the first poll has a previous point to join.
                    flagThread = true;
                    thread.start();
                }
            } else if (msg.what == 1) {
                // Countdown with time = 5: the ticks show 4s, 3s, 2s and 1s; on the fifth tick
                // second reaches 0, is reset to 5, a poll is sent and 5s is shown, so a poll goes
                // out every time seconds.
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
     * Ticker thread: it sleeps one second and then posts message 1, until flagThread turns false
     * or the thread is interrupted.
     */
    private Thread thread = new Thread() {
        @Override
        public void run() {
            super.run();
            while (flagThread) {
                try {
                    sleep(1000);
                    // An uptime of 0 is already past, so the tick is queued for immediate handling
                    // on the main thread.
                    handler.sendEmptyMessageAtTime(1, 0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    };

    /**
     * Fetches the map once, starts a new empty trace list and routes marker info windows through
     * getInfoWindow and getInfoContents.
     */
    private void init() {
        if (mAMap == null) {
            mAMap = mMapView.getMap();
        }
        mTraceList = new ArrayList<TraceLocation>();
        mAMap.setInfoWindowAdapter(this);
    }

    /**
     * Request code 1: its response is handled by the what == 1 branch of onDataReceived.
     */
    private void getInitData() {
        String tempurl = String.format(URL, xsid, busID, depid);
        RequestParams params = new RequestParams(tempurl);
        networkUtil.requestData(1, params);
    }

    /**
     * Sends the live-position request under the given code; every caller passes 2.
     */
    private void getData(int what) {// 获取校车实时位置
        String tempurl = String.format(URL2, xsid, busID);
        RequestParams params = new RequestParams(tempurl);
        networkUtil.requestData(what, params);
    }

    /**
     * Handles both requests, and only when Result is "1"; other results are ignored. Code 1
     * carries the initial track in "Data", and code 2 carries the live position in "BusData".
     */
    @Override
    public void onDataReceived(int what, final Map<String, Object> data) {
        if (data.get("Result") != null && data.get("Result").equals("1")) {
            if (what == 1) {
                List<Map<String, String>> listMap;
                listMap = (List<Map<String, String>>) data.get("Data");
                if (listMap != null && listMap.size() > 0) {// 判断是否有接送地点数据
                    String msg = listMap.get(0).get("Message");
                    if (msg != null) {// 判断是否在时间内
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        /************
                         * 时间内显示时间段
                         ************/
                        List<Map<String, Object>> listMap2 = (List<Map<String, Object>>) data.get("Data");
                        // The same "Data" list is re-read with Object values because the first row
                        // nests its "TimesList" list of time windows.
                        List<Map<String, String>> timeList = (List<Map<String, String>>) listMap2.get(0).get
                                ("TimesList");
                        // A Message field means the request fell outside the service time; the
                        // dialog shows the message with every stime-etime pair on its own line,
                        // and OK finishes the activity.
                        if (timeList != null || msg.equals("不在时间段内")) {
                            AlertDialog alertDialog = new AlertDialog(this);
                            alertDialog.builder();
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.setCancelable(false);
                            alertDialog.setTitle("温馨提示");
                            StringBuffer timeTemp = new StringBuffer();
                            if (timeList != null) {
                                for (int i = 0; i < timeList.size(); i++) {
                                    timeTemp.append(timeList.get(i).get("stime"));
                                    timeTemp.append("-");
                                    timeTemp.append(timeList.get(i).get("etime"));
                                    timeTemp.append("\n");
                                }
                            }
                            alertDialog.setMsg(msg + "\n接送时间：" + timeTemp);
                            alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();
                                }
                            });
                            alertDialog.show();
                        }
                    } else {
                        // Parsing the rows and converting their dates runs off the main thread;
                        // the handler then does the drawing on the main thread.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                getLaLngData(listMap);// 获取时间和经纬度
                                // Uptime 100 ms is already past, so message 2 is delivered as soon
                                // as the main thread is free.
                                handler.sendEmptyMessageAtTime(2, 100);
                            }
                        }.start();
                    }
                } else {
                    // No rows in the initial response: tell the user there is no bus information
                    // and finish on OK.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    AlertDialog alertDialog = new AlertDialog(this);
                    alertDialog.builder();
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setTitle("温馨提示");
                    alertDialog.setMsg(getString(R.string.map_nocarinfo));
                    alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                    alertDialog.show();
                }
            } else if (what == 2) {
                List<Map<String, String>> listMap;
                listMap = (List<Map<String, String>>) data.get("BusData");
                if (listMap != null && listMap.size() > 0) {
                    if (gpsFlag) {
                        String tlo = listMap.get(0).get("latitude");
                        String tla = listMap.get(0).get("longitude");
                        // Takes the text from the last dot to the end: "116.123456789" gives
                        // ".123456789" (length 10, accepted), while "116.12345" gives ".12345"
                        // (length 6, rejected).
                        String templo = tlo.substring(tlo.lastIndexOf("."), tlo.length());
                        String templa = tla.substring(tla.lastIndexOf("."), tla.length());
                        if (templo.length() < 10 || templa.length() < 10) {
                            // Only before any position has been shown does a low-precision reading
                            // end the session, by showing the dialog and stopping the ticker;
                            // afterwards such polls are skipped.
                            if (!isLaLoNull) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                AlertDialog alertDialog = new AlertDialog(this);
                                alertDialog.builder();
                                alertDialog.builder();
                                alertDialog.setTitle("温馨提示");
                                alertDialog.setMsg(getString(R.string.map_nocarinfo));
                                alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finish();
                                    }
                                });
                                alertDialog.show();
                                flagThread = false;
                            }
                            // Returning here leaves the marker, the line and the last point
                            // unchanged.
                            return;
                        }
                    }
                    latitude2 = Double.parseDouble(listMap.get(0).get("latitude"));
                    longitude2 = Double.parseDouble(listMap.get(0).get("longitude"));
                    // Live data carries its time under "LastTime", while the initial rows use
                    // "nowdate".
                    nowdate2 = listMap.get(0).get("LastTime");
                    MarkerOptions markerOption = new MarkerOptions();
                    LatLng markerPoint = new LatLng(latitude2, longitude2);
                    markerOption.position(markerPoint);
                    markerOption.title("校车位置").snippet("更新时间：" + nowdate2);
                    markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_bus));
                    // Destroying the previous marker first keeps a single bus marker on the map.
                    if (marker2 != null) {
                        marker2.destroy();
                    }
                    marker2 = mAMap.addMarker(markerOption);
                    marker2.showInfoWindow();
                    // The first usable live position also ends the loading state started in
                    // onCreate.
                    if (!isLaLoNull) {
                        isLaLoNull = true;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    // A segment is added only when latitude, longitude or the time differs from
                    // the last drawn point. Comparing through String.valueOf means a null last
                    // coordinate becomes "null", which never matches a number.
                    if (!(String.valueOf(latitude).equals(String.valueOf(latitude2)) && String.valueOf(longitude)
                            .equals(String.valueOf(longitude2)) && nowdate.equals(nowdate2))) {
                        addLine();
                    }
                }
            }
        }
    }

    // 用于时间换算
    private long changeDate(String dateTime) {
        // Converts "yyyy-MM-dd HH:mm:ss" text to epoch milliseconds; empty text yields the current
        // time.
        long currentTimeMillis;
        if (Tool.isEmptyOfString(dateTime)) {
            currentTimeMillis = System.currentTimeMillis();
        } else {
            Calendar c = Calendar.getInstance();
            try {
                // On a parse failure the Calendar keeps its current-time value, so the result
                // equals the empty-input case.
                c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            currentTimeMillis = c.getTimeInMillis(); // 获取指定日期转换成毫秒
        }
        return currentTimeMillis;
    }

    /**
     * Any network error only closes the loading dialog; polling continues on the next countdown.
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
        super.onDestroy();// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        // The ticker loop exits after its current one-second sleep.
        flagThread = false;
    }

    /**
     * Handles the back button, the "more" popup menu and the tap on the driver's phone number.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.activity_finsh:
                finish();
                break;
            case R.id.activity_add:
                new PopupWindows(this, root);
                break;
            case R.id.tv_phone:
                final String phone = Tool.getNoEmptyString(tv_phone.getText().toString().trim());
                String str = "是否拨打:" + phone;
                SpannableStringBuilder style = new SpannableStringBuilder(str);
                // The red span covers only the number: with the five-character prefix, fstart is 5
                // and fend is 5 plus the number's length.
                int fstart = "是否拨打:".length();
                int fend = fstart + phone.length();
                style.setSpan(new ForegroundColorSpan(Color.RED), fstart, fend, Spannable
                        .SPAN_EXCLUSIVE_INCLUSIVE);
                AlertDialog alertDialog =
                        new AlertDialog(this);
                alertDialog.builder();
                alertDialog.setTitle("温馨提示");
                alertDialog.setMsg(style);
                alertDialog.setPositiveButton("拨打", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call itself.
                        Intent DialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                        DialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(DialIntent);
                    }
                });
                alertDialog.setNegativeButton("取消", new View.OnClickListener() {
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
     * Every marker's info window is built from custom_info_window and filled by render.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = getLayoutInflater().inflate(
                R.layout.custom_info_window, null);
        render(marker, infoWindow);
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View infoContent = getLayoutInflater().inflate(
                R.layout.custom_info_contents, null);
        render(marker, infoContent);
        return infoContent;
    }

    /**
     * 自定义infowinfow窗口
     */
    public void render(Marker marker, View view) {
        // Fills the view's title and snippet TextViews, with a red 12sp title and a colored 10sp
        // snippet; a null title or snippet leaves the field empty.
        String title = marker.getTitle();
        TextView titleUi = ((TextView) view.findViewById(R.id.title));
        if (title != null) {
            SpannableString titleText = new SpannableString(title);
            titleText.setSpan(new ForegroundColorSpan(Color.RED), 0, titleText
                    .length(), 0);
            titleUi.setTextSize(12);
            titleUi.setText(titleText);
        } else {
            titleUi.setText("");
        }
        String snippet = marker.getSnippet();
        TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
        if (snippet != null) {
            SpannableString snippetText = new SpannableString(snippet);
            snippetText.setSpan(new ForegroundColorSpan(Color.parseColor("#3CA9C4")), 0, snippetText
                    .length(), 0);
            snippetUi.setTextSize(10);
            snippetUi.setText(snippetText);
        } else {
            snippetUi.setText("");
        }
    }

    /**
     * Starts the map over with a single bus marker at the last accepted initial point and centers
     * the camera on it.
     */
    private void addTestLocationMarker(String snippet) {
        // Clearing removes every marker and line already on the map, so the initial polyline is
        // drawn only after this call.
        mAMap.clear();
        String title = "校车位置";
        addMarker(latitude, longitude, title, snippet, BitmapDescriptorFactory.fromResource(R.drawable.map_bus));
        LatLng latlng = new LatLng(latitude, longitude);
        if (isD3) {// 3D地图
            // CameraPosition takes target, zoom, tilt and bearing; here that is zoom 16, a 38.5
            // degree tilt and a 300 degree bearing for the 3D view, against zoom 18 flat in 2D.
            mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, 16, 38.5f, 300)));
        } else {
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 18));
        }
    }

    /**
     * Adds a marker with the given position, text and icon and opens its info window.
     */
    private void addMarker(double lat, double lon, String title, String snippet, BitmapDescriptor icon) {
        MarkerOptions markerOption = new MarkerOptions();
        LatLng markerPoint = new LatLng(lat, lon);
        markerOption.position(markerPoint);
        markerOption.title(title).snippet(snippet);
        markerOption.icon(icon);
        // Storing it in marker2 lets the next live update destroy this marker.
        marker2 = mAMap.addMarker(markerOption);
        marker2.showInfoWindow();
    }

    /**
     * Turns initial-track rows into TraceLocation points, running on the worker thread.
     */
    private boolean getLaLngData(List<Map<String, String>> listMap) {
        Long intiTime = System.currentTimeMillis();
        for (int i = 0; i < listMap.size(); i++) {
            if (gpsFlag) {
                String tlo = listMap.get(i).get("longitude");
                String tla = listMap.get(i).get("latitude");
                String templo = tlo.substring(tlo.lastIndexOf("."), tlo.length());
                String templa = tla.substring(tla.lastIndexOf("."), tla.length());
                // Rows whose coordinates fail the precision check are left out of both the trace
                // and the last-point fields.
                if (templo.length() < 10 || templa.length() < 10) {
                    continue;
                }
            }
            longitude = Double.parseDouble(listMap.get(i).get("longitude"));
            latitude = Double.parseDouble(listMap.get(i).get("latitude"));
            String lastDate = listMap.get(i).get("nowdate");
            // Each accepted row overwrites the last-point fields, so after the loop they hold the
            // last accepted row.
            nowdate = lastDate;
            TraceLocation traceLocation = new TraceLocation();
            traceLocation.setLongitude(longitude);
            traceLocation.setLatitude(latitude);
            // The trace time is stored in seconds: changeDate returns milliseconds, and dividing
            // by 1000 drops the fraction.
            traceLocation.setTime(changeDate(lastDate) / 1000);
            mTraceList.add(traceLocation);
        }
        Log.i("tracetestlist", "intiTime:" + (System.currentTimeMillis() - intiTime));
        return true;
    }

    /**
     * Draws one segment from the last drawn point to the new live point, then makes the new point
     * the last point and appends it to the trace list.
     */
    private void addLine() {
        PolylineOptions pop = new PolylineOptions();
        // With no previous point the polyline gets only the new point.
        if (latitude != null && longitude != null) {
            pop.add(new LatLng(latitude, longitude));
        }
        pop.add(new LatLng(latitude2, longitude2));
        mAMap.addPolyline((pop).width(10).color(Color.parseColor("#00A3CC")));
        // Shifting here makes the next comparison in onDataReceived run against this point.
        latitude = latitude2;
        longitude = longitude2;
        nowdate = nowdate2;
        // Live points are added without a time, unlike the initial rows.
        TraceLocation traceLocation = new TraceLocation();
        traceLocation.setLatitude(latitude2);
        traceLocation.setLongitude(longitude2);
        mTraceList.add(traceLocation);
    }

    /**
     * Draws every collected initial point as one solid polyline and centers the camera on the last
     * accepted point.
     */
    private void addInitLine() {
        PolylineOptions pop = new PolylineOptions();
        for (int i = 0; i < mTraceList.size(); i++) {
            LatLng ll = new LatLng(mTraceList.get(i).getLatitude(), mTraceList.get(i).getLongitude());
            pop.add(ll);
        }
        mAMap.addPolyline((pop).width(10).color(Color.parseColor("#00A3CC")));
        if (isD3) {// 3D地图
            mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude),
                    16, 38.5f, 300)));
        } else {
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 18));
        }
    }

    /**
     * The trace service failed for this line: show the error, add a network hint when the network
     * test fails, and mark the overlay with status 3.
     */
    @Override
    public void onRequestFailed(int lineID, String errorInfo) {
        Toast.popupToast(getApplicationContext(), errorInfo);
        if (!Tool.networkTest(getApplicationContext())) {
            Toast.popupToast(getApplicationContext(), "请检查网络是否可用");
        }
        if (mOverlayList.containsKey(lineID)) {
            mOverlayList.get(lineID).setTraceStatus(3);
        }
    }

    /**
     * Each partial result adds its corrected segment to the overlay and marks it with status 1;
     * null segments are skipped.
     */
    @Override
    public void onTraceProcessing(int lineID, int index, List<LatLng> segments) {
        if (segments == null) {
            return;
        }
        if (mOverlayList.containsKey(lineID)) {
            TraceOverlay overlay = mOverlayList.get(lineID);
            overlay.setTraceStatus(1);
            overlay.add(segments);
        }
    }

    /**
     * On completion the overlay gets status 2 along with the distance and wait time, the bus
     * marker is redrawn at the last point, and the camera returns to it.
     */
    @Override
    public void onFinished(int lineID, List<LatLng> linepoints, int distance, int watingtime) {
        android.widget.Toast.makeText(getApplicationContext(), "车辆轨迹纠偏成功",
                android.widget.Toast.LENGTH_SHORT).show();
        if (mOverlayList.containsKey(lineID)) {
            TraceOverlay overlay = mOverlayList.get(lineID);
            overlay.setTraceStatus(2);
            overlay.setDistance(distance);
            overlay.setWaitTime(watingtime);
        }

        MarkerOptions markerOption = new MarkerOptions();
        LatLng markerPoint = new LatLng(latitude, longitude);
        markerOption.position(markerPoint);
        markerOption.title("校车位置").snippet("更新时间：" + nowdate);
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_bus));
        if (marker2 != null) {
            marker2.destroy();
        }
        marker2 = mAMap.addMarker(markerOption);
        marker2.showInfoWindow();
        if (isD3) {// 3D地图
            mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude),
                    16, 38.5f, 300)));
        } else {
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 18));
        }
        // Clearing the list lets later live points start a new collection. The overlay stays in
        // mOverlayList under the same ID, so later presses of the menu item only report its
        // status.
        mTraceList.clear();
    }

    /**
     * The first press creates the overlay, sends mTraceList to LBSTraceClient and draws the raw
     * points dashed; later presses zoom to the overlay and show a message for its status.
     */
    private void traceGrasp() {
        if (mOverlayList.containsKey(mSequenceLineID)) {
            TraceOverlay overlay = mOverlayList.get(mSequenceLineID);
            overlay.zoopToSpan();
            int status = overlay.getTraceStatus();
            String tipString = "";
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
            // The correction runs asynchronously and reports back through the TraceListener
            // methods above, all under mSequenceLineID.
            mTraceClient = new LBSTraceClient(getApplicationContext());
            mTraceClient.queryProcessedTrace(mSequenceLineID, mTraceList,
                    mCoordinateType, this);
            addXuLine();// 用于显示虚线
        }
    }

    /**
     * Draws the uncorrected points as a gray dashed polyline.
     */
    private void addXuLine() {
        // Only the first call clears the map, removing the solid track and the markers so the
        // dashed raw line and the corrected overlay stand alone.
        if (firstTraceFlag) {
            mAMap.clear();
        }
        PolylineOptions pop = new PolylineOptions();
        for (int i = 0; i < mTraceList.size(); i++) {
            LatLng ll = new LatLng(mTraceList.get(i).getLatitude(), mTraceList.get(i).getLongitude());
            pop.add(ll);
        }
        mAMap.addPolyline((pop).width(10).setDottedLine(true).color(Color.parseColor("#AAAAAA")));
        firstTraceFlag = false;
    }

    // 弹出框
    public class PopupWindows extends PopupWindow {
        /**
         * Builds and shows the full-screen menu at once: recenter on the bus, trace correction,
         * cancel and the 2D/3D switch.
         */
        public PopupWindows(Context mContext, View parent) {
            super(mContext);
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_popupwindows, null);
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            // The popup is shown at the bottom of the root layout before its buttons are set up.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();
            Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
            bt1.setText("回到校车位置");
            Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            bt2.setText("轨迹纠偏");
            Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
            final Button bt4 = (Button) view.findViewById(R.id.item_popupwindows_report);
            bt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // With no known position the menu just closes.
                    if (latitude == null || longitude == null) {
                        dismiss();
                        return;
                    }
                    if (isD3) {// 3D地图
                        mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng
                                (latitude, longitude), 16, 38.5f, 300)));
                    } else {
                        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 18));
                    }
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    traceGrasp();
                    dismiss();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
            // A touch released above the button panel closes the menu, and the touch is always
            // consumed.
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
            bt4.setVisibility(View.VISIBLE);
            bt4.setText("2D/3D地图切换");
            bt4.setOnClickListener(new View.OnClickListener() {// 地图切换
                @Override
                public void onClick(View view) {
                    // Switching flips isD3 and moves the camera to match when a position is known;
                    // later camera moves also follow isD3.
                    if (isD3) {
                        isD3 = false;
                        if (latitude != null && longitude != null) {
                            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 18));
                        }
                        Toast.popupToast(getApplicationContext(), "已切换为2D地图");
                    } else {
                        isD3 = true;
                        if (latitude != null && longitude != null) {
                            mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng
                                    (latitude, longitude), 16, 38.5f, 300)));
                        }
                        Toast.popupToast(getApplicationContext(), "已切换为3D地图");
                    }
                    dismiss();
                }
            });
        }
    }
}
