/*
 * Landing screen for an account the server reports as unregistered. It offers monitoring,
 * parenting news, or logout back to LoginActivity. On creation it sets URLList.ROOT to HOST_20.
 */
package com.galdeto.bbyclient.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import android.support.v7.app.AppCompatActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.utils.URLList;
import com.galdeto.bbyclient.yezx.YEZXNewActivity;
import com.galdeto.bbyclient.youke.MonitoryoukeActivity;

/**
 * 未注册账号登录后的下一页
 */
public class LoginNextActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_next);
        findViewById(R.id.jiankong).setOnClickListener(this);//监控
        findViewById(R.id.yuer).setOnClickListener(this);//育儿资讯
        findViewById(R.id.zhuxiao).setOnClickListener(this);//注销
        // Set on every creation, replacing whatever ROOT value the login screen left.
        URLList.ROOT=URLList.HOST_20;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){//跳转相应界面，注销的话，跳回登录界面
            case R.id.zhuxiao:
                // Logout opens a new login screen and finishes this one; the other two buttons
                // leave this screen on the back stack.
                startActivity(new Intent(LoginNextActivity.this, LoginActivity.class));
                finish();
                break;
            case R.id.yuer:
                startActivity(new Intent(this, YEZXNewActivity.class));
                break;
            case R.id.jiankong:
                startActivity(new Intent(this, MonitoryoukeActivity.class));
                break;
        }
    }
}
