/*
 * Shows a form of single-choice groups, multi-choice groups and free-text fields, then posts the
 * answers to the server for the ids passed in the launching intent. Selection state is not kept in
 * fields: each option is a TextView whose text starts with "√" while it is selected, and
 * getR/getRR read that mark back on commit. Commit shows the dialog, copies every group and field
 * into the r* and jy fields, and POSTs them with request code 1. A response shows the server's
 * message and closes the screen, while an error shows the message and leaves the form open for
 * another try.
 */
package com.galdeto.bbyclient.zybx;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseeActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.TextNum;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.UPLoadingDialog;
import com.galdeto.bbyclient.utils.URLList;
import com.galdeto.bbyclient.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZYBXUpLoadActivity extends BaseeActivity implements View.OnClickListener, NetworkInterface {

    /**
     * Shown when commit starts and dismissed in both onDataReceived and onErrorOccured.
     */
    private UPLoadingDialog dialog;
    private NetworkUtil networkUtil;
    /**
     * r1 to r9, r3_1 and jy hold the values read at the last commit; each one is overwritten just
     * before it is added to the request.
     */
    private String r1 = "";
    private String r2 = "";
    private String r3 = "";
    private String r4 = "";
    private String r5 = "";
    private String r6 = "";
    private String r7 = "";
    private String r8 = "";
    private String r9 = "";
    private String r3_1 = "";
    private String jy = "";

    private EditText tvJSJY, tvJQ, tvJC, tvRC, tvTC;
    /**
     * Only a port-and-path suffix; onClick prepends URLList.ROOT to form the full address.
     */
    private static final String URL = ":8000/app/app/j_54_1.aspx";
    private List<String> xjidList;

    /**
     * Each id array pairs with the list after it, and setChose/setCheckBox fill that list in array
     * order, so list index i is reported by getR as i + 1.
     */
    private int[] zybxId = {R.id.tv_zybx1, R.id.tv_zybx2, R.id.tv_zybx3};
    private List<TextView> zybx = new ArrayList<>();
    private int[] cjhdId = {R.id.tv_cjhd1, R.id.tv_cjhd2, R.id.tv_cjhd3};
    private List<TextView> cjhd = new ArrayList<>();
    private int[] gtnlId = {R.id.tv_gtnl1, R.id.tv_gtnl2, R.id.tv_gtnl3};
    private List<TextView> gtnl = new ArrayList<>();
    private int[] jlxId = {R.id.tv_jlx1, R.id.tv_jlx2, R.id.tv_jlx3};
    private List<TextView> jlx = new ArrayList<>();
    private int[] xxtcId = {R.id.tv_tc1, R.id.tv_tc2, R.id.tv_tc3, R.id.tv_tc4, R.id.tv_tc5};
    private List<TextView> xxtv = new ArrayList<>();
    private int[] dlId = {R.id.tv_dl1, R.id.tv_dl2, R.id.tv_dl3, R.id.tv_dl4};
    private List<TextView> dl = new ArrayList<>();
    /**
     * Built in onCreate as each id followed by "$", e.g. ["7","9"] gives "7$9$"; an empty list
     * leaves it "".
     */
    private String xjid = "";


    /**
     * Must run after setContentView because every lookup here needs the inflated layout, and
     * before any setInputStyle call, which reads the five EditTexts assigned here.
     */
    private void setInit() {
        findViewById(R.id.activity_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.activity_title)).setText(R.string.fenshubianji);
        findViewById(R.id.activity_title).setVisibility(View.VISIBLE);
        findViewById(R.id.activity_add).setVisibility(View.GONE);
        findViewById(R.id.bt_commit).setOnClickListener(this);
        setChose(zybx, zybxId);
        setChose(cjhd, cjhdId);
        setChose(gtnl, gtnlId);
        setChose(jlx, jlxId);
        // The first four groups are single-choice (setChose) and the last two are multi-choice
        // (setCheckBox).
        setCheckBox(xxtv, xxtcId);
        setCheckBox(dl, dlId);
        tvJSJY = (EditText) findViewById(R.id.tv_jsjy);
        tvJQ = (EditText) findViewById(R.id.tv_jq);
        tvJC = (EditText) findViewById(R.id.tv_jc);
        tvRC = (EditText) findViewById(R.id.tv_rc);
        tvTC = (EditText) findViewById(R.id.tv_tc);
        new TextNum(tvJSJY, 200, this);
        new TextNum(tvJQ, 100, this);
        new TextNum(tvJC, 100, this);
        new TextNum(tvRC, 100, this);
        new TextNum(tvTC, 15, this);
        // A tap on the root layout reaches onClick, whose first step hides the keyboard; no case
        // matches this id.
        findViewById(R.id.main).setOnClickListener(this);
    }

    /**
     * true toggles the soft keyboard; false hides it from each edit field's window, so the
     * keyboard goes away whichever field had focus.
     */
    private void setInputStyle(boolean b) {
        InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        if (b) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            inputMethodManager.hideSoftInputFromWindow(tvJSJY.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(tvJQ.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(tvJC.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(tvRC.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(tvTC.getWindowToken(), 0);

        }

    }

    /**
     * Multi-choice: each tap flips only the tapped item, e.g. "A" becomes "√A" and a second tap
     * gives "A" again.
     */
    private void setCheckBox(List<TextView> list, int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            TextView tv = (TextView) findViewById(ids[i]);
            list.add(tv);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setInputStyle(false);
                    TextView tv = (TextView) v;
                    String t = tv.getText().toString();
                    if (!t.startsWith("√")) {
                        tv.setText("√" + t);
                    } else {
                        tv.setText(t.substring(1));
                    }
                }
            });
        }
    }


    /**
     * Single-choice: a tap strips "√" from every item in the group and then marks the tapped one,
     * so at most one item stays marked, and tapping the marked item leaves it marked.
     */
    private void setChose(final List<TextView> list, int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            TextView tv = (TextView) findViewById(ids[i]);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setInputStyle(false);
                    TextView tv = (TextView) v;
                    for (int i = 0; i < list.size(); i++) {
                        String t = list.get(i).getText().toString();
                        if (t.startsWith("√")) {
                            list.get(i).setText(t.substring(1));
                        }
                    }
                    String t = tv.getText().toString();
                    if (!t.startsWith("√")) {
                        tv.setText("√" + t);
                    }

                }
            });
            // Adding after the listener is attached is fine, because the listener reads list only
            // when a tap happens.
            list.add(tv);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zybxup_load);
        PullToRefreshLayout refreashlayout = (PullToRefreshLayout) findViewById(R.id.refresh);
        // Both pull actions finish at once with 0; pulling this screen reloads nothing.
        refreashlayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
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
        dialog = new UPLoadingDialog(this, getString(R.string.uploading));
        // The intent must carry an "xjid" string list, because the loop below dereferences it
        // without a null check.
        xjidList = getIntent().getStringArrayListExtra("xjid");
        for (int i = 0; i < xjidList.size(); i++) {
            xjid += xjidList.get(i) + "$";
        }
        setInit();
        setInputStyle(false);
    }

    @Override
    public void onClick(View v) {
        setInputStyle(false);
        switch (v.getId()) {
            case R.id.activity_back:
                setInputStyle(false);
                finish();
                break;
            case R.id.bt_commit:
                // The dialog stays up until one of the network callbacks dismisses it.
                dialog.show();
                setInputStyle(false);
                r1 = getR(zybx);
                r2 = getR(cjhd);
                r3 = getRR(xxtv);
                r3_1 = tvTC.getText().toString();
                r4 = getR(gtnl);
                r5 = getR(jlx);
                r6 = tvJQ.getText().toString();
                r7 = tvJC.getText().toString();
                r8 = tvRC.getText().toString();
                r9 = getRR(dl);
                jy = tvJSJY.getText().toString();
                // The log line records every value that is about to be sent.
                Log.i("xjid=" + xjid + ",r1=" + r1 + ",r2=" + r2 + ",r3=" + r3 + ",r4=" + r4 + ",r5=" + r5 + ",r6=" + r6 + ",r7=" + r7 + ",r8=" + r8 + ",r9=" + r9 + ",r3_1=" + r3_1);
                String url = String.format(URLList.ROOT + URL);
                RequestParams params = new RequestParams(url);
                // The joined id string is sent under the key "xsid".
                params.addParameter("xsid", xjid);
                params.addParameter("r1", r1);
                params.addParameter("r2", r2);
                params.addParameter("r3", r3);
                params.addParameter("r3_1", r3_1);
                params.addParameter("r4", r4);
                params.addParameter("r5", r5);
                params.addParameter("r6", r6);
                params.addParameter("r7", r7);
                params.addParameter("r8", r8);
                params.addParameter("r9", r9);
                params.addParameter("jy", jy);
                // Request code 1 is passed, but neither callback branches on it.
                networkUtil.requestDataByPost(1, params);
                break;
        }
    }

    // 1-based index of the last checked item, or "" if none
    private String getR(List<TextView> list) {
        // e.g. with only the second of three items marked, the loop sets x to "2".
        String x = "";
        for (int i = 0; i < list.size(); i++) {
            String t = list.get(i).getText().toString();
            if (t.startsWith("√")) {
                x = "" + (i + 1);
            }
        }
        return x;
    }

    /**
     * Emits one "1$" (marked) or "0$" (unmarked) per item in list order, e.g. five items with the
     * first and fourth marked give "1$0$0$1$0$".
     */
    private String getRR(List<TextView> list) {
        String x = "";
        for (int i = 0; i < list.size(); i++) {
            String t = list.get(i).getText().toString();
            if (t.startsWith("√")) {
                x += "1$";
            } else {
                x += "0$";
            }
        }
        return x;
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        Log.i(data.toString());
        Toast.popupToast(this, (String) data.get("message"));
        dialog.dismiss();
        finish();
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        Toast.popupToast(this, errorMessage);
        dialog.dismiss();
    }
}
