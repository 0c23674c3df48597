/*
 * Lets the user reset a password by phone number, in two steps: request an SMS code, then post the
 * code and a new password to the server. Tapping the get-code view asks for confirmation, calls
 * SMSSDK.getVerificationCode and starts a 60-second countdown on that view. The countdown is
 * driven by the shared sende field and the handler, which posts itself once a second. Tapping
 * confirm checks the inputs in a fixed order and posts phone, code and the MD5 of the password
 * through NetworkUtil. The numeric status the server returns is mapped to a toast in
 * onDataReceived, and only 200 closes the screen.
 */
package com.galdeto.bbyclient.login;

import com.galdeto.bbyclient.utils.URLList;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.MD5;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.Tool;

import java.util.Map;

public class ForgetActivity extends BaseActivity implements View.OnClickListener, NetworkInterface {
    /**
     * The four inputs read when confirm is tapped: phone number, SMS code, new password and its
     * repeat.
     */
    private EditText zhanghu, code, pass, agPass;
    private TextView getCode;
    private NetworkUtil networkUtil;
    /**
     * Endpoint that receives the reset POST, built from URLList.LOGIN_1 on port 8000.
     */
    private final static String URR = URLList.LOGIN_1 + ":8000/gl/jk/zhpwds.aspx";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        findViewById(R.id.iv_back).setOnClickListener(this);
        getCode = (TextView) findViewById(R.id.tv_getCode);
        findViewById(R.id.tv_getCode).setOnClickListener(this);
        findViewById(R.id.tv_queding).setOnClickListener(this);
        agPass = (EditText) findViewById(R.id.et_agPass);
        pass = (EditText) findViewById(R.id.et_pass);
        zhanghu = (EditText) findViewById(R.id.et_zhanghu);
        code = (EditText) findViewById(R.id.et_code);
        // NetworkUtil is given this activity as its NetworkInterface, so replies to
        // requestDataByPost come back through onDataReceived and onErrorOccured.
        networkUtil = new NetworkUtil(this);
        // The SMSSDK event handler must be registered before any code is requested, or get-code
        // results would go unlogged.
        getData();
    }

    /**
     * Seconds left in the resend countdown; the dialog's confirm button sets it to 60 and the
     * handler counts it down to 0.
     */
    private int sende;
    /**
     * Each message 1 is one tick of the countdown and keeps getCode unclickable until the count
     * reaches zero.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Starting from 60, each tick decrements and shows the new value (59s, 58s,
                    // ... 0s), then schedules the next tick; the tick that finds 0 ends the loop,
                    // about 61 seconds after the request.
                    if (sende != 0) {
                        sende--;
                        getCode.setText(sende + "s");
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        getCode.setText("未收到验证码，重新发送");
                        // Only here is the button re-enabled after a code request, so a second
                        // request cannot start while a countdown is running.
                        getCode.setClickable(true);
                    }
                    break;
            }
            return true;
        }
    });

    private void getData() {
        EventHandler eh = new EventHandler() {

            @Override
            public void afterEvent(int event, int result, Object data) {
                // On any result other than RESULT_COMPLETE, data is cast to Throwable, so SMSSDK
                // is expected to deliver the error object there.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
                        Log.i("====提交验证码成功");
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码成功
                        Log.i("====获取验证码成功");
                        Log.i(data.toString());
                    }
                } else {
                    ((Throwable) data).printStackTrace();
                }
            }

        };
        SMSSDK.registerEventHandler(eh);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_queding:
                String phone = zhanghu.getText().toString().trim();
                String codenum = code.getText().toString().trim();
                String passStr = pass.getText().toString().trim();
                String agPassStr = agPass.getText().toString().trim();
                // Checks run in order and stop at the first failure: empty phone, phone format,
                // empty code, empty password, password mismatch.
                if (TextUtils.isEmpty(phone)) {
                    Toast.popupToast(this, "请输入手机号");
                } else if (Tool.isMobileNO(phone)) {
                    if (TextUtils.isEmpty(codenum)) {
                        Toast.popupToast(this, "请输入验证码");
                    } else if (TextUtils.isEmpty(passStr)) {
                        Toast.popupToast(this, "请输入密码");
                    } else if (passStr.equals(agPassStr)) {
                        RequestParams params = new RequestParams(URR);
                        params.addParameter("phone", phone);
                        params.addParameter("code", codenum);
                        // Only the MD5 hash of the trimmed password is sent, not the plain text.
                        params.addParameter("pwd", MD5.md5(passStr));
                        // Request id 1 is passed through as the what argument of onDataReceived,
                        // which ignores it.
                        networkUtil.requestDataByPost(1, params);
                    } else {
                        Toast.popupToast(this,"两次密码输入不一致，请重新输入");
                    }
                } else {
                    Toast.popupToast(this, "请入正确的手机号");
                }

                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_getCode:
                // This text is not trimmed, unlike the phone read on confirm, so leading or
                // trailing spaces reach Tool.isMobileNO.
                String str = zhanghu.getText().toString();
                if (TextUtils.isEmpty(str)) {
                    Toast.popupToast(this, "请输入手机号码");
                } else {
                    if (Tool.isMobileNO(str)) {
                        new AlertDialog.Builder(this).setTitle("发送短信")
                                .setMessage("是否要向  " + str + "  发送短信")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // The country code is always +86, and the phone is read
                                        // again at click time, so an edit made while the dialog is
                                        // open is what gets sent.
                                        SMSSDK.getVerificationCode("+86", zhanghu.getText().toString());
                                        sende = 60;
                                        getCode.setText(sende + "s");
                                        handler.sendEmptyMessageDelayed(1, 1000);
                                        getCode.setClickable(false);
                                    }
                                })
                                .setNegativeButton("再等等", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Cancelling restores the default label and leaves the
                                        // button clickable.
                                        getCode.setText(R.string.edittext_verify_code);
                                        getCode.setClickable(true);
                                    }
                                })
                                .show();
                    } else {
                        Toast.popupToast(this, "请输入正确的手机号码");
                    }
                }
                break;
        }
    }


    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {

    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        // The reply is expected to hold a map under List whose info entry is the status as a
        // string; a missing entry or a non-numeric string makes the cast or Integer.valueOf throw.
        String str = (String) ((Map) data.get("List")).get("info");
        Log.i(str + "==========");
        switch (Integer.valueOf(str)) {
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
            // 200 means the password was changed; the screen closes and the user is back where
            // they came from.
            case 200:
                Toast.popupToast(this, "修改成功");
                finish();
                break;
            default:
                Toast.popupToast(this, str + "未知错误");

        }
    }
}
