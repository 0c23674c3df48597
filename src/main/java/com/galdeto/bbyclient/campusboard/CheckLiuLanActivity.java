package com.galdeto.bbyclient.campusboard;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.RoundImage;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableExpandableListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看签收详情
 */
public class CheckLiuLanActivity extends BaseActivity implements View.OnClickListener, NetworkInterface {
    int x = 0;
    String depid;
    String artid;
    /**
     * Holds only the port and path. onCreate fills the two %s with depid first and then artid.
     */
    private static final String URL = ":8000/app/app/j_107_4.aspx?Depid=%s&artid=%s";
    private String format;
    private NetworkUtil networkUtil;
    private LoadingDialog dialog;
    List<Map<String, String>> classlist;
    List<Map<String, Object>> childlist;
    private ExPanedListAdapter adapter;
    private PullableExpandableListView expandListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_student);
        expandListView = (PullableExpandableListView) findViewById(R.id.today_listview);
        ImageView iv_add = (ImageView) findViewById(R.id.activity_add);
        iv_add.setVisibility(View.GONE);
        TextView tv_title = (TextView) findViewById(R.id.activity_title);
        tv_title.setText("查看浏览人");
        View back = findViewById(R.id.activity_back);
        back.setOnClickListener(this);
        networkUtil = new NetworkUtil(this);
        artid = getIntent().getStringExtra("artid");
        Log.i("newliulanren", artid);
        // depid comes from the "info" preferences and falls back to an empty string if it was
        // never stored.
        SharedPreferences info = getSharedPreferences("info", 0);
        depid = info.getString("depid", "");
        dialog = new LoadingDialog(this, "正在获取列表，请等待...");
        // The URL is built once, so depid and artid stay fixed for the life of this screen.
        format = String.format(URL, depid, artid);
        Log.i("newliulanren", "format" + format);
        ((PullToRefreshLayout) findViewById(R.id.refresh)).setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreFinish(0);
            }
        });
        ((PullToRefreshLayout) findViewById(R.id.refresh)).setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreFinish(0);
            }
        });
        // Request code 1 must match the what == 1 check in onDataReceived.
        networkUtil.requestData(1, new RequestParams(format));
        dialog.show();
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        // The lists are filled only for request 1 when Result is the string "1". Any other
        // response leaves the adapter unset.
        if (what == 1 && data.get("Result") != null && data.get("Result").equals("1")) {
            List<Map<String, String>> classList = (List<Map<String, String>>) data.get("ClassData");
            classlist = classList;
            List<Map<String, String>> mapList = (List<Map<String, String>>) (data.get("XsData"));
            // childlist runs parallel to classlist. Entry i is a map holding class i's students
            // under the key "class" + i, which is the key the adapter reads back.
            childlist = new ArrayList<>();
            for (int i = 0; i < classList.size(); i++) {
                Map<String, Object> map = new HashMap<>();
                String classname = classList.get(i).get("classname");
                List<Map<String, String>> list = new ArrayList<>();
                // Every student row is compared against every class, so the cost is classes ×
                // students. A student whose classname matches no class never appears, and a
                // classname listed twice gets its students in both groups.
                for (int j = 0; j < mapList.size(); j++) {
                    // Every XsData row must carry a classname, or this comparison throws.
                    if (mapList.get(j).get("classname").equals(classname)) {
                        Map<String, String> mapchild = new HashMap<>();
                        mapchild.put("classname", mapList.get(j).get("classname"));
                        mapchild.put("imgurl", mapList.get(j).get("imgurl"));
                        mapchild.put("xsname", mapList.get(j).get("xsname"));
                        mapchild.put("ydflag", mapList.get(j).get("ydflag"));
                        list.add(mapchild);
                    }
                    map.put("class" + i, list);
                }
                childlist.add(map);
            }
            // The adapter reads classlist and childlist directly, so it is attached only after
            // both are complete.
            expandListView.setAdapter(new ExPanedListAdapter());
            dialog.dismiss();
        }
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        dialog.dismiss();
        Toast.popupToast(this, errorMessage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }
    }

    /**
     * Groups are classlist rows. A group's children come from childlist at the same index under
     * "class" + groupPosition, so both lists must share length and order.
     */
    private class ExPanedListAdapter extends BaseExpandableListAdapter {
        @Override

        public int getGroupCount() {
            return classlist.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            Map<String, Object> map = childlist.get(groupPosition);
            List<Map<String, String>> list = (List<Map<String, String>>) (map.get("class" + groupPosition));
            return list.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return classlist.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            List<Map<String, String>> list = (List<Map<String, String>>) (childlist.get(groupPosition).get("class" + groupPosition));

            return list.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // For example, group 2 with 5 children and childPosition 3 gives 5 × 2 + 3 = 13.
            return getChildrenCount(groupPosition) * groupPosition + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_chebox, parent, false);
            }
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            ImageView tv_chose = (ImageView) convertView.findViewById(R.id.tv_chose);
            // The group row layout has a selection icon that this read-only screen hides.
            tv_chose.setVisibility(View.GONE);

            tv_name.setText(classlist.get(groupPosition).get("classname"));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_chebox_1, parent, false);
            }
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            ImageView iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            CheckBox cb_chose = (CheckBox) convertView.findViewById(R.id.cb_chose);
            TextView tv_yd = (TextView) convertView.findViewById(R.id.tv_yd);
            // Rows are recycled, so visibility is set again on every bind rather than once at
            // inflation.
            cb_chose.setVisibility(View.GONE);
            tv_yd.setVisibility(View.VISIBLE);
            List<Map<String, String>> list = (List<Map<String, String>>) (childlist.get(groupPosition).get("class" + groupPosition));
            tv_name.setText(list.get(childPosition).get("xsname"));
            ImageLoader.getInstance().displayImage(list.get(childPosition).get("imgurl"), iv_head, RoundImage.setRoundImage());
            // Only "1" counts as read (blue 已读). Any other value shows red 未读, and a missing
            // ydflag throws.
            if (list.get(childPosition).get("ydflag").equals("1")) {
                tv_yd.setText("已读");
                tv_yd.setTextColor(getResources().getColor(R.color.colornblue));
            } else {
                tv_yd.setText("未读");
                tv_yd.setTextColor(getResources().getColor(R.color.colorRed));
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }
}
