/*
 * Shows four push-notification switches, loads their saved states from the server when the screen
 * opens, and posts the full set of flags back each time the user taps one. onCreate sends request
 * 1 with the stored username, and onDataReceived copies the returned 0/1 values into the four int
 * fields and ticks the matching check boxes. onClick flips one field from the clicked box and
 * sends request 2 carrying all four current values, so the int fields are the state shared between
 * loading and uploading.
 */
package com.galdeto.bbyclient.sz;

import com.galdeto.bbyclient.utils.URLList;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Toast;

import java.util.List;
import java.util.Map;

/**
 * 推送管理
 */
public class TSActity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, NetworkInterface, View.OnClickListener {


    /**
     * The format arguments must follow the order username, jzzt, jygy, xygg, jzjy, which is the
     * order onClick passes them in.
     */
    private static final String UPURL = URLList.LOGIN_1 + ":8000/gl/jk/app_tsconfig.aspx?username=%s&jzzt=%s&jygy=%s&xygg=%s&jzjy=%s";
    private static final String URL = URLList.LOGIN_1 + ":8000/gl/jk/appfig.aspx?username=%s";
    private CheckBox cb_jygy;
    /**
     * Each flag is 1 for on and 0 for off; the starting 1 is what gets uploaded for any flag the
     * load response has not yet replaced.
     */
    private int jygy = 1;
    private CheckBox cb_jzzt;
    private int jzzt = 1;
    private CheckBox cb_jzjy;
    private int jzjy = 1;
    private CheckBox cb_xygg;
    private int xygg = 1;
    private NetworkUtil networkUtil;
    private LoadingDialog dialog;
    private String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ts);
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.activity_add).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.activity_title)).setText("推送管理");
        dialog = new LoadingDialog(this,getString(R.string.isloading));
        cb_jygy = (CheckBox) findViewById(R.id.cb_jygy);
        cb_jzzt = (CheckBox) findViewById(R.id.cb_jzzt);
        cb_jzjy = (CheckBox) findViewById(R.id.cb_jzjy);
        cb_xygg = (CheckBox) findViewById(R.id.cb_xygg);
        cb_jygy.setOnCheckedChangeListener(this);
        cb_jzzt.setOnCheckedChangeListener(this);
        cb_jzjy.setOnCheckedChangeListener(this);
        cb_xygg.setOnCheckedChangeListener(this);
        cb_jygy.setOnClickListener(this);
        cb_jzzt.setOnClickListener(this);
        cb_jzjy.setOnClickListener(this);
        cb_xygg.setOnClickListener(this);
        // The username comes from the "artid" entry of the "info" preferences, and is an empty
        // string when that entry has never been saved.
        username =  getSharedPreferences("info",MODE_PRIVATE).getString("artid","");
        networkUtil = new NetworkUtil(this);
        String uploadUrl = String.format(URL, username);
        Log.i("tsActivity","Url:"+uploadUrl);
        RequestParams params = new RequestParams(uploadUrl);
        dialog.show();
        // Request code 1 marks the settings load; onDataReceived reads the response only for this
        // code.
        networkUtil.requestDataByPost(1, params);
    }

    /**
     * Left empty on purpose: setInfo calls setChecked while applying loaded values, which fires
     * this listener but not onClick, so loading never triggers an upload.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        Log.i("tsActivity","data:"+data);
        String result = (String)data.get("Result");
        // The dialog is dismissed for every response, including request 2, which never showed it.
        dialog.dismiss();
        if("1".equals(result)){
            Log.i("tsActivity","result:"+result);
            switch (what){
                case 1:
                    // Only the first map in the "Data" list is read, and each of its four keys is
                    // unboxed into an int field.
                    List<Map<String,Integer>> dataList = (List<Map<String,Integer>>)data.get("Data");
                    Map<String, Integer> map = dataList.get(0);
                    Log.i("tsActivity", "map:"+map.toString());
                    jygy = map.get("jygy");
                    jzzt = map.get("jzzt");
                    jzjy = map.get("jzjy");
                    xygg = map.get("xygg");
                    setInfo(jygy,cb_jygy);
                    setInfo(jzzt,cb_jzzt);
                    setInfo(jzjy,cb_jzjy);
                    setInfo(xygg,cb_xygg);
                    break;
            }
        }
    }

    /**
     * Makes the box visible and ticks it for any non-zero value, so 0 clears it while 1 or 2 both
     * tick it.
     */
    private void setInfo(int i, CheckBox cb){
        cb.setVisibility(View.VISIBLE);
        if(i==0){
            cb.setChecked(false);
        }else{
            cb.setChecked(true);
        }
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        Toast.popupToast(this,errorMessage);
        dialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        Log.i("====onclick");
        CheckBox cb = (CheckBox)view;
        // CheckBox toggles its state before calling the click listener, so this is already the new
        // state.
        boolean isChecked = cb.isChecked();
        switch (view.getId()){
            case R.id.cb_xygg:
                if(isChecked){
                    xygg = 1;
                }else{
                    xygg = 0;
                }
                break;
            case R.id.cb_jygy:
                if(isChecked){
                    jygy = 1;
                }else{
                    jygy = 0;
                }
                break;
            case R.id.cb_jzzt:
                if(isChecked){
                    jzzt = 1;
                }else{
                    jzzt = 0;
                }
                break;
            case R.id.cb_jzjy:
                if(isChecked){
                    jzjy = 1;
                }else{
                    jzjy = 0;
                }
                break;
        }

        // Every field is sent, not just the changed one; for example, unticking cb_xygg with the
        // others on gives jzzt=1, jygy=1, xygg=0 and jzjy=1.
        String uploadUrl = String.format(UPURL, username, jzzt, jygy, xygg,jzjy);
        RequestParams params = new RequestParams(uploadUrl);
        // Request code 2 falls outside the switch in onDataReceived, so only its Result value is
        // logged and nothing else is read from it.
        networkUtil.requestDataByPost(2, params);
    }
}
