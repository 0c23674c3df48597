/*
 * Shows the notice list for one department, lets the user add a notice, and lets the user delete
 * notices marked deletable. The department id, "xjid" and "isall" arrive as intent extras, and
 * depid is also saved to the "info" preferences. Every onPostResume sends a type 1 list request,
 * so the list is fetched on first show and again after returning from YuanUPActivity. A confirmed
 * long press sends a type 2 delete request to UPL. The delete response shows the server message
 * and triggers a new type 1 request. Both request types return through onDataReceived and are told
 * apart by its type argument.
 */
package com.galdeto.bbyclient.campusboard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.galdeto.bbyclient.utils.URLList;
import com.galdeto.bbyclient.view.AlertDialog;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;
import com.galdeto.bbyclient.web.WebActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能：老师编辑公告，显示列表
 */
public class BoardYuanActivity extends BaseActivity implements NetworkInterface,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        PullToRefreshLayout.OnRefreshListener {
    /**
     * The %s placeholders take depid then xjid. The same pattern serves both the initial load and
     * the reload after a delete.
     */
    public static final String URL = ":8000/app/app/j_107_3.aspx?Depid=%s&xjid=%s";
    /**
     * Endpoint used for deleting, called with Czflag set to "2" in onItemLongClick.
     */
    private static final String UPL = ":8000/app/app/j_107_2.aspx";
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private GongGaoAdapter adapter;
    /**
     * Never assigned in this class, so it keeps its default false when sent as the "flag"
     * parameter of a delete.
     */
    private boolean flag;
    private NetworkUtil networkUtil;
    private LoadingDialog dialog;
    private String depid;
    private String xjid;
    private String isall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        dialog = new LoadingDialog(this, getString(R.string.isloading));
        isall = getIntent().getStringExtra("isall");
        findViewById(R.id.activity_add).setVisibility(View.VISIBLE);
        findViewById(R.id.activity_add).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The listener reads xjid and depid when tapped, not when it is set up, so
                        // it passes the values assigned further down in onCreate.
                        startActivity(new Intent(BoardYuanActivity.this,
                                YuanUPActivity.class)
                                .putExtra("xjid", xjid)
                                .putExtra("depid", depid)
                                .putExtra("isall", isall));

                    }
                });
        findViewById(R.id.activity_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        ((TextView) findViewById(R.id.activity_title)).setText("校园公告");
        // 记住部门
        depid = getIntent().getStringExtra("depid");
        xjid = getIntent().getStringExtra("xjid");
        SharedPreferences sharedPreferences = getSharedPreferences("info",
                MODE_PRIVATE);
        // commit writes synchronously, so the stored depid is in place before onCreate returns.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("depid", depid);
        editor.commit();
        networkUtil = new NetworkUtil(this);
        listView = (PullableListView) findViewById(R.id.today_listview);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
        refreshLayout.setOnRefreshListener(this);
        adapter = new GongGaoAdapter(new ArrayList<GongaoEntity>(),
                getApplicationContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Each resume shows the loading dialog. The type 1 branch of onDataReceived and
        // onErrorOccured dismiss it.
        String format = String.format(URL, depid, xjid);
        RequestParams params = new RequestParams(format);
        dialog.show();
        networkUtil.requestData(1, params);
    }

    @Override
    public void onDataReceived(int type, Map<String, Object> data) {
        // 列表
        if (type == 1) {
            dialog.dismiss();
            List<Map<String, String>> jsonArray = (List<Map<String, String>>) data.get("Data");
            // Only a Result of "1" refreshes the adapter, and any other value leaves the previous
            // rows on screen. Unlike the teacher list, rows keep the server's order and also carry
            // ydrs and zrs.
            if (data.get("Result").equals("1")) {
                List<GongaoEntity> list = new ArrayList<GongaoEntity>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    Map<String, String> map = jsonArray.get(i);
                    GongaoEntity entity = new GongaoEntity();
                    entity.setDate(map.get("date"));
                    entity.setFbr(map.get("fbr"));
                    entity.setFlag(map.get("flag"));
                    entity.setId(map.get("id"));
                    entity.setIsnew(map.get("isnew"));
                    entity.setTitlename(map.get("titlename"));
                    entity.setYdrs(map.get("ydrs"));
                    entity.setZrs(map.get("zrs"));
                    list.add(entity);
                }
                adapter.addAll(list);
            }
            // 删除
        } else if (type == 2) {
            Toast.popupToast(this, (String) data.get("message"));
            // The reload after a delete does not show the dialog again, though the type 1 branch
            // still dismisses it.
            String format = String.format(URL, depid, xjid);
            RequestParams params = new RequestParams(format);
            networkUtil.requestData(1, params);
        }
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        dialog.dismiss();
        Toast.popupToast(this, errorMessage);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        GongaoEntity entity = (GongaoEntity) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("flag", false);
        intent.putExtra("name", "校园公告");
        String url = URLList.ROOT + ":8000/app/app/j_9_0_2.aspx?Id="
                + entity.getId();
        intent.putExtra("url", url);
        // artid receives the list's row id as a long, alongside the page URL built from the entity
        // id.
        intent.putExtra("artid", id);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        GongaoEntity entity = (GongaoEntity) parent.getAdapter().getItem(
                position);
        // Only entities whose flag is "1" can be deleted. Others get a notice and no request is
        // made.
        if (!entity.getFlag().equals("1")) {
            Toast.popupToast(this, "本条数据不可删除");
        } else {
            // Copied to a final local so the anonymous button listener can capture it.
            final String id1 = entity.getId();
            new AlertDialog(this).builder()
                    .setTitle("温馨提示").setMsg("是否要删除这条数据")
                    .setPositiveButton("删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RequestParams params = new RequestParams(UPL);
                            params.addParameter("Czflag", "2");
                            params.addParameter("xjid", xjid);
                            params.addParameter("id", id1);
                            params.addParameter("depid", depid + ",");
                            params.addParameter("flag", flag);
                            networkUtil.requestData(2, params);
                        }
                    })
                    .setNegativeButton("保留", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();

        }
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Closes immediately. Pulling does not refetch; only onPostResume and a finished delete
        // do.
        pullToRefreshLayout.refreshFinish(0);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        pullToRefreshLayout.loadmoreFinish(0);
    }
}
