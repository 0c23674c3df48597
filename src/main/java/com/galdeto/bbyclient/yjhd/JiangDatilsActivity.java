/*
 * Fetches the award list for the stored xjflag and xjid once, when the screen is created, and
 * shows each entry as a row. Replies arrive in onDataReceived, which turns every map in the "Data"
 * list into an HJEntity, appends it to the shared list and tells the adapter to redraw. HJAdapter
 * reads that same list for its count and its rows, so any change to the list should be followed by
 * notifyDataSetChanged.
 */
package com.galdeto.bbyclient.yjhd;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 获奖详细信息
 */
public class JiangDatilsActivity extends BaseActivity implements View.OnClickListener, NetworkInterface {
    private static final String URL = ":8000/app/app/j_11_2.aspx?Xjflag=%s&xjid=%s";
    private NetworkUtil networkUtil;
    private ListView listview;
    private HJAdapter adapter;
    /**
     * Backing list for HJAdapter; it is filled only by onDataReceived and never cleared, so each
     * reply adds its rows after the existing ones.
     */
    private List<HJEntity> list = new ArrayList<HJEntity>();
    private String xjflag,xjid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkUtil = new NetworkUtil(this);
        setContentView(R.layout.activity_jiang_datils);
        findViewById(R.id.activity_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.activity_title)).setText("获奖信息");
        findViewById(R.id.activity_add).setVisibility(View.GONE);

        listview = (ListView) findViewById(R.id.listview_datils);
        adapter = new HJAdapter();
        listview.setAdapter(adapter);
        SharedPreferences info = getSharedPreferences("info", Context.MODE_PRIVATE);
        xjflag = info.getString("xjflag","");
        xjid=info.getString("xjid","");
        String url = String.format(URL,xjflag,xjid);
        RequestParams params = new RequestParams(url);
        // Sent here rather than in onResume, so the list is loaded only when the activity is
        // created.
        networkUtil.requestData(1,params);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        // Each map holds its values as strings under allnum, money, name and num; a missing key
        // leaves that field null.
        List<Map<String,String>> lists = (List<Map<String,String>>)data.get("Data");
        for (int i=0;i<lists.size();i++){
            Map<String,String> map = lists.get(i);
            HJEntity entity = new HJEntity();
            entity.setAllnum(map.get("allnum"));
            entity.setMoney(map.get("money"));
            entity.setName(map.get("name"));
            entity.setNum(map.get("num"));
            list.add(entity);
        }
        // Needed so the ListView re-reads getCount and getView after the rows are appended.
        adapter.notifyDataSetChanged();
    }

    /**
     * Errors are ignored, leaving whatever rows are already shown.
     */
    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {

    }

    private class HJAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id because rows have no key of their own.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a row only when no recycled view is given and stores its ViewHolder in the
            // tag, so later reuses skip the findViewById lookups.
            if (view==null){
                view  = LayoutInflater.from(JiangDatilsActivity.this).inflate(R.layout.item_hj,null);
                view.setTag(new ViewHolder(view));
            }
            ViewHolder holder = (ViewHolder) view.getTag();

            HJEntity entity = list.get(i);
            holder.allnum.setText(entity.getAllnum());
            holder.money.setText(entity.getMoney());
            holder.name.setText(entity.getName());
            holder.num.setText(entity.getNum());

            return view;
        }

        /**
         * Caches the four TextViews of an item_hj row.
         */
        private class ViewHolder{
            TextView allnum,money,name,num;

            public ViewHolder(View view) {
                allnum = (TextView)view.findViewById(R.id.allnum);
                money = (TextView)view.findViewById(R.id.money);
                name = (TextView)view.findViewById(R.id.name);
                num = (TextView)view.findViewById(R.id.num);
            }
        }
    }
}
