/*
 * Shows a grid of teachers that the server returns for the stored xjid and the depid passed in,
 * and opens TeacherSorceActivity for the teacher the user taps. kpid comes in from the launching
 * intent and is only passed on, together with the tapped teacher's operid and name. The loading
 * dialog shown in onCreate is dismissed by whichever callback answers the single request.
 * onDataReceived binds the rows; onErrorOccured shows the message and closes the screen.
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
import com.galdeto.bbyclient.view.pullableview.PullableGridView;

import java.util.List;
import java.util.Map;

public class TeacherActivity extends BaseActivity implements View.OnClickListener, NetworkInterface, AdapterView.OnItemClickListener {
    /**
     * Two placeholders, filled in order with the stored xjid and then the depid from the intent.
     */
    private static final String URL = ":8000/app/app/j_102_1.aspx?xjid=%s&depid=%s";
    private PullableGridView gridView;
    private LoadingDialog dialog;
    private String kpid;
    private String depid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher);
        ((PullToRefreshLayout) findViewById(R.id.refresh)).setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreFinish(0);
            }
        });
        dialog = new LoadingDialog(this, getString(R.string.loading), false);
        dialog.show();
        // Neither extra is checked; a missing depid goes into the URL as the text "null", because
        // String.format writes null that way.
        kpid = getIntent().getStringExtra("kpid");
        depid = getIntent().getStringExtra("depid");
        gridView = (PullableGridView) findViewById(R.id.gv_teacher);
        findViewById(R.id.activity_add).setVisibility(View.INVISIBLE);
        findViewById(R.id.activity_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.activity_title)).setText(R.string.chose_teacher);
        NetworkUtil networkUtil = new NetworkUtil(this);
        SharedPreferences info = getSharedPreferences("info", MODE_PRIVATE);
        // An empty string stands in for xjid if none has been saved in "info".
        String url = String.format(URL, info.getString("xjid", ""), depid);
        RequestParams params = new RequestParams(url);
        networkUtil.requestData(1, params);
        gridView.setOnItemClickListener(this);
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
        // The request code is ignored; the reply must carry a "Data" list, which the adapter turns
        // into TeacherEntity items.
        List<Map<String, Object>> mapList = (List<Map<String, Object>>) data.get("Data");
        QuickAdapter<TeacherEntity> adapter = new QuickAdapter<TeacherEntity>(getApplicationContext(), R.layout.item_ivuptv, mapList, TeacherEntity.class) {
            @Override
            protected void convert(BaseAdapterHelper helper, TeacherEntity item) {
                // Each cell loads the teacher's img as a round image, hides the iv_chose marker
                // and shows opername.
                helper.setRoundImageUrl(R.id.iv_head, item.getImg());
                helper.setVisible(R.id.iv_chose, false);
                helper.setText(R.id.tv_name, item.getOpername());
            }
        };
        // A new adapter replaces the grid's contents on every reply.
        gridView.setAdapter(adapter);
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
        // This cast relies on the adapter in onDataReceived being typed to TeacherEntity.
        TeacherEntity item = (TeacherEntity) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, TeacherSorceActivity.class);
        // kpid is passed on exactly as it was received, while operid and name come from the tapped
        // teacher.
        intent.putExtra("kpid", kpid);
        intent.putExtra("operid", item.getOperid());
        intent.putExtra("name", item.getOpername());
        startActivity(intent);
    }
}
