/*
 * Handles setting a password during registration: it takes the phone number passed in the intent,
 * checks that the two password entries match, and sends the phone and the password's MD5 hash to
 * the register URL. The reply's result value picks the message shown. Every outcome closes the
 * screen when the user confirms.
 */
package com.galdeto.bbyclient.login;

import com.galdeto.bbyclient.utils.URLList;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.BaseDialog;
import com.galdeto.bbyclient.utils.MD5;
import com.galdeto.bbyclient.utils.Toast;

import java.util.Map;

/**
 * 密码设置界面
 */
public class PassActivity extends BaseActivity implements View.OnClickListener,NetworkInterface {
    /**
     * Built once when the class loads, from the HOST_20 value at that moment.
     */
    private static final String URL = URLList.HOST_20 + ":8000/gl/jk/register.aspx";
    private EditText pass;
    private EditText agPass;
    private NetworkUtil networkUtil;
    private BaseDialog dialog;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass);
        networkUtil=new NetworkUtil(this);
        // Read from the "phone" extra and sent unchanged with the request, so a missing extra
        // sends null.
        phone=getIntent().getStringExtra("phone");
        dialog=new BaseDialog(this,"正在加载",false);
        pass= (EditText) findViewById(R.id.et_pass);
        agPass= (EditText) findViewById(R.id.et_agpass);
        findViewById(R.id.btqx).setOnClickListener(this);
        findViewById(R.id.bt_zc).setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btqx://取消，返回上一界面
                finish();
                break;
            case R.id.bt_zc://注册
                String passString = pass.getText().toString().trim();
                String agString = agPass.getText().toString().trim();
                // Only the first field is checked for emptiness; an empty second field with a
                // filled first one fails the equality test and shows the mismatch toast instead.
                if(TextUtils.isEmpty(passString)){//密码为空
                    Toast.popupToast(PassActivity.this, "密码不能为空");
                    break;
                }
                if(passString.equals(agString)){
                    RequestParams params=new RequestParams(URL);
                    params.addParameter("phone",phone);
                    // Sends the MD5 of the trimmed password; the loading dialog is shown after the
                    // request is queued and closed in either callback.
                    params.addParameter("pwd", MD5.md5(passString));
                    networkUtil.requestData(1,params);
                    dialog.show();//正在加载
                }else {
                    Toast.popupToast(PassActivity.this,"两次输入的密码不一致，请重新输入");
                }
                break;
        }
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        // Expects a "List" map holding a "result" string. Any value other than "success" or
        // "exist" is reported as a failure.
        String result=(String) ((Map) data.get("List")).get("result");
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("注册信息");
        //根据注册的解析返回的数据，来提示用户注册的结果
        if(result.equals("success")){//成功
            builder.setMessage("您已成功注册,转到登录界面进行登录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
        }else if (result.equals("exist")){//已经注册过
            builder.setMessage("您已注册过了，请到登录界面进行登录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
        }else {
            builder.setMessage("注册失败").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
        }
        builder.show();
        dialog.dismiss();
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {//错误的通知
        // Errors only close the loading dialog; nothing is shown to the user, and the screen stays
        // open for another try.
        dialog.dismiss();
    }
}
