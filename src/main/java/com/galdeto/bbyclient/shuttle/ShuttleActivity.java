/*
 * Shows one pupil's shuttle details and lets the user pick one option from a grid and send that
 * choice to the server. onCreate reads xjid from the "info" preferences, formats it into URL and
 * sends request 1 behind a loading dialog. Reply 1 fills the header views from the first entry of
 * "List" and fills the grid from "cwinfo". Tapping a grid cell stores that cell's cwid in chose,
 * and the upload button sends request 2 with xjid and chose behind a second dialog. Any error
 * closes both dialogs, shows the message and finishes the activity.
 */
package com.galdeto.bbyclient.shuttle;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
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
import com.galdeto.bbyclient.utils.UPLoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @description：parents_接送
 */

public class ShuttleActivity extends BaseActivity implements View.OnClickListener, NetworkInterface, AdapterView.OnItemClickListener {

    private TextView title;
    private GridView gridView;
    private ShuttleAdapter adapter;
    private NetworkUtil networkUtil;
    private LoadingDialog dialog;
    private UPLoadingDialog dialog1;


    private ImageView ivHead;
    private TextView tvName, tvClass, tvTime;

    /**
     * Read once in onCreate; it is an empty string when "info" holds no xjid, and it is reused for
     * both requests.
     */
    private String xjid;


    /**
     * The %s placeholders are filled in order by String.format, so UPURL takes xjid then cwid; for
     * example, xjid "7" and cwid "3" give "...?xjid=7&cwid=3".
     */
    public static final String URL = ":8000/app/app/j_13_0.aspx?xjid=%s"; //xjid
    public static final String UPURL = ":8000/app/app/j_13_1.aspx?xjid=%s&cwid=%s";//xjid,cwid

    /**
     * Holds the cwid of the last tapped grid cell and stays null until the first tap.
     */
    private String chose;


    private void setInit() {
        title = (TextView) findViewById(R.id.activity_title);
        title.setText(R.string.title_jiesong);
        findViewById(R.id.activity_add).setVisibility(View.INVISIBLE);
        findViewById(R.id.activity_back).setOnClickListener(this);

        gridView = (GridView) findViewById(R.id.gv_js);

        ivHead = (ImageView) findViewById(R.id.iv_head);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvClass = (TextView) findViewById(R.id.tv_class);
        tvTime = (TextView) findViewById(R.id.tv_time);

        findViewById(R.id.bt_upteacher).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuttle);
        setInit();
        networkUtil = new NetworkUtil(this);
        dialog = new LoadingDialog(this,getString(R.string.isloading));
        dialog1 = new UPLoadingDialog(this,"正在上传");
        SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
        xjid = sp.getString("xjid","");
        sp.getString("xjflag","");
        String format = String.format(URL, xjid);
        RequestParams params = new RequestParams(format);
        // The dialog is shown before the request so that either reply 1 or onErrorOccured can
        // dismiss it.
        dialog.show();
        networkUtil.requestData(1, params);
        // The adapter starts empty and is filled by addAll once reply 1 arrives.
        adapter = new ShuttleAdapter(new ArrayList<ShuttleEntity>(), this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.bt_upteacher:
                // isEmpty catches both null, when nothing has been tapped yet, and an empty cwid;
                // the break stops the request from being sent.
                if(TextUtils.isEmpty(chose)){
                    Toast.popupToast(this, "您还没有选择谁去接");
                    break;
                }
                String format = String.format(UPURL, xjid, chose);
                RequestParams params = new RequestParams(format);
                networkUtil.requestData(2, params);
                dialog1.show();
                break;
        }
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        // what is the code passed to requestData: 1 is the initial load and 2 is the upload reply.
        if(what == 1) {
            // Only the first map in "List" is read, so the reply must hold at least one entry.
            Map<String, Object> objectMap = (Map<String, Object>) ((List) data.get("List")).get(0);
            tvName.setText((String) objectMap.get("xsname"));
            tvClass.setText((String) objectMap.get("classname"));
            // The label text from resources is joined directly in front of timestr.
            tvTime.setText(getResources().getText(R.string.time_jiesong) + (String)objectMap.get("timestr"));
            imageLoader.displayImage((String)objectMap.get("imgurl"), ivHead, RoundImage.setRoundImage());

            // Each map in "cwinfo" becomes one ShuttleEntity carrying only its cwid and cwname.
            List<Map<String, Object>> cwinfo = (List<Map<String, Object>>) data.get("cwinfo");
            List<ShuttleEntity> list = new ArrayList<>();
            for (int i = 0; i < cwinfo.size(); i++) {
                Map<String, Object> map = cwinfo.get(i);
                ShuttleEntity shuttleEntity = new ShuttleEntity();
                shuttleEntity.setCwid((String) map.get("cwid"));
                shuttleEntity.setCwname((String) map.get("cwname"));
                list.add(shuttleEntity);
            }
            adapter.addAll(list);
            dialog.dismiss();
        }else if(what == 2){
            Toast.popupToast(this,(String)data.get("message"));
            dialog1.dismiss();
        }
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        // Both dialogs are dismissed because the error may come from either request.
        dialog1.dismiss();
        dialog.dismiss();
        Toast.popupToast(this, errorMessage);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is the ShuttleAdapter set in onCreate. setChoseAdapter marks the tapped
        // position, and chose takes its cwid so the upload button can send it.
        ShuttleAdapter adapter = (ShuttleAdapter) parent.getAdapter();
        adapter.setChoseAdapter(position);
        chose = ((ShuttleEntity)adapter.getItem(position)).getCwid();
    }

    /**
     * A field initializer runs at construction, before onCreate, so the loader is ready by the
     * time reply 1 is handled.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();


}
