/*
 * Shows a server-fed list of posts for the classid passed in the Intent, with a header image and
 * counts, pull-to-refresh, load-more paging and a small menu of related screens. Every fetch goes
 * through networkUtil, which calls back onDataReceived or onErrorOccured with the request code.
 * Code 1 loads the first page and replaces the adapter contents, while code 2 appends the page
 * after the current artid. artid is shared state that each response overwrites, so paging always
 * continues from the last page received. The static ISRefresh.isReFresh flag decides whether
 * onResume reloads the first page.
 */
package com.galdeto.bbyclient.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.jygy.JYGYUpLoadActivity;
import com.galdeto.bbyclient.utils.ISRefresh;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Stump;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuziNextActivity extends BaseActivity implements View.OnClickListener, NetworkInterface {
    private YListView listView;
    private QuZiAdapter adapter;

    /**
     * The template holds a port and path but no host. Its five placeholders are filled in the
     * order classid, xjid, xjflag, artid, updownflag. First-page requests pass artid "0" with
     * updownflag, and load-more passes the current artid with "1".
     */
    private static final String URL = ":8000/app/app/j_2_11.aspx?classid=%s&xjid=%s&xjflag=%s&artid=%s&updownflag=%s";
    private static final String IMAGES = "images";
    private static final String DESCRPTION = "descrs";
    private static final String IMAGE_POSITION = "image_index";
    private ImageView ivImage;//上端头部图片
    /**
     * Screen width in pixels. It sets the header height to three fifths of the width (a 1080-pixel
     * screen gives 648) and is handed to the adapter.
     */
    private int width;
    private NetworkUtil networkUtil;
    private View head;
    private View ll_head;

    private String xjid;
    private String xjflag;
    /**
     * Paging cursor. It starts at "0" and is replaced by the "artid" value of every response,
     * whether that response was a refresh or a load-more.
     */
    private String artid = "0";
    /**
     * Nothing here assigns a new value, so every first-page request sends "0".
     */
    private String updownflag = "0";
    private String classid;
    private String addflag;//写文章权限，1 可以写
    private String format;
    private LoadingDialog dialog;
    private LinearLayout ll_choice;

    private TextView tv_edit, tv_collect;
    private String depid;
    private String peoplecount;
    private String replycount;
    private String shenfen;
    private TextView tv_pingbi;
    private TextView tv_line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_quanzi);
        // onResume reads this flag, reloads the first page when it is true and then clears it.
        ISRefresh.isReFresh = true;
        WindowManager wm1 = this.getWindowManager();
        width = wm1.getDefaultDisplay().getWidth();
        networkUtil = new NetworkUtil(this);
        head =  findViewById(R.id.head);
        // The top bar stays hidden while the list header is visible; the isHead callback in
        // setListView toggles it.
        head.setVisibility(View.GONE);
        ll_head = findViewById(R.id.ll_head);
        dialog = new LoadingDialog(this, getString(R.string.isloading));
        classid = getIntent().getStringExtra("classid");
        addflag = getIntent().getStringExtra("addflag");
        format = getIntent().getStringExtra("format");
        depid = getIntent().getStringExtra("depid");
        peoplecount = getIntent().getStringExtra("peoplecount");
        replycount = getIntent().getStringExtra("replycount");
        //add 发文章
        if (getSharedPreferences("info", 0).getString("shenfen", "").equals("1") && !addflag.trim().equals("1")) {
            findViewById(R.id.activity_add).setVisibility(View.GONE);
        } else {
            findViewById(R.id.activity_add).setVisibility(View.VISIBLE);
        }
        // Missing values default to empty strings, and these go into the URL unchanged.
        SharedPreferences sp = getSharedPreferences("info", 0);
        xjid = sp.getString("xjid", "");
        xjflag = sp.getString("xjflag", "");
        shenfen = sp.getString("shenfen", "");
        findViewById(R.id.activity_back).setOnClickListener(this);
        findViewById(R.id.activity_add).setOnClickListener(this);
        tv_pingbi = (TextView) findViewById(R.id.tv_pingbi);
        tv_line = (TextView) findViewById(R.id.tv_line);
        setListView();
        // Initial load with request code 1. The loading dialog shown here is dismissed by either
        // callback.
        String url = String.format(URL, classid, xjid, xjflag, "0", updownflag);
        RequestParams params = new RequestParams(url);
        dialog.show();
        networkUtil.requestData(1, params);
    }

    private void setListView() {
        listView = (YListView) findViewById(R.id.yllistview);
        // The header is inflated without a parent and then added as the list's first row, ahead of
        // the adapter's items.
        View inflate = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_listview_head, null);
        listView.addHeaderView(inflate);
        listView.setFinalTopHeight(width * 3 / 5);
        ivImage = (ImageView) inflate.findViewById(R.id.iv_head);
        TextView tv_peoplecount = (TextView) inflate.findViewById(R.id.tv_peoplecount);
        tv_peoplecount.setText("参与人数：" + peoplecount);
        TextView tv_replycount = (TextView) inflate.findViewById(R.id.tv_replycount);
        tv_replycount.setText("回帖数：" + replycount);
        // Pull-to-refresh always restarts at artid "0" with code 1, so the adapter is cleared and
        // refilled. No loading dialog is shown for this path.
        listView.setOnRefreashListen(new LoadMoreFrash() {
            @Override
            public void refrash(YListView listView) {
                String url = String.format(URL, classid, xjid, xjflag, "0", updownflag);
                RequestParams params = new RequestParams(url);
                networkUtil.requestData(1, params);
            }
        });
        // Load-more sends the cursor from the last response with updownflag "1" and uses code 2,
        // so the results are appended.
        listView.setOnLoadMoreListener(new YListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                String url = String.format(URL, classid, xjid, xjflag, artid, "1");
                RequestParams params = new RequestParams(url);
                networkUtil.requestData(2, params);
            }
        });
        adapter = new QuZiAdapter(this, width);
        listView.setAdapter(adapter);
        // Any scroll state change closes the choice menu. ll_choice is assigned further down in
        // this method, before any scroll can fire.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                ll_choice.setVisibility(View.GONE);
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
        // The flag is false once the list header has scrolled away, and then the separate top bar
        // is shown in its place.
        listView.setIsHeadListen(new YListView.IsHeadLisnter() {
            @Override
            public void isHead(boolean falg) {
                if (!falg) {
                    head.setVisibility(View.VISIBLE);
                } else {
                    head.setVisibility(View.GONE);
                }
            }
        });
        ll_choice = (LinearLayout) findViewById(R.id.ll_choice);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(QuziNextActivity.this, JYGYUpLoadActivity.class).putExtra("classid", classid).putExtra("format", "format").putExtra("depid", depid));
                ll_choice.setVisibility(View.GONE);
            }
        });
        tv_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(QuziNextActivity.this, CollectionActivity.class).putExtra("classid", classid).putExtra("format", "format").putExtra("depid", depid));
                ll_choice.setVisibility(View.GONE);
            }
        });
        //只有身份为 3 或 4 时才显示 pingbi 入口
        if (shenfen.equals("3") || shenfen.equals("4")) {
            tv_line.setVisibility(View.VISIBLE);
            tv_pingbi.setVisibility(View.VISIBLE);
            tv_pingbi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ll_choice.setVisibility(View.GONE);
                    startActivity(new Intent(QuziNextActivity.this, PingBiActivity.class).putExtra("classid", classid).putExtra("format", "format"));
                }
            });
        } else {
            tv_line.setVisibility(View.GONE);
            tv_pingbi.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.activity_add:
                // The add screen receives only classid and depid, unlike the menu entries above.
                startActivity(new Intent(this, DialogActivity.class).putExtra("classid", classid).putExtra("depid", depid));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stores this activity in a static field on every resume, so the field refers to whichever
        // screen resumed last.
        Stump.context = QuziNextActivity.this;
        // Because onCreate sets the flag, the first resume after creation also issues a code 1
        // request before the flag is cleared.
        if (ISRefresh.isReFresh) {
            String url = String.format(URL, classid, xjid, xjflag, "0", updownflag);
            RequestParams params = new RequestParams(url);
            networkUtil.requestData(1, params);
            ISRefresh.isReFresh = false;
        }
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        // The cursor is taken from the response before parsing, so the next load-more starts after
        // this page. It becomes null if the key is absent.
        artid = (String) data.get("artid");
        List<Map<String, Object>> l = (List<Map<String, Object>>) data.get("data");
        List<QuanZiEntity> list = new ArrayList<QuanZiEntity>();
        // Each raw map is copied field by field into an entity. The "data", "zdata" and "yddata"
        // values must all be lists, because their sizes are read without null checks.
        for (int i = 0; i < l.size(); i++) {
            Map<String, Object> map = l.get(i);
            QuanZiEntity q = new QuanZiEntity();
            q.setContent((String) map.get("content"));
            q.setDate((String) map.get("date"));
            q.setFlag_d((String) map.get("flag_d"));
            q.setId((String) map.get("id"));
            q.setImgurl1((String) map.get("imgurl1"));
            q.setImgurl2((String) map.get("imgurl2"));
            q.setImgurl3((String) map.get("imgurl3"));
            q.setImgurl4((String) map.get("imgurl4"));
            q.setImgurl5((String) map.get("imgurl5"));
            q.setImgurl6((String) map.get("imgurl6"));
            q.setImgurl7((String) map.get("imgurl7"));
            q.setImgurl8((String) map.get("imgurl8"));
            q.setImgurl9((String) map.get("imgurl9"));
            q.setIscream((String) map.get("iscream"));
            q.setIsimg((String) map.get("isimg"));
            q.setIsnew((String) map.get("isnew"));
            q.setIszan((String) map.get("iszan"));
            q.setMovtype((String) map.get("movtype"));
            q.setPlnum((String) map.get("plnum"));
            q.setT_img((String) map.get("t_img"));
            q.setT_name((String) map.get("t_name"));
            q.setTitle((String) map.get("title"));
            q.setTypeflag((String) map.get("typeflag"));
            q.setYdnum((String) map.get("ydnum"));
            q.setZannum((String) map.get("zannum"));
            List<Map<String, String>> zdata = (List<Map<String, String>>) map.get("zdata");
            List<Map<String, String>> yddata = (List<Map<String, String>>) map.get("yddata");
            List<QuanZiEntity.YddataBean> ydd = new ArrayList<>();
            List<QuanZiEntity.ZdataBean> zddata = new ArrayList<>();
            // Both nested lists use the same four keys and are converted into their own bean
            // types.
            for (int n = 0; n < zdata.size(); n++) {
                Map<String, String> map2 = zdata.get(n);
                QuanZiEntity.ZdataBean z = new QuanZiEntity.ZdataBean();
                z.setImgurl(map2.get("imgurl"));
                z.setXjflag(map2.get("xjflag"));
                z.setXjid(map2.get("xjid"));
                z.setXjname(map2.get("xjname"));
                zddata.add(z);
            }
            q.setZdata(zddata);
            for (int n = 0; n < yddata.size(); n++) {
                Map<String, String> map2 = yddata.get(n);
                QuanZiEntity.YddataBean y = new QuanZiEntity.YddataBean();
                y.setImgurl(map2.get("imgurl"));
                y.setXjflag(map2.get("xjflag"));
                y.setXjid(map2.get("xjid"));
                y.setXjname(map2.get("xjname"));
                ydd.add(y);
            }
            q.setYddata(ydd);
            list.add(q);
        }
        // The footer text reflects only this page. For example, a load-more that returns 0 items
        // shows the no-data text while the earlier rows stay in the adapter.
        if (list.size() == 0) {
            listView.setLoadMoreViewTextNoData();
        } else {
            listView.setLoadMoreViewTextLoading();
        }
        dialog.dismiss();
        // Code 1 replaces the contents, and any other code appends them. For example, a refresh
        // returning 10 posts leaves 10 rows, and a following load-more with 10 more leaves 20.
        if (what == 1) {
            adapter.clear();
        }
        adapter.addAll(list);
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        // On failure, the server message is shown and the dialog is closed, while the list, the
        // footer and artid keep their previous state.
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}
