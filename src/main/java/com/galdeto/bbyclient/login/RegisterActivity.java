/*
 * Registers a new account by phone number, in the same two steps as the reset screen: get an SMS
 * code, then send phone and code to the server. The get-code view asks for confirmation, calls
 * SMSSDK.getVerificationCode and runs a 60-second countdown through the shared sende field and the
 * handler. Register checks country, phone, code and the agreement checkbox, then sends the request
 * through NetworkUtil and shows a blocking loading dialog. onDataReceived and onErrorOccured both
 * dismiss that dialog; status 200 opens PassActivity with the phone number and closes this screen.
 * The SMSSDK event handler only logs results.
 */
package com.galdeto.bbyclient.login;

import com.galdeto.bbyclient.utils.URLList;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.BaseDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.web.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 注册activity
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, NetworkInterface {

    /**
     * Phone number input; its text is validated on both buttons and passed on to PassActivity.
     */
    private EditText etAccount;
    private EditText etVerifyCode;
    /**
     * Shows the chosen country; register requires it to be non-empty.
     */
    private TextView tvContry;
    /**
     * Agreement checkbox; the register request is sent only while it is checked.
     */
    private CheckBox check;
    /**
     * Loading dialog shown while the register request runs; every reply or error path dismisses
     * it.
     */
    private BaseDialog dialog;
    private NetworkUtil networkUtil;
    private TextView code;
    /**
     * Endpoint that receives the register request, built from URLList.LOGIN_1 on port 8000.
     */
    private final static String URLL = URLList.LOGIN_1 + ":8000/app/test/pwds.aspx";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // NetworkUtil reports back to this activity through the NetworkInterface callbacks below.
        networkUtil = new NetworkUtil(this);
        etAccount = (EditText) this.findViewById(R.id.etAccount);
        etVerifyCode = (EditText) this.findViewById(R.id.etVerifyCode);
        tvContry = (TextView) this.findViewById(R.id.tv_contry);
        tvContry.setOnClickListener(this);
        // The agreement link opens WebActivity, passing the page to load as extra url and the
        // title as extra name.
        findViewById(R.id.tv_xieyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterActivity.this, WebActivity.class).putExtra("url", URLList.CLIENT_PORTAL + ":8000/app/app/UserXy.htm").putExtra("name", "用户协议"));
            }
        });
        // The final false argument is passed to BaseDialog together with the loading text.
        dialog = new BaseDialog(this, getString(R.string.login_loading), false);
        findViewById(R.id.btnRegister).setOnClickListener(this);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        code = (TextView) findViewById(R.id.tv_getCode);
        code.setOnClickListener(this);

        check = (CheckBox) findViewById(R.id.cb_isAgree);

        // The SMSSDK handler is registered at creation, so results for any later code request are
        // logged.
        getData();
    }


    private void getData() {
        EventHandler eh = new EventHandler() {

            @Override
            public void afterEvent(int event, int result, Object data) {
                // As on the reset screen, a failed result is expected to carry a Throwable in
                // data.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
                        Log.i("====提交验证码成功");
                        // On a successful submit, data is treated as a map and its keys are logged
                        // one per line.
                        HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
                        Set<String> set = phoneMap.keySet();
                        List<String> list = new ArrayList<String>();
                        list.addAll(set);
                        for (int i = 0; i < list.size(); i++) {
                            Log.i(list.get(i) + "======");
                        }
                        String country = tvContry.getText().toString().trim();
                        String phone = etAccount.getText().toString().trim();
                        String phoneCode = etVerifyCode.getText().toString().trim();
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码成功
                        Log.i("====获取验证码成功");
                        Log.i(data.toString());
                    } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {// 返回支持发送验证码的国家列表
                        Log.i("======返回支持验证码的国家");
                        // The supported-country reply is a list of maps; the keys of the first
                        // entry are logged, so the list must not be empty, and then each entry's
                        // zone and rule.
                        ArrayList<HashMap<String, Object>> countries = (ArrayList<HashMap<String, Object>>) data;
                        HashMap<String, Object> a1 = countries.get(0);
                        Set<String> set = a1.keySet();
                        List<String> list = new ArrayList<String>();
                        list.addAll(set);
                        for (int i = 0; i < list.size(); i++) {
                            Log.i("====" + list.get(i));
                        }
                        Log.i("======end");
                        for (int i = 0; i < countries.size(); i++) {
                            HashMap<String, Object> country = countries.get(i);
                            Log.i("==国家：" + country.get("zone"));
                            Log.i("==：" + country.get("rule"));
                        }
                    }
                } else {
                    ((Throwable) data).printStackTrace();
                }
            }

        };
        SMSSDK.registerEventHandler(eh);

    }

    /**
     * Seconds left in the resend countdown, set to 60 when a code is requested and counted down by
     * the handler.
     */
    private int sende;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Starting from 60, each second shows 59s, 58s, ... 0s and schedules another
                    // tick; the tick that finds 0 restores the resend label and re-enables the
                    // view.
                    if (sende != 0) {
                        sende--;
                        code.setText(sende + "s");
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        code.setText("未收到验证码，重新发送");
                        code.setClickable(true);
                    }
                    break;
            }
            return true;
        }
    });

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_getCode:
                String str = etAccount.getText().toString();
                if (TextUtils.isEmpty(str)) {
                    Toast.popupToast(this, "请输入手机号码");
                } else {
                    if (Tool.isMobileNO(str)) {
                        new AlertDialog.Builder(this).setTitle("发送短信")
                                .setMessage("是否要向" + tvContry.getText().toString() + "  " + str + "  发送短信")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // The phone is read again when the button is tapped, so an
                                        // edit made while the dialog is open is what gets sent.
                                        SMSSDK.getVerificationCode("+86", etAccount.getText().toString());
                                        sende = 60;
                                        code.setText(sende + "s");
                                        handler.sendEmptyMessageDelayed(1, 1000);
                                        // Clicks stay disabled until the countdown reaches zero,
                                        // which stops overlapping requests and countdowns.
                                        code.setClickable(false);
                                    }
                                })
                                .setNegativeButton("再等等", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        code.setText(R.string.edittext_verify_code);
                                        code.setClickable(true);
                                    }
                                })
                                .show();
                    } else {
                        Toast.popupToast(this, "请输入正确的手机号码");
                    }
                }
                break;
            case R.id.btnLogin:
                finish();
                break;
            case R.id.btnRegister:
                // Checks run in order and stop at the first failure: country, empty phone, phone
                // format, empty code, agreement.
                String contry = tvContry.getText().toString().trim();
                String account = etAccount.getText().toString().trim();
                String codee = etVerifyCode.getText().toString().trim();
                if (TextUtils.isEmpty(contry)) {
                    Toast.popupToast(this, "请选择国家");
                } else if (TextUtils.isEmpty(account)) {
                    Toast.popupToast(this, "请输入手机号码");
                } else if (Tool.isMobileNO(account)) {
                    if (TextUtils.isEmpty(codee)) {
                        Toast.popupToast(this, "请输入验证码");
                    } else {
                        if (check.isChecked()) {
                            RequestParams params = new RequestParams(URLL);
                            params.addParameter("phone", account);
                            params.addParameter("code", codee);
                            // This request goes through requestData rather than the POST used on
                            // the reset screen; the dialog stays up until a callback arrives.
                            networkUtil.requestData(1, params);
                            dialog.show();
                        } else {
                            Toast.popupToast(this, "你还没有同意用户协议");
                        }
                    }
                } else {
                    Toast.popupToast(this, "请输入正确的手机号码");
                }
                break;
        }
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        // The status is expected as an Integer under the status key; a missing key or another type
        // makes the unboxing or the cast throw.
        int status = (Integer) data.get("status");
        Log.i(status + "=======");
        switch (status) {
            case 405:
                Toast.popupToast(this, "appkey为空");
                break;
            case 406:
                Toast.popupToast(this, "appkey无效");
                break;
            case 456:
                Toast.popupToast(this, "国家代码或手机号码为空");
                break;
            case 457:
                Toast.popupToast(this, "手机格式错误");
                break;
            case 466:
                Toast.popupToast(this, "请求验证码为空");
                break;
            case 467:
                Toast.popupToast(this, "请求验证码频繁");
                break;
            case 468:
                Toast.popupToast(this, "验证码错误");
                break;
            case 474:
                Toast.popupToast(this, "没有打开服务端的开关");
                break;
            case 200:
                // On 200 the untrimmed phone text is handed to PassActivity, and this screen
                // finishes so Back does not return to it.
                startActivity(new Intent(this, PassActivity.class).putExtra("phone", etAccount.getText().toString()));
                finish();
                break;
            default:
                Toast.popupToast(this, status + "未知错误");

        }
        // Runs after every branch, including 200 after finish, so the loading dialog never stays
        // open once a reply arrives.
        dialog.dismiss();
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        // Any network failure gets the same generic toast, and the dialog is closed so the form
        // can be submitted again.
        Toast.popupToast(this, "网络问题");
        dialog.dismiss();
    }


}
