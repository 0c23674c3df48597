/*
 * Requests the list of departments for the stored xjid as soon as the screen is created. If the
 * response holds exactly one department, the activity opens ParentsActivity for it at once and
 * finishes. Otherwise it turns each returned map into a PartEntity, and the inner adapter lists
 * their names. Tapping a row opens ParentsActivity with that row's depid, which the adapter's
 * getItem supplies. The pull-to-refresh callbacks end immediately and do not reload.
 */
package com.galdeto.bbyclient.parentssay;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.monitor.PartEntity;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 家长嘱托—院部列表，只有一个院部时直接进入
 */
public class DepartSayActivity extends BaseActivity implements NetworkInterface, OnItemClickListener {
    private LoadingDialog dialog;
    private List<PartEntity> list = new ArrayList<PartEntity>();
    private DepartAdapter adapter;
    private PullableListView listview;
    private String xjid;
    private NetworkUtil networkUtil;
    /**
     * The %s receives the stored xjid, and the formatted string goes to RequestParams unchanged.
     */
    private static final String URL = ":8000/app/app/j_112_0.aspx?xjid=%s";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        findViewById(R.id.activity_add).setVisibility(View.GONE);

        SharedPreferences preferences = getSharedPreferences("info", MODE_PRIVATE);
        dialog = new LoadingDialog(this, getString(R.string.isloading));
        xjid = preferences.getString("xjid", "");

        TextView title = (TextView) findViewById(R.id.activity_title);
        title.setText("家长嘱托");
        networkUtil = new NetworkUtil(this);

        findViewById(R.id.activity_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String url = String.format(URL, xjid);
        // The dialog is shown before the request and dismissed in both onDataReceived and
        // onErrorOccured, so the request must end in one of them. Request code 1 is not checked by
        // onDataReceived.
        dialog.show();
        networkUtil.requestData(1, new RequestParams(url));
        listview = (PullableListView) findViewById(R.id.today_listview);

        PullToRefreshLayout refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
        // Both gestures finish at once without fetching, so the list only ever reflects the load
        // started in onCreate.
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
        adapter = new DepartAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> dataList) {
        dialog.dismiss();
        // The local list shadows the field, which is why the loop below writes to this.list. The
        // cast is unchecked: "Data" must hold a list of string maps.
        List<Map<String, String>> list = (List<Map<String, String>>) dataList.get("Data");
        // With exactly one department the list is skipped, and this activity finishes, so Back
        // does not return here. Zero entries fall to the else branch, add nothing and leave the
        // list empty.
        if (list.size() == 1) {
            Intent intent = new Intent(DepartSayActivity.this, ParentsActivity.class);
            intent.putExtra("depid", list.get(0).get("depid"));
            intent.putExtra("xjid", xjid);
            startActivity(intent);
            finish();
            return;
        } else {
            // Entries are appended to what the field already holds; e.g. three maps add three
            // PartEntity rows.
            for (int i = 0; i < list.size(); i++) {
                Map<String, String> map = list.get(i);
                PartEntity entity = new PartEntity();
                entity.setDepid(map.get("depid"));
                entity.setDepname(map.get("depname"));
                this.list.add(entity);
            }
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onErrorOccured(int errorCoe, String errotMessage) {
        dialog.dismiss();
        Toast.popupToast(this, errotMessage);
    }

    private class DepartAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the depid string rather than the entity; onItemClick casts getItem's result
            // to String, so both must change together.
            return list.get(position).getDepid();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(DepartSayActivity.this).inflate(R.layout.item_textview, null);
                TextView tv_person = (TextView) convertView.findViewById(R.id.tv_person);
                // The TextView itself is stored as the tag, in place of a holder object.
                convertView.setTag(tv_person);
            }
            TextView tv_person = (TextView) convertView.getTag();
            tv_person.setText(list.get(position).getDepname());
            return convertView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String depid = (String) parent.getAdapter().getItem(position);
        Intent intent = new Intent(DepartSayActivity.this, ParentsActivity.class);
        intent.putExtra("depid", depid);
        intent.putExtra("xjid", xjid);
        // Unlike the one-department path this does not finish, so Back returns to the list; it
        // passes the same depid and xjid extras.
        startActivity(intent);
    }
}
