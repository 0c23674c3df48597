/*
 * Drives the app's home screen, which has a paged grid of function menus, a scrolling card message
 * bar and a pull-to-refresh list of articles. All network replies come back through
 * onDataReceived, which routes on the request id: 1 is the function list, 2 and 3 are article
 * pages, 10 is card messages, 100 is the avatar upload and 111 is the update check. The function
 * list fills dataList and the jia/jiao/yuan flags, and getShenfen then filters it into the pager.
 * Tapping the avatar opens PopupWindows, which starts a camera or gallery pick, then a crop, then
 * an upload; the shared fileName field carries the image path through these steps.
 */
package com.galdeto.bbyclient;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.bbyclient.campusboard.BoardActivity;
import com.galdeto.bbyclient.campusboard.CardEntity;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.mycampus.FunctionFragment;
import com.galdeto.bbyclient.mycampus.ctrl.FunctionControl;
import com.galdeto.bbyclient.runtimepermissions.PermissionsManager;
import com.galdeto.bbyclient.runtimepermissions.PermissionsResultAction;
import com.galdeto.bbyclient.sz.SzAActivity;
import com.galdeto.bbyclient.update.UpDataActivity;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.RoundImage;
import com.galdeto.bbyclient.utils.URLList;
import com.galdeto.bbyclient.utils.UpOss;
import com.galdeto.bbyclient.view.AlertDialog;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;
import com.galdeto.bbyclient.web.WebActivity;
import com.galdeto.bbyclient.yezx.YeEntity;
import com.galdeto.bbyclient.zysp.MainAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements NetworkInterface, AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {
	/**
	 * Format arguments in order are xjid, xjflag, artid and vdate, filled in by getDataFucation.
	 */
	private static final String URL = ":8000/app/app/read_fun.aspx?xjid=%s&xjflag=%s&artid=%s&vdate=%s";
	/**
	 * The first argument is the article id to page from and the second is updownflag: "0" with id
	 * "0" fetches the first page, and "-1" with the last artiddown fetches the next page.
	 */
	private static final String UURL = URLList.HOST_1 + ":8000/jk/bby_info.aspx?artid=%s&updownflag=%s";
    private static String UPImag = URLList.ROOT+":8000/app/app/modimg.aspx?";
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMdd");
    private NetworkUtil networkUtil;
    private ViewPager pager;
    private MainAdapter adapter;
    private TextView tvCardGo;
    private PullableListView listview;
    private LoadingDialog dialog;
    /**
     * xjflag and xjid are loaded from the "info" preferences in getDataFucation, and the card
     * requests and the avatar upload reuse them. artid holds the latest artiddown value from an
     * article reply.
     */
    private String xjflag, xjid, artid, shenfen;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageView head;
    private PullToRefreshLayout refreshLayout;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime;
    /**
     * Absolute path of the photo being captured or cropped. It is set in the popup, read in
     * onActivityResult and startPhotoZoom, and kept across activity recreation through the saved
     * instance state.
     */
    private String fileName;
    /**
     * Each flag becomes true when any loaded menu id belongs to jiaList, jiaoList or yuanList. The
     * flags then pick the stored shenfen value and are passed on to SzAActivity.
     */
    private boolean jia = false, jiao = false, yuan = false;
    /**
     * Reduced copies of every function row, each holding menuname, flag, menuid and rednum.
     * getShenfen filters this list again whenever shenfen changes.
     */
    private List<Map<String, String>> dataList = new ArrayList<>();
    private List<String> jiaList = new ArrayList<>();
    private List<String> jiaoList;
    private List<String> yuanList;
    /**
     * False until the first non-empty card reply arrives after setTeViewPager resets it. A later
     * reply then appends to the text instead of replacing it.
     */
    private boolean CardDataFlag = false;

    /**
     * Returns an empty string if the package lookup fails, so the update request still goes out
     * with an empty bbh.
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        String versionName = "";
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return versionName;
    }


    /**
     * Falls back to 0 when the package info cannot be read.
     */
    public static int getVersionCode(Context ctx) {
        int versionCode = 0;
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    {
        // Menu id sets for the three shenfen values: jiaList is 1 to 14, jiaoList is 51 to 60 and
        // yuanList is 101 to 113. getFucation and getShenfen test menuid strings against them, so
        // entries must stay strings.
        jiaList.add("1");
        jiaList.add("2");
        jiaList.add("3");
        jiaList.add("4");
        jiaList.add("5");
        jiaList.add("6");
        jiaList.add("7");
        jiaList.add("8");
        jiaList.add("9");
        jiaList.add("10");
        jiaList.add("11");
        jiaList.add("12");
        jiaList.add("13");
        jiaList.add("14");
        jiaoList = new ArrayList<>();
        jiaoList.add("51");
        jiaoList.add("52");
        jiaoList.add("53");
        jiaoList.add("54");
        jiaoList.add("55");
        jiaoList.add("56");
        jiaoList.add("57");
        jiaoList.add("58");
        jiaoList.add("59");
        jiaoList.add("60");
        yuanList = new ArrayList<>();
        yuanList.add("101");
        yuanList.add("102");
        yuanList.add("103");
        yuanList.add("104");
        yuanList.add("105");
        yuanList.add("106");
        yuanList.add("107");
        yuanList.add("108");
        yuanList.add("109");
        yuanList.add("110");
        yuanList.add("111");
        yuanList.add("112");
        yuanList.add("113");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restore the photo path first, because a pending camera or crop result delivered to a
        // recreated activity still needs it.
        if (savedInstanceState != null) {
            fileName = savedInstanceState.getString("fileName");
        }
        setContentView(R.layout.activity_main);

        // onDataReceived and onErrorOccured use refreshLayout, adapter and dialog, so all of them
        // are set up in this method alongside the requests.
        networkUtil = new NetworkUtil(MainActivity.this);

        ziDongUp();

        pager = (ViewPager) findViewById(R.id.campus_pager);
        tvCardGo = (TextView) findViewById(R.id.tv_cardgo);
        tvCardGo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, BoardActivity.class));
            }
        });
        // Created before getDataFucation, which shows it. Only onDataReceived or onErrorOccured
        // dismiss it.
        dialog = new LoadingDialog(this, getString(R.string.isloading));
        setListView();
        setHeadInit();
        getDataFucation();


        requestPermissions();
    }

    //自动更新
    private void ziDongUp() {
        // Sends the version name as bbh and the version code as key. The reply comes back with id
        // 111 and is handled by getUpDa.
        RequestParams params = new RequestParams(URLList.HOST_1 + ":8000/jk/update_a.aspx?bbh=" + getVersionName()+"&key="+getVersionCode(getApplicationContext()));
        networkUtil.requestDataByPost(111, params);
    }

    private void setHeadInit() {
        findViewById(R.id.iv_shezhi).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the current menu flags so the settings screen knows which shenfen values
                // the loaded menus allow.
                startActivity(new Intent(MainActivity.this, SzAActivity.class).putExtra("jia", jia).putExtra("jiao", jiao).putExtra("yuan", yuan));
            }
        });
        head = (ImageView) findViewById(R.id.iv_headurl);
        head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new PopupWindows(MainActivity.this, v);
            }
        });
    }

    private void getDataFucation() {
        // Stores xjflag and xjid in fields for later requests. artid and vdate are only used for
        // this one URL, and missing keys become empty strings.
        SharedPreferences info = getSharedPreferences("info", MODE_PRIVATE);
        xjflag = info.getString("xjflag", "");
        xjid = info.getString("xjid", "");

        String artid = info.getString("artid", "");
        String vdate = info.getString("vdate", "");

        String url = String.format(URL, xjid, xjflag, artid, vdate);
        RequestParams params = new RequestParams(url);
        // Id 1 sends the reply to getFucation, which builds the function pager.
        networkUtil.requestData(1, params);


        dialog.show();
    }

    private void setListView() {
        listview = (PullableListView) findViewById(R.id.today_listview);
        // Makes both the refresh header and the load-more footer visible, so pulling either way
        // works.
        findViewById(R.id.load_more).setVisibility(View.VISIBLE);
        findViewById(R.id.refresh_head).setVisibility(View.VISIBLE);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
        refreshLayout.setOnRefreshListener(this);
        listview.setOnItemClickListener(this);
        // Starts empty. Replies with id 2 replace its contents and replies with id 3 append to
        // them.
        adapter = new MainAdapter(new ArrayList<YeEntity>(), getApplicationContext());
        listview.setAdapter(adapter);

    }

    private void setTeViewPager() {
        // Only xjflag "1" gets the card bar. Any other value hides it and sends no card requests.
        if (!xjflag.equals("1")) {
            tvCardGo.setVisibility(View.GONE);
            return;
        }
        tvCardGo.setVisibility(View.VISIBLE);
        // Clears the text and the flag before two requests that share id 10. Whichever reply
        // arrives first with data replaces the text, and the other one appends.
        tvCardGo.setText("");
        CardDataFlag = false;
        String url;
        RequestParams params;
        url = String.format(":8000/app/app/j_9_1.aspx?Xjflag=%s&xjid=%s", xjflag, xjid);
        params = new RequestParams(url);
        networkUtil.requestData(10, params);

        url = String.format(":8000/app/app/j_9_2.aspx?Xjflag=%s&xjid=%s", xjflag, xjid);
        params = new RequestParams(url);
        networkUtil.requestData(10, params);
    }
    //选择更换头像
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is a gallery pick, 200 a camera capture and 300 a finished crop. The result
        // code -1 is Activity.RESULT_OK, so cancelled steps are ignored.
        if (requestCode == 100) {
            if (resultCode == -1) {
                startPhotoZoom(data.getData());
            }
        } else if (requestCode == 200) {
            if (resultCode == -1) {
                // The camera wrote to the path chosen in the popup, so the crop starts from that
                // file.
                startPhotoZoom(Uri.fromFile(new File(fileName)));
            }
        } else if (requestCode == 300) {
            if (resultCode == -1) {
                Toast.makeText(MainActivity.this, "正在上传新头像……", Toast.LENGTH_SHORT).show();
                // Key example: with xjid "42" the key is "bby" plus the current milliseconds plus
                // "42.jpg". The same key is sent to the server as imgurl, so the uploaded object
                // and the record match.
                String objectKey = "bby" + System.currentTimeMillis() + xjid + ".jpg";
                // Uploads the cropped file at fileName into a folder named by today's yyyyMMdd
                // date. The same date string goes to the server as filepath.
                UpOss.setUP(getApplicationContext(),"bucqt",SDF.format(System.currentTimeMillis()),objectKey,fileName);
                RequestParams params = new RequestParams(UPImag);
                params.addParameter("imgurl", objectKey);
                params.addParameter("Xjid", xjid);
                params.addParameter("xjflag", xjflag);
                params.addParameter("filepath", SDF.format(System.currentTimeMillis()));
                // Id 100 routes the reply, the new image URL, to the avatar branch of
                // onDataReceived.
                networkUtil.requestDataByPost(100, params);
            }
        }
    }

    /**
     * Requests a 1:1 crop scaled to 300 by 300. The JPEG is written to fileName instead of being
     * returned in the intent, which is why fileName must be set before this is called.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 300);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fileName", fileName);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // shenfen stays null until the function list has been loaded
        if (shenfen != null && !shenfen.equals(getSharedPreferences("info", MODE_PRIVATE).getString("shenfen", ""))) {
            getShenfen();
        }
    }

    private void getShenfen() {
        // Stores the current value so onRestart can detect a later change. A value other than "1",
        // "2" or "3" matches no case and leaves the pager with an empty list.
        shenfen = getSharedPreferences("info", MODE_PRIVATE).getString("shenfen", "");
        List<Map<String, String>> shenfenList = new ArrayList<>();
        switch (shenfen) {
            case "1":
                //家长
                for (int i = 0; i < dataList.size(); i++) {
                    String menuid = dataList.get(i).get("menuid");
                    if (jiaList.contains(menuid)) {
                        shenfenList.add(dataList.get(i));
                    }
                }
                break;
            case "2":
                //老师
                for (int i = 0; i < dataList.size(); i++) {
                    String menuid = dataList.get(i).get("menuid");
                    if (jiaoList.contains(menuid)) {
                        shenfenList.add(dataList.get(i));
                    }
                }
                break;
            case "3":
                //员工
                for (int i = 0; i < dataList.size(); i++) {
                    String menuid = dataList.get(i).get("menuid");
                    if (yuanList.contains(menuid)) {
                        shenfenList.add(dataList.get(i));
                    }
                }
                break;
        }
        // Clears the old pages before the new adapter is set. The layout params cast needs the
        // pager's parent to be a LinearLayout.
        pager.removeAllViews();
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) pager.getLayoutParams();
        // More than four menus gets the taller pager: a 1080 px wide pager is 1080*17/30 = 612 px
        // high, while four or fewer gets 1080*17/55 = 333 px.
        if (shenfenList.size()>4) {
            linearParams.height = pager.getWidth() * 17 / 30;
        }else{
            linearParams.height =  pager.getWidth() * 17 / 55;
        }
        pager.setLayoutParams(linearParams);
        // FunctionControl groups the filtered rows into pages, and each page becomes one
        // FunctionFragment.
        ArrayList<List<Map<String, String>>> controlList = new FunctionControl().getControlList(shenfenList);
        FunctionAdapter adapter = new FunctionAdapter(getSupportFragmentManager(), controlList, this, pager);
        pager.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads the first article page with id 2, which clears the list, and then
        // reloads the card bar.
        String date = "0";
        String url = String.format(UURL, "0", date);
        RequestParams params = new RequestParams(url);
        networkUtil.requestDataByPost(2, params);
		setTeViewPager();
    }


    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        // Ends any running refresh or load-more animation, whichever request this reply belongs
        // to. Errors pass 7 instead of 6.
        refreshLayout.loadmoreFinish(6);
        refreshLayout.refreshFinish(6);
        if (what == 1) {
            getFucation(data);
        } else if (what == 100) {
            // Result holds the uploaded image URL. It is saved as "img" in the "innfo"
            // preferences, the same key getFucation writes, so other screens read the new avatar.
            String result = (String) data.get("Result");
            SharedPreferences innfo = getSharedPreferences("innfo", MODE_PRIVATE);
            SharedPreferences.Editor edit = innfo.edit();
            edit.putString("img", result);
            edit.commit();
            ImageLoader.getInstance().displayImage(result, head, RoundImage.setRoundImage());
            com.galdeto.bbyclient.utils.Toast.popupToast(this, "上传成功");
        } else if (what == 10) {
            List<Map<String, String>> mapList = (List<Map<String, String>>) data.get("Data");
            if (mapList.size() != 0) {
                Log.i("card", "cardtrue");
                Map<String, String> map = mapList.get(0);
                CardEntity entity = new CardEntity();
                entity.setDate(map.get("date"));
                entity.setIsnew(map.get("isnew"));
                entity.setMemo(map.get("memo"));

                String temp;
                // First data reply: replace the text. Second data reply: join both memos with six
                // tabs into one line.
                if (!CardDataFlag) {
                    temp = entity.getMemo();
                    tvCardGo.setText(temp);
                } else {
                    temp = tvCardGo.getText() + "\t\t\t\t\t\t" + entity.getMemo();
                    tvCardGo.setText(temp);
                }

                CardDataFlag = true;
            } else if (!CardDataFlag) {
                Log.i("card", "cardfalse");
                CardEntity entity = new CardEntity();
                entity.setDate("");
                entity.setIsnew("");
                entity.setMemo("温馨提示:暂无消息");
                tvCardGo.setText(entity.getMemo());
            } else {
                Log.i("card", "cardture2");
            }
        } else if (what == 111) {
            getUpDa(data);
        } else {
            // Only article page replies (ids 2 and 3) reach here. artiddown is kept as the
            // starting point for the next onLoadMore.
            List<Map<String, String>> mapList = (List<Map<String, String>>) data.get("Data");
            artid = (String) data.get("artiddown");
            List<YeEntity> list = new ArrayList<>();
            for (int i = 0; i < mapList.size(); i++) {
                Map<String, String> map = mapList.get(i);
                YeEntity entity = new YeEntity();
                entity.setContent(map.get("content"));
                entity.setDate(map.get("date"));
                entity.setId(map.get("id"));
                entity.setImgurl(map.get("imgurl"));
                entity.setJianjie(map.get("jianjie"));
                entity.setTitle(map.get("title"));
                list.add(entity);
            }
            // A refresh (id 2) replaces the list, and a load-more (id 3) appends to it.
            if (what == 2) {
                adapter.clean();
            }
            adapter.addAll(list);
        }
        dialog.dismiss();
    }

    private void getFucation(Map<String, Object> data) {
        // Data holds the menu rows and info holds at most one user record; both are read as lists
        // of string maps.
        List<Map<String, String>> mapList = (List<Map<String, String>>) data.get("Data");
        List<Map<String, String>> info = (List<Map<String, String>>) data.get("info");
        for (int i = 0; i < mapList.size(); i++) {

            Map<String, String> map = mapList.get(i);
            Map<String, String> map1 = new HashMap<>();
            map1.put("menuname", map.get("menuname"));
            map1.put("flag", map.get("flag"));
            map1.put("menuid", map.get("menuid"));
            map1.put("rednum", map.get("rednum"));
            // The checks do not exclude each other, so one reply can set several flags. The first
            // match sets a flag and it stays true.
            if (jiaList.contains(map.get("menuid"))) {
                jia = true;
            }
            if (jiaoList.contains(map.get("menuid"))) {
                jiao = true;
            }
            if (yuanList.contains(map.get("menuid"))) {
                yuan = true;
            }
            dataList.add(map1);
        }
        // Precedence is yuan, then jiao, then jia. With yuan set, an existing "2" is kept and
        // anything else becomes "3". With no flag set, the stored value is left unchanged.
        if (yuan) {
            if (!getSharedPreferences("info", MODE_PRIVATE).getString("shenfen", "").equals("2")) {
                getSharedPreferences("info", MODE_PRIVATE).edit().putString("shenfen", "3").commit();

            }
        } else if (jiao) {
            getSharedPreferences("info", MODE_PRIVATE).edit().putString("shenfen", "2").commit();
        } else if (jia) {
            getSharedPreferences("info", MODE_PRIVATE).edit().putString("shenfen", "1").commit();
        }
        // Must run after shenfen is written above, since getShenfen reads it back from the
        // preferences.
        getShenfen();
        SharedPreferences innfo = getSharedPreferences("innfo", MODE_PRIVATE);
        SharedPreferences.Editor edit = innfo.edit();
        Map<String, String> map;
        // The user record goes to the "innfo" preferences, not "info". An empty info list leaves
        // the old values and the avatar untouched.
        if (info.size() != 0) {
            map = info.get(0);
            edit.putString("xjid", map.get("xjid"));
            edit.putString("name", map.get("name"));
            edit.putString("sex", map.get("sex"));
            edit.putString("img", map.get("img"));
            edit.putString("classid", map.get("classid"));
            edit.putString("depid", map.get("depid"));
            edit.putString("topdepid", map.get("topdepid"));
            edit.putString("v_url", map.get("v_url"));
            edit.commit();
            imageLoader.displayImage(map.get("img"), head, RoundImage.setRoundImage());
        }
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        refreshLayout.loadmoreFinish(7);
        refreshLayout.refreshFinish(7);
        // Dismisses the loading dialog so a failed request cannot leave it open.
        dialog.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // A second back press within 2000 ms finishes the activity. Otherwise the press only
            // shows a toast and restarts the window. Returning true stops the default back
            // handling either way.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                com.galdeto.bbyclient.utils.Toast.popupToast(getApplicationContext(), "再按一次 退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's items are YeEntity objects built in onDataReceived. The article is opened
        // by id in WebActivity, and its image and title are passed along.
        YeEntity item = (YeEntity) parent.getAdapter().getItem(position);
        startActivity(
                new Intent(MainActivity.this, WebActivity.class).putExtra("url", URLList.PARENTING_PORTAL + ":8000/jk/bby_yezx.aspx?id=" + item.getId()).putExtra("name", "育儿知识").putExtra("img", item.getImgurl()).putExtra("title", item.getTitle())
                        .putExtra("flag", true));
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        String date = "0";
        String url = String.format(UURL, "0", date);
        RequestParams params = new RequestParams(url);
        networkUtil.requestDataByPost(2, params);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Starts from the artid saved in the last article reply, with updownflag "-1". Id 3 makes
        // the reply append instead of replace.
        String date = "-1";
        String s = String.format(UURL, artid, date);
        RequestParams params = new RequestParams(s);
        networkUtil.requestDataByPost(3, params);
    }

    private class FunctionAdapter extends FragmentStatePagerAdapter {
        /**
         * Every page fragment is built up front in the constructor. getItem returns the stored
         * instance rather than creating a new one.
         */
        FunctionFragment[] fragment;
        ArrayList<List<Map<String, String>>> listData;
        Context context;
		int page = 1;
        ViewPager controlViewpager;

        public FunctionAdapter(FragmentManager fm, ArrayList<List<Map<String, String>>> listData, Context context, ViewPager controlViewpager) {
            super(fm);
            this.context = context;
            this.listData = listData;
            this.controlViewpager = controlViewpager;
            fragment = new FunctionFragment[listData.size()];
            for (int i = 0; i < listData.size(); i++) {
                // Pages are numbered from 1, and each fragment also gets the total page count and
                // the pager.
                fragment[i] = new FunctionFragment(controlViewpager, context, listData.get(i), listData.size(), page++);
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragment[position];
        }

        @Override
        public int getCount() {
            return listData.size();
        }

    }

    /**
     * 弹出并选择头像
     */
    public class PopupWindows extends PopupWindow {
        public PopupWindows(Context mContext, View parent) {
            super(mContext);

            // ll_popup is the visible button panel. The touch listener below measures taps against
            // its top edge.
            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

            setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            // Full-screen, focusable and shown at the bottom of the view that was tapped. The
            // BitmapDrawable background lets outside touches reach the window.
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String savePath = "";
                    String storageState = Environment.getExternalStorageState();
                    // Photos go into YeyChild/Camera under external storage. The folder is created
                    // when it is missing.
                    if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                        savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YeyChild/Camera/";
                        File savedir = new File(savePath);
                        if (!savedir.exists()) {
                            savedir.mkdirs();
                        }
                    } else {
                        Toast.makeText(MainActivity.this, "无法保存照片，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
                    }

                    String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                    fileName = timeStamp + ".jpg";
                    File out = new File(savePath, fileName);
                    Uri uri = Uri.fromFile(out);

                    // The camera writes to uri, and fileName holds the same absolute path for the
                    // result, the crop and the upload.
                    fileName = savePath + fileName;// 该照片的绝对路径

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, 200);
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String savePath = "";

                    String storageState = Environment.getExternalStorageState();
                    if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                        savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YeyChild/Camera/";
                        File savedir = new File(savePath);
                        if (!savedir.exists()) {
                            savedir.mkdirs();
                        }
                    } else {
                        Toast.makeText(MainActivity.this, "无法保存照片，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
                    }

                    String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                    fileName = timeStamp + ".jpg";// 照片命名
                    // The gallery pick does not write here. The path is set only because the later
                    // crop writes its output to fileName.
                    fileName = savePath + fileName;// 该照片的绝对路径
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    // Result 100 hands the picked image's URI to startPhotoZoom.
                    startActivityForResult(intent, 100);
                    dismiss();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A tap released above the panel's top dismisses the popup. Returning true
                    // consumes every touch on the background.
                    int height = ll_popup.getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });

        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissions() {
        // Asks for every permission in the manifest. Both callbacks are empty, so the result
        // changes nothing on this screen.
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(MainActivity.this, new PermissionsResultAction() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied(String permission) {
            }
        });
    }
    //更新
    private void getUpDa(Map<String, Object> data) {
        // Only a Result of "1" is handled. A Message other than the up-to-date text then offers
        // the update, and memo is passed to UpDataActivity.
        if (data.get("Result").equals("1")) {
           final Map<String, String> map = (Map<String, String>) data.get("Data");
            final String memo = map.get("memo");
            if (!map.get("Message").equals("已经最新")) {
                final AlertDialog alertDialog = new AlertDialog(this);
                alertDialog.builder();
                alertDialog.setTitle("更新提示");
                alertDialog.setMsg("发现新版本，是否立即更新");
                alertDialog.setPositiveButton("更新", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MainActivity.this, UpDataActivity.class).putExtra("memo", memo));
                    }
                });
                alertDialog.setNegativeButton("稍后提醒", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                // The dialog only closes through its buttons. The postpone button does nothing, so
                // the prompt comes back on the next check, which runs in onCreate.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        }
    }
}
