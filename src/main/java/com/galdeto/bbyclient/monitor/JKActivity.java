/*
 * Shows how many cameras are open for the user's class, with optional balance and hourly-price
 * rows, above a list with one row per camera ID. init builds the header and adapter, reads xjid
 * and xjflag from the info preferences and reads classid from innfo. onResume then requests the
 * camera data each time the screen comes forward and clears the old rows. onDataReceived takes the
 * first Data entry, shows the size of its nested camera list in the header, collects each
 * camera_id into carList for MonitorAdapter, and uses xs3 and xs4 to fill or hide the fee rows.
 */
package com.galdeto.bbyclient.monitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JKActivity extends BaseActivity implements NetworkInterface {

    private LoadingDialog dialog;
    private PullableListView listView;
    private MonitorAdapter adapter;
    /**
     * Camera IDs in reply order; the adapter reads this list directly.
     */
    private List<String> carList = new ArrayList<>();

    private TextView tvTp;

    /**
     * Header child views, found once in setHead.
     */
    private View ll_headtime;
    private TextView tv_time;
    private View ll_ye;
    private TextView tvYe;
    private View llDanjia;
    private TextView tvDanjia;

    private NetworkUtil networkUtil;
    /**
     * Slots are filled with xjflag, xjid and classid, in that order.
     */
    private static final String URL =":8000/app/app/j_8_2.aspx?xjflag=%s&xjid=%s&classid=%s";
    private String xjid;
    private String xjflag;
    private String classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        networkUtil = new NetworkUtil(this);
        init();
    }

    private void init(){
        dialog = new LoadingDialog(this,getString(R.string.isloading));
        findViewById(R.id.activity_add).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.activity_title)).setText("在园监控");
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (PullableListView) findViewById(R.id.today_listview);
        // setHead needs listView assigned, and it runs before setAdapter so the header is in place
        // when the list first binds.
        setHead();
        adapter = new MonitorAdapter();
        listView.setAdapter(adapter);

        ((PullToRefreshLayout)findViewById(R.id.refreash))
                .setOnRefreshListener(
                        new PullToRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                                pullToRefreshLayout.refreshFinish(0);
                            }

                            @Override
                            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                                pullToRefreshLayout.loadmoreFinish(0);
                            }
                        }
                );

        // Empty strings stand in for missing keys and go into the request URL as they are.
        SharedPreferences info = getSharedPreferences("info", Context.MODE_PRIVATE);
        xjid = info.getString("xjid", "");
        xjflag = info.getString("xjflag","");
        /**获取classid*/
        SharedPreferences innfo = getSharedPreferences("innfo", Context.MODE_PRIVATE);
        classId = innfo.getString("classid", "");
    }

    private void setHead() {
        View inflate = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.head_montitor, null);
        tvTp = (TextView) inflate.findViewById(R.id.tv_tp);
        ll_headtime = inflate.findViewById(R.id.ll_headtime);
        tv_time = (TextView) inflate.findViewById(R.id.tv_time);
        ll_ye = inflate.findViewById(R.id.ll_ye);
        tvYe = (TextView) inflate.findViewById(R.id.tv_ye);
        llDanjia = inflate.findViewById(R.id.ll_danjia);
        tvDanjia = (TextView) inflate.findViewById(R.id.tv_danjia);

        listView.addHeaderView(inflate);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just after creation, so returning from another screen reloads
        // the data. carList is cleared so the reply's IDs are not appended to the old ones.
        String s = String.format(URL, xjflag, xjid, classId);
        RequestParams params = new RequestParams(s);
        networkUtil.requestData(1, params);
        carList.clear();
        adapter.notifyDataSetChanged();
        dialog.show();
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        // Dismissed first, whatever the reply code.
        dialog.dismiss();

        switch (what) {
            case 1:
                List<Map<String, Object>> listContent = (List<Map<String, Object>>) data.get("Data");
                List<Map<String, String>> listTime = (List<Map<String, String>>) data.get("timeData");
                if (listTime.size() != 0){//有数据的时候
                    Map<String, String> time = listTime.get(0);
                    if (TextUtils.isEmpty("etime")){
                    }
                }

                // Only the first Data entry is read, and its own Data list holds the cameras.
                // Three entries, for example, give 一共开放3监控 and three rows.
                if (listContent.size() != 0) {
                    Map<String, Object> map = listContent.get(0);
                    List<Map<String, String>> mapList = (List<Map<String, String>>) map.get("Data");
                    if (mapList.size() != 0) {
                        tvTp.setText("一共开放" + mapList.size() + "监控");
                    } else {
                        tvTp.setText("暂无监控");
                    }
                    for (int i = 0; i < mapList.size(); i++) {
                        Map<String, String> map1 = mapList.get(i);
                        carList.add(map1.get("camera_id"));
                    }
                    adapter.notifyDataSetChanged();

                    // An hourly fee of "0" hides both fee rows. Otherwise xs3 is shown as the
                    // balance and xs4 as the fee, so xs3 "12.5" and xs4 "2" give 您所剩余额为12.5元 and
                    // 每小时费用为2元.
                    if (((String) map.get("xs4")).equals("0")) {

                        ll_ye.setVisibility(View.GONE);
                        llDanjia.setVisibility(View.GONE);
                    } else {
                        ll_ye.setVisibility(View.VISIBLE);
                        llDanjia.setVisibility(View.VISIBLE);
                        tvYe.setText("您所剩余额为" + map.get("xs3") + "元");
                        tvDanjia.setText("每小时费用为" + map.get("xs4") + "元");
                    }
                }
                break;
        }
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        dialog.dismiss();
        // A failed request shows a network-error toast after hiding the loading dialog.
        Toast.popupToast(this, getString(R.string.network_error));
    }

    /**
     * Rows show only a label; the camera IDs in carList are not displayed.
     */
    private class MonitorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return carList.size();
        }

        @Override
        public Object getItem(int i) {
            return carList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // No ViewHolder is used here, so tv_name is looked up on every bind.
            if (view == null){
                view = LayoutInflater.from(JKActivity.this.getApplicationContext()).inflate(R.layout.item_ezcamera,null);
            }
            TextView textView = (TextView)view.findViewById(R.id.tv_name);
            // Labels count from zero, so the first row reads 设备0.
            textView.setText("设备"+i);
            return view;
        }
    }
}
