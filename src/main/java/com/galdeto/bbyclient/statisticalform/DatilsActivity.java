/*
 * Shows the statistics rows for one department on one date and lets the user move between dates.
 * onCreate reads the form id, department id and dateflag from the launching intent and xjid from
 * the "info" preferences, then requests today's data. Each date change goes through setDate, which
 * updates the label and the next-date arrow, and then through requestDate, which fills the URL
 * template and shows the loading dialog until onDataReceived or onErrorOccured dismisses it.
 * dateflag sets the step unit passed to CalendarUtil, makes the label clickable when it is "2",
 * and hides the date bar when it is "0".
 */
package com.galdeto.bbyclient.statisticalform;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.BaseAdapterHelper;
import com.galdeto.bbyclient.utils.CalendarUtil;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.QuickAdapter;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class DatilsActivity extends BaseActivity implements View.OnClickListener, NetworkInterface {
    private PullableListView listView;
    private PullToRefreshLayout refreshLayout;
    private String xjid;
    private NetworkUtil networkUtil;
    /**
     * requestDate fills this template in order with xjid, the form id, the department id and a
     * yyyy-MM-dd date.
     */
    public static final String URl = ":8000/app/app/j_101_2.aspx?xjid=%s&id=%s&depid=%s&date=%s";
    private String id;
    /**
     * These hold values from the first row of the last response; every list row's column
     * visibility follows them.
     */
    private String r1;
    private String r2;
    private String r3;
    private String r4;
    private String r5;
    private String r6;
    /**
     * Row count of the last response, passed to each row's background setter.
     */
    private int size;
    /**
     * Today's date as yyyy-MM-dd, computed once in onCreate; setDate compares against it to decide
     * whether the next-date arrow shows.
     */
    private String format;
    private String rq;
    private String depid;
    private LoadingDialog dialog;
    private TextView data;
    private static SimpleDateFormat SDFN = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Captured when the activity is created; it is both the picker's initial date and the latest
     * date onDateSet accepts.
     */
    Calendar c = Calendar.getInstance();
    private String dateflag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datils);
        networkUtil = new NetworkUtil(this);
        dialog = new LoadingDialog(this, getString(R.string.isloading));
        // Must be present in the intent, because setDate and the checks below call equals on it
        // directly.
        dateflag = getIntent().getStringExtra("dateflag");
        findViewById(R.id.activity_back).setOnClickListener(this);
        findViewById(R.id.activity_add).setVisibility(View.INVISIBLE);
        data = ((TextView) findViewById(R.id.tv_date));
        format = SDFN.format(System.currentTimeMillis());
        SharedPreferences info = getSharedPreferences("info", Context.MODE_PRIVATE);
        xjid = info.getString("xjid", "");
        id = getIntent().getStringExtra("id");
        depid = getIntent().getStringExtra("depid");
        // The first request uses today's date and does not depend on the date views set up below.
        requestDate(format);
        findViewById(R.id.web_left).setOnClickListener(this);
        // The next-date arrow starts hidden because the first date shown is today. It must be
        // assigned before setDate, which toggles it.
        view = findViewById(R.id.web_right);
        view.setVisibility(View.INVISIBLE);
        view.setOnClickListener(this);
        setDate(format);
        // Only with dateflag "2" does the label open a date picker; other flags move only through
        // the arrows.
        if (dateflag.equals("2")) {
            data.setOnClickListener(this);
        }
        if (dateflag.equals("0")) {
            findViewById(R.id.ll_chosedate).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_chosedate).setVisibility(View.VISIBLE);
        }

        ((TextView) findViewById(R.id.activity_title)).setText(getIntent().getStringExtra("name"));
        listView = ((PullableListView) findViewById(R.id.today_listview));
        refreshLayout = ((PullToRefreshLayout) findViewById(R.id.refreash));
        // Both gestures end at once without reloading; the data changes only through the date
        // controls.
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
    }

    /**
     * The tag keeps the raw yyyy-MM-dd value, which the arrow handlers read back, while the
     * visible text may be shortened.
     */
    private void setDate(String s) {
        data.setTag(s);
        if (dateflag.equals("2")) {
            data.setText(s);
        } else {
            // For flags other than "2", only the year and month show. The day after the last
            // hyphen is dropped, the remaining hyphen becomes 年 and 月 is appended, so a yyyy-07-dd
            // value reads yyyy年07月.
            data.setText((s.substring(0, s.lastIndexOf("-")).replace("-", "年")) + "月");
        }
        // The arrow appears only when the shown date differs from today, so from today the user
        // cannot step forward.
        if (format.equals(s)) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    private View view;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.tv_date:
                new DatePickerDialog(DatilsActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // A date is accepted only if it is not later than c: an earlier year, an
                        // earlier month of the same year, or the same month with a day up to
                        // today's. Anything later shows a toast and keeps the current date.
                        if (year < c.get(Calendar.YEAR) || (year == c.get(Calendar.YEAR) && ((month == c.get(Calendar.MONTH) && day <= c.get(Calendar.DAY_OF_MONTH)) || (month < c.get(Calendar.MONTH))))) {
                            String m = String.valueOf(day);
                            // DatePicker months are zero-based, so one is added. Day and month are
                            // zero-padded to two digits, so day 5 in month index 2 gives "-03-05".
                            String r = String.valueOf(month + 1);
                            if (day < 10) {
                                m = "0" + m;
                            }
                            if (month + 1 < 10) {
                                r = "0" + r;
                            }
                            String s = year + "-" + r + "-" + m;
                            setDate(s);
                            requestDate(s);
                        } else {
                            Toast.popupToast(DatilsActivity.this, "时间超出了限制，请重新选择");
                        }
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.web_left:
                //上一个日期
                Log.i(data.getText().toString().trim() + "==" + data.getText().toString().trim().split("-").length);
                // Steps from the tag rather than the label, since the label may be in the 年/月
                // form. dateflag is parsed to an int as the step unit for CalendarUtil.
                String srt3 = CalendarUtil.getPreviousDate(((String) data.getTag()).trim(), Integer.valueOf(dateflag));
                setDate(srt3);
                requestDate(srt3);
                break;
            case R.id.web_right:
                //下一个日期
                String str = CalendarUtil.getNextDate(((String) data.getTag()).trim(), Integer.valueOf(dateflag));
                setDate(str);
                requestDate(str);
                break;
        }
    }

    /**
     * 请求数据
     *
     * @param nextDate
     */
    private void requestDate(String nextDate) {
        String url1 = String.format(URl, xjid, id, depid, nextDate);
        RequestParams params1 = new RequestParams(url1);
        dialog.show();
        // Request code 1 is sent, but onDataReceived ignores what, so each response replaces the
        // list whichever date it was asked for.
        networkUtil.requestData(1, params1);
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        // Data must be a list; the adapter maps each row map to a DatisEntity, and the first row
        // decides column visibility for all rows.
        List<Map<String, Object>> mapList = ((List<Map<String, Object>>) data.get("Data"));
        // An empty Data list clears the list, so rows from the last date do not stay on screen.
        if (mapList.size() != 0) {
            Map<String, Object> map = mapList.get(0);
            r1 = (String) map.get("r1");
            r2 = (String) map.get("r2");
            r3 = (String) map.get("r3");
            r4 = (String) map.get("r4");
            r5 = (String) map.get("r5");
            r6 = (String) map.get("r6");
            size = mapList.size();
            QuickAdapter<DatisEntity> adapter = new QuickAdapter<DatisEntity>(this, R.layout.item_daitls_listview, mapList, DatisEntity.class) {
                @Override
                protected void convert(BaseAdapterHelper helper, DatisEntity item) {
                    helper.setBackground(R.id.layout, size);
                    helper.setVisible(R.id.ll_r1, r1);
                    helper.setVisible(R.id.ll_r2, r2);
                    helper.setVisible(R.id.ll_r3, r3);
                    helper.setVisible(R.id.ll_r4, r4);
                    helper.setVisible(R.id.ll_r5, r5);
                    helper.setVisible(R.id.ll_r6, r6);
                    helper.setText(R.id.tv_r1, item.getR1());
                    helper.setText(R.id.tv_r2, item.getR2());
                    helper.setText(R.id.tv_r3, item.getR3());
                    helper.setText(R.id.tv_r4, item.getR4());
                    helper.setText(R.id.tv_r5, item.getR5());
                    helper.setText(R.id.tv_r6, item.getR6());
                }
            };
            listView.setAdapter(adapter);
            dialog.dismiss();
        } else {
            listView.setAdapter(null);
            dialog.dismiss();
        }

    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        // Shows the message and closes the dialog; the list keeps whatever the previous response
        // put there.
        Toast.popupToast(this, errorMessage);
        dialog.dismiss();
    }

}
