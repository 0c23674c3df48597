/*
 * Shows the title and text of the current prize activity and links to the recommendation form and
 * the award list. The request is built from xjflag and xjid, which are read once in onCreate, but
 * it is sent in onResume. The text is therefore reloaded each time the screen returns to the
 * front, for example after CommentChilderActivity closes. Only the first entry of a successful
 * reply is displayed.
 */
package com.galdeto.bbyclient.yjhd;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Toast;

import java.util.List;
import java.util.Map;

/**
 * 有奖活动  获奖信息
 */
public class YJHDActivity extends BaseActivity implements View.OnClickListener,NetworkInterface{
    /**
     * Filled with xjflag, then xjid.
     */
    private static final String URL = ":8000/app/app/j_11_0.aspx?Xjflag=%s&xjid=%s";
    private NetworkUtil networkUtil;
    private String xjid,xjflag;
    private TextView title,content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yjhd);
        networkUtil = new NetworkUtil(this);
        findViewById(R.id.activity_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.activity_title)).setText("有奖活动");
        ((ImageView)findViewById(R.id.activity_add)).setVisibility(View.INVISIBLE);

        findViewById(R.id.bt_huodong).setOnClickListener(this);
        findViewById(R.id.bt_huojiang).setOnClickListener(this);
        title = (TextView)findViewById(R.id.tv_title);
        content = (TextView)findViewById(R.id.tv_content);

        SharedPreferences info = getSharedPreferences("info",Context.MODE_PRIVATE);
        xjflag = info.getString("xjflag","");
        xjid = info.getString("xjid","");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the preferences must
        // already be read there.
        String url = String.format(URL,xjflag,xjid);
        RequestParams params = new RequestParams(url);
        networkUtil.requestData(1,params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.bt_huodong:
                // Opens the form that submits a recommended child.
                Intent intent= new Intent(this,CommentChilderActivity.class);
                startActivity(intent);
                break;
            case R.id.bt_huojiang:
                // Opens the award list screen.
                Intent intent2= new Intent(YJHDActivity.this,JiangDatilsActivity.class);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        Log.i(data.toString());
        // A Result other than "1" leaves the title and content as they were.
        if (data.get("Result").equals("1")){
            List<Map<String,String>> list = (List<Map<String,String>>)data.get("Data");
            // An empty list changes nothing; when there are several entries, only the first is
            // shown.
            if (list.size()!=0){
                Map<String,String> map =  list.get(0);
                title.setText(map.get("title"));//标题
                content.setText(map.get("memo"));//内容
            }
        }

    }

    /**
     * Shows the error message as a toast; the old text stays on screen.
     */
    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        Toast.popupToast(this,errorMessage);
    }
}
