/*
 * Shows a two-column grid of camera tiles for the department and xjid passed in the launching
 * Intent, and opens VitamioPlayerActivity for a tapped tile. onCreate fires three requests through
 * one NetworkUtil, told apart by their what code: 1 loads the camera list, 2 fetches a viewing
 * time for the artid stored in the info preferences, and 10 fetches an access token.
 * onDataReceived fills the shared list, controlTime and ezToken from those replies. onItemClick
 * uses whatever values have arrived by the time of the tap. Thumbnails are snapshot files in local
 * storage, named from each stream URL.
 */
package com.galdeto.bbyclient.monitor;

import com.galdeto.bbyclient.utils.URLList;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DepartChoseActivity extends BaseActivity implements NetworkInterface, AdapterView.OnItemClickListener {

    private PullableGridView gv;

    private JKAdapter adapter;
    private List<JKEntity> list =new ArrayList<>();
    private NetworkUtil networkUtil;

    private LoadingDialog dialog;
    private String depid;
    private String xjid;

    /**
     * Relative path with %s slots for xjid then depid, in that order, matching the String.format
     * call in onCreate.
     */
    private static final String URL=":8000/app/app/j_104_3.aspx?xjid=%s&depid=%s";
    private static final String timeUrl = URLList.LOGIN_1 + ":8000/jk/bby_jktime.aspx?flag=1&artid=%s";

    /**
     * Viewing time handed to the player; it stays "5" until request 2 answers.
     */
    private String controlTime="5";
    private String artid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_datils);
        dialog = new LoadingDialog(this,getString(R.string.isloading));
        depid = getIntent().getStringExtra("depid");
        xjid = getIntent().getStringExtra("xjid");
        networkUtil = new NetworkUtil(this);
        dialog.show();
        findViewById(R.id.activity_add).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.activity_title)).setText("在园监控");
        findViewById(R.id.activity_add).setVisibility(View.GONE);
        ((PullToRefreshLayout)findViewById(R.id.refresh))
                .setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                        // Both pull gestures end at once with status 0 and reload nothing, so the
                        // grid changes only through the request made in onCreate.
                        pullToRefreshLayout.refreshFinish(0);
                    }

                    @Override
                    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                        pullToRefreshLayout.loadmoreFinish(0);
                    }
                });
        gv = (PullableGridView)findViewById(R.id.gv_picter);
        gv.setNumColumns(2);
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gv.setOnItemClickListener(this);
        adapter = new JKAdapter();
        gv.setAdapter(adapter);
        // The list reply arrives as what 1 and is the only success path that dismisses the loading
        // dialog shown above.
        String requestUrl = String.format(URL,xjid,depid);
        RequestParams params = new RequestParams(requestUrl);
        networkUtil.requestData(1, params);

        SharedPreferences info = getSharedPreferences("info", Context.MODE_PRIVATE);
        artid = info.getString("artid", "");
        String uploadUrl = String.format(timeUrl, artid);
        RequestParams params2 = new RequestParams(uploadUrl);
        // Sent by POST as what 2; its Time value becomes controlTime.
        networkUtil.requestDataByPost(2, params2);
        Log.i("DepartChoseActivity","uploadUrl:"+uploadUrl);

        getEZToken();
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        switch (what) {
            case 1:
                // Each tile title is classname and title joined with no separator, so "Class A"
                // and "Room 1" give "Class ARoom 1". url becomes spnum. Entries are appended, so a
                // second reply would add to the existing tiles.
                List<Map<String ,String>> mapList = (List<Map<String, String>>) data.get("Data");
                Log.i("DepartChoseActivity","data:"+data);
                for (int i = 0; i < mapList.size(); i++) {
                    Map<String, String> map = mapList.get(i);
                    JKEntity entity = new JKEntity();
                    entity.setClassname(map.get("classname")+map.get("title"));
                    entity.setSpnum(map.get("url"));
                    list.add(entity);
                }
                adapter.notifyDataSetChanged();
                dialog.dismiss();
                break;
            case 2:
                // Stores null if the reply has no Time key; onItemClick then falls back to "5".
                controlTime = (String) data.get("Time");
                break;
            case 10:
                dealEzToken(data);
                break;
        }
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        // Fires when any of the three requests fails, so a failed time or token request also hides
        // the dialog while the list may still be loading.
        dialog.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // JKAdapter.getItem returns the tile's stream URL, not the entity. ezToken is still empty
        // if the tap comes before the token reply.
        String  item = (String) parent.getAdapter().getItem(position);
        if (!TextUtils.isEmpty(controlTime)) {
            startActivity(new Intent(this, VitamioPlayerActivity.class).putExtra("url", item).putExtra("time", controlTime).putExtra("accesstoken", ezToken));
        }else{
            startActivity(new Intent(this, VitamioPlayerActivity.class).putExtra("url", item).putExtra("time","5").putExtra("accesstoken",ezToken));
        }
    }

    /**
     * Reads the activity's list directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class JKAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position).getSpnum();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.zysp_grid, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            JKEntity entity = list.get(position);
            holder.date.setVisibility(View.GONE);
            holder.titlename.setText(entity.getClassname());
            // Starts empty, so a URL that fails to parse yields the path bbyimage/videoImage/.jpg.
            String outPath = "";
            String temp = entity.getSpnum();
            try {
                // Uses the same naming as the stream thumbnails in CameraAdapter2: the device and
                // channel query parts for stream-server URLs, otherwise the last path segment
                // without its extension, so .../cam01.m3u8 gives cam01.
                if (temp.contains("startdevicestream?") || temp.contains("&channel")) {

                    String p = temp.substring(temp.indexOf("?device="), temp.indexOf("&"));
                    String p2 = temp.substring(temp.indexOf("&channel="), temp.lastIndexOf("&"));
                    outPath = p +p2;
                } else {
                    outPath = temp.substring(temp.lastIndexOf("/") + 1,
                            temp.lastIndexOf("."));
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            String startPath = "file:/" + Tool.getSDCardPath() + "/bbyimage/videoImage/" + outPath + ".jpg";
            // Evicting the cached entries makes the loader read the file as it is now on disk.
            DiskCacheUtils.removeFromCache(startPath,
                    ImageLoader.getInstance().getDiskCache());
            MemoryCacheUtils.removeFromCache(startPath,
                    ImageLoader.getInstance().getMemoryCache());
            File file = null;
            try {
                file = new File(Tool.getSDCardPath() + "/bbyimage/videoImage/"+ outPath + ".jpg");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (file != null && file.exists()) {
                ImageLoader.getInstance().displayImage(startPath, holder.imgurl,Tool.options);
            } else {
                holder.imgurl.setImageResource(R.drawable.fails);
            }
            return convertView;
        }

        private class ViewHolder{

            TextView date,titlename;
            ImageView imgurl;

            public ViewHolder(View v) {
                date= (TextView) v.findViewById(R.id.tv_date);
                titlename = (TextView) v.findViewById(R.id.tv_titlename);
                imgurl =(ImageView) v.findViewById(R.id.iv_imgurl);
            }
        }
    }


    /**
     * Token request, sent as what 10 at the end of onCreate.
     */
    private static final String EZ_TOKEN_URL=URLList.SERVICE + "/app/app/j_8_y.aspx";
    private String ezToken = "";
    private void getEZToken(){
        RequestParams params2 = new RequestParams(EZ_TOKEN_URL);
        networkUtil.requestDataByPost(10, params2);
    }

    /**
     * Expects Data to be a map holding Token. A missing Data map or a non-string Token is caught
     * and leaves ezToken unchanged, while a missing Token key sets it to null.
     */
    private void dealEzToken(Map<String, Object> data) {
            Map map = (Map) data.get("Data");
            try {
                ezToken = (String) map.get("Token");
            }catch (Exception e){
                e.printStackTrace();
            }
    }

}
