/*
 * Lists the statistical forms and starts the drill-down into DepartmentActivity. onCreate requests
 * the list using xjid and xjflag from the "info" preferences. onDataReceived fills the list only
 * when Result is "1", and onItemClick passes the tapped form's id, name and dateflag on.
 * Pull-to-refresh and load-more gestures finish at once without reloading.
 */
package com.galdeto.bbyclient.statisticalform;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.BaseAdapterHelper;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.QuickAdapter;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.util.List;
import java.util.Map;

public class StatisticFormActivity extends BaseActivity implements View.OnClickListener, NetworkInterface, AdapterView.OnItemClickListener {
    private TextView title;
    private PullToRefreshLayout refreshLayout;
    private ListView listView;
    private NetworkUtil networkUtil;
    private LoadingDialog dialog;
    /**
     * Filled with xjid and xjflag from the "info" preferences; empty strings stand in when either
     * key is missing.
     */
    private static final String URL = ":8000/app/app/j_101_0.aspx?xjid=%s&xjflag=%s";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        dialog = new LoadingDialog(this, getString(R.string.isloading));
        findViewById(R.id.activity_add).setVisibility(View.INVISIBLE);
        findViewById(R.id.activity_back).setOnClickListener(this);
        title = (TextView) findViewById(R.id.activity_title);
        title.setText(R.string.title_statisti);
        listView = ((PullableListView) findViewById(R.id.today_listview));
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreFinish(0);
            }
        });
        networkUtil = new NetworkUtil(this);
        SharedPreferences info = getSharedPreferences("info", Context.MODE_PRIVATE);
        String xjid = info.getString("xjid", "");
        String xjflag = info.getString("xjflag", "");
        String url1 = String.format(URL, xjid, xjflag);
        RequestParams params1 = new RequestParams(url1);
        dialog.show();
        networkUtil.requestData(1, params1);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        // The dialog closes before the result check, so a response with any other Result still
        // ends the loading state.
        dialog.dismiss();
        // Result is compared as a string. Any value other than "1" leaves the list empty and shows
        // no message.
        if (data.get("Result").equals("1")) {
            List<Map<String, Object>> mapList = ((List<Map<String, Object>>) data.get("Data"));
            QuickAdapter<FormEntity> adapter = new QuickAdapter<FormEntity>(getApplicationContext(), R.layout.item_form, mapList, FormEntity.class) {
                @Override
                protected void convert(BaseAdapterHelper helper, FormEntity item) {
                    helper.setText(R.id.tv_titie, item.getName());
                }
            };
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        dialog.dismiss();
        Toast.popupToast(this, errorMessage);
        // After showing the message the screen closes, returning to the previous activity.
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter yields FormEntity items built from the response maps. dateflag travels
        // through DepartmentActivity to DatilsActivity, where it controls date stepping and the
        // date bar.
        FormEntity item = ((FormEntity) parent.getAdapter().getItem(position));
        Intent intent = new Intent(this, DepartmentActivity.class);
        intent.putExtra("id", item.getId());
        intent.putExtra("name", item.getName());
        intent.putExtra("dateflag", item.getDateflag());
        startActivity(intent);
    }
}
