/*
 * Finds out which department's statistics to open. onCreate requests the department list with xjid
 * and xjflag from the "info" preferences. onDataReceived either goes straight to DatilsActivity
 * and closes this screen when exactly one department comes back, or it lists the departments and
 * waits for onItemClick. Both paths pass on the form id, name and dateflag from the intent
 * unchanged, together with the chosen department and the date from the response.
 */
package com.galdeto.bbyclient.statisticalform;

import android.content.Context;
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
import com.galdeto.bbyclient.utils.BaseAdapterHelper;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.QuickAdapter;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.util.List;
import java.util.Map;

public class DepartmentActivity extends BaseActivity implements View.OnClickListener, NetworkInterface, AdapterView.OnItemClickListener {
    private String id;
    private String name;
    private PullableListView listview;
    private PullToRefreshLayout refreshLayout;
    /**
     * Taken from the launching intent and only forwarded to DatilsActivity, which uses it for its
     * date stepping and date bar.
     */
    private String dateflag;
    private LoadingDialog dialog;
    private NetworkUtil networkUtil;
    /**
     * Filled with xjid and xjflag only; the form id from the intent is not part of this request.
     */
    public static final String URL = ":8000/app/app/j_101_1.aspx?xjid=%s&xjflag=%s";
    /**
     * Date field of the department response, kept so that onItemClick can forward it after the
     * list is shown.
     */
    private String date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        dialog = new LoadingDialog(this, getString(R.string.isloading));
        networkUtil = new NetworkUtil(this);
        listview = ((PullableListView) findViewById(R.id.today_listview));
        findViewById(R.id.activity_back).setOnClickListener(this);
        findViewById(R.id.activity_add).setVisibility(View.INVISIBLE);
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
        android.content.Intent intent = getIntent();
        id = intent.getStringExtra("id");
        name = intent.getStringExtra("name");
        dateflag = intent.getStringExtra("dateflag");
        ((TextView) findViewById(R.id.activity_title)).setText(name);
        SharedPreferences info = getSharedPreferences("info", Context.MODE_PRIVATE);
        String xjid = info.getString("xjid", "");
        String xjflag = info.getString("xjflag", "");
        String url1 = String.format(URL, xjid, xjflag);
        RequestParams params1 = new RequestParams(url1);
        dialog.show();
        networkUtil.requestData(1, params1);
        listview.setOnItemClickListener(this);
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
        // Read before the branch so that both the single-department jump and later item clicks
        // forward the same date.
        date = (String) data.get("date");
        List<Map<String, Object>> mapList = ((List<Map<String, Object>>) data.get("Data"));
        // With exactly one department there is nothing to choose, so DatilsActivity opens directly
        // and this activity finishes, and Back from the details does not land on a one-item list.
        // An empty list takes the else branch and shows no rows.
        if (mapList.size() == 1) {
            String depid = (String) mapList.get(0).get("depid");
            String depname = (String) mapList.get(0).get("depname");
            Intent intent = new Intent(this, DatilsActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("name", name);
            intent.putExtra("depid", depid);
            intent.putExtra("depname", depname);
            intent.putExtra("date", date);
            intent.putExtra("dateflag", dateflag);
            startActivity(intent);
            dialog.dismiss();
            finish();
        } else {
            QuickAdapter<DepEntity> adapter = new QuickAdapter<DepEntity>(getApplicationContext(), R.layout.item_form, mapList, DepEntity.class) {
                @Override
                protected void convert(BaseAdapterHelper helper, DepEntity item) {
                    helper.setVisible(R.id.iv_befor, false);
                    helper.setVisible(R.id.rl_zhan, false);
                    // Each row shows the department id and name joined by an underscore; the two
                    // hidden views belong to the shared item_form layout.
                    helper.setText(R.id.tv_titie, item.getDepid() + "_" + item.getDepname());
                }
            };
            listview.setAdapter(adapter);
            dialog.dismiss();
        }
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        Toast.popupToast(this, errorMessage);
        // The activity closes on error as well, since it has nothing to show without the
        // department list.
        finish();
        dialog.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DepEntity item = ((DepEntity) parent.getAdapter().getItem(position));
        Intent intent = new Intent(this, DatilsActivity.class);
        // this.id is the form id from the intent; the id parameter here is the list row id and is
        // not used.
        intent.putExtra("id", this.id);
        intent.putExtra("name", name);
        intent.putExtra("depid", item.getDepid());
        intent.putExtra("depname", item.getDepname());
        intent.putExtra("date", date);
        intent.putExtra("dateflag", dateflag);
        startActivity(intent);

    }
}
