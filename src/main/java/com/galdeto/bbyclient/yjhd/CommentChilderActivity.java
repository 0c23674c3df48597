/*
 * Collects a recommended child's name, a past date, an address, a contact person and a phone
 * number, then uploads them in one request. The xjflag and xjid values are read once in onCreate
 * from the "info" preferences and go into the URL beside a "$"-joined field string. All clicks are
 * routed through onClick: the date field opens a picker that accepts only days before today, and
 * submit checks the fields in order before sending. The progress dialog shown on submit is closed
 * by onDataReceived or onErrorOccured, and a reply whose Result is "1" closes the screen.
 */
package com.galdeto.bbyclient.yjhd;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.Tool;

import java.util.Calendar;
import java.util.Map;

/**
 * 推荐儿童信息页面
 */
public class CommentChilderActivity extends BaseActivity implements View.OnClickListener, NetworkInterface {
    /**
     * Filled in order by String.format with xjflag, xjid and the percent-encoded field string.
     */
    private static final String URL = ":8000/app/app/j_11_1.aspx?Xjflag=%s&xjid=%s&str=%s";
    private TextView tv_date;// 选择日期
    private NetworkUtil networkUtil;
    private ProgressDialog dialog;
    /**
     * Read from the "info" preferences in onCreate; a missing key gives an empty string, which is
     * still placed in the URL.
     */
    private String xjid, xjflag;
    private EditText name, telePhone, et_lxr, et_zhuzhi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_childer);
        // Created once and reused: shown when a submit passes the checks, and dismissed by either
        // network callback.
        dialog = new ProgressDialog(this);
        dialog.setTitle("正在上传");
        dialog.setMessage("请稍后");

        // Built with this activity, which implements NetworkInterface, so replies are handled in
        // onDataReceived and onErrorOccured.
        networkUtil = new NetworkUtil(this);
        SharedPreferences info = getSharedPreferences("info", Context.MODE_PRIVATE);
        xjid = info.getString("xjid", "");
        xjflag = info.getString("xjflag", "");
        findViewById(R.id.activity_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.activity_title)).setText("填写推荐儿童的信息");
        ((ImageView) findViewById(R.id.activity_add)).setVisibility(View.INVISIBLE);


        name = (EditText) findViewById(R.id.et_name);
        telePhone = (EditText) findViewById(R.id.et_telephone);
        et_lxr = (EditText) findViewById(R.id.et_lxr);
        et_zhuzhi = (EditText) findViewById(R.id.et_zhuzhi);
        // 选择日期
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_date.setOnClickListener(this);
        // 提交
        findViewById(R.id.tv_tijiao).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.tv_date:
                Log.i("点击了选择事件");
                // The same Calendar instance seeds the picker and serves as "today" inside the
                // listener, so the limit is fixed at the moment the picker was opened.
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(CommentChilderActivity.this, new DatePickerDialog.OnDateSetListener() {

                    // Accepts only days strictly before the picker's today: an earlier year, the
                    // same year with an earlier month, or the same month with an earlier day.
                    // Month is zero-based, so with today at month 5 day 10, picking month 5 day 9
                    // passes and shows "year-6-9", while day 10 is refused with a toast.
                    @Override
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        // 只接受今天之前的日期
                        if (year < c.get(Calendar.YEAR)||((year == c.get(Calendar.YEAR))&&(month < c.get(Calendar.MONTH)||month==c.get(Calendar.MONTH)&&dayOfMonth<c.get(Calendar.DAY_OF_MONTH)))) {
                            tv_date.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                        } else {
                            Toast.popupToast(CommentChilderActivity.this, "时间超出了限制，请重新选择");
                        }
                        Log.i("year=" + year + "month=" + month + "day=" + dayOfMonth);
                        Log.i("c.get(Calendar.YEAR)=" + c.get(Calendar.YEAR) + " c.get(Calendar.MONTH)=" + c.get(Calendar.MONTH) + "c.get(Calendar.DAY_OF_MONTH)=" + c.get(Calendar.DAY_OF_MONTH));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.tv_tijiao:
                // Fields are checked in this order and && stops at the first empty one, so only
                // that field's message is shown.
                if (!isEmpty(name, "请填写名字") && !isEmpty(tv_date, "请选择日期") && !isEmpty(et_zhuzhi, "请填写住址") && !isEmpty(et_lxr, "请填写联系人") && !isEmpty(telePhone, "请填写电话")) {
                    String phoe = telePhone.getText().toString();
                    // The number passes if either of Tool's two checks accepts it.
                    if (Tool.isMobileNO(phoe) || Tool.isZuoji(phoe)) {
                        dialog.show();
                        // Each value is followed by "$", the last one included, so five fields
                        // give five separators.
                        String str = name.getText().toString() + "$" + tv_date.getText().toString() + "$" + et_zhuzhi.getText().toString() + "$" + et_lxr.getText().toString() + "$" + telePhone.getText().toString() + "$";
                        // Uri.encode percent-encodes the whole joined string, so "$", spaces and
                        // Chinese text do not break the query.
                        String url = String.format(URL, xjflag, xjid, Uri.encode(str));
                        RequestParams params = new RequestParams(url);
                        networkUtil.requestData(1, params);
                        Log.i(url);
                    } else {
                        Toast.popupToast(this, "请输入正确的电话号");
                    }

                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns true and pops the given message when the view's text is empty; otherwise returns
     * false and shows nothing.
     */
    private boolean isEmpty(TextView tv, String str) {
        boolean flag = false;
        if (TextUtils.isEmpty(tv.getText().toString())) {
            Toast.popupToast(CommentChilderActivity.this, str);
            flag = true;
        }
        return flag;
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        Log.i(data.toString());
        // Only a Result of "1" counts as saved and closes the screen; any other value just closes
        // the dialog and keeps the entered data for another try.
        if (data.get("Result").equals("1")) {
            Toast.popupToast(this, "保存成功");
            finish();
        }
        dialog.dismiss();
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        // Only hides the progress dialog; the form stays filled so the user can submit again.
        dialog.dismiss();
    }
}
