/*
 * Shows the list of entries that the server returns for the stored xjid, and opens TeacherActivity
 * for the entry the user taps. onCreate shows a loading dialog, reads depid from the launching
 * intent and sends one request with code 1. If the request succeeds, onDataReceived binds the
 * reply's "Data" list to ProjectEntity rows and dismisses the dialog. If it fails, onErrorOccured
 * shows the message and closes the screen. A tap passes the depid it received, plus the tapped
 * row's kpid, on to the next screen.
 */
package com.galdeto.bbyclient.teacher;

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

public class ProjectActivity extends BaseActivity implements View.OnClickListener, NetworkInterface, AdapterView.OnItemClickListener {
    /**
     * Relative path beginning with a port; its one %s is filled with the xjid from the "info"
     * preferences in onCreate.
     */
    private static final String URL = ":8000/app/app/j_102_2.aspx?xjid=%s";
    private PullableListView listView;
    private LoadingDialog dialog;
    /**
     * Taken from the incoming intent and only passed on to TeacherActivity; this screen's own
     * request does not use it.
     */
    private String depid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        dialog = new LoadingDialog(this, getString(R.string.loading), false);
        dialog.show();
        // Not checked, so a launcher that omits the extra passes null on to the next screen.
        depid = getIntent().getStringExtra("depid");
        findViewById(R.id.activity_back).setOnClickListener(this);
        findViewById(R.id.activity_add).setVisibility(View.INVISIBLE);
        TextView title = (TextView) findViewById(R.id.activity_title);
        title.setText(R.string.check_project);
        listView = (PullableListView) findViewById(R.id.today_listview);
        ((PullToRefreshLayout) findViewById(R.id.refreash)).setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreFinish(0);
            }
        });
        NetworkUtil networkUtil = new NetworkUtil(this);
        SharedPreferences info = getSharedPreferences("info", MODE_PRIVATE);
        // If no xjid has been saved, the empty default gives a query with an empty xjid value.
        String url = String.format(URL, info.getString("xjid", ""));
        RequestParams params = new RequestParams(url);
        // onDataReceived ignores the request code and treats any reply as this list.
        networkUtil.requestData(1, params);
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
        // The reply must carry a "Data" list of maps; the adapter is given ProjectEntity.class,
        // and onItemClick relies on that when it casts its items.
        List<Map<String, Object>> mapList = (List<Map<String, Object>>) data.get("Data");
        QuickAdapter<ProjectEntity> adapter = new QuickAdapter<ProjectEntity>(getApplicationContext(), R.layout.item_form, mapList, ProjectEntity.class) {
            @Override
            protected void convert(BaseAdapterHelper helper, ProjectEntity item) {
                helper.setInVisible(R.id.iv_befor, false);
                helper.setText(R.id.tv_titie, item.getKpname());
            }
        };
        // Each reply builds a new adapter that replaces the previous one instead of adding to it.
        listView.setAdapter(adapter);
        dialog.dismiss();
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        Toast.popupToast(this, errorMessage);
        finish();
        dialog.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This cast holds only because the adapter in onDataReceived was built for ProjectEntity.
        ProjectEntity item = (ProjectEntity) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, TeacherActivity.class);
        intent.putExtra("depid", depid);
        intent.putExtra("kpid", item.getKpid());
        startActivity(intent);
    }
}
