/*
 * Decides where the app goes after launch: on first run it opens LoadingActivity, without saved
 * credentials it opens LoginActivity, and otherwise it logs in again without input. That silent
 * path is a chain of NetworkUtil callbacks into onDataReceived: a version check (what 2) gates a
 * POST login (what 1). The login reply is saved to the "info" preferences, then a permission
 * request (what 4) sorts menu entries into the FucationTool lists and picks the user role. The
 * outcome is recorded in flagContinne and applied by stateSkip, which waits while the activity is
 * paused and is rerun from onResume, so a result that arrives behind the ad screen is acted on
 * when this screen returns.
 */
package com.galdeto.bbyclient.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.mobileim.utility.IMPrefsTools;
import com.galdeto.bbyclient.MyApplication;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.ad.AdActivity;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.main.NewActivity;
import com.galdeto.bbyclient.utils.MD5;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.utils.URLList;
import com.galdeto.bbyclient.view.AlertDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 引导页
 */
public class SplashActivity extends FragmentActivity implements NetworkInterface {

    /**
     * Preferences file "info", read in onCreate and init; saveInfo, initHC and dealHCData open the
     * same file again by name.
     */
    private SharedPreferences sp;

    /**
     * Keys under which saveLoginInfoToLocal stores the IM account through IMPrefsTools.
     */
    private static final String USER_ID = "userId";

    private static final String PASSWORD = "password";

    private static final String APPKEY = "appkey";

    /**
     * 云旺的账号与密码
     */
    private String userid = "", password = "";

    private String username;//用户名
    private String pwd;//密码
    private String tokenId; // 注册tokenID
    private NetworkUtil networkUtil;
    private boolean flag;
    private String deviceName;//手机型号

    /**
     * Pending navigation read by stateSkip: 0 means no result yet and keeps polling once a second,
     * 1 opens NewActivity after a full login, 2 falls back to LoginActivity. Only jump and
     * loginYunWangIM change it.
     */
    private int flagContinne = 0;

    /**
     * True between onPause and the next onResume; while set, stateSkip does nothing, so navigation
     * never starts from a paused screen.
     */
    private boolean isStartNewActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash2);
        MyApplication.getInstance().addActivity(this);
        sp = getSharedPreferences("info", MODE_PRIVATE);
        // The privacy dialog is shown until "priDialog" is stored as true; init is called here
        // only when it already is.
        boolean priFlag = sp.getBoolean("priDialog", false);
        if (!priFlag) {
            PriDialog alertDialog = new PriDialog(this);
            alertDialog.show();
        } else {
            init();
        }
    }

    public void init() {
        username = sp.getString("username", "");
        pwd = sp.getString("pwd", "");
        // Defaults to true, so a fresh install with no stored "flag" goes to LoadingActivity.
        boolean flag = sp.getBoolean("flag", true);
        //判断是否是第一次登陆
        if (flag) {
            startActivity(new Intent(this, LoadingActivity.class));
            finish();
        } else {
            //权限标识
            String depid = sp.getString("depid", "");
            String xjflag = sp.getString("xjflag", "");
            String artid = sp.getString("artid", "");
            // All three ids are written by an earlier successful login in saveInfo; when present,
            // the ad screen opens on top without finishing this one, which pauses this activity
            // while the login chain continues.
            if (!Tool.isEmptyOfString(depid) && !Tool.isEmptyOfString(xjflag) && !Tool.isEmptyOfString(artid)) {
                startActivity(new Intent(this, AdActivity.class));
            }
            deleteApk();
            // Created only here, so login, saveInfo and initHC rely on init having run first; this
            // activity receives every reply.
            networkUtil = new NetworkUtil(this);
            //获取手机型号
            String model = Build.MODEL;

            //获取手机系统版本
            String version = Build.VERSION.RELEASE;

            //组装成手机型号的字符串
            deviceName = model + ", " + "Android " + version;

            //获取注册TokenID
            tokenId = JPushInterface.getRegistrationID(getApplicationContext());
            // By this point deviceName holds, for model "Pixel 5" and release "12", the text
            // "Pixel 5, Android 12".
            initData();
        }
    }

    private void initData() {
        //判断是否有登陆账号密码
        if (Tool.isEmptyOfString(username) || Tool.isEmptyOfString(pwd)) {
            //没有，跳转登陆界面
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            //有，请求版本更新信息
            URLList.ROOT = "";
            // Version check first; its reply arrives in onDataReceived with what 2, and only a
            // matching, allowed version leads on to the login request. ROOT is emptied here, as
            // before every address built from LOGIN_1.
            networkUtil.requestData(2,
                    new RequestParams(URLList.LOGIN_1 + ":8000/jk/bby_bbh.aspx"));
        }
    }

    /**
     * Message 1 is the one-second poll posted by stateSkip while flagContinne is still 0.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //1秒后跳转
                    stateSkip();
                    break;
                case 2:
                    //跳转广告页
                    startActivity(new Intent(SplashActivity.this, AdActivity.class));

                default:
                    break;
            }
            return true;
        }
    });

    /**
     * 状态跳转
     */
    private void stateSkip() {
        Log.i("testspalsh", "isStartNewActivity:" + isStartNewActivity);
        Log.i("testspalsh", "flagContinne:" + flagContinne);

        // Runs only while resumed; a call made while paused is dropped, and onResume calls this
        // again with whatever flagContinne holds then. Cases 1 and 2 finish this activity.
        if (!isStartNewActivity) {
            switch (flagContinne) {
                case 0:
                    //加载时跳转handler
                    handler.sendEmptyMessageDelayed(1, 1000);
                    break;
                case 1:
                    startActivity(new Intent(this, NewActivity.class));
                    finish();
                    break;
                case 2:
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                    break;
                default:
                    break;
            }
        }


    }

    /**
     * 删除旧Apk,若存在
     */
    private void deleteApk() {
        try {
            // Looks for "updata.apk" at the root of external storage; the toast is shown whenever
            // the file was found, whatever delete returns, and any exception is only printed so
            // startup goes on.
            File file = new File(Environment.getExternalStorageDirectory(), "updata.apk");
            Log.i("splastest", "file.length: " + file.length());
            Log.i("splastest", "file.isFile: " + file.isFile());
            // 如果有更新apk就删除
            if (file.isFile() && file.exists()) {
                Log.i("splastest", "shanchuwenjian:" + file.delete());
                Toast.popupToast(getApplicationContext(), "已为您自动删除安装包！");
            } else {
                Log.i("splastest", "wenjian bu cunzai ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 登陆请求
     */
    private void login(String url, int what) {
        URLList.ROOT = "";
        RequestParams params = new RequestParams(url);
        params.addParameter("username", username);
        // The password is sent as its MD5 digest; the reply comes back through onDataReceived with
        // the given what.
        params.addParameter("pwd", MD5.md5(pwd));
        networkUtil.requestDataByPost(what, params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clear the flag first, since stateSkip does nothing while it is set.
        if (isStartNewActivity) {
            isStartNewActivity = false;
            stateSkip();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isStartNewActivity = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops any queued poll so stateSkip cannot run after destroy.
        handler.removeCallbacksAndMessages(null);
        System.gc();
        MyApplication.getInstance().removeActivity(this);

    }

    private void saveInfo(Map<String, String> data, Map<String, String> map) {
        URLList.ROOT = "";
        String tarurl = URLList.LOGIN_1 + ":8000/jk/token.aspx";
        RequestParams params = new RequestParams(tarurl);
        params.addParameter("artid", data.get("artid"));
        params.addParameter("xjflag", data.get("xjflag"));

        Log.i("testbby", "MyApplication.tokenId:" + MyApplication.tokenId);

        params.addParameter("token", MyApplication.tokenId);//极光推送的RegistrationID
        params.addParameter("model", deviceName);
        params.addParameter("type", "a");

        // Uploads the push registration id with the device model; onDataReceived has no case for
        // what 5.
        networkUtil.requestData(5, params);  //上传registrationID

        // From here ROOT is the server's weburl, persisted as "root" so initHC can restore it.
        URLList.ROOT = data.get("weburl");
        SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
        // Saves the login reply: ids for the permission request and for the ad check in init, plus
        // username and pwd so initData can repeat this silent login on the next launch.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("root", URLList.ROOT);
        editor.putString("xjid", data.get("xjid"));
        editor.putString("xjflag", data.get("xjflag"));
        editor.putString("artid", data.get("artid"));
        editor.putString("vdate", data.get("vdate"));
        editor.putString("depid", map.get("depid"));
        editor.putString("depname", map.get("depname"));
        editor.putString("username", username);
        editor.putBoolean("rempwd", true);
        editor.putString("pwd", pwd);
        editor.putBoolean("autologin", true);

        userid = data.get("imid");
        password = data.get("impwd");
        userid = username;
        editor.putString("imid", userid);
        editor.putString("impwd", password);

        editor.putString("token", data.get("token"));
        editor.putString("secret", data.get("Secret"));
        // apply writes to disk later, but it updates the shared in-memory preferences at once, so
        // initHC, called right after, reads these values back.
        editor.apply();
    }

    /**
     * Failures end at LoginActivity through stateSkip case 2.
     */
    private void jump() {
        flagContinne = 2;
        stateSkip();
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        // Replies arrive by request code: 2 is the version check, 1 the login, 4 the permission
        // list.
        switch (what) {
            case 1:
                flag = true;
                // Result "1" means success; zcflag "0" sends the user to LoginNextActivity instead
                // of finishing the silent login.
                if (data.get("Result").equals("1")) {
                    if (data.get("zcflag").equals("0")) {
                        //获取未激活
                        startActivity(new Intent(this, LoginNextActivity.class));
                        finish();
                    } else {
                        // Only the first row of data and depData is used; saveInfo must run before
                        // initHC, which reads the saved ids back from preferences.
                        saveInfo(((List<Map<String, String>>) data.get("data")).get(0),
                                ((List<Map<String, String>>) data.get("depData")).get(0));
                        //登录信息储存
                        initHC();
                    }
                } else {
                    jump();
                }
                break;
            case 2:
                if (((String) data.get("Result")).equals("1")) {
                    List<Map<String, String>> mapList = (List<Map<String, String>>) data.get("Data");
                    for (int i = 0; i < mapList.size(); i++) {
                        Map<String, String> map = mapList.get(i);
                        // An entry passes only when bbh equals versionName, key equals versionCode
                        // as text and flag is "允许"; for example, version "2.3" with code 23 needs
                        // bbh "2.3" and key "23". The first match starts the login and returns;
                        // with no match, jump runs.
                        if (map.get("bbh").equals(getVersionName()) && map.get("key").equals(String.valueOf(getVersionCode(getApplicationContext()))) && map.get("flag").equals("允许")) {
                            //更新信息校验成功
                            login(URLList.getLoginURL1(), 1);
                            return;
                        }
                    }
                    jump();
                } else {
                    jump();
                }
                break;
            case 4:
                dealHCData(data);
                break;
        }
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        // Any network error, for any request, sends the user to LoginActivity through stateSkip.
        jump();
    }

    /**
     * 登录云旺
     */
    private void loginYunWangIM() {
        // IM登录
        saveLoginInfoToLocal(userid, password, "YOUR_IM_APP_KEY");

        // Marks success so stateSkip opens NewActivity, now or on the next resume.
        flagContinne = 1;
        stateSkip();
    }

    /**
     * 保存用户及密码等信息到本地
     *
     * @param userId   用户ID
     * @param password 密码
     * @param appkey   应用key
     */
    private void saveLoginInfoToLocal(String userId, String password, String appkey) {
        IMPrefsTools.setStringPrefs(this, USER_ID, userId);
        IMPrefsTools.setStringPrefs(this, PASSWORD, password);
        IMPrefsTools.setStringPrefs(this, APPKEY, appkey);
    }

    /**
     * 获取版本名称
     */
    private String getVersionName() {
        // Stays "" if the package lookup fails, and the bbh comparison then needs an empty bbh to
        // pass.
        String versionName = "";
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * 获取软件版本号，用于比对服务端版本号
     *
     * @param context 上下文
     * @return 当前应用的版本号
     */
    public static int getVersionCode(Context context) {
        // Stays 0 if the lookup fails, and is then compared as "0" against the server key.
        int versionCode = 0;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    //拉权限控件
    private void initHC() {
        // The three lists are static and refilled from scratch on each permission load, so entries
        // from an earlier login are dropped.
        FucationTool.jiaFucation.clear();
        FucationTool.jiaoFucation.clear();
        FucationTool.yuanFucation.clear();
        //权限标识
        URLList.ROOT = getSharedPreferences("info", MODE_PRIVATE).getString("root", "");

        SharedPreferences info = getSharedPreferences("info", MODE_PRIVATE);
        String xjid = info.getString("xjid", "");
        String xjflag = info.getString("xjflag", "");
        String artid = info.getString("artid", "");
        String vdate = info.getString("vdate", "");
        // The address holds only the port and path, with ROOT set to the saved weburl just above;
        // the four ids come from saveInfo, and the reply reaches dealHCData as what 4.
        String url1 = String.format(":8000/app/app/read_fun.aspx?xjid=%s&xjflag=%s&artid=%s&vdate=%s", xjid, xjflag, artid, vdate);
        RequestParams params1 = new RequestParams(url1);
        networkUtil.requestData(4, params1);
    }

    private void dealHCData(Map<String, Object> data) {
        List<Map<String, String>> mapList = (List<Map<String, String>>) data.get("Data");
        List<Map<String, String>> info = (List<Map<String, String>>) data.get("info");
        // A menu entry goes into every list whose id set contains its menuid, so one entry can
        // land in several lists.
        for (int i = 0; i < mapList.size(); i++) {
            Map<String, String> map = mapList.get(i);
            if (FucationTool.jiaList.contains(map.get("menuid"))) {
                FucationTool.jiaFucation.add(map);
            }
            if (FucationTool.jiaoList.contains(map.get("menuid"))) {
                FucationTool.jiaoFucation.add(map);
            }
            if (FucationTool.yuanList.contains(map.get("menuid"))) {
                FucationTool.yuanFucation.add(map);
            }
        }

        // With no permitted menu, the dialog button returns to LoginActivity and flagContinne is
        // left unchanged.
        if (FucationTool.isClean()) {
            new AlertDialog(this).builder().setTitle("温馨提示").setMsg("该用户权限未开通").setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                }
            }).show();
        } else {
            SharedPreferences innfo = getSharedPreferences("innfo", MODE_PRIVATE);
            SharedPreferences.Editor edit = innfo.edit();
            // Only the first info row is saved, to the separate "innfo" preferences; an empty info
            // list leaves them as they were.
            if (info.size() != 0) {
                Map<String, String> map = info.get(0);
                edit.putString("xjid", map.get("xjid"));
                edit.putString("name", map.get("name"));
                edit.putString("sex", map.get("sex"));
                edit.putString("img", map.get("img"));
                edit.putString("classid", map.get("classid"));
                edit.putString("depid", map.get("depid"));
                edit.putString("topdepid", map.get("topdepid"));
                edit.putString("v_url", map.get("v_url"));
                edit.commit();
            }
            // Role order: any yuan entry gives "3" unless "2" is already stored, else jiao gives
            // "2", else jia gives "1"; for example, entries only in the jiao and jia lists give
            // "2".
            if (FucationTool.yuanFucation.size() > 0) {
                if (!getSharedPreferences("info", MODE_PRIVATE).getString("shenfen", "").equals("2")) {
                    getSharedPreferences("info", MODE_PRIVATE).edit().putString("shenfen", "3").commit();
                }
            } else if (FucationTool.jiaoFucation.size() > 0) {
                getSharedPreferences("info", MODE_PRIVATE).edit().putString("shenfen", "2").commit();
            } else if (FucationTool.jiaFucation.size() > 0) {
                getSharedPreferences("info", MODE_PRIVATE).edit().putString("shenfen", "1").commit();
            }
            try {
                // If loginYunWangIM throws, the dialog leads back to LoginActivity instead of
                // NewActivity.
                loginYunWangIM();
            } catch (Exception e) {
                e.printStackTrace();
                new AlertDialog(this).builder().setTitle("温馨提示").setMsg("该帐号数据无法同步，请联系示例客服手动同步即可登录400-000-0000").setCancelable(false).
                        setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                finish();
                            }
                        }).show();

            }
        }
    }
}
