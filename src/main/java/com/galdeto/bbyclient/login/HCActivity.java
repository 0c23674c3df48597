/*
 * Splash screen that fetches the user's permission rows and decides where to go next. onCreate
 * resets the shared FucationTool lists, loads the stored root into URLList.ROOT and sends request
 * code 1 built from four values in the "info" preferences. onDataReceived sorts the returned rows
 * by menuid into the role lists. If none match, an alert sends the user back to LoginActivity;
 * otherwise it saves the user details and a role code, then opens NewActivity. onErrorOccured
 * swaps the splash for a retry area that sends the same request again.
 */
package com.galdeto.bbyclient.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galdeto.bbyclient.MyApplication;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.main.NewActivity;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.URLList;
import com.galdeto.bbyclient.view.AlertDialog;

import java.util.List;
import java.util.Map;

public class HCActivity extends FragmentActivity implements NetworkInterface {

    private NetworkUtil networkUtil;

    private LinearLayout ll_tryagain;
    private ImageView ivSplash;
    private LoadingDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hc);
        // The lists are static, so without clearing them a second visit would append the new rows
        // to those left from an earlier login.
        FucationTool.jiaFucation.clear();//清空权限表
        FucationTool.jiaoFucation.clear();//清空权限表
        FucationTool.yuanFucation.clear();//清空权限表
        // The root is set before any request is sent; if the key is absent, it becomes an empty
        // string.
        URLList.ROOT=getSharedPreferences("info", Context.MODE_PRIVATE).getString("root","");

        MyApplication.getInstance().addActivity(this);

        dialog = new LoadingDialog(HCActivity.this, "正在登陆");
        dialog.show();

        ivSplash= (ImageView) findViewById(R.id.ivSplash);
        ll_tryagain= (LinearLayout) findViewById(R.id.ll_tryagain);
        // The retry area becomes visible only after onErrorOccured. A tap shows the dialog again
        // and rebuilds request code 1 from the same stored values, so the reply goes through the
        // same path in onDataReceived. networkUtil is assigned later in onCreate, but a tap cannot
        // arrive until onCreate has returned.
        ll_tryagain.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
                //获取权限数据
                SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
                String xjid = sp.getString("xjid", "");
                String xjflag = sp.getString("xjflag", "");
                String artid = sp.getString("artid", "");
                String vdate = sp.getString("vdate", "");
                String url1 = String.format(":8000/app/app/read_fun.aspx?xjid=%s&xjflag=%s&artid=%s&vdate=%s",
                        xjid, xjflag, artid, vdate);
                RequestParams params1 = new RequestParams(url1);
                networkUtil.requestData(1, params1);
            }
        });
        // The splash stays shown and the retry area hidden until an error arrives.
        ivSplash.setVisibility(View.VISIBLE);
        ll_tryagain.setVisibility(View.GONE);

        networkUtil=new NetworkUtil(this);

        //获取权限数据
        SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
        String xjid = sp.getString("xjid", "");
        String xjflag = sp.getString("xjflag", "");
        String artid = sp.getString("artid", "");
        String vdate = sp.getString("vdate", "");
        String url1=String.format(":8000/app/app/read_fun.aspx?xjid=%s&xjflag=%s&artid=%s&vdate=%s",
                xjid,xjflag,artid,vdate);
        RequestParams params1 = new RequestParams(url1);
        networkUtil.requestData(1, params1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        MyApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ImageView iv=(ImageView)findViewById(R.id.ivSplash);
        // The splash image is set again each time the screen comes back to the front.
        iv.setImageResource(R.drawable.start);
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        // The dialog is dismissed for every reply, but only request code 1 is handled.
        dialog.dismiss();
        if(what==1){
            //权限表
            List<Map<String, String>> mapList = (List)data.get("Data");
            //用户信息
            List<Map<String, String>> info=(List)data.get("info");
            //获取权限List
            for(int i=0;i<mapList.size(); i++){
                // Each row is tested against all three code sets. Because the sets are disjoint, a
                // row with menuid "52" goes only into the teacher list. A row whose menuid is in
                // none of the sets is dropped.
                Map<String, String> map=mapList.get(i);
                if(FucationTool.jiaList.contains(map.get("menuid"))){
                    FucationTool.jiaFucation.add(map);
                }
                if(FucationTool.jiaoList.contains(map.get("menuid"))){
                    FucationTool.jiaoFucation.add(map);
                }
                if(FucationTool.yuanList.contains(map.get("menuid"))){
                    FucationTool.yuanFucation.add(map);
                }
            }
            if(FucationTool.isClean()){//清空
               // With no matching rows the user has no role, and confirming the alert returns them
               // to LoginActivity and closes this screen.
               AlertDialog alertDialog=new AlertDialog(this).builder().setTitle("温馨提示").setMsg("该用户权限未开通").setPositiveButton("确定", new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       startActivity(new Intent(HCActivity.this,LoginActivity.class));
                       finish();
                   }
               });
                alertDialog.show();
            }else {//添加
                //用户信息存入
                SharedPreferences innfo = getSharedPreferences("innfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit=innfo.edit();
                // Only the first info row is saved, and it goes into the separate "innfo" file. An
                // empty info list writes nothing there.
                if(info.size()!=0) {
                    Map<String, String> map = info.get(0);
                    edit.putString("xjid", map.get("xjid"));
                    edit.putString("name", map.get("name"));
                    edit.putString("sex", map.get("sex"));
                    edit.putString("img", map.get("img"));
                    edit.putString("classid", map.get("classid"));
                    edit.putString("depid", map.get("depid"));
                    edit.putString("topdepid", map.get("topdepid"));
                    edit.putString("v_url",map.get("v_url"));
                    edit.commit();
                }
                // The role code follows a fixed precedence: admin, then teacher, then parent. If
                // admin rows exist, a stored "2" is kept and any other value is replaced by "3".
                // For example, rows only in the teacher and parent lists give "2". isClean was
                // false to reach here, so exactly one branch runs.
                if(FucationTool.yuanFucation.size()>0){
                    //判断哪个不为空
                    if(!(getSharedPreferences("info", Context.MODE_PRIVATE).getString("shenfen","").equals("2"))){
                        getSharedPreferences("info", Context.MODE_PRIVATE).edit().putString("shenfen","3").commit();
                    }
                }else if(FucationTool.jiaoFucation.size()>0){
                    getSharedPreferences("info", Context.MODE_PRIVATE).edit().putString("shenfen","2").commit();
                }else if(FucationTool.jiaFucation.size()>0){
                    getSharedPreferences("info", Context.MODE_PRIVATE).edit().putString("shenfen","1").commit();
                }

                Log.i("xjid",FucationTool.jiaFucation.size()+"===="+FucationTool.jiaoFucation.size()+"===="+FucationTool.yuanFucation.size());
                // The main screen opens only after the role code has been written, and finish
                // keeps this splash off the back stack.
                startActivity(new Intent(HCActivity.this, NewActivity.class));
                finish();
            }
        }
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        // On an error the message is shown, the splash is replaced by the retry area and the
        // dialog is dismissed.
        Toast.popupToast(this,errorMessage);
        ivSplash.setVisibility(View.GONE);
        ll_tryagain.setVisibility(View.VISIBLE);
        dialog.dismiss();
    }
}
