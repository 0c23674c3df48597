/*
 * Shows air readings for the device selected in the host MonitorActivity2: two round progress
 * bars, temperature and humidity text, and the room name. A handler-driven loop does the fetching.
 * getNetworkTime gets a time value on a worker thread and posts message 1, which builds a signed
 * POST through NetworkUtil. onDataReceived then fills the views through initData. A what-2 message
 * repeats the fetch and reschedules itself every 15 seconds. onResume and changeFragment start
 * this loop, while onPause and changeFragment clear it. Tapping tv_fbr opens a share board that
 * shares a screenshot.
 */
package com.galdeto.bbyclient.xinfeng;

import com.galdeto.bbyclient.utils.URLList;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.monitor.MonitorActivity2;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.MD5;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.view.AlertDialog;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.zhy.android.percent.support.PercentLinearLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own click listener, network callback and refresh listener. The data request uses
 * request id 1.
 */
public class XinfengFragment extends Fragment implements View.OnClickListener, NetworkInterface, PullToRefreshLayout.OnRefreshListener {
    private View changView;
    private NetworkUtil networkUtil;
    /**
     * Device serial from the current selection. It is used both inside the signature and as the sn
     * parameter.
     */
    private String seqno;
    private LoadingDialog dialog;
    private RoundProgressBar mRoundProgressBar1;
    private RoundProgressBar2 mRoundProgressBar2;
    private TextView tv_wendu, tv_shidu, tv_fbr, tv_name;
    private LinearLayout  ll_fragment_xf;
    private PercentLinearLayout ll_content;
    private String classroom;
    private MonitorActivity2 activity;
    private String sbid;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be hosted by MonitorActivity2, or this cast throws. The later position
        // and getCurrentMap calls depend on it.
        activity = (MonitorActivity2) getActivity();
        networkUtil = new NetworkUtil(this);
        dialog = new LoadingDialog(activity, getString(R.string.isloading));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_xinfeng, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("xinfeng", "onViewCreated");
        this.changView = view;
        ((PullToRefreshLayout) view.findViewById(R.id.refresh)).setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreFinish(0);
            }
        });
        ll_fragment_xf = (LinearLayout) view.findViewById(R.id.ll_fragment_xf);
        ll_content = (PercentLinearLayout) view.findViewById(R.id.ll_content);
        // The readings container stays hidden until initData or the failure branch of
        // onDataReceived reveals it.
        ll_fragment_xf.setVisibility(View.GONE);
        dialog.show();
        // A position of -1 means no device is selected. init runs only in the other branch, so the
        // progress bars and text views that later methods touch are looked up only when a device
        // exists here.
        if (activity.position != -1) {
            Map<String, String> currentMap = activity.getCurrentMap();
            seqno = currentMap.get("seqno");
            classroom = currentMap.get("classroom");
            // No request is made here. onResume, which follows view creation, starts the polling
            // loop.
            init(view);
        } else {
            dialog.dismiss();
            AlertDialog alertDialog = new AlertDialog(activity);
            alertDialog.builder();
            alertDialog.setTitle("温馨提示");
            alertDialog.setMsg("您还未开通该功能！");
            alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.setFragment(0);
                }
            });
            alertDialog.show();
        }
    }
    /**
     * Clearing the handler first drops the old loop's pending tick, so it does not run beside the
     * new one started below.
     */
    public void changeFragment() {
        handler.removeCallbacksAndMessages(null);
        ll_fragment_xf.setVisibility(View.GONE);
        dialog.show();
        if(activity.position!= -1){
            Map<String, String> currentMap = activity.getCurrentMap();
            seqno = currentMap.get("seqno");
            sbid = currentMap.get("sbid");
            classroom = currentMap.get("classroom");
            tv_name.setText(classroom);
            // Fetches at once, then queues the first what-2 tick for 15 seconds later.
            getNetworkTime();
            handler.sendEmptyMessageDelayed(2, 15 * 1000);
        }else {
            dialog.dismiss();
            AlertDialog alertDialog = new AlertDialog(activity);
            alertDialog.builder();
            alertDialog.setTitle("温馨提示");
            alertDialog.setMsg("暂无相关数据！");
            alertDialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.setFragment(0);
                }
            });
            alertDialog.show();
        }
    }
    private void init(View view) {
        mRoundProgressBar1 = (RoundProgressBar) view.findViewById(R.id.roundProgressBar1);
        // The PM value from checkbox_c8d is parsed to an int and shown against a maximum of 250.
        mRoundProgressBar1.setMax(250);
        mRoundProgressBar2 = (RoundProgressBar2) view.findViewById(R.id.roundProgressBar2);
        // TVOC is scaled by 100 before display, so a maximum of 50 corresponds to a TVOC of 0.5.
        mRoundProgressBar2.setMax(50);
        tv_wendu = (TextView) view.findViewById(R.id.tv_wendu);
        tv_shidu = (TextView) view.findViewById(R.id.tv_shidu);
        tv_fbr = (TextView) view.findViewById(R.id.tv_fbr);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_name.setText(classroom);
        tv_fbr.setOnClickListener(this);
    }

    /**
     * Tool.getNetworkTime runs off the handler's thread. Its result travels as msg.obj in a what-1
     * message, so signing and sending happen back on the handler's thread.
     */
    private void getNetworkTime() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = Tool.getNetworkTime();
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Message 1 carries the time and sends the request. Any other what, in practice 2, starts a
     * new fetch and queues another 2, so the loop repeats every 15 seconds until
     * removeCallbacksAndMessages(null) is called.
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1) {
                // 签名：设备序列号 + 固定串 + 网络时间 的MD5
                String jiami_s = seqno + "<SIGN_SALT>" + message.obj;
                // The MD5 digest becomes the sign parameter. Its length is logged together with
                // the digest.
                String test = MD5.md5(jiami_s);
                Log.i("pathurl", "test:" + test);
                Log.i("pathurl", "test.leng:" + test.length());
                // Query parameters c=interface and a=machineData select the endpoint. Request id 1
                // must match the what check in onDataReceived.
                RequestParams params = new RequestParams(URLList.AIR + "/shop/index.php?");
                params.addParameter("c","interface");
                params.addParameter("a","machineData");
                params.addParameter("sign",test);
                params.addParameter("sn",seqno);
                networkUtil.requestDataByPost(1, params);
            } else {
                Log.i("pathurl", "handler.sendEmptyMessageDelayed");
                getNetworkTime();
                handler.sendEmptyMessageDelayed(2, 15 * 1000);
            }
        return true;
        }
    });

    /**
     * Expects msg, then content, inside the response. The keys checkbox_c8d, checkbox_c8b and
     * checkbox_c8c hold lists, and only the first element of each is used. checkbox_c8e holds a
     * numeric string. A missing key or a non-numeric value throws before the dialog is dismissed.
     */
    private void initData(Map<String, Object> s) {
    Log.i("xinfeng","data:"+s);
    Map<String,Object> s1= (Map<String, Object>) s.get("msg");
    Map<String,Object> s2= (Map<String, Object>) s1.get("content");
    List<String> listpm= (List<String>) s2.get("checkbox_c8d");
    mRoundProgressBar1.setProgress(Integer.parseInt(listpm.get(0)));

    double tvoc= Double.parseDouble((String) s2.get("checkbox_c8e"));
    // The ".00" pattern with US symbols rounds to two decimals with a dot separator. For example,
    // "0.237" formats to ".24" and parses back as 0.24. The int cast then truncates the value of
    // about 24, placed against the maximum of 50.
    DecimalFormat df = new DecimalFormat(".00", new DecimalFormatSymbols(Locale.US));
    tvoc=Double.parseDouble(df.format(tvoc));
    Log.i("xinfeng","tvoc:"+tvoc);
    Log.i("xinfeng","tvoc*100:"+(int) (tvoc*100));
    mRoundProgressBar2.setProgress((int) (tvoc*100));

    List<String> listtemp= (List<String>) s2.get("checkbox_c8b");
    tv_wendu.setText(listtemp.get(0)+"℃");
    List<String> listhum= (List<String>) s2.get("checkbox_c8c");
    tv_shidu.setText(listhum.get(0)+"%");
        // Both containers are shown because an earlier failure may have hidden ll_content.
        ll_fragment_xf.setVisibility(View.VISIBLE);
        ll_content.setVisibility(View.VISIBLE);
    dialog.dismiss();
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        Log.i("pathurl", "data.get(\"status\"):" + data.get("status"));
        // Status is compared by its trimmed string form, so a numeric 1 or the text " 1 " both
        // count as success.
        if (what == 1 && data.get("status") != null && data.get("status").toString().trim().equals("1")) {
            Log.i("pathurl", "++data.get(\"status\")" + data.get("status").toString().trim());
            initData(data);
        } else {
            // On failure the outer container shows with the readings hidden. The alert's button
            // only closes it, and polling keeps running.
            ll_fragment_xf.setVisibility(View.VISIBLE);
            ll_content.setVisibility(View.GONE);
            dialog.dismiss();
            AlertDialog alertDialog1 = new AlertDialog(activity);
            alertDialog1.builder();
            alertDialog1.setTitle("温馨提示");
            alertDialog1.setMsg("暂无相关数据!");
            alertDialog1.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            alertDialog1.show();
        }
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        // Errors only dismiss the dialog. The next what-2 tick is already queued, so the loop
        // retries on schedule.
        dialog.dismiss();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        pullToRefreshLayout.refreshFinish(0);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        pullToRefreshLayout.loadmoreFinish(0);
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.i("xinfeng","onPause:");
        dialog.dismiss();
        // Stops the loop while the fragment is paused. onResume starts a fresh one.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("xinfeng","onResume:");
        // With no device selected, no fetch or tick is queued.
        if(activity.position!= -1){
            getNetworkTime();
            handler.sendEmptyMessageDelayed(2, 15 * 1000);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fbr:
                // Limits the share board to these four targets.
                SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
                        {
                                SHARE_MEDIA.WEIXIN,
                                SHARE_MEDIA.WEIXIN_CIRCLE,
                                SHARE_MEDIA.QQ,
                                SHARE_MEDIA.QZONE
                        };
                new ShareAction(getActivity()).setDisplayList(displaylist)
                        .setShareboardclickCallback(shareBoardlistener)
                        .setCallback(umShareListener)
                        .open();
                break;
        }
    }
    //分享面板监听
    ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // Shares a screenshot of the activity, or the bundled shareicon drawable when no
            // bitmap comes back.
            Bitmap bmp = Tool.GetandSaveCurrentImage(activity);
            UMImage image = null;
            if (bmp != null) {
                image = new UMImage(getActivity(), bmp);
            } else {
                image = new UMImage(getActivity(), R.drawable.shareicon);
            }

            if (bmp != null && bmp.isRecycled()) {
                bmp.recycle();
            }
            // Only QZONE gets a text caption. The other targets share just the image.
            if (share_media.equals(SHARE_MEDIA.QZONE)) {
                new ShareAction(activity).setPlatform(share_media)
                        .withMedia(image)
                        .withText("宝宝云新风系统")
                        .setCallback(umShareListener)
                        .share();
            } else {
                new ShareAction(activity).setPlatform(share_media)
                        .withMedia(image)
                        .setCallback(umShareListener)
                        .share();
            }
        }
    };


    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Each toast shows the platform name followed by the outcome.
            Toast.popupToast(XinfengFragment.this.getActivity(), platform + " 分享成功啦");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.popupToast(XinfengFragment.this.getActivity(), platform + " 分享失败啦");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.popupToast(XinfengFragment.this.getActivity(), platform + " 分享取消了");

        }
    };

}
