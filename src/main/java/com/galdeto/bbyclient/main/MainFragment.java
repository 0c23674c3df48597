/*
 * Home-screen fragment that combines three parts: a ViewPager of function pages chosen by the
 * user's identity, a notice text, and a pull-to-refresh list of articles. Identity, xjid and
 * xjflag are read from the "info" SharedPreferences in onCreate, and the host NewActivity can
 * later push a new identity through the registered callback to rebuild the pager. Every request
 * goes through NetworkUtil, which reports back to onDataReceived tagged with GUN_WHAT (notices),
 * LIST_WHAT (first page) or LISTLOAD_WHAT (next page), or to onErrorOccured. The artid returned
 * with each list page is kept and sent with the next load-more request.
 */
package com.galdeto.bbyclient.main;

import com.galdeto.bbyclient.utils.URLList;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.campusboard.CardEntity;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.login.FucationTool;
import com.galdeto.bbyclient.mycampus.FunctionFragment;
import com.galdeto.bbyclient.mycampus.ctrl.FunctionControl;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;
import com.galdeto.bbyclient.web.WebActivity;
import com.galdeto.bbyclient.yezx.YeEntity;
import com.galdeto.bbyclient.zysp.MainAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 主界面的Fragment
 *
 */
public class MainFragment extends Fragment implements NetworkInterface, PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {


    /**
     * Request codes handed to NetworkUtil and matched in onDataReceived to tell the response types
     * apart.
     */
    private static final int GUN_WHAT = 2;
    private static final int LIST_WHAT = 3;
    private static final int LISTLOAD_WHAT = 4;
    /**
     * The first placeholder is the artid and the second is the updownflag. A refresh sends
     * "0","0"; a load-more sends the last artid and "-1", so an artid of "123" gives
     * "...artid=123&updownflag=-1".
     */
    private static final String UURL = URLList.LOGIN_1 + ":8000/jk/bby_info.aspx?artid=%s&updownflag=%s";
    private NewActivity activity;
    private ViewPager pager;

    private String xjid;
    private String xjflag;
    /**
     * Starts true, so the first onResume does not reload; onViewCreated already loads. Only
     * onHiddenChanged(false) lets later resumes refresh.
     */
    private boolean isHidden = true;
    private NetworkUtil networkUtil;
    private TextView tvCardGo;
    private int width;
    private Handler handler;
    private PullableListView listview;
    private MainAdapter adapter;
    private PullToRefreshLayout refreshLayout;
    private String artid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a NewActivity; any other host makes this cast throw.
        activity = (NewActivity) getActivity();
        SharedPreferences info = activity.getSharedPreferences("info", activity.MODE_PRIVATE);
        xjid = info.getString("xjid", "");
        xjflag = info.getString("xjflag", "");
        networkUtil = new NetworkUtil(this);
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // The screen width in pixels, from which getShenFucation derives the function pager's
        // height.
        width = wm.getDefaultDisplay().getWidth();
        // When NewActivity reports a new identity, the function pager is rebuilt for it. This uses
        // pager, which is only set in onViewCreated.
        activity.setCall(new NewActivity.FucationCallBack() {
            @Override
            public void fucationCall(String shen) {
                getShenFucation(shen);
            }
        });
        // The activity's Handler is shared; onHiddenChanged posts message 20 to it.
        handler = activity.getHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = (ViewPager) view.findViewById(R.id.campus_pager);
        tvCardGo = (TextView) view.findViewById(R.id.tv_cardgo);
        tvCardGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        listview = (PullableListView) view.findViewById(R.id.today_listview);
        // The footer and header are made visible here, so this list supports both pull-down
        // refresh and pull-up load-more.
        view.findViewById(R.id.load_more).setVisibility(View.VISIBLE);
        view.findViewById(R.id.refresh_head).setVisibility(View.VISIBLE);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refreash);
        refreshLayout.setOnRefreshListener(this);
        listview.setOnItemClickListener(this);
        // Starts empty and is filled only from onDataReceived.
        adapter = new MainAdapter(new ArrayList<YeEntity>(), activity.getApplicationContext());
        listview.setAdapter(adapter);
        // Builds the function pages from the stored identity, then requests the article list and
        // the notices.
        getShenfen();
        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden) {
            refreshData();
        }
    }

    public void refreshData() {
        // First page: artid and updownflag are both "0". The response comes back as LIST_WHAT,
        // which replaces the list contents.
        String url = String.format(UURL, "0","0");
        RequestParams params = new RequestParams(url);
        networkUtil.requestDataByPost(LIST_WHAT, params);
        // Also clears the notice text and requests it again, unlike onRefresh.
        setTeViewPager();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        if (!hidden) {
            // An uptime of 0 is already in the past, so the message is delivered as soon as the
            // handler's queue reaches it.
            handler.sendEmptyMessageAtTime(20, 0);
        }
    }


    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        // Both notice requests share GUN_WHAT, so each response that has data appends its first
        // memo to the text, separated by six tabs.
        if (what == GUN_WHAT) {
            Log.i("tvCardGo", "data:" + data);
            // Assumes "Data" holds a list of string maps; any other shape fails this cast when it
            // is used.
            List<Map<String, String>> mapList = (List<Map<String, String>>) data.get("Data");
            if (mapList.size() != 0) {
                Log.i("card", "cardtrue");
                Map<String, String> map = mapList.get(0);
                CardEntity entity = new CardEntity();
                entity.setDate(map.get("date"));
                entity.setIsnew(map.get("isnew"));
                entity.setMemo(map.get("memo"));
                // The placeholder set by an earlier empty response is cleared, so a real memo is
                // not shown after it. For example, if the first response is empty it sets the
                // placeholder; if the second then has memo "A", the text becomes six tabs followed
                // by "A".
                if (tvCardGo.getText().toString().trim().equals("温馨提示:暂无消息")) {
                    tvCardGo.setText("");
                }
                String string = tvCardGo.getText() + "\t\t\t\t\t\t" + entity.getMemo();

                // A trailing "请点击查看明细！" is removed from the combined text before it is shown.
                if (string.endsWith("请点击查看明细！")) {
                    string = string.replace("请点击查看明细！", "");
                }
                tvCardGo.setText(string);

            } else if (TextUtils.isEmpty(tvCardGo.getText().toString())) {
                CardEntity entity = new CardEntity();
                entity.setDate("");
                entity.setIsnew("");
                entity.setMemo("温馨提示:暂无消息");

                tvCardGo.setText(entity.getMemo());
            }
        }
        if (what == LIST_WHAT||what == LISTLOAD_WHAT) {
            List<Map<String, String>> mapList = (List<Map<String, String>>) data.get("Data");
            // Saved for the next onLoadMore. An empty or missing value ends load-more with code 9
            // instead of 6 below.
            artid = (String) data.get("artiddown");
            List<YeEntity> list = new ArrayList<YeEntity>();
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
            // A first-page response replaces the rows and a load-more response appends to them.
            if (what == LIST_WHAT) {
                adapter.clean();
            }
            adapter.addAll(list);
            // Both finish calls run for either code, so whichever gesture started the request is
            // ended.
            refreshLayout.refreshFinish(6);
            if (TextUtils.isEmpty(artid)) {
                refreshLayout.loadmoreFinish(9);
            } else {
                refreshLayout.loadmoreFinish(6);
            }

        }


    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        // Runs for any failed request, notices included, and ends both gestures with code 7.
        refreshLayout.refreshFinish(7);
        refreshLayout.loadmoreFinish(7);
    }

    private void setTeViewPager() {
        //只有xjflag为1时显示滚动消息
        if (!xjflag.equals("1")) {
            tvCardGo.setVisibility(View.GONE);
        } else {
            tvCardGo.setVisibility(View.VISIBLE);
            //清空
            tvCardGo.setText("");
            String url = String.format(":8000/app/app/j_9_1.aspx?Xjflag=%s&xjid=%s", xjflag, xjid);
            RequestParams params = new RequestParams(url);
            // Both notice endpoints use requestData rather than requestDataByPost, and they share
            // one request code; their responses merge in onDataReceived.
            networkUtil.requestData(GUN_WHAT, params);
            String url1 = String.format(":8000/app/app/j_9_2.aspx?Xjflag=%s&xjid=%s", xjflag, xjid);
            RequestParams params1 = new RequestParams(url1);
            networkUtil.requestData(GUN_WHAT, params1);
        }
    }

    /**
     * 获取身份
     */
    private void getShenfen() {
        SharedPreferences info = activity.getSharedPreferences("info", activity.MODE_PRIVATE);
        String shenfen = info.getString("shenfen", "");
        getShenFucation(shenfen);
    }

    /**
     * 获取功能
     *
     * @param shen
     */
    private void getShenFucation(String shen) {
        List<Map<String, String>> shenfenList = new ArrayList<Map<String, String>>();
        // Only "1", "2" and "3" pick a function list. Any other value leaves the list empty, which
        // gives an empty pager with the shorter height.
        switch (shen) {
            case "1":
                shenfenList.addAll(FucationTool.jiaFucation);
                break;
            case "2":
                shenfenList.addAll(FucationTool.jiaoFucation);
                break;
            case "3":
                shenfenList.addAll(FucationTool.yuanFucation);
                break;
        }
        // Old page views are removed before the new adapter is set, so pages from a previous
        // identity do not remain.
        pager.removeAllViews();
        // Assumes the pager sits in a LinearLayout, since its layout params are cast to
        // LinearLayout.LayoutParams.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) pager.getLayoutParams(); //取pager当前的布局参数
        // More than four functions get the taller pager. Integer division on a 1080-pixel width
        // gives 1080*15/31 = 522 or 1080*17/55 = 333.
        if (shenfenList.size() > 4) {
            linearParams.height = width * 15 / 31;
        } else {
            linearParams.height = width * 17 / 55;
        }
        pager.setLayoutParams(linearParams); //使设置好的布局参数应用到pager

        // Each element of controlList becomes one FunctionFragment page in FunctionAdapter.
        ArrayList<List<Map<String, String>>> controlList = new FunctionControl().getControlList(shenfenList);
        FunctionAdapter functionAdapter = new FunctionAdapter(activity.getSupportFragmentManager(),
                controlList, activity, pager);
        pager.setAdapter(functionAdapter);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        YeEntity item = (YeEntity) parent.getAdapter().getItem(position);
        // Opens the article's page in WebActivity by its id, passing the title, image and fixed
        // name along with it.
        startActivity(new Intent(activity, WebActivity.class).putExtra("url",URLList.CHILDCARE_PORTAL + ":8000/jk/bby_yezx.aspx?id="+item.getId()).putExtra("name","育儿知识").putExtra("img",item.getImgurl()).putExtra("title",item.getTitle()).putExtra("flag",true));
    }

    /**
     * 下拉刷新
     *
     * @param pullToRefreshLayout
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Reloads only the first page of articles; the notices are not requested again here.
        String url = String.format(UURL, "0","0");
        RequestParams params = new RequestParams(url);
        networkUtil.requestDataByPost(LIST_WHAT, params);
    }

    /**
     * 上拉加载
     *
     * @param pullToRefreshLayout
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Continues from the artid saved from the last list response, with updownflag "-1".
        String s = String.format(UURL, artid,"-1");

        RequestParams params = new RequestParams(s);
        networkUtil.requestDataByPost(LISTLOAD_WHAT, params);
    }

    /**
     * ViewPager适配器
     *
     */

    private class FunctionAdapter extends FragmentStatePagerAdapter {
        ArrayList<List<Map<String, String>>> listData;
        Context context;
        ViewPager controlViewpager;
        /**
         * Every page fragment is built in the constructor and getItem only returns the prebuilt
         * one, so the page count is fixed when the adapter is created.
         */
        FunctionFragment[] fragment;
        int page = 1;

        public FunctionAdapter(FragmentManager fm, ArrayList<List<Map<String, String>>> listData,
                               Context context, ViewPager controlViewpager) {
            super(fm);
            this.context = context;
            this.listData = listData;
            this.controlViewpager = controlViewpager;
            fragment = new FunctionFragment[listData.size()];
            for (int i = 0; i < listData.size(); i++) {
                // page++ numbers the pages 1 to n in list order, and each fragment is also given
                // the total n.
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
}
