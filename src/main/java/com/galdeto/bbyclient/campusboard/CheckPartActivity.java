/*
 * Lets the user pick departments for the record named by the xjid extra and returns the choice as
 * a comma-joined string. onCreate seeds the selection from the incoming depid extra and requests
 * the department list, which onDataReceived appends to the list DePartAdapter renders. Checkbox
 * clicks, the select-all toggle and the incoming ids all write to the one depidList, so a row
 * shows checked exactly when its id is in it. The confirm view joins that list into result code 1
 * and finishes.
 */
package com.galdeto.bbyclient.campusboard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.monitor.PartEntity;
import com.galdeto.bbyclient.utils.BaseDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择部门状态
 */
public class CheckPartActivity extends BaseActivity implements View.OnClickListener, NetworkInterface, AdapterView.OnItemClickListener {
    /**
     * Request path formatted with the xjid extra; the response's Data list must hold maps with
     * depid and depname keys, as read in onDataReceived.
     */
    private static final String URL = ":8000/app/app/j_108_0.aspx?xjid=%s";
    private String xjid;
    private ListView lvChose;
    private NetworkUtil networkUtil;
    private TextView tvAll;
    /**
     * Select-all toggle state; it starts false, so the first tap on tvAll runs the clearing branch
     * of setTvAll, and after that the branches alternate.
     */
    private boolean aBoolean;
    private DePartAdapter adapter;
    private List<PartEntity> list = new ArrayList<>();
    private BaseDialog dialog;
    private String depid;
    /**
     * Ids of the checked departments, shared by the adapter and setTvAll; every add is guarded by
     * a contains check, so entries stay unique.
     */
    private List<String> depidList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_part);
        xjid = getIntent().getStringExtra("xjid");
        depid=getIntent().getStringExtra("depid");
        // Splits the previous selection, e.g. "3, 5" becomes ["3","5"] after trimming, so those
        // rows render checked once the list loads.
        if(!TextUtils.isEmpty(depid)){
            String[] split = depid.split(",");
            for(int i=0;i<split.length;i++){
                depidList.add(split[i].trim());
            }
        }
        dialog = new BaseDialog(this, "正在加载", false);
        lvChose = (ListView) findViewById(R.id.lvChose);
        lvChose.setOnItemClickListener(this);
        adapter = new DePartAdapter();
        lvChose.setAdapter(adapter);
        View back = findViewById(R.id.activity_back);
        findViewById(R.id.activity_add).setOnClickListener(this);
        back.setOnClickListener(this);
        tvAll = (TextView) findViewById(R.id.tvAll);
        tvAll.setOnClickListener(this);
        networkUtil = new NetworkUtil(this);
        String format = String.format(URL, xjid);
        dialog.show();
        networkUtil.requestData(1, new RequestParams(format));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.activity_add:
                // The adapter returns the same depidList instance, so this reflects every checkbox
                // and select-all change.
                List<String> depid1 = adapter.getDepidList();
                Log.i(depid1.toString());
                if(depid1.size()==0){
                    depid="";
                }else{
                    // Each id is prepended, so ["3","5"] yields "5,3," with a trailing comma; an
                    // empty selection yields an empty string.
                    depid="";
                    for (int i=0;i<depid1.size();i++){
                        depid=depid1.get(i).trim()+","+depid;
                    }
                }
                Intent intent=new Intent();
                intent.putExtra("depid",depid);
                setResult(1,intent);
                finish();
                break;
            case R.id.tvAll:
                aBoolean = setTvAll(aBoolean);
                break;
        }
    }

    /**
     * When the flag is true it adds every loaded id not yet selected and shows the cancel styling,
     * otherwise it empties the selection and shows the select-all styling; either way it returns
     * the negated flag and redraws rows so checkboxes follow depidList.
     */
    private boolean setTvAll(boolean aBoolean) {
        if (aBoolean) {
            tvAll.setTextColor(0xe914ccff);
            tvAll.setBackgroundResource(R.drawable.writeshap);
            tvAll.setText("取消");
            aBoolean = false;
            for (int i = 0; i < adapter.getCount(); i++) {
                String item = (String) adapter.getItem(i);
                if (!depidList.contains(item)) {
                    depidList.add(item);
                }
            }
        } else {
            tvAll.setBackgroundResource(R.drawable.buttonshap);
            tvAll.setTextColor(0xffffffff);
            tvAll.setText("全选");
            aBoolean = true;
            depidList.clear();
        }
        adapter.notifyDataSetChanged();
        return aBoolean;
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        // Each Data entry becomes a PartEntity; the list is not cleared first, so a second
        // response would add to it.
        List<Map<String, String>> mapList = (List<Map<String, String>>) (data.get("Data"));
        for (int i = 0; i < mapList.size(); i++) {
            Map<String, String> mapData = mapList.get(i);
            PartEntity entity=new PartEntity();
            entity.setDepid(mapData.get("depid"));
            entity.setDepname(mapData.get("depname"));
            list.add(entity);
        }
        adapter.notifyDataSetChanged();
        dialog.dismiss();
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        // A failure closes the screen without setting a result.
        dialog.dismiss();
        Toast.popupToast(this, errorMessage);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
        // Row clicks only redraw; selection changes come from the checkbox listener set in
        // getView.
        Log.i( "=========");
        adapter.notifyDataSetChanged();
    }
    private class DePartAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position).getDepid();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.itemradiobutton, null);
                CheckBox view = (CheckBox) convertView.findViewById(R.id.radio);
                convertView.setTag(view);
            }
            final CheckBox tag = (CheckBox) convertView.getTag();
            // Checked state is recomputed from depidList on every bind, because a recycled view
            // still carries the previous row's state.
            if (depidList.contains(list.get(position).getDepid())) {
                tag.setChecked(true);
            } else {
                tag.setChecked(false);
            }
            tag.setText(list.get(position).getDepname());
            // A new listener is attached on each bind, capturing this position, so a recycled
            // checkbox updates the right id.
            tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox has already toggled itself when this runs, so isChecked gives
                    // the new state.
                    if (tag.isChecked()) {
                        if (!depidList.contains(list.get(position).getDepid())) {
                            depidList.add(list.get(position).getDepid());
                        }
                    } else {
                        if (depidList.contains(list.get(position).getDepid())) {
                            depidList.remove(list.get(position).getDepid());
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        public List<String> getDepidList() {
            return depidList;
        }
    }
}
