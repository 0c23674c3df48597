/*
 * Lists the cameras the current user may watch, or hands off to MonitorActivity2 when the stored
 * jkflag is "0". Each onResume sends a camera-list request chosen by the stored xjflag ("1" with
 * class id as request 1, "2" with the intent's depid as request 2) and a POST for the playback
 * time as request 3. onDataReceived routes replies by request code: 3 only updates controlTime,
 * while 1 and 2 clear and refill cameraIdList and the adapter together, set the EZOpenSDK access
 * token and fill the header view. Tapping a row opens EZPlayActivity with that row's camera id and
 * controlTime, so cameraIdList and the adapter must stay in the same order.
 */
package com.galdeto.bbyclient.monitor;

import com.galdeto.bbyclient.utils.URLList;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.util.ConnectionDetector;
import com.zhy.android.percent.support.PercentLinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MonitorAActivity extends BaseActivity implements View.OnClickListener, NetworkInterface, PullToRefreshLayout.OnRefreshListener {
    private PullableListView listView;
    /**
     * Placeholders are filled in order xjflag, xjid, classid; used only for request code 1.
     */
    private static final String URL = ":8000/app/app/j_8_2.aspx?xjflag=%s&xjid=%s&classid=%s";
    /**
     * Placeholders are xjid then depid; used only for request code 2.
     */
    private static final String URL2 = ":8000/app/app/j_104_2.aspx?xjid=%s&depid=%s";
    /**
     * Filled with artid and sent by POST as request code 3, whose "Time" reply becomes
     * controlTime.
     */
    private static final String URL3 = URLList.LOGIN_1 + ":8000/jk/bby_jktime.aspx?flag=1&artid=%s";
    private CameraAdapter adapter;
    EZOpenSDK ezOpenSDK;
    /**
     * Filled only by addCameraList, with SDK cameras whose id is also in cameraIdList.
     */
    private List<EZCameraInfo> ezCameraList;
    /**
     * Server camera ids in list order; index i belongs to list position i+1 because the header
     * view takes position 0.
     */
    private List<String> cameraIdList;

    /**
     * Filled only from request 2 replies, alongside the adapter's own class names.
     */
    private List<String> classNameList = new ArrayList<>();

    private PullToRefreshLayout refreshLayout;
    private NetworkUtil networkUtil;
    private String xjflag;
    private String xjid;
    private String classid;
    private String depid;
    /**
     * Set true once addCameraList keeps at least one SDK camera.
     */
    private boolean cameraDataFlag = false;
    private LoadingDialog dialog;
    private TextView tv_head;
    private TextView tv_tj3;
    private TextView tv_headcount;
    private PercentLinearLayout ll_headtital;
    private PercentLinearLayout ll_headtital3;
    private PercentLinearLayout ll_headtital4;
    private TextView tv_tj4;
    private View inflate;
    private String artid;
    private String tempTime;
    /**
     * Defaults to "5" until a request 3 reply arrives; passed to EZPlayActivity as the "time"
     * extra.
     */
    private String controlTime = "5";
    private String jkflag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        dialog = new LoadingDialog(this, getString(R.string.isloading));
        // "info" supplies jkflag, xjflag, xjid and artid; classid comes from the separate "innfo"
        // preferences below.
        SharedPreferences info = getSharedPreferences("info", Context.MODE_PRIVATE);
        jkflag = info.getString("jkflag", "");
        Log.i("monitoraactivity", "jkflag:" + jkflag);
        // Calling finish() inside onCreate makes the system go straight to onDestroy, so onResume,
        // which needs networkUtil and dialog state set up in the else branch, does not run on this
        // path.
        if ("0".equals(jkflag)) {
            Intent intent = new Intent();
            intent.setClass(MonitorAActivity.this, MonitorActivity2.class);
            startActivity(intent);
            finish();//结束自己
        } else {
            networkUtil = new NetworkUtil(this);
            cameraIdList = new ArrayList<>();
            xjflag = info.getString("xjflag", "");
            xjid = info.getString("xjid", "");
            artid = info.getString("artid", "");
            SharedPreferences innfo = getSharedPreferences("innfo", Context.MODE_PRIVATE);
            classid = innfo.getString("classid", "");
            // Only read when xjflag is "2".
            depid = getIntent().getStringExtra("depid");
            Log.i("monitoraactivity", "xjflag:" + xjflag + "xjid:" + xjid + "classid:" + classid + "depid" + depid);
            ezOpenSDK = EZOpenSDK.getInstance();

            initView();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dismissed later by onDataReceived or onErrorOccured.
        dialog.show();
        // For any other xjflag no list request is sent, and only the time request below goes out.
        if ("1".equals(xjflag)) {
            String uploadUrl = String.format(URL, xjflag, xjid, classid);
            RequestParams params = new RequestParams(uploadUrl);
            networkUtil.requestData(1, params);
        } else if ("2".equals(xjflag)) {
            String uploadUrl = String.format(URL2, xjid, depid);
            RequestParams params = new RequestParams(uploadUrl);
            networkUtil.requestData(2, params);
        }
        // Sent on every resume whatever xjflag is, so controlTime is refreshed each time the
        // screen returns.
        String uploadUrl = String.format(URL3, artid);
        RequestParams params = new RequestParams(uploadUrl);
        networkUtil.requestDataByPost(3, params);
    }

    private void initView() {
        findViewById(R.id.activity_back).setOnClickListener(this);
        findViewById(R.id.activity_add).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.activity_title)).setText("在园监控");
        listView = (PullableListView) findViewById(R.id.today_listview);
        // The adapter keeps its own id list through addCameraId, filled in step with cameraIdList.
        adapter = new CameraAdapter(getApplicationContext());
        ezCameraList = new ArrayList<>();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the header added in initView, so row n maps to cameraIdList index
                // n-1; for example the first camera row (position 1) opens cameraIdList.get(0).
                if (position != 0) {
                    Intent intent = new Intent();
                    CameraAdapter camera = new CameraAdapter(getApplicationContext());
                    intent.putExtra("cameraid", cameraIdList.get(position - 1));
                    intent.setClass(MonitorAActivity.this, EZPlayActivity.class);
                    intent.putExtra("time", controlTime);
                    Log.i("monitoraactivity", "intentTime:" + controlTime);
                    startActivity(intent);

                }
            }
        });
        // Header shows the camera count, the viewing time ranges (ll_headtital), the balance
        // (ll_headtital3) and the hourly fee (ll_headtital4), all set in onDataReceived.
        inflate = LayoutInflater.from(this).inflate(R.layout.item_activity_monitor, null);
        tv_head = (TextView) inflate.findViewById(R.id.tv_tj);
        tv_headcount = (TextView) inflate.findViewById(R.id.tv_tp);
        ll_headtital = (PercentLinearLayout) inflate.findViewById(R.id.ll_headtital);

        tv_tj3 = (TextView) inflate.findViewById(R.id.tv_tj3);
        ll_headtital3 = (PercentLinearLayout) inflate.findViewById(R.id.ll_headtital3);
        tv_tj4 = (TextView) inflate.findViewById(R.id.tv_tj4);
        ll_headtital4 = (PercentLinearLayout) inflate.findViewById(R.id.ll_headtital4);

        // Added before setAdapter, because older Android versions reject addHeaderView after an
        // adapter is set.
        listView.addHeaderView(inflate);
        listView.setAdapter(adapter);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
        // Both pull handlers only end the gesture; no data is reloaded.
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back://返回
                finish();
                break;
        }
    }

    /**
     * Resets only when ids are present, so a reply that arrives while the list is empty leaves the
     * header text and rows as they are.
     */
    private void clearView() {
        if (cameraIdList != null && cameraIdList.size() > 0) {
            Log.i("monitoraactivity", "qingkonng");
            cameraIdList.clear();
            adapter.clean();
            tv_headcount.setText("暂无可观看监控");
            tv_head.setText("");
            ll_headtital.setVisibility(View.GONE);
            ll_headtital3.setVisibility(View.GONE);
            ll_headtital4.setVisibility(View.GONE);
            dialog.dismiss();
        }

    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        Log.i("monitoraactivity", "what:" + what);
        // Request 3 touches neither the list nor the dialog.
        if (what == 3) {
            controlTime = (String) data.get("Time");
            Log.i("monitoraactivity", "controlTime:" + controlTime);
        } else {
            // Clearing first keeps repeated resumes from adding the same ids twice.
            clearView();
            String result = (String) data.get("Result");
            // Any Result other than "1", or a missing or empty token, only dismisses the dialog
            // and leaves the list cleared.
            if ("1".equals(result)) {
                String accessToken = (String) data.get("token");//获取accessToken
                if (accessToken != null && accessToken.length() > 0) {
                    // The token is set on the SDK singleton so later playback in EZPlayActivity
                    // can use it.
                    ezOpenSDK.setAccessToken(accessToken);
                    Log.i("accessToken", "accessToken received");
                    //摄像头信息
                    switch (what) {
                        case 1:
                            // Request 1 replies nest cameras: the top-level "Data" list's first
                            // map holds its own "Data" list of rows with "camera_id"; an empty
                            // outer list takes the no-camera branch.
                            List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("Data");
                            Map<String, Object> map = list.isEmpty() ? null : list.get(0);
                            Log.i("monitoraactivity", "map:" + map);
                            if (map != null && map.size() > 0) {
                                List<Map<String, String>> map2 = (List<Map<String, String>>) map.get("Data");
                                for (int i = 0; i < map2.size(); i++) {
                                    Map<String, String> stringStringMap = map2.get(i);
                                    cameraIdList.add(stringStringMap.get("camera_id"));
                                    adapter.addCameraId(stringStringMap.get("camera_id"));
                                    Log.i("addCameraList", "yiyouid:" + stringStringMap.get("camera_id"));
                                }
                                // Count comes from cameraIdList after the loop, e.g. three rows
                                // give "一共开放 3 监控".
                                tv_headcount.setText("一共开放 " + cameraIdList.size() + " 监控");
                                adapter.notifyDataSetChanged();
                                // The first "timeData" map holds up to three ranges stime/etime,
                                // stime1/etime1, stime2/etime2, each appended with a trailing
                                // space only when its start is non-empty; e.g. "08:00"-"11:00",
                                // "14:00"-"17:00" and an empty stime2 give "08:00-11:00
                                // 14:00-17:00 ".
                                List<Map<String, String>> list1 = (List<Map<String, String>>) data.get("timeData");
                                Map<String, String> map1 = list1.get(0);
                                tempTime = map1.get("stime");
                                if (tempTime != null && tempTime.length() > 0) {
                                    tv_head.setText(map1.get("stime") + "-" + map1.get("etime") + " ");//可观看监控
                                    ll_headtital.setVisibility(View.VISIBLE);
                                }
                                tempTime = map1.get("stime1");
                                if (tempTime != null && tempTime.length() > 0) {
                                    tv_head.setText(tv_head.getText().toString() + map1.get("stime1") + "-" + map1.get("etime1") + " ");//可观看监控
                                    ll_headtital.setVisibility(View.VISIBLE);

                                }
                                tempTime = map1.get("stime2");
                                if (tempTime != null && tempTime.length() > 0) {
                                    tv_head.setText(tv_head.getText().toString() + map1.get("stime2") + "-" + map1.get("etime2") + " ");//可观看监控
                                    ll_headtital.setVisibility(View.VISIBLE);
                                }
                                // Reads the same first element of the top-level "Data" list for
                                // the balance (xs3) and hourly fee (xs4).
                                List<Map<String, String>> list2 = (List<Map<String, String>>) data.get("Data");
                                Map<String, String> headMap = list2.get(0);
                                tempTime = headMap.get("xs3");
                                //余额
                                if (!TextUtils.isEmpty(tempTime)) {
                                    tv_tj3.setText("剩余金额：" + tempTime + " 元");
                                    ll_headtital3.setVisibility(View.VISIBLE);

                                }
                                //每小时收费
                                tempTime = headMap.get("xs4");
                                if (!TextUtils.isEmpty(tempTime)) {
                                    // A fee of "0" hides both the fee row and the balance row,
                                    // even when the balance was just shown; any other non-empty
                                    // fee shows the fee row.
                                    if ("0".equals(tempTime)) {
                                        tv_tj4.setText("每小时收费：" + tempTime + " 元");
                                        ll_headtital3.setVisibility(View.GONE);
                                        ll_headtital4.setVisibility(View.GONE);

                                    } else {
                                        tv_tj4.setText("每小时收费：" + tempTime + " 元");
                                        ll_headtital4.setVisibility(View.VISIBLE);
                                    }
                                }
                                dialog.dismiss();
                            } else {
                                // The dialog for this branch is dismissed after the switch.
                                tv_headcount.setText("您暂无任何可观看监控");
                                tv_head.setText("");
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        case 2:
                            // Request 2 replies are flat: each "Data" row gives a camera_id and a
                            // classname, both added to the local lists and to the adapter in the
                            // same order.
                            List<Map<String, String>> list2 = (List<Map<String, String>>) data.get("Data");
                            Log.i("addCameraList", "map4:" + list2);
                            for (int i = 0; i < list2.size(); i++) {
                                Map<String, String> stringStringMap = list2.get(i);
                                cameraIdList.add(stringStringMap.get("camera_id"));
                                adapter.addCameraId(stringStringMap.get("camera_id"));
                                Log.i("addCameraList", "yiyouid:" + stringStringMap.get("camera_id"));
                                classNameList.add(stringStringMap.get("classname"));
                                adapter.addClassName(stringStringMap.get("classname"));
                            }
                            tv_headcount.setText("一共开放 " + cameraIdList.size() + " 监控");
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                            break;
                    }
                    // Dismissed for every request code, including ones the switch does not handle.
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }

            } else {
                dialog.dismiss();
            }
        }

    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        // Any network error shows its message and closes the screen.
        Toast.popupToast(this, errorMessage);
        dialog.dismiss();
        finish();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        refreshLayout.refreshFinish(0);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        refreshLayout.loadmoreFinish(0);
    }
    //EZOPENSDK监控部分

    private class GetCamersInfoListTask extends AsyncTask<Void, Void, List<EZCameraInfo>> {

        // 错误码
        private int mErrorCode = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread; returns null when the activity is finishing, when no network
         * is available (recording error code 20006), or when getCameraList throws, in which case
         * the exception's code is kept in mErrorCode.
         */
        @Override
        protected List<EZCameraInfo> doInBackground(Void... params) {
            if (MonitorAActivity.this.isFinishing()) {
                return null;
            }
            if (!ConnectionDetector.isNetworkAvailable(MonitorAActivity.this)) {
                mErrorCode = 20006;
                Log.i("MonitorAActivity", "mErrorCode:" + mErrorCode);
                return null;
            }
            List<EZCameraInfo> ezDeviceInfoList = null;
            try {
                // 获取设备列表
                ezDeviceInfoList = ezOpenSDK.getCameraList(0, 10);


                Log.i("MonitorAActivity", "chenggong:" + ezDeviceInfoList.size() + "id:" + ezDeviceInfoList.get(0).getCameraId());


            } catch (BaseException e) {
                mErrorCode = e.getErrorCode();
            }
            return ezDeviceInfoList;
        }

        @Override
        protected void onPostExecute(List<EZCameraInfo> result) {
            super.onPostExecute(result);

            // Only a non-empty result is merged, and the adapter is told to redraw afterwards.
            if (result != null && result.size() > 0) {
                Log.i("MonitorAActivity", "adaper" + result.size());
                addCameraList(result);
                adapter.notifyDataSetChanged();

                Log.i("MonitorAActivity", "ezCameraListsize:" + String.valueOf(ezCameraList));
            }
        }
    }

    /**
     * Keeps only SDK cameras whose id pandan finds in cameraIdList; e.g. ids ["a","b"] from the
     * server and SDK cameras "b","c" leave only "b" in ezCameraList.
     */
    private void addCameraList(List<EZCameraInfo> result) {
        EZCameraInfo ezCameraInfo;
        int count = result.size();
        for (int i = 0; i < count; i++) {
            ezCameraInfo = result.get(i);
            Log.i("addCameraList", "id:" + ezCameraInfo.getCameraId());
            if (pandan(ezCameraInfo)) {
                ezCameraList.add(ezCameraInfo);
                cameraDataFlag = true;
            }

        }
    }

    /**
     * Linear search over cameraIdList returning true at the first equal id, so with ["a","b"] and
     * camera "b" it returns on the second pass.
     */
    private boolean pandan(EZCameraInfo ezCameraInfo) {
        for (int i = 0; i < cameraIdList.size(); i++) {
            if (cameraIdList.get(i).equals(ezCameraInfo.getCameraId())) {
                return true;
            }
        }
        Log.i("monitoraactivity", "无合适摄像头");
        return false;
    }


}
