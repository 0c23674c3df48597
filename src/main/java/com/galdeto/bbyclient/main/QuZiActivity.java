/*
 * Shows a list of groups for one depid and opens the tapped group in QuziNextActivity. onCreate
 * builds the request URL from the stored xjid and "shenfen" and from a depid taken from the intent
 * or, failing that, from preferences, then shows a loading dialog. onDataReceived fills the list
 * from the response and dismisses the dialog. onErrorOccured shows a toast, dismisses the dialog
 * and closes the screen. Each tap clears that row's red-number badge before the next screen opens.
 */
package com.galdeto.bbyclient.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.jygy.JYGYEntity;
import com.galdeto.bbyclient.utils.BaseAdapterHelper;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.QuickAdapter;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuZiActivity extends BaseActivity implements View.OnClickListener, NetworkInterface, AdapterView.OnItemClickListener {

    /**
     * The three placeholders are filled in order with xjid, xjflag and depid in onCreate.
     */
    private static final String URL = ":8000/app/app/j_2_0.aspx?xjid=%s&xjflag=%s&depid=%s";
    private PullableListView listview;
    private NetworkUtil networkUtil;
    private LoadingDialog dialog;
    private QuickAdapter<JYGYEntity> adapter;
    private String depid;
    private String xjflag;
    private String xjid;
    /**
     * The filled request URL, kept so onItemClick can pass it on to QuziNextActivity.
     */
    private String format;
    /**
     * Holds the classid of each row in the order received. Every response appends to it, and
     * nothing clears it.
     */
    private List<String> depidList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        dialog = new LoadingDialog(this, getString(R.string.isloading));
        networkUtil = new NetworkUtil(this);
        findViewById(R.id.activity_back).setOnClickListener(this);
        listview = (PullableListView) findViewById(R.id.today_listview);
        PullToRefreshLayout pulltorefreshlayout = (PullToRefreshLayout)findViewById(R.id.refreash);
        // Both pull gestures finish at once with state 0 and fetch nothing, so the gesture only
        // closes again.
        pulltorefreshlayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshFinish(0);

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreFinish(0);
            }
        });
        findViewById(R.id.activity_add).setVisibility(View.GONE);
        SharedPreferences info = getSharedPreferences("info", MODE_PRIVATE);
        xjid = info.getString("xjid", "");

        // xjflag is read from the "shenfen" key, not from an "xjflag" key.
        xjflag = info.getString("shenfen", "");
        depid = getIntent().getStringExtra("depid");
        // The intent extra wins. The stored depid is used only when the extra is missing or empty.
        if (TextUtils.isEmpty(depid)) {
            depid = info.getString("depid", "");
        }

        // Example: xjid "12", shenfen "2", depid "5" give
        // ":8000/app/app/j_2_0.aspx?xjid=12&xjflag=2&depid=5".
        format = String.format(URL, xjid, xjflag, depid);
        RequestParams params = new RequestParams(format);
        // The request uses code 1, but onDataReceived ignores the code, so any successful reply
        // rebuilds the list.
        networkUtil.requestData(1, params);
        dialog.show();
        listview.setOnItemClickListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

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
        // The reply must hold a "Data" list of row maps, and each row's "classid" is recorded in
        // depidList.
        List<Map<String, Object>> mapList = (List<Map<String, Object>>) data.get("Data");
        for (int i = 0; i < mapList.size(); i++) {
            depidList.add((String) mapList.get(i).get("classid"));
        }
        // Each reply builds a new adapter over the raw maps, and convert receives every row as a
        // JYGYEntity.
        adapter = new QuickAdapter<JYGYEntity>(getApplicationContext(), R.layout.item_jygy, mapList,JYGYEntity.class) {
            @Override
            protected void convert(BaseAdapterHelper helper, JYGYEntity item) {
                // A rednum of "0" hides the badge, and any other value is shown as the count.
                // rednum must be non-null.
                if(item.getRednum().equals("0")){
                    helper.setVisible(R.id.tv_num,false);
                }else{
                    helper.setVisible(R.id.tv_num,true);
                helper.setText(R.id.tv_num, item.getRednum());}
                helper.setText(R.id.tv_classname, item.getClassname());
                helper.setText(R.id.tv_title, item.getTitle());
                // The flag icon shows only when addflag is exactly "1".
                helper.setVisible(R.id.iv_addflag,item.getAddflag().equals("1"));
                // The avatar and five image slots are loaded as rounded images.
                helper.setRoundImageUrl(R.id.iv_t_img,item.getT_img());
                helper.setRoundImageUrl(R.id.img1,item.getImg1());
                helper.setRoundImageUrl(R.id.img2,item.getImg2());
                helper.setRoundImageUrl(R.id.img3,item.getImg3());
                helper.setRoundImageUrl(R.id.img4,item.getImg4());
                helper.setRoundImageUrl(R.id.img5,item.getImg5());
            }
        };
        listview.setAdapter(adapter);
        dialog.dismiss();
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        Toast.popupToast(getApplicationContext(),"网络解析错误");
        dialog.dismiss();
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JYGYEntity item = (JYGYEntity) parent.getAdapter().getItem(position);
        if(item!=null){
            //设置读取的状态
            item.setRednum("0");
            // Rebinding the tapped row and hiding tv_num updates the badge on screen at once,
            // because setting rednum to "0" only changes the item in memory.
            adapter.getView(position,view,null).findViewById(R.id.tv_num).setVisibility(View.GONE);
            String classid = item.getClassid();
            String substring = depidList.toString().substring(1,depidList.toString().length()-1);
            // The next screen receives the row's addflag, classid and counts, plus this screen's
            // request URL and depid.
            Intent intent = new Intent(this,QuziNextActivity.class);
            intent.putExtra("addflag",item.getAddflag());
            intent.putExtra("classid",classid);
            intent.putExtra("format",format);
            intent.putExtra("depid",depid);
            intent.putExtra("peoplecount",item.getPeoplecount());
            intent.putExtra("replycount",item.getReplycount());
            startActivity(intent);
        }
    }
}
