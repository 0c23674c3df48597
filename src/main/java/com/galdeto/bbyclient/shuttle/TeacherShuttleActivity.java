/*
 * Shows a class's list of entries and polls the server for it every five seconds. onCreate reads
 * classid from the "innfo" preferences, sends request 1 and posts message 1 to the Handler;
 * handleMessage sends request 1 again and reposts itself while endflag is false. Each reply is
 * parsed into entities that replace the adapter's rows, and tv_all is shown when there are none.
 * Tapping a row's button sends request 2 with classid and artid through the adapter callback.
 * Polling stops through endflag and by removing the pending message 1.
 */
package com.galdeto.bbyclient.shuttle;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TeacherShuttleActivity extends BaseActivity implements View.OnClickListener, NetworkInterface, Handler.Callback {


    private PullableListView listView;

    /**
     * The placeholders are filled in order: classid, then artid for UP_URL.
     */
    public static final String URL = ":8000/app/app/j_60_0.aspx?classid=%s"; //接送
    public static final String UP_URL = ":8000/app/app/j_60_1.aspx?classid=%s&artid=%s"; //接送


    private String classid;

    private NetworkUtil networkUtil;

    /**
     * The same list is handed to the adapter, so adapter.addAll changes this list too.
     */
    private List<ShuttleTeacherEntity> list = new ArrayList<>();
    private ShuttleTeacherAdapter adapter;

    /**
     * Handler(Callback) routes messages to handleMessage on the looper of the thread that builds
     * the activity.
     */
    private Handler handler = new Handler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_shuttle);
        findViewById(R.id.activity_add).setVisibility(View.INVISIBLE);
        SharedPreferences sp = getSharedPreferences("innfo", MODE_PRIVATE);
        classid = sp.getString("classid", "");

        networkUtil = new NetworkUtil(this);
        RequestParams params = new RequestParams(String.format(URL, classid));
        networkUtil.requestData(1, params);
        // The first repeat request comes 5000 ms after the initial one; each tick posts the next.
        handler.sendEmptyMessageDelayed(1, 5000);


        findViewById(R.id.activity_back).setOnClickListener(this);
        listView = (PullableListView) findViewById(R.id.today_listview);
        PullToRefreshLayout refreash = (PullToRefreshLayout) findViewById(R.id.refreash);

        // Both pull gestures finish at once with code 0; the rows change only through polling.
        refreash.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreFinish(0);
            }
        });

        adapter = new ShuttleTeacherAdapter(list, getApplicationContext());

        listView.setAdapter(adapter);

        // Request 2 sends classid and the artid of the tapped row.
        adapter.setCallBack(new ShuttleTeacherAdapter.UpCallBack() {
            @Override
            public void callBack(String arid) {
                String format = String.format(UP_URL, classid, arid);
                RequestParams params1 = new RequestParams(format);
                networkUtil.requestData(2, params1);
            }
        });

    }

    /**
     * This is set when leaving by the back button or the back key, or when the screen is destroyed.
     * The next poll tick then does nothing, which ends the chain.
     */
    private boolean endflag = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                endflag = true;
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                // No break is needed; control falls through to the super call, which still handles
                // the key.
                endflag = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        endflag = true;
        // Removing message 1 drops the pending tick so that no request is sent after destruction.
        handler.removeMessages(1);
        super.onDestroy();
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        // The what code is not checked, so the reply to request 2 is also read from "List" and
        // replaces the rows.
        List<ShuttleTeacherEntity> temp = new ArrayList<>();
        List<Map<String, String>> o = (List<Map<String, String>>) data.get("List");
        for (int i = 0; i < o.size(); i++) {
            Map<String,String> map = o.get(i);
            ShuttleTeacherEntity entity = new ShuttleTeacherEntity();
            entity.setArtid(map.get("artid"));
            entity.setContent(map.get("content"));
            entity.setJsname(map.get("jsname"));
            temp.add(entity);
        }
        // tv_all is shown only when the reply holds no entries and is hidden otherwise.
        if(temp.size() == 0){
            findViewById(R.id.tv_all).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.tv_all).setVisibility(View.GONE);

        }
        adapter.addAll(temp);
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        // Errors only show a toast; polling goes on because handleMessage reschedules itself
        // without regard to errors.
        Toast.popupToast(this, errorMessage);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // poll the list again every 5 seconds until the activity is left
                if (!endflag) {
                    String format = String.format(URL, classid);
                    RequestParams params = new RequestParams(format);
                    networkUtil.requestData(1, params);
                    handler.sendEmptyMessageDelayed(1, 5000);
                }
                break;
        }
        // Returning true marks every message as handled, including codes other than 1, which do
        // nothing.
        return true;
    }
}
