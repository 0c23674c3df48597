/*
 * Shows the settings screen: a list of option rows under a header with the user's avatar, greeting
 * and role switch. It also checks the server for a newer app version. onCreate builds the row list
 * with getData, fills the header with setShenFen and setHeadImage, and sends the update-check
 * request. onDataReceived stores the answer in isUpData and memo, which the version row reads when
 * tapped. onItemClick dispatches on the row id string that SzAdapter returns, not on the list
 * position. The stored role code lives in the "info" preferences, while the greeting name and
 * avatar URL come from "innfo".
 */
package com.galdeto.bbyclient.sz;

import com.galdeto.bbyclient.utils.URLList;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.MyApplication;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.login.LoadingActivity;
import com.galdeto.bbyclient.login.LoginActivity;
import com.galdeto.bbyclient.picupload.Bimp;
import com.galdeto.bbyclient.update.UpDataActivity;
import com.galdeto.bbyclient.utils.DataCleanManager;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.RoundImage;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.AlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SzAActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, NetworkInterface {
    private YLListView listView;
    private List<SzEntity> list = new ArrayList<>();
    private SzAdapter adapter;
    /**
     * Role flags read from the launching intent's extras; they decide which role buttons
     * setShenFen shows.
     */
    private boolean jiao;
    private boolean jia;
    private boolean yuan;
    private RadioButton jiazhang;
    private RadioButton yuanzhang;
    private RadioButton jiaoshi;
    private ImageView mHeadImg;
    private LinearLayout ll_shenfen;
    private LoadingDialog dialog;
    /**
     * Camera directory on external storage; the clear-cache row deletes it along with the other
     * caches.
     */
    private String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YeyChild/Camera/";
    private NetworkUtil networkUtil;
    /**
     * Stays false until the update-check reply says a newer version exists; it decides whether the
     * version row opens UpDataActivity or shows a toast.
     */
    private boolean isUpData = false;
    /**
     * Update notes from the same reply, passed to UpDataActivity as the "memo" extra.
     */
    private String memo;
    /**
     * xjid and xjflag are read once in onCreate and sent with the logout request.
     */
    private String xjid;
    private String xjflag;
    /**
     * Message 1 is posted one second after the cache cleanup; it shows the toast and closes the
     * progress dialog that cleanup opened.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    Toast.popupToast(SzAActivity.this,"清理完成");
                    dialog.dismiss();

                    break;
            }
            return false;
        }
    });

    /**
     * The order rows are added here is the display order. Each row's id, not its position, drives
     * both rendering in SzAdapter and the dispatch in onItemClick.
     */
    private void getData() {
        SzEntity entity8 = new SzEntity();
        entity8.setId("8");
        entity8.setName("账户管理");
        String shenfen = getSharedPreferences("info", MODE_PRIVATE).getString("shenfen", "");
        // The account-management row is added only when the stored role is "1", so the list holds
        // 9 rows for that role and 8 for any other.
        if(shenfen.equals("1")){
            list.add(entity8);
        }

        SzEntity entity1 = new SzEntity();
        entity1.setId("1");
        entity1.setName("修改密码");
        list.add(entity1);

        SzEntity entity3 = new SzEntity();
        entity3.setId("3");
        entity3.setName("清理缓存");
        list.add(entity3);

        SzEntity entity4 = new SzEntity();
        entity4.setId("4");
        entity4.setName("功能介绍");
        list.add(entity4);

        SzEntity entity5 = new SzEntity();
        entity5.setId("5");
        // The version row's label is the string resource followed by versionName; getVersionName
        // returns "" if lookup fails, leaving only the resource text.
        entity5.setName(getText(R.string.set_up_version) + getVersionName());
        list.add(entity5);

        SzEntity entity6 = new SzEntity();
        entity6.setId("6");
        entity6.setName("关于我们");
        list.add(entity6);

        SzEntity entity7 = new SzEntity();
        entity7.setId("7");
        entity7.setName("联系我们");
        list.add(entity7);

        SzEntity entity9 = new SzEntity();
        entity9.setId("9");
        entity9.setName("问题反馈");
        list.add(entity9);

        // Logout is added last; SzAdapter draws id "2" with its own text view instead of the
        // regular row layout.
        SzEntity entity2 = new SzEntity();
        entity2.setId("2");
        entity2.setName("注销登录");
        list.add(entity2);
    }

    private void setShenFen(View view) {
        ll_shenfen = (LinearLayout) view.findViewById(R.id.ll_shenfen);
        mHeadImg = (ImageView) view.findViewById(R.id.iv_head);
        jiazhang = (RadioButton) view.findViewById(R.id.rb_jiazhang);
        jiaoshi = (RadioButton) view.findViewById(R.id.rb_jiaoshi);
        yuanzhang = (RadioButton) view.findViewById(R.id.rb_yuanzhang);
        // The name comes from the "innfo" preferences file, while the role below is read from
        // "info".
        String name = getSharedPreferences("innfo",MODE_PRIVATE).getString("name", "");
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("hi " + name);
        String shenfen = getSharedPreferences("info", MODE_PRIVATE).getString("shenfen", "");
        // Pre-checks the stored role. rbCheck also writes the same code back. An empty or unknown
        // value leaves all three buttons unchecked.
        switch (shenfen) {
            case "1":
                rbCheck(jiazhang);
                break;
            case "2":
                rbCheck(jiaoshi);
                break;
            case "3":
                rbCheck(yuanzhang);
                break;
        }

        jiazhang.setOnClickListener(this);
        jiaoshi.setOnClickListener(this);
        yuanzhang.setOnClickListener(this);

        // x counts the visible roles. For example, jia and yuan true gives x=2, so the switch row
        // shows; only jia true gives x=1, and the row is hidden because there is nothing to choose
        // between.
        int x = 0;
        if (jia) {
            x++;
            jiazhang.setVisibility(View.VISIBLE);
        } else {
            jiazhang.setVisibility(View.GONE);
        }
        if (jiao) {
            x++;
            jiaoshi.setVisibility(View.VISIBLE);
        } else {
            jiaoshi.setVisibility(View.GONE);
        }
        if (yuan) {
            x++;
            yuanzhang.setVisibility(View.VISIBLE);
        } else {
            yuanzhang.setVisibility(View.GONE);
        }

        if (x < 2) {
            ll_shenfen.setVisibility(View.GONE);
        } else {
            ll_shenfen.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Unchecks all three buttons before checking rb so exactly one stays checked. It then saves
     * the matching code 1/2/3 under "shenfen" with commit, which writes before returning.
     */
    private void rbCheck(RadioButton rb) {
        jiazhang.setChecked(false);
        yuanzhang.setChecked(false);
        jiaoshi.setChecked(false);
        rb.setChecked(true);
        switch (rb.getId()) {
            case R.id.rb_jiazhang:
                getSharedPreferences("info", MODE_PRIVATE).edit().putString("shenfen", "1").commit();
                break;
            case R.id.rb_jiaoshi:
                getSharedPreferences("info", MODE_PRIVATE).edit().putString("shenfen", "2").commit();
                break;
            case R.id.rb_yuanzhang:
                getSharedPreferences("info", MODE_PRIVATE).edit().putString("shenfen", "3").commit();
                break;
        }
    }

    private String getVersionName() {
        // Falls back to "" when the package lookup fails.
        String versionName = "";
        PackageManager packageManager = this.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {//获取版本号
        // Falls back to 0 when the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo pi=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sz_a);
        Log.i(getVersionName()+"======"+getVersionCode(getApplicationContext()));
        networkUtil=new NetworkUtil(this);
        // Update check sent with request code 1, carrying the version name and version code;
        // onDataReceived case 1 handles the reply.
        RequestParams params=new RequestParams(URLList.LOGIN_1 + ":8000/jk/update_a.aspx?bbh="+getVersionName()+"&key="+getVersionCode(getApplicationContext()));
        networkUtil.requestDataByPost(1,params);
        // This field is the cleanup progress dialog; only the clear-cache row shows it, and the
        // handler dismisses it.
        dialog = new LoadingDialog(this, "正在清理...");
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SzAActivity.this.finish();
            }
        });
        // getData must fill the list before the adapter is created below, so the first draw
        // already has every row.
        getData();
        SharedPreferences info = getSharedPreferences("info", MODE_PRIVATE);
        xjid = info.getString("xjid", "");
        xjflag = info.getString("xjflag", "");
        Intent intent = getIntent();
        // The extras must be read before setShenFen, which uses jia, jiao and yuan to decide
        // button visibility.
        jia = intent.getBooleanExtra("jia", false);
        jiao = intent.getBooleanExtra("jiao", false);
        yuan = intent.getBooleanExtra("yuan", false);
        adapter = new SzAdapter(list, this);
        listView = (YLListView) findViewById(R.id.yllistview);
        listView.setFinalTopHeight(500);
        LayoutInflater inflater = LayoutInflater.from(this);
        View item_image = inflater.inflate(R.layout.item_image, null);
        // iv and, inside setShenFen, mHeadImg both live in the header view and must be found
        // before setHeadImage loads into them.
        iv = (ImageView) item_image.findViewById(R.id.iv);
        setShenFen(item_image);
        setHeadImage();
        // The header occupies list position 0, which onItemClick ignores.
        listView.addHeaderView(item_image);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private ImageView iv;

    /**
     * Loads the same "img" URL from "innfo" twice: once into iv with a 10x10 target size, once
     * into mHeadImg with round-image options. The value is an empty string when nothing is stored.
     */
    private void setHeadImage() {
        SharedPreferences info = getSharedPreferences("innfo", MODE_PRIVATE);

        ImageSize mImageSize = new ImageSize(10, 10);
        ImageLoader.getInstance()
                .displayImage(info.getString("img", ""), iv, mImageSize);

        ImageLoader.getInstance().displayImage(info.getString("img", ""), mHeadImg, RoundImage.setRoundImage());

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header view added in onCreate, not a settings row.
        if(position==0){
            return;
        }
        // The item is the row's id string, because SzAdapter.getItem returns the id rather than
        // the entity.
        String sz_id = (String) parent.getAdapter().getItem(position);
        // This local AlertDialog shadows the LoadingDialog field; the clear-cache branch reaches
        // the field through this.dialog.
        AlertDialog dialog = new AlertDialog(this);
        switch (sz_id) {
            case "1": {
                SharedPreferences info = getSharedPreferences("info", MODE_PRIVATE);
                // The stored artid and xjflag are forwarded to ChanPassActivity as "username" and
                // "xjflag".
                String username = info.getString("artid", "");
                String xjflag=info.getString("xjflag","");
                startActivity(new Intent(this, ChanPassActivity.class)
                        .putExtra("username",username)
                        .putExtra("xjflag",xjflag)
                );
                break;
            }
            case "2":

                dialog.builder();
                dialog.setTitle("温馨提示");
                dialog.setMsg("您确定要注销登录吗？");
                dialog.setPositiveButton("注销", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the login screen, blanks the saved password, calls MyApplication's
                        // exit, and then sends the server logout with request code 2, which
                        // onDataReceived does not handle.
                        startActivity(new Intent(SzAActivity.this, LoginActivity.class));
                        getSharedPreferences("info", Context.MODE_PRIVATE).edit().putString("pwd", "").commit();
                        MyApplication.getInstance().exit();
                        String tr = URLList.LOGIN_1 + ":8000/gl/jk/exit.aspx?username=" + xjid + "&xjflag=" + xjflag;
                        networkUtil.requestDataByPost(2, new RequestParams(tr));
                    }
                });
                dialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                dialog.show();

                break;
            case "3":
                DataCleanManager.cleanInternalCache(getApplicationContext());
                // The substring drops the last character of Bimp.SDPATH before cleaning that
                // folder; the next line cleans its "video" subfolder.
                DataCleanManager.cleanCustomCache(Bimp.SDPATH.substring(0,Bimp.SDPATH.length()-1));
                DataCleanManager.cleanCustomCache(Bimp.SDPATH+"video");
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
                DataCleanManager.cleanCustomCache(filePath);
                DataCleanManager.cleanExternalCache(getApplicationContext());
                // Cleaning above runs synchronously. The progress dialog then shows for a fixed
                // 1000 ms until handler message 1 closes it.
                this.dialog.show();
                handler.sendEmptyMessageDelayed(1, 1000);

                break;
            case "4":
                startActivity(new Intent(this, LoadingActivity.class));
                break;
            case "5":
                // If the update-check reply has not arrived yet, isUpData is still false and this
                // shows the up-to-date toast.
                if (isUpData) {
                    startActivity(new Intent(this, UpDataActivity.class).putExtra("memo", memo));
                } else {
                    android.widget.Toast.makeText(this,"已经是最新版的了",android.widget.Toast.LENGTH_SHORT).show();
                }
                break;
            case "6":
                startActivity(new Intent(this, GYWMActivity.class));
                break;
            case "7":
                dialog.builder();
                dialog.setTitle("温馨提示");
                dialog.setMsg("是否要拨打4000123456");
                dialog.setPositiveButton("拨打", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // must still place the call.
                        Intent DialIntent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000123456"));
                        DialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(DialIntent);
                    }
                });
                dialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                dialog.show();
                break;
            case "8":
                startActivity(new Intent(this,DuoActivity.class));
                break;
            case "9":
                startActivity(new Intent(this,WTFKActivity.class));
                break;

        }
    }

    @Override
    public void onClick(View v) {
        // Role button taps go through rbCheck, which switches the checked button and saves the new
        // role code.
        switch (v.getId()) {
            case R.id.rb_jiazhang:
                rbCheck(jiazhang);
                break;
            case R.id.rb_jiaoshi:
                rbCheck(jiaoshi);
                break;
            case R.id.rb_yuanzhang:
                rbCheck(yuanzhang);
                break;
        }
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        switch (what){
            case 1:
                Log.i(data.toString()+"===");
                // Only a Result of "1" is used. A Message equal to "已经最新" means no update, and any
                // other message marks an update as available. setIsUpData then redraws the rows so
                // the version row's badge matches.
                if(data.get("Result").equals("1")){
                    Map<String,String> result= (Map<String, String>) data.get("Data");
                    if(result.get("Message").equals("已经最新")){
                        isUpData=false;
                    }else{
                        isUpData=true;
                    }
                    adapter.setIsUpData(isUpData);
                    memo=result.get("memo");
                }
                break;
        }
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {

    }
}
