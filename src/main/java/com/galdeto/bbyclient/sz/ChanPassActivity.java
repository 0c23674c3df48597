/*
 * Lets a logged-in user change their password. The account fields arrive as intent extras, and the
 * old password is checked locally against the one stored in the "info" preferences. Only then are
 * the MD5 hashes of the old and new passwords posted to the server. A "Result" of "1" opens
 * LoginActivity and calls MyApplication's exit; any other result, or a network error, is reported
 * with a toast.
 */
package com.galdeto.bbyclient.sz;

import com.galdeto.bbyclient.utils.URLList;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.MyApplication;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.login.LoginActivity;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.MD5;
import com.galdeto.bbyclient.utils.Toast;

import java.util.Map;

/**
 * 修改密码
 */
public class ChanPassActivity extends BaseActivity implements View.OnClickListener, NetworkInterface {
    /**
     * Created only when a username was passed, so onClick and the callbacks assume a valid login.
     */
    private NetworkUtil networkUtil;
    private EditText yuanPass, pass, agPass;
    private TextView zhanghao;
    private String username, artid, xjflag;
/**
 * Full endpoint built from URLList.LOGIN_1; the parameters go in the POST body.
 */
private  static final String UP =URLList.LOGIN_1 + ":8000/jk/modpwd1.aspx";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chan_pass);
        username = getIntent().getStringExtra("username");
        artid = getIntent().getStringExtra("artid");
        xjflag = getIntent().getStringExtra("xjflag");
        zhanghao = (TextView) findViewById(R.id.tvzhanghao);
        zhanghao.setText(username);
        // Without a username the screen closes immediately, and none of the input fields or
        // listeners are set up.
        if (TextUtils.isEmpty(username)) {
            Toast.popupToast(this, "您没有正常登陆，请重新登录");
            finish();
        } else {
            networkUtil = new NetworkUtil(this);
            yuanPass = (EditText) findViewById(R.id.et_yuanpass);
            pass = (EditText) findViewById(R.id.et_pass);
            agPass = (EditText) findViewById(R.id.et_agPass);
            findViewById(R.id.tv_queding).setOnClickListener(this);
            findViewById(R.id.activity_back).setOnClickListener(this);
            // Tapping the background hides the keyboard from whichever of the three fields owns
            // it.
            findViewById(R.id.main).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    setInputStyle(false);
                }
            });
        }

    }

    /**
     * true toggles the soft keyboard; false hides it using each field's window token. Only false
     * is used here.
     */
    private void setInputStyle(boolean show) {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
        if (show) {
            // 显示输入法
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            imm.hideSoftInputFromWindow(yuanPass.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(pass.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(agPass.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R. id.tv_queding:
                // All three inputs are trimmed, so leading or trailing spaces never count as part
                // of a password.
                String yuan=yuanPass.getText().toString().trim();
             String   passStr=pass.getText().toString().trim();
               String agStr =agPass.getText().toString().trim();
              String code =getSharedPreferences("info", MODE_PRIVATE).getString("pwd","");
                // Checks run in order. The old password must be non-empty and match the stored
                // pwd, the new one must be non-empty, and then both new entries must match. Each
                // failure shows its own toast and sends nothing.
                if (!TextUtils.isEmpty(yuan)&& yuan.equals(code)){
                    if (TextUtils.isEmpty(passStr)){
                        Toast.popupToast(this,"请输入新密码");
                        return;
                    }
                    if (passStr.equals(agStr)){
                        Log.i("username"+username+"---artid:"+artid+"=="+xjflag);
                            RequestParams params = new RequestParams(UP);
                        params.addParameter("artid",artid);
                        params.addParameter("xjflag",xjflag);
                        // Passwords are sent only as MD5 hashes. Request code 1 is not checked in
                        // onDataReceived because this is the only request.
                        params.addParameter("oldpwd", MD5.md5(yuan));
                        params.addParameter("pwd",MD5.md5(passStr));
                        networkUtil.requestDataByPost(1,params);
                    }else {
                        Toast.popupToast(this,"两次输入的密码不一致，请重新输入");
                    }
                }else {
                    Toast.popupToast(this,"请输入正确的原密码");
                }

                break;
        }
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        Log.i(data.toString()+"========");
        // Success requires "Result" to equal the string "1"; after that the user has to log in
        // again with the new password.
        if (((String) data.get("Result")).equals("1")) {
            Toast.popupToast(this,"密码修改成功，请按新密码重新登录");
            startActivity(new Intent(this,LoginActivity.class));
            MyApplication.getInstance().exit();
        }else {
            Toast.popupToast(this,"您密码输入有误，请重新输入");
        }
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        // Any network error closes the screen instead of allowing another attempt.
        Toast.popupToast(this,"网络有问题，请稍后重试");
        finish();
    }
}
