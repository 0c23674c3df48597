/*
 * Fragment hosted by NewActivity that fills a YListView through QuZiAdapter with posts, classes or
 * departments, depending on the stored "shenfen" value and the replies. onCreate registers a
 * callback with the host, and onViewCreated builds the header views and then the list, whose setup
 * triggers the first load through getQuziData and getData. Replies with codes 1, 2 and 4 are post
 * pages: 1 and 2 replace the list and 4 appends to it. Code 3 carries either classes or
 * departments, chosen by its "artid" label, and tells the host handler which one arrived. The
 * latest artid, classid and addflag are shared by the listeners, which use them to page and to
 * launch the detail screens.
 */
package com.galdeto.bbyclient.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.jygy.JYGYUpLoadActivity;
import com.galdeto.bbyclient.login.FucationTool;
import com.galdeto.bbyclient.manager.DepartEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/***
 * 圈子
 */
public class QuZiFragment extends Fragment implements NetworkInterface, AdapterView.OnItemClickListener {
    /**
     * Next-page URL with placeholders for classid, xjid, xjflag, artid and updownflag, filled by
     * the load-more listener.
     */
    private static final String URL = ":8000/app/app/j_2_11.aspx?classid=%s&xjid=%s&xjflag=%s&artid=%s&updownflag=%s";
    /**
     * First-page URL, filled with xjid and the stored "shenfen" in getData.
     */
    private static final String URL_QUANZI = ":8000/app/app/j_2_10.aspx?xjid=%s&xjflag=%s";
    /**
     * Floating header, visible only when the list reports false to its head listener and shenFen
     * is not "3".
     */
    public View head;
    private TextView tv_collect, tv_pingbi, tv_line,tv_edit;
    /**
     * Menu holding the collect, pingbi and edit entries. Any scroll and each entry's click hide
     * it.
     */
    private LinearLayout ll_choice;
    public View ll_head;
    private NewActivity activity;
    private NetworkUtil networkUtil;
    private String xjid;
    private String xjflag;
    private YListView listView;
    private QuZiAdapter adapter;
    /**
     * Set from every reply. For code 3 it holds the label that decides what rows mean in
     * onItemClick, and for post pages it is sent back as the paging cursor.
     */
    private String artid;
    /**
     * Screen width in pixels, used for the banner height and passed to the adapter.
     */
    private int width;
    /**
     * Banner view added as the list's first header, so it sits at adapter position 0.
     */
    private View inflate;
    private ImageView activity_add;
    /**
     * Last path given to getQuziData. The refresh, load-more, head and hidden-change handlers all
     * branch on it.
     */
    private String shenFen;
    /**
     * Set only by code-1 replies and copied into every post entity and into the DialogActivity
     * intent.
     */
    private String addflag;
    /**
     * Keeps the last non-empty classid from any post-page reply.
     */
    private String classid;
    /**
     * Last first-page URL built by getData, forwarded when a class row opens QuziNextActivity.
     */
    private String format;
    /**
     * The host activity's handler, which receives codes 10, 11, 20 and 21 from this fragment.
     */
    private Handler handler;
    private String depid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (NewActivity) getActivity();
        handler = activity.getHandler();
        SharedPreferences info = activity.getSharedPreferences("info", activity.MODE_PRIVATE);
        xjid = info.getString("xjid", "");
        // The paging URL uses this "xjflag" value, while getData reads the separate "shenfen" key.
        xjflag = info.getString("xjflag", "");
        SharedPreferences innfo = activity.getSharedPreferences("innfo", activity.MODE_PRIVATE);
        Context context = getActivity();
        networkUtil = new NetworkUtil(this);
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Display width in pixels, read once at creation.
        width = wm.getDefaultDisplay().getWidth();

        // The host reports a new img and path. If either is empty, the list is emptied and the
        // banner and footer are hidden; otherwise getQuziData reloads for that path. This uses
        // adapter, listView and inflate, so the host must not call back before onViewCreated has
        // run.
        activity.setQuanziCallBack(new NewActivity.QUZICallBack() {
            @Override
            public void quziCall(String img, String path) {
                if (TextUtils.isEmpty(img) || TextUtils.isEmpty(path)) {
                    adapter.clear();
                    listView.setFinalTopHeight(1);
                    listView.setmFooterView(false);//底下布局
                    inflate.setVisibility(View.GONE);
                } else {
                    //这里更新圈子里面的布局
                    getQuziData(path);
                    // Failures while resetting the header height are only printed, and the reload
                    // started above still goes ahead.
                    try {
                        listView.resetHeaderHeight();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * path is a "shenfen" value and must be non-null. It is stored in shenFen first because
     * getData and the list listeners read the field.
     */
    private void getQuziData(String path) {
        shenFen = path;
        adapter.clear();
        // Path "3" hides ll_head, and every other value shows it.
        if (path.equals("3")) {
            ll_head.setVisibility(View.GONE);
        } else {
            ll_head.setVisibility(View.VISIBLE);
        }
        // An empty path hides the banner, collapses the header to 1 pixel and sends no request.
        if (TextUtils.isEmpty(path)) {
            inflate.setVisibility(View.GONE);
            listView.setFinalTopHeight(1);
        } else {
            if (!path.equals("3")) {
                inflate.setVisibility(View.VISIBLE);
                listView.setmFooterView(true);//底下布局
                // The banner is 3/5 of the screen width; for example a width of 1080 gives 648.
                listView.setFinalTopHeight(width * 3 / 5);
            } else {
                inflate.setVisibility(View.GONE);
                listView.setmFooterView(false);//底下布局
                listView.setFinalTopHeight(1);
            }
            getData();
        }
    }

    /**
     * Preferences are read again on every call, so a changed "shenfen" takes effect on the next
     * refresh.
     */
    private void getData() {
        SharedPreferences info = activity.getSharedPreferences("info", activity.MODE_PRIVATE);
        String xjid = info.getString("xjid", "");
        String xjflag = info.getString("shenfen", "");
        format = String.format(URL_QUANZI, xjid, xjflag);
        // The stored "shenfen" also becomes the request code: for example "2" gives code 2, a
        // replacing post page, and "3" gives code 3, the class or department reply. It must be
        // numeric, since Integer.valueOf throws NumberFormatException on an empty or non-numeric
        // value.
        Integer integer = Integer.valueOf(xjflag);
        Log.i("shenfen", "zzz" + integer);
        RequestParams params = new RequestParams(format);
        // The request is sent only when FucationTool.isHaveQazi returns true for the shenFen
        // field, not for the value just read from preferences.
        if (FucationTool.isHaveQazi(shenFen)) {
            networkUtil.requestData(integer, params);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This local variable hides the inflate field, which setListView sets separately to the
        // banner header.
        View inflate = inflater.inflate(R.layout.fragment_quanzi, container, false);
        return inflate;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setHead must run first, because setListView calls getQuziData, which uses ll_head.
        setHead(view);
        setListView(view);
    }

    /***
     * 设置listView
     */
    private void setListView(View view) {
        activity_add = (ImageView) view.findViewById(R.id.activity_add);
        listView = (YListView) view.findViewById(R.id.yllistview);
        inflate = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.qunzi_head, null);
        // The header is added before setAdapter, which older ListView versions require. It shifts
        // every row down by one position, and onItemClick accounts for that.
        listView.addHeaderView(inflate);
        listView.setOnItemClickListener(this);
        adapter = new QuZiAdapter(activity, width);
        listView.setAdapter(adapter);
        SharedPreferences skxx = activity.getSharedPreferences("info", activity.MODE_PRIVATE);
        String shenfen = skxx.getString("shenfen", "");
        // The first load uses the stored "shenfen", before the host sends any callback.
        getQuziData(shenfen);

        //滑动时隐藏选择菜单
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state closes the menu.
                ll_choice.setVisibility(View.GONE);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setIsHeadListen(new YListView.IsHeadLisnter() {
            @Override
            public void isHead(boolean is) {
                if (!is && !shenFen.equals("3")) {
                    head.setVisibility(View.VISIBLE);
                } else {
                    head.setVisibility(View.GONE);
                }
            }
        });
        // Pull-to-refresh repeats the first-page request whenever shenFen is non-empty.
        listView.setOnRefreashListen(new LoadMoreFrash() {
            @Override
            public void refrash(YListView listView) {
                if(!TextUtils.isEmpty(shenFen)){
                    //刷新load
                    getData();
                }
            }
        });
        listView.setOnLoadMoreListener(new YListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                com.galdeto.bbyclient.utils.Log.i("圈子", shenFen);
                // Path "3" never pages. Other paths ask for code 4, which onDataReceived appends
                // to the list.
                if (!TextUtils.isEmpty(shenFen)) {
                    if (shenFen.equals("3")) {
                    } else {
                        // Example: classid "7", xjid "12", xjflag "2", artid "300" give
                        // "...j_2_11.aspx?classid=7&xjid=12&xjflag=2&artid=300&updownflag=1".
                        String format1 = String.format(URL, classid, xjid, xjflag, artid, "1");
                        com.galdeto.bbyclient.utils.Log.i("圈子", shenFen + "======");
                        RequestParams params = new RequestParams(format1);
                        networkUtil.requestData(4, params);
                    }
                }
            }
        });


    }

    /***
     * 设置head
     */
    private void setHead(View view) {
        // Starts hidden, and the head listener in setListView toggles it later.
        head = view.findViewById(R.id.head);
        SharedPreferences info = activity.getSharedPreferences("info", activity.MODE_PRIVATE);
        // Read once here and forwarded to the upload and add screens.
        depid = info.getString("depid", "");
        head.setVisibility(View.GONE);
        ll_head = view.findViewById(R.id.ll_head);
        ll_choice = (LinearLayout) view.findViewById(R.id.ll_choice);
        tv_collect = (TextView) view.findViewById(R.id.tv_collect);
        tv_pingbi = (TextView) view.findViewById(R.id.tv_pingbi);
        tv_line = (TextView) view.findViewById(R.id.tv_line);
        tv_edit = (TextView) view.findViewById(R.id.tv_edit);
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_choice.setVisibility(View.GONE);
                startActivity(new Intent(activity,JYGYUpLoadActivity.class).putExtra("classid", classid).putExtra("format", "format").putExtra("depid", depid));
            }
        });
        tv_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_choice.setVisibility(View.GONE);
                startActivity(new Intent(activity, CollectionActivity.class).putExtra("classid", classid).putExtra("format", "format"));
            }
        });
        // The back button is hidden because this screen is a fragment inside the host.
        view.findViewById(R.id.activity_back).setVisibility(View.GONE);
        view.findViewById(R.id.activity_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // addflag and classid come from the latest replies, so they are null until a
                // matching reply has arrived.
                startActivity(new Intent(activity, DialogActivity.class).putExtra("classid", classid).putExtra("depid", depid).putExtra("addflag", addflag));
            }
        });

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the fragment tells the host 20 for path "3" and 21 otherwise. An
        // uptime of 0 is already past, so the message is due at once.
        if (!hidden) {
            if (shenFen.equals("3")) {
                handler.sendEmptyMessageAtTime(20, 0);
            } else {
                handler.sendEmptyMessageAtTime(21, 0);
            }
        }
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        // Codes 1, 2 and 4 all carry post pages and share the parsing below.
        if (what == 1||what==4||what==2) {
            //圈子
            if(what==4){
                // Only paged replies (code 4) show the pingbi entry and its divider, and other
                // post pages hide them.
                tv_line.setVisibility(View.VISIBLE);
                tv_pingbi.setVisibility(View.VISIBLE);
                tv_pingbi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ll_choice.setVisibility(View.GONE);
                        startActivity(new Intent(activity,PingBiActivity.class).putExtra("classid", classid).putExtra("format", "format"));
                    }
                });
            }else{
                tv_line.setVisibility(View.GONE);
                tv_pingbi.setVisibility(View.GONE);
            }
            // Saving artid from each page lets the next load-more continue after it.
            artid = (String) data.get("artid");
            // A reply without a classid keeps the previous value.
            if (!TextUtils.isEmpty((String) data.get("classid"))) {
                classid = (String) data.get("classid");
            }
            if (what == 1) {
                com.galdeto.bbyclient.utils.Log.i("testquzi", "addflag:" + addflag);
                // Only for path "1" is addflag taken from the reply. Every other path sets it to
                // "1".
                if (shenFen.equals("1")) {
                    addflag = (String) data.get("addflag");
                } else {
                    addflag = "1";
                }
            }
            // This branch reads the lowercase "data" key. A missing list is treated as empty,
            // which then shows the no-data footer.
            List<Map<String, Object>> mapList = (List<Map<String, Object>>) data.get("data");
            if (mapList == null) {
                mapList = new ArrayList<>();
            }
            List<QuanZiEntity> list = new ArrayList<>();
            for (int i = 0; i < mapList.size(); i++) {
                Map<String, Object> map = mapList.get(i);
                QuanZiEntity entity = new QuanZiEntity();
                entity.setAddflag(addflag);
                entity.setContent((String) map.get("content"));
                entity.setDate((String) map.get("date"));
                entity.setFlag_d((String) map.get("flag_d"));
                entity.setId((String) map.get("id"));
                entity.setImgurl1((String) map.get("imgurl1"));
                entity.setImgurl2((String) map.get("imgurl2"));
                entity.setImgurl3((String) map.get("imgurl3"));
                entity.setImgurl4((String) map.get("imgurl4"));
                entity.setImgurl5((String) map.get("imgurl5"));
                entity.setImgurl6((String) map.get("imgurl6"));
                entity.setImgurl7((String) map.get("imgurl7"));
                entity.setImgurl8((String) map.get("imgurl8"));
                entity.setImgurl9((String) map.get("imgurl9"));
                entity.setIscream((String) map.get("iscream"));
                entity.setIsimg((String) map.get("isimg"));
                entity.setIsnew((String) map.get("isnew"));
                entity.setIszan((String) map.get("iszan"));
                entity.setMovtype((String) map.get("movtype"));
                entity.setPlnum((String) map.get("plnum"));
                entity.setT_img((String) map.get("t_img"));
                entity.setT_name((String) map.get("t_name"));
                entity.setTitle((String) map.get("title"));
                entity.setTypeflag((String) map.get("typeflag"));
                entity.setYdnum((String) map.get("ydnum"));
                entity.setZannum((String) map.get("zannum"));

                // Each post must carry "zdata" and "yddata" lists, which are copied field by field
                // into bean lists.
                List<Map<String, String>> yddata = (List<Map<String, String>>) map.get("yddata");
                List<Map<String, String>> zdata = (List<Map<String, String>>) map.get("zdata");
                List<QuanZiEntity.ZdataBean> beanList = new ArrayList<>();
                List<QuanZiEntity.YddataBean> beanList2 = new ArrayList<>();
                for (int j = 0; j < zdata.size(); j++) {
                    Map<String, String> map1 = zdata.get(j);
                    QuanZiEntity.ZdataBean zdataBean = new QuanZiEntity.ZdataBean();
                    zdataBean.setImgurl(map1.get("imgurl"));
                    zdataBean.setXjflag(map1.get("xjflag"));
                    zdataBean.setXjid(map1.get("xjid"));
                    zdataBean.setXjname(map1.get("xjname"));
                    beanList.add(zdataBean);
                }
                entity.setZdata(beanList);
                for (int j = 0; j < yddata.size(); j++) {
                    Map<String, String> map1 = yddata.get(j);
                    QuanZiEntity.YddataBean yddataBean = new QuanZiEntity.YddataBean();
                    yddataBean.setImgurl(map1.get("imgurl"));
                    yddataBean.setXjflag(map1.get("xjflag"));
                    yddataBean.setXjid(map1.get("xjid"));
                    yddataBean.setXjname(map1.get("xjname"));
                    beanList2.add(yddataBean);
                }
                entity.setYddata(beanList2);
                list.add(entity);
            }
            // An empty page switches the footer to its no-data text, and a non-empty one to the
            // loading text.
            if (list.size() == 0) {
                listView.setLoadMoreViewTextNoData();
            } else {
                listView.setLoadMoreViewTextLoading();
            }
            // Codes 1 and 2 replace the list, while code 4 adds to what is already shown.
            if (what == 1||what == 2) {
                adapter.clear();
            }
            adapter.addAll(list);
        }
        if (what == 3) {
            tv_line.setVisibility(View.VISIBLE);
            tv_pingbi.setVisibility(View.VISIBLE);
            tv_pingbi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ll_choice.setVisibility(View.GONE);
                    startActivity(new Intent(activity,PingBiActivity.class).putExtra("classid", classid).putExtra("format", "format"));
                }
            });
            // For code 3, artid is a label rather than a cursor, and it must be present because it
            // is trimmed below.
            artid = (String) data.get("artid");
            List<Map<String, String>> mapList = (List<Map<String, String>>) data.get("data");
            if (mapList == null) {
                mapList = new ArrayList<>();
            }
            // The "班级" label sends message 10 to the host and replaces the list with class rows.
            if (artid.trim().equals("班级")) {
                Message msg = new Message();
                msg.what = 10;
                handler.sendMessage(msg);
                List<QuZiClassEntity> list = new ArrayList<>();
                for (int i = 0; i < mapList.size(); i++) {
                    Map<String, String> map = mapList.get(i);
                    QuZiClassEntity entity = new QuZiClassEntity();
                    entity.setAddflag(map.get("addflag"));
                    entity.setClassid(map.get("classid"));
                    entity.setClassname(map.get("classname"));
                    entity.setDate(map.get("date"));
                    entity.setImg1(map.get("img1"));
                    entity.setImg2(map.get("img2"));
                    entity.setImg3(map.get("img3"));
                    entity.setImg4(map.get("img4"));
                    entity.setImg5(map.get("img5"));
                    entity.setPeoplecount(map.get("peoplecount"));
                    entity.setRednum(map.get("rednum"));
                    entity.setReplycount(map.get("replycount"));
                    entity.setT_img(map.get("t_img"));
                    entity.setTitle(map.get("title"));
                    list.add(entity);
                }
                adapter.clear();
                adapter.addAllClass(list);
            }
            // The "分园" label sends message 11 and replaces the list with department rows.
            if (artid.trim().equals("分园")) {
                Message msg = new Message();
                msg.what = 11;
                handler.sendMessage(msg);
                List<DepartEntity> list = new ArrayList<>();
                for (int i = 0; i < mapList.size(); i++) {
                    Map<String, String> map = mapList.get(i);
                    DepartEntity entity = new DepartEntity();
                    entity.setDepid(map.get("depid"));
                    entity.setDepname(map.get("depname"));
                    list.add(entity);
                }
                adapter.clear();
                adapter.addAllDepart(list);
            }
        }
        com.galdeto.bbyclient.utils.Log.i(data.toString());
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        // Errors only change the footer text and leave the list as it is.
        listView.setLoadMoreViewTextError();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Position 0 is the banner header, and the last position is not treated as a row, so taps
        // on either are ignored.
        if (position != 0 && parent.getAdapter().getCount() - 1 != position) {
            ll_choice.setVisibility(View.GONE);
            // The meaning of the row depends on the label in the latest artid.
            if (artid.trim().equals("分园")) {
                DepartEntity item = (DepartEntity) parent.getAdapter().getItem(position);
                Intent intent = new Intent(activity, QuZiActivity.class);
                intent.putExtra("depid", item.getDepid());
                com.galdeto.bbyclient.utils.Log.i(item + "====");
                startActivity(intent);
            } else if (artid.trim().equals("班级")) {
                // parent.getAdapter() counts the header while QuZiAdapter does not, so the badge
                // is rebound at position - 1 and the item is fetched at position.
                adapter.getView(position - 1, itemView, null).findViewById(R.id.tv_num).setVisibility(View.GONE);
                QuZiClassEntity item = (QuZiClassEntity) parent.getAdapter().getItem(position);
                Intent intent = new Intent(activity, QuziNextActivity.class);
                intent.putExtra("addflag", item.getAddflag());
                intent.putExtra("classid", item.getClassid());
                intent.putExtra("format", format);
                intent.putExtra("peoplecount", item.getPeoplecount());
                intent.putExtra("replycount", item.getReplycount());
                // depid is read again from preferences instead of using the field.
                intent.putExtra("depid", activity.getSharedPreferences("info", activity.MODE_PRIVATE).getString("depid", ""));
                startActivity(intent);
            } else {
                QuanZiEntity item = (QuanZiEntity) parent.getAdapter().getItem(position);
                // For a post, classid comes from the "innfo" preferences, not from the classid
                // field.
                SharedPreferences innfo = activity.getSharedPreferences("innfo", activity.MODE_PRIVATE);
                String classid = innfo.getString("classid", "");
                Intent intent = new Intent(activity, QuZiReplayActivity.class);
                intent.putExtra("entity", item);
                intent.putExtra("classid", classid);
                intent.putExtra("depid", activity.getSharedPreferences("info", activity.MODE_PRIVATE).getString("depid", ""));
                activity.startActivity(intent);
            }
        }
    }
}
