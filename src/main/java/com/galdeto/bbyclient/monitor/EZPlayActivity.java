/*
 * Plays a camera's live stream on a SurfaceView and keeps a viewing session running around it.
 * onCreate reads the camera id, the session length in minutes and the stored viewer flag and id.
 * onResume starts playback on a worker thread, and the SDK's messages come back through
 * handleMessage. Message 102 arms a timer that stops playback and asks whether to keep watching.
 * When the flag is "1", a report request goes out every 60 s while sendFlag stays false. The
 * sendFlag field is shared by both loops and by startPlay, and setting it to true halts all of
 * them.
 */
package com.galdeto.bbyclient.monitor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.AlertDialog;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.List;
import java.util.Map;

/**
 * 监控实时播放，按设定时长提示是否继续观看，并定时上报观看分钟数。
 */
public class EZPlayActivity extends BaseActivity implements View.OnClickListener,
        SurfaceHolder.Callback, Handler.Callback, NetworkInterface {
    private SurfaceView mRealPlaySv = null;
    private SurfaceHolder mRealPlaySh = null;
    /**
     * Replaced on every startPlay call. The old instance is stopped and released first, and the
     * last one is released in onDestroy.
     */
    private EZPlayer mEZPlayer = null;
    private LoadingDialog dialog;
    private NetworkUtil networkUtil;
    private EZOpenSDK mEZOpenSDK = null;
    private EZCameraInfo mCameraInfo = null;
    private String mRtspUrl = null;
    private EZDeviceInfo mDeviceInfo = null;
    /**
     * Receives the player's status messages in this activity's handleMessage. It is kept separate
     * from the timer handler below.
     */
    private Handler mHandler = null;
    List<EZCameraInfo> result = null;

    /**
     * Filled by String.format with xjflag and then xjid. Each request reports one minute of
     * viewing.
     */
    private static final String URL = ":8000/app/app/j_8_1.aspx?xjflag=%s&xjid=%s&min=1";
    private int mStatus = 0;
    private String deviceSerial;
    private String cameraId;
    private String xjflag;
    private String xjid;
    /**
     * Runs the two timers. what=1 is the one-minute report loop and what=2 is the end-of-session
     * prompt. Delayed empty messages carry a null obj, which TextUtils.isEmpty treats as empty, so
     * only those messages act. A message with a non-empty obj, like the "wan" sent from
     * onDataReceived, passes through without doing anything.
     */
    private Handler handler =  new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.i("EZPlayActivity","kaishi+++++++++++++++"+msg.toString());
            switch (msg.what) {
                case 1:
                    if (TextUtils.isEmpty((String) msg.obj)) {
                        if (xjflag.equals("1")) {
                            if (!sendFlag) {
                                Log.i("时间到=====");
                                String url = String.format(URL, xjflag, xjid);
                                RequestParams params = new RequestParams(url);
                                networkUtil.requestData(1, params);
                                // Re-arms itself, so reports repeat every 60000 ms until sendFlag
                                // becomes true or onDestroy clears the queue.
                                handler.sendEmptyMessageDelayed(1, 60000);
                                Log.i("handlersendEmpty", "hand=60000");
                            }
                        }
                    }
                    break;
                case 2:
                    if (TextUtils.isEmpty((String) msg.obj)) {
                        if (!sendFlag) {
                            // stopRealPlay sets sendFlag to true, which also pauses the report
                            // loop while the prompt is open.
                            stopRealPlay();
                            timeStopDialog();
                            Log.i("handlersendEmpty", "hand=10000");
                        } else {
                            Log.i("handlersendEmpty", "stop:hand=10000");
                        }
                    }
                    break;

            }
            return true;
        }
    });
    /**
     * Set to true by stopRealPlay, the back key and the cancel button. The "continue" button
     * clears it again. While it is true, startPlay does nothing and neither timer message acts.
     */
    private boolean sendFlag = false; //是否取消
    private boolean stopThread = false; //是否停止线程
    private boolean fistClick = false; //是否第一次点击
    /**
     * Session length in minutes, taken from the "time" intent extra. A value of 0 or less disables
     * the end-of-session prompt.
     */
    private int time=5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ez_play);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        init();
        networkUtil = new NetworkUtil(this);
        cameraId = getIntent().getStringExtra("cameraid");
        // The extra must hold an integer string. A null or non-numeric value makes parseInt throw
        // here.
        time=Integer.parseInt(getIntent().getStringExtra("time"));
        Log.i("EZPlayActivity", "time:"+time);
        Log.i("EZPlayActivity", "cameraId:"+cameraId);
        mEZOpenSDK = EZOpenSDK.getInstance();
        SharedPreferences pereferences = getSharedPreferences("info",
                Context.MODE_PRIVATE);
        xjflag = pereferences.getString("xjflag", "");
        xjid = pereferences.getString("xjid", "");
        // The first report is sent at once and the next one is scheduled for 60 s later, so a
        // viewer with flag "1" is counted from the first minute.
        if ("1".equals(xjflag)) {
            handler.sendEmptyMessageDelayed(1, 60000);
            String url = String.format(URL, xjflag, xjid);
            RequestParams params = new RequestParams(url);
            networkUtil.requestData(1, params);
        }

        // Shown until the player reports success (102) or failure (103) in handleMessage.
        dialog = new LoadingDialog(this, getString(R.string.isloading));
        dialog.show();
    }

    @Override
    public void onDataReceived(int flag, Map<String, Object> res) {
        String Result = (String) res.get("Result");
        List data = (List) res.get("Data");

        // Reads memo from the first Data entry. The memo is compared with "0.00" for the
        // low-balance warning and is also shown to the user when Result is not "1".
        String memo = (String) ((Map) data.get(0)).get("memo");
        if (memo.equals("0.00")) {
            Toast.popupToast(this, "您所剩余额为0元，请尽快充值");
        }
        // Any Result other than "1" ends the session. The message is shown, playback stops and the
        // activity finishes.
        if (!Result.equals("1")) {
            Toast.popupToast(this,memo);
            Message message=new Message();
            message.what=1;
            message.obj="wan";
            handler.sendMessage(message);
            stopRealPlay();
            finish();
        }
        Log.i("EZPlayActivity", "data:" + res.toString());
    }

    @Override
    public void onErrorOccured(int flag, String des) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("EZPlayActivity", "onResume");
        startPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("EZPlayActivity", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("EZPlayActivity", "onStop");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                stopRealPlay();
                sendFlag = true;
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stops playback and blocks further reports and restarts before the default back handling
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopRealPlay();
            sendFlag = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private PercentRelativeLayout ll_head;

    private void init() {
        mRealPlaySv = (SurfaceView) findViewById(R.id.realplay_sv);
        findViewById(R.id.activity_back).setOnClickListener(this);
        mRealPlaySv.getHolder().addCallback(this);
        mHandler = new Handler(this);
        ll_head = (PercentRelativeLayout) findViewById(R.id.ll_head);
        // Each tap on the video toggles the header bar between visible and gone. fistClick tracks
        // which state comes next.
        mRealPlaySv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fistClick) {
                    fistClick = true;
                    ll_head.setVisibility(View.VISIBLE);
                } else {
                    fistClick = false;
                    ll_head.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 时间到了，是否继续观看
     */
    private void timeStopDialog() {
        final AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.builder();
        alertDialog.setTitle("温馨提示");
        alertDialog.setMsg("您是否继续观看监控？");
        alertDialog.setPositiveButton("继续", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing sendFlag must happen before startPlay, because startPlay
                        // returns early while sendFlag is true.
                        sendFlag = false;
                        dialog.show();
                        startPlay();
                        // Restarts the report cycle the same way onCreate does: one report now and
                        // the next in 60 s.
                        if ("1".equals(xjflag)) {
                            handler.sendEmptyMessageDelayed(1, 60000);
                            String url = String.format(URL, xjflag, xjid);
                            RequestParams params = new RequestParams(url);
                            networkUtil.requestData(1, params);
                        }
                        if (time>0){
                            // For example, time=5 gives 60000*5 = 300000 ms, so the next prompt
                            // comes five minutes after "continue".
                            handler.sendEmptyMessageDelayed(2,60000*time);
                        }
                    }
                });

        alertDialog.setNegativeButton(
                "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopRealPlay();
                        sendFlag = true;
                        finish();
                    }
                });
        alertDialog.show();
    }

    /**
     * Creating and starting the player happens off the main thread. Both the outer check and the
     * inner check of sendFlag must pass for the thread to start.
     */
    private void startPlay() {
        if (!sendFlag) {
            Runnable run = new Runnable() {

                public void run() {
                    if (!sendFlag) {
                    }

                    // Stops and releases any previous player, so a repeat onResume or "continue"
                    // never leaves two players running.
                    if (mEZPlayer != null) {
                        mEZPlayer.stopRealPlay();
                        mEZOpenSDK.releasePlayer(mEZPlayer);
                    }
                    mEZPlayer = mEZOpenSDK.createPlayer(
                            EZPlayActivity.this, cameraId);
                    Log.i("EZPlayActivity", "1");
                    if (mEZPlayer != null) {
                        mEZPlayer.setHandler(mHandler);
                        // mRealPlaySh may still be null if the surface has not been created yet.
                        // In that case surfaceCreated attaches the holder later.
                        mEZPlayer.setSurfaceHold(mRealPlaySh);
                        Log.i("EZPlayActivity", "2");
                        mEZPlayer.startRealPlay();
                        Log.i("EZPlayActivity", "3");
                    }

                }
            };
            if (!sendFlag) {
                Thread thr = new Thread(run);
                thr.start();
            }
        }

    }

    @Override
    protected void onDestroy() {
        if (mEZPlayer != null) {
            mEZOpenSDK.releasePlayer(mEZPlayer);
            Log.i("EZPlayActivity", "releasePlayer");
        }
        // Drops pending report and prompt messages so they cannot fire after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        Log.i("EZPlayActivity", "onDestroy");
    }

    private void stopRealPlay() {
        mStatus = 2;
        // Setting sendFlag here is what stops both timer loops and blocks startPlay until
        // "continue" clears it.
        sendFlag = true;
        if (mEZPlayer != null) {

            mEZPlayer.stopRealPlay();
            Log.i("EZPlayActivity", "stopRealPlay");
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Ignores player messages once the activity is closing.
        if (this.isFinishing()) {
            return false;
        }
        switch (msg.what) {

            case 102: // 播放成功
                dialog.dismiss();
                // The session timer starts only when the player reports success, so loading time
                // does not count toward the limit.
                if (time>0){
                    handler.sendEmptyMessageDelayed(2,60000*time);
                }
                Log.i("handlersendEmpty", "shijiandao");
                Log.i("EZPlayActivity", "dialog.dismiss");
                break;
            case 103: // 播放失败
                dialog.dismiss();
                Toast.popupToast(EZPlayActivity.this, "视频加载失败，请退出重试");
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mEZPlayer != null) {
            mEZPlayer.setSurfaceHold(holder);
        }
        // Stored so that a player created later in startPlay can attach to the current surface.
        mRealPlaySh = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mEZPlayer != null) {
            // Detaches the player from the surface before the surface is destroyed.
            mEZPlayer.setSurfaceHold(null);
        }
        mRealPlaySh = null;
    }
}
