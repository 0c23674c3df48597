/*
 * Shows a three-level scoring sheet for the operid and kpid taken from the launching intent.
 * onCreate sends request code 1. A reply whose "Result" is "1" and whose "Data" list is not empty
 * is appended to groupList, and then every group is expanded. Each group map holds a "Data" list
 * of child maps, and each child holds a further "Data" list that is shown in a ListView inside the
 * child row, with each item's "maxpf" as the score hint. Empty or unsuccessful replies show a
 * toast and close the screen, network errors only show a toast, and replies with code 2 are only
 * logged.
 */
package com.galdeto.bbyclient.teacher;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableExpandableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScoreTeacherActivity extends AppCompatActivity implements View.OnClickListener, NetworkInterface {
    /**
     * Filled in onCreate with the intent's operid first and kpid second.
     */
    private static final String URL = ":8000/app/app/j_102_3.aspx?xjid=%s&kpid=%s";
    private static final String UP_URL = ":8000/app/app/j_102_4.aspx?xjid=%s&operid=%s&kpid=%s&pf=%s&memo=%s";
    private PullableExpandableListView expandListView;
    /**
     * Backing data shared by the adapter; each element is a group map whose "kpname" is the header
     * and whose "Data" list holds the children. It is only ever added to.
     */
    private List<Map<String, Object>> groupList = new ArrayList<>();
    private MyExpandListViewAdapter adapter;
    private LoadingDialog dialog;
    private String xjid;
    private NetworkUtil networkUtil;
    private String kpid;
    private String operid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_teacher);
        dialog = new LoadingDialog(this, getString(R.string.loading), false);
        dialog.show();
        expandListView = (PullableExpandableListView) findViewById(R.id.expandListView);

        // Attached while groupList is still empty, so getGroupCount returns 0 and nothing is drawn
        // until a reply arrives.
        adapter = new MyExpandListViewAdapter();
        expandListView.setAdapter(adapter);
        //下拉刷新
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
        ((TextView) findViewById(R.id.activity_title)).setText(getIntent().getStringExtra("name"));
        ImageView add = (ImageView) findViewById(R.id.activity_add);
        add.setImageResource(R.drawable.new_shangchuan);
        add.setOnClickListener(this);
        findViewById(R.id.activity_back).setOnClickListener(this);
        networkUtil = new NetworkUtil(this);
        kpid = getIntent().getStringExtra("kpid");
        operid = getIntent().getStringExtra("operid");
        SharedPreferences info = getSharedPreferences("info", MODE_PRIVATE);
        xjid = info.getString("xjid", "");
        // The operid extra is read from the intent again here and fills the first placeholder;
        // kpid fills the second.
        String url = String.format(URL, getIntent().getStringExtra("operid"), kpid);
        RequestParams params = new RequestParams(url);
        networkUtil.requestData(1, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        if (what == 1) {
            // equals is called on the reply's value, so only the String "1" passes; an Integer 1,
            // for example, would take the no-data branch.
            if (data.get("Result").equals("1")) {
                List<Map<String, Object>> data1 = (List<Map<String, Object>>) data.get("Data");
                // An empty list is handled like a failed result: a toast is shown and the screen
                // closes.
                if (data1.size() == 0) {
                    Toast.popupToast(this, "暂无数据");
                    finish();
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    // addAll appends rather than replaces, so a second code-1 reply would show
                    // every group twice.
                    groupList.addAll(data1);
                    adapter.notifyDataSetChanged();
                    // Runs after notifyDataSetChanged, so the count already includes the new
                    // groups; for three groups it expands indices 0, 1 and 2.
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        expandListView.expandGroup(i);
                    }
                }
            } else {
                Toast.popupToast(this, "暂无数据");
                finish();
                dialog.dismiss();
            }
        } else if (what == 2) {
            // Replies with code 2 are only logged and do not change the list.
            Log.i("data" + data.toString());
        }
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        // Unlike an empty reply, a network error leaves the screen open behind the toast.
        dialog.dismiss();
        Toast.popupToast(this, errorMessage);
    }

    private class MyExpandListViewAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every group map must hold a "Data" list; the child count is that list's size.
            List<Map<String,Object>> list = (List<Map<String, Object>>) groupList.get(groupPosition).get("Data");

            return list.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            List<Map<String, Object>> mapList = (List<Map<String, Object>>) groupList.get(groupPosition).get("Data");
            return mapList.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Combines the two positions in base ten, so group 2, child 3 gives id 23;
            // hasStableIds below tells the list to treat these ids as fixed.
            return groupPosition * 10 + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Passing the parent with false sizes the view from the parent's layout params
                // without attaching it, which adapter views require.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.teacher_text_score, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tv_one_title);
            textView.setText((String) groupList.get(groupPosition).get("kpname"));

            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_kuai, parent, false);
            }
            final List<Map<String, Object>> list = (List<Map<String, Object>>) groupList.get(groupPosition).get("Data");
            TextView textView = (TextView) convertView.findViewById(R.id.tv_two_title);
            final Map<String, Object> map = list.get(childPosition);
            // Third level: each child map carries its own "Data" list of string maps, one per
            // scored item.
            final List<Map<String, String>> mapList = (List<Map<String, String>>) map.get("Data");
            textView.setText((String) map.get("kpname"));
            // With one inner item or none, the child's title is cleared, so only the inner row's
            // kpname shows; for example, a child with a single entry displays just that entry's
            // name and hint.
            if (mapList.size() <= 1) {
                textView.setText("");
            }
            ListView listView = (ListView) convertView.findViewById(R.id.listview);
            // A new inner adapter is created every time the child row is bound, and it keeps a
            // reference to that child's list.
            listView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return mapList.size();
                }

                @Override
                public Object getItem(int position) {
                    return mapList.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        // Inflated with a null parent, so the layout params of the item's root in
                        // XML are not applied.
                        convertView = LayoutInflater.from(ScoreTeacherActivity.this).inflate(R.layout.item_item, null);
                    }
                    TextView tv_project = (TextView) convertView.findViewById(R.id.tv_project);
                    TextView tv_score = (TextView) convertView.findViewById(R.id.tv_score);
                    tv_project.setText((String) mapList.get(position).get("kpname"));
                    // Set as a hint, so maxpf shows only while the score view has no text of its
                    // own.
                    tv_score.setHint((String) mapList.get(position).get("maxpf"));
                    return convertView;
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {//设为true否则不执行点击事件
            return true;
        }
    }
}
