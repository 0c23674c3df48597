/*
 * Lists the family accounts tied to the current xjid/xjflag under two headings, and opens
 * WeiActivity to edit or create an entry. Each onResume posts the request again, so returning from
 * WeiActivity reloads the list. onDataReceived rebuilds the shared list as a header row, the
 * "Data" entries, a second header row and then the "cwdata" entries whose cwname is not already
 * present. DepartAdapter and onItemClick read that same list and tell headers from members by a
 * non-empty xjflag.
 */
package com.galdeto.bbyclient.sz;

import com.galdeto.bbyclient.utils.URLList;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DuoActivity extends BaseActivity implements NetworkInterface,
        AdapterView.OnItemClickListener {
    private LoadingDialog dialog;
    private PullableListView listview;
    private DepartAdapter adapter;

    private NetworkUtil networkUtil;
    private String xjid, xjflag;
    /**
     * xjid is filled in first, then xjflag. Both come from the "info" preferences and are empty
     * when missing.
     */
    private static final String URL = URLList.LOGIN_1 + ":8000/jk/usernames.aspx?xjid=%s&xjflag=%s";
    // 列表项：分组标题（xjflag 为 1 或 2）与成员
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

    /**
     * Only sets up views and the adapter; loading happens in onResume, which always follows
     * onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        dialog = new LoadingDialog(this, getString(R.string.isloading));
        SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
        xjid = sp.getString("xjid", "");
        xjflag = sp.getString("xjflag", "");
        ((TextView) findViewById(R.id.activity_title)).setText("邀请家人");
        findViewById(R.id.activity_add).setVisibility(View.GONE);
        networkUtil = new NetworkUtil(this);
        findViewById(R.id.activity_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        listview = (PullableListView) findViewById(R.id.today_listview);
        ((PullToRefreshLayout) findViewById(R.id.refreash))
                .setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                        // 下拉刷新操作
                        pullToRefreshLayout.refreshFinish(0);
                    }

                    @Override
                    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                        pullToRefreshLayout.loadmoreFinish(0);
                    }
                });
        // The adapter reads the outer list directly, so every change to list must be followed by
        // notifyDataSetChanged.
        adapter = new DepartAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so data is fetched again after WeiActivity
        // closes.
        String url = String.format(URL, xjid, xjflag);

        networkUtil.requestDataByPost(1, new RequestParams(url));
        // The dialog is shown after the request is dispatched and closed in either callback.
        dialog.show();
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        // The list is rebuilt from scratch on every response, so repeated resumes never stack
        // rows.
        list.clear();
        List<Map<String, String>> mapList = (List<Map<String, String>>) data
                .get("Data");
        // Header maps carry only xjflag: "1" before the Data entries and "2" before the cwdata
        // entries. They have no cwname, so the duplicate check below skips them.
        Map<String, String> map1 = new HashMap<String, String>();
        map1.put("xjflag", "1");
        list.add(map1);
        list.addAll(mapList);
        List<Map<String, String>> cwdata = (List<Map<String, String>>) data.get("cwdata");
        Map<String, String> map2 = new HashMap<String, String>();
        map2.put("xjflag", "2");
        list.add(map2);
        // 只添加名称尚未出现在列表中的身份
        for (int i = 0; i < cwdata.size(); i++) {
            Map<String, String> map = cwdata.get(i);

            // Compares against everything added so far, including earlier cwdata entries. For
            // example, Data names A and B plus cwdata A, C, C give the rows header1, A, B,
            // header2, C.
            boolean flag = true;
            for (int j = 0; j < list.size(); j++) {
                if (!TextUtils.isEmpty(list.get(j).get("cwname"))) {
                    if (list.get(j).get("cwname")
                            .equals(map.get("cwname"))) {
                        flag = false;
                    }
                }
            }
            if (flag) {
                list.add(map);
            }
        }
        dialog.dismiss();
        Log.i(data.toString());
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the error message, closes the screen and dismisses the loading dialog.
     */
    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        Toast.popupToast(this, errorMessage);
        finish();
        dialog.dismiss();
    }

    /**
     * Header rows are ignored. A member whose trimmed cwname is "主账号" is refused with a toast.
     * Others open WeiActivity with their name plus either cwid, when present, or username and pwd
     * when cwid is empty.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Map<String, String> map = (Map<String, String>) parent.getAdapter()
                .getItem(position);
        if (TextUtils.isEmpty(map.get("xjflag"))) {
            if (map.get("cwname").trim().equals("主账号")) {
                Toast.popupToast(this, "主账号不允许编辑");
            } else {
                if (TextUtils.isEmpty(map.get("cwid"))) {
                    startActivity(new Intent(this, WeiActivity.class)
                            .putExtra("name", map.get("cwname"))
                            .putExtra("username", map.get("username"))
                            .putExtra("pwd", map.get("pwd")));
                } else {
                    startActivity(new Intent(this, WeiActivity.class)
                            .putExtra("name", map.get("cwname"))
                            .putExtra("cwid", map.get("cwid")));
                }
            }

        }

    }

    /**
     * Each row is either a heading or a member. getItemId returns the position because rows have
     * no stable id.
     */
    private class DepartAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Both sections are hidden first, so a recycled view never keeps the previous row's
         * layout. Then xjflag "1" or "2" shows the matching heading text, and anything else shows
         * the member's cwname and username.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(DuoActivity.this).inflate(R.layout.item_duo,
                        null);
                view.setTag(new ViewHolder(view));
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            Map<String, String> map = list.get(position);
            holder.ll.setVisibility(View.GONE);
            holder.tv_shengfen.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(map.get("xjflag"))
                    && map.get("xjflag").equals("1")) {
                holder.tv_shengfen.setVisibility(View.VISIBLE);
                holder.tv_shengfen.setText("已添加身份");
            } else if (!TextUtils.isEmpty(map.get("xjflag"))
                    && map.get("xjflag").equals("2")) {
                holder.tv_shengfen.setVisibility(View.VISIBLE);
                holder.tv_shengfen.setText("未添加身份");
            } else {
                holder.ll.setVisibility(View.VISIBLE);
                holder.tv_name.setText(map.get("cwname"));
                holder.tv_tianjia.setText(map.get("username"));
            }
            return view;
        }

        /**
         * Caches the row's child views so findViewById runs once per inflated view.
         */
        private class ViewHolder {
            LinearLayout ll;
            TextView tv_tianjia, tv_name, tv_shengfen;

            public ViewHolder(View view) {
                ll = (LinearLayout) view.findViewById(R.id.ll);
                tv_tianjia = (TextView) view.findViewById(R.id.tv_tianjia);
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                tv_shengfen = (TextView) view.findViewById(R.id.tv_shengfen);
            }
        }
    }

}
