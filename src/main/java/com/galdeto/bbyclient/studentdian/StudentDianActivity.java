/*
 * Shows a class's students in a grid under two tabs, each backed by its own roster fetched at
 * start-up, and lets the user toggle each student's flag and upload the result. onCreate reads the
 * ids from preferences and fires both list requests. onDataReceived fills dianList or canList by
 * request code and pushes a list into the shared adapter only when its tab is the active one. The
 * ischu field records the active tab; onCheckedChanged, setNum and upLoad all branch on it, so it
 * must change together with the adapter's list. Every response and every error dismisses the
 * single loading dialog.
 */
package com.galdeto.bbyclient.studentdian;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableGridView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StudentDianActivity extends BaseActivity implements
        View.OnClickListener, NetworkInterface, RadioGroup.OnCheckedChangeListener,
        AdapterView.OnItemClickListener {
    private RadioGroup rgStudent;
    private TextView rdChose, rbCancel;
    private RadioButton rbYd, rbWd;
    private TextView title;
    private PullableGridView gridView;

    private TextView tv_num;


    /**
     * True while the rb_yd tab is active and false for rb_wd. It decides which roster is shown,
     * which tab label setNum rewrites and which endpoint upLoad targets.
     */
    private boolean ischu = true;
    /**
     * Rosters parsed from the DIAN and CAN responses. Each is cleared and refilled on its own
     * response and handed to the adapter when its tab is selected.
     */
    private List<StudentEntity> dianList = new ArrayList<StudentEntity>();
    private List<StudentEntity> canList = new ArrayList<StudentEntity>();

    private StudentAdapter adapter;

    private Set<StudentEntity> allList = new HashSet<StudentEntity>();

    private LinearLayout rgChose;

    private LoadingDialog dialog;
    private NetworkUtil networkUtil;
    /**
     * Request codes passed to NetworkUtil and matched in onDataReceived to tell the four responses
     * apart.
     */
    private static final int DIAN = 1;
    private static final int DIANUP = 2;
    private static final int CAN = 3;
    private static final int CANUP = 4;
    /**
     * Templates filled with String.format. URl takes xjflag then xjid; UPURL adds classid and the
     * selection string built in upLoad.
     */
    private static final String URl = ":8000/app/app/j_57_0.aspx?xjflag=%s&xjid=%s";
    public static final String UPURL = ":8000/app/app/j_57_1.aspx?xjflag=%s&xjid=%s&classid=%s&str=%s";

    /**
     * CANURL is filled with classid only. CANUPURL is used unformatted, with its values sent as
     * request parameters.
     */
    private static final String CANURL = ":8000/app/app/j_61_0.aspx?Classid=%s";
    private static final String CANUPURL = ":8000/app/app/j_61_1.aspx";

    private String classid, xjid, xjflag;

    /**
     * Binds the title bar, tab group, grid and select-all/cancel controls. It must run after
     * setContentView and before any response arrives, since onDataReceived uses rbYd, rbWd and
     * adapter.
     */
    private void setInit() {
        findViewById(R.id.activity_back).setOnClickListener(this);
        findViewById(R.id.activity_add).setOnClickListener(this);
        tv_num = (TextView) findViewById(R.id.tv_num);
        ((ImageView) findViewById(R.id.activity_add)).setImageResource(R.drawable.new_shangchuan);
        title = (TextView) findViewById(R.id.activity_title);
        title.setText(R.string.title_studentdian);
        rgStudent = (RadioGroup) findViewById(R.id.rg_student);
        rgStudent.setOnCheckedChangeListener(this);
        rbYd = (RadioButton) findViewById(R.id.rb_yd);
        rbWd = (RadioButton) findViewById(R.id.rb_wd);

        gridView = (PullableGridView) findViewById(R.id.gv_student);
        ((PullToRefreshLayout) findViewById(R.id.refresh)).setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            // Both pull gestures finish at once with result 0 and never reload data.
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreFinish(0);
            }

        });
        rgChose = (LinearLayout) findViewById(R.id.rg_chose);
        rdChose = (TextView) findViewById(R.id.rb_allchose);
        rbCancel = (TextView) findViewById(R.id.rb_cancel);
        rbCancel.setOnClickListener(this);
        rdChose.setOnClickListener(this);

        // The adapter starts empty and is later given dianList or canList through replaceList.
        adapter = new StudentAdapter(new ArrayList<StudentEntity>(),
                getApplicationContext());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        rgChose.setVisibility(View.VISIBLE);
    }

    /**
     * The class id comes from a different preferences file than xjid and xjflag. Any missing key
     * yields an empty string in the request URL.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_dian);
        SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
        xjid = sp.getString("xjid", "");
        xjflag = sp.getString("xjflag", "");
        classid = getSharedPreferences("innfo", MODE_PRIVATE).getString(
                "classid", "");
        setInit();
        dialog = new LoadingDialog(this, getString(R.string.isloading));
        // One dialog covers both start-up requests, and whichever response or error arrives first
        // dismisses it.
        dialog.show();
        networkUtil = new NetworkUtil(this);

        // The two requests run independently and may complete in either order.
        getDianData();
        getCanData();
    }

    private void getDianData() {
        String url = String.format(URl, xjflag, xjid);
        RequestParams params = new RequestParams(url);
        networkUtil.requestData(DIAN, params);
    }

    private void getCanData() {
        String url = String.format(CANURL, classid);
        RequestParams params = new RequestParams(url);
        networkUtil.requestData(CAN, params);
    }

    /**
     * setNum runs after every click, so the counters reflect the adapter after select-all or
     * cancel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back: // 返回
                finish();
                break;
            case R.id.activity_add: // 上传
                upLoad();
                break;


            case R.id.rb_allchose: // 全选按钮
                adapter.isChose(true);
                break;
            case R.id.rb_cancel: // 取消

                adapter.isChose(false);
                break;
            default:
                break;
        }
        setNum();
    }

    /**
     * Shows the selected count over the total, e.g. getNum 3 and getCount 20 give "3/20". Only the
     * active tab's label is rewritten with the same count.
     */
    private void setNum() {
        tv_num.setText(adapter.getNum() + "/" + adapter.getCount());
        if (ischu) {
            rbYd.setText(getString(R.string.yd) + "(" + adapter.getNum() + ")");
        } else {
            rbWd.setText(getString(R.string.wd) + "(" + adapter.getNum() + ")");
        }
    }

    /**
     * Serialises the adapter's list into one string and sends it to the endpoint matching the
     * active tab. An empty list only shows a toast and sends nothing.
     */
    private void upLoad() {
        List<StudentEntity> list = adapter.getList();
        if (list.size() <= 0) {
            Toast.popupToast(this, "请选择学生");
        } else {
            // Each student adds xsid, "$", flag and "$^", so ids 7 (flag 1) and 9 (flag 0) give
            // "7$1$^9$0$^".
            String str = "";
            for (int i = 0; i < list.size(); i++) {
                StudentEntity entity = list.get(i);
                str += entity.getXsid() + "$" + entity.getFlag() + "$^";
            }

            // On the rb_yd tab the string goes into the query through UPURL.
            if (ischu) {
                String urls = String.format(UPURL, xjflag, xjid, classid, str);

                RequestParams params = new RequestParams(urls);
                networkUtil.requestData(DIANUP, params);
            } else {

                String url = String.format(CANUPURL, classid, str);

                // On the rb_wd tab classid and str are sent as parameters to CANUPURL.
                RequestParams params = new RequestParams(CANUPURL);
                params.addParameter("classid", classid);
                params.addParameter("str", str);
                networkUtil.requestData(CANUP, params);
            }

        }
    }

    /**
     * Both roster branches read the "Data" list of maps with xsname, xsid, flag and imgurl, and
     * count entries whose flag is "1" for the tab label. They swap the adapter only when that tab
     * is active, so a response for the hidden tab just waits in its list. The upload branches only
     * log and toast the server message.
     */
    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        if (what == DIAN) {
            List<Map<String, Object>> mapList = (List<Map<String, Object>>) data
                    .get("Data");
            dianList.clear();
            int x = 0;
            for (int i = 0; i < mapList.size(); i++) {
                Map<String, Object> map = mapList.get(i);
                StudentEntity entity = new StudentEntity();
                entity.setXsname((String) map.get("xsname"));
                entity.setXsid((String) map.get("xsid"));
                entity.setFlag((String) map.get("flag"));
                if (map.get("flag").equals("1")) {
                    x++;
                }
                entity.setImgurl((String) map.get("imgurl"));
                dianList.add(entity);
            }
            rbYd.setText(getString(R.string.yd) + "(" + x + ")");
            // check() selects the matching tab. The adapter list is replaced explicitly because
            // the change listener does not fire when that tab is already checked.
            if (ischu) {
                adapter.replaceList(dianList);
                rgStudent.check(R.id.rb_yd);
            }
        } else if (what == CAN) {
            List<Map<String, Object>> mapList = (List<Map<String, Object>>) data
                    .get("Data");
            canList.clear();
            int x = 0;
            for (int i = 0; i < mapList.size(); i++) {
                Map<String, Object> map = mapList.get(i);
                StudentEntity entity = new StudentEntity();
                entity.setXsname((String) map.get("xsname"));
                entity.setXsid((String) map.get("xsid"));
                entity.setFlag((String) map.get("flag"));
                if (map.get("flag").equals("1")) {
                    x++;
                }
                entity.setImgurl((String) map.get("imgurl"));
                canList.add(entity);
            }
            rbWd.setText(getString(R.string.wd) + "(" + x + ")");
            if (!ischu) {
                adapter.replaceList(canList);
                rgStudent.check(R.id.rb_wd);
            }
        } else if (what == DIANUP) {
            Log.i(data.toString() + "==出勤");
            Toast.popupToast(this, (String) data.get("message"));

        } else if (what == CANUP) {
            Log.i(data.toString() + "===用餐");
            Toast.popupToast(this, (String) data.get("message"));

        }
        // setNum then overwrites the active tab's label with adapter.getNum, not with x.
        setNum();
        dialog.dismiss();
    }

    /**
     * Shows the raw message with the platform Toast and closes the dialog; nothing is retried.
     */
    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        android.widget.Toast.makeText(this, errorMessage, android.widget.Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }

    /**
     * Setting ischu before replaceList keeps setNum in step with the roster being shown.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_yd:
                ischu = true;
                adapter.replaceList(dianList);
                break;
            case R.id.rb_wd:
                ischu = false;
                adapter.replaceList(canList);
                break;
            default:
                break;
        }
        setNum();
    }

    /**
     * Toggles the tapped student's flag: "1" becomes "0", and any other value becomes "1". It then
     * redraws the grid and counters.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        StudentEntity entity = (StudentEntity) parent.getAdapter().getItem(
                position);
        if (entity.getFlag().equals("1")) {
            entity.setFlag("0");
        } else {
            entity.setFlag("1");
        }
        adapter.notifyDataSetChanged();
        setNum();
    }
}
