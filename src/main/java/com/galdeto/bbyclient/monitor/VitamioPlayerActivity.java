/*
 * Plays a monitoring video in full screen and picks one of three routes from the "url" extra. An
 * ezopen address goes to the EZUIKit player. An address containing "startdevicestream?" or
 * "&channel" is turned into a stream URL by two chained HTTP requests and then played in the
 * Vitamio VideoView. Any other address goes straight to the VideoView. One Handler drives the
 * timing rules: a per-minute free-viewing counter, a 10-second check for the end of the viewing
 * period, and a repeating "keep watching?" prompt gated by sendFlag and dialogFlag. Pausing saves
 * the current frame as a JPEG and stores the free minutes watched.
 */
package com.galdeto.bbyclient.monitor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DigitalClock;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.MyApplication;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.ad.AdVideoActivity;
import com.galdeto.bbyclient.compat.SystemBarTintManager;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.DateUtils;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.view.AlertDialog;
import com.ezvizuikit.open.EZUIError;
import com.ezvizuikit.open.EZUIKit;
import com.ezvizuikit.open.EZUIPlayer;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.CenterLayout;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 *       播放
 */
public class VitamioPlayerActivity extends Activity implements View.OnClickListener, NetworkInterface, ExoPlayer.EventListener {

    private static final String TAG = "PlayActivity";
    public static final String PLAY_URL = "play_url";
    public static final String AccessToekn = "AccessToekn";
    public static final String APPKEY = "AppKey";
    private final int HIDE_INTERVAL = 5000;                         // 隐藏顶部控制布局的时间间隔
    private final int UPDATE_INTERVAL = 1000;

    /**
     * Format template with two %s slots, filled in handler message 11 with xjid and the
     * free-minute count, then sent as request code 5.
     */
    private static final String UP_TIME_URL = ":8000/app/app/J_8n_4.ashx?xjid=%s&min=%s";

    private VideoView mVideoView;                                 // 播放视频
    private CenterLayout mCenterLayout;                             // 居中布局
    private View mLoadingView;                                      // 加载视频
    private TextView mLoadingInfo;                                  // 加载信息
    private View mVideoTop;                                         // 顶部的状态的布局
    private View mVideoCenter;                                      // 中间的暂停开始按钮
    private View mBack;                                             // 返回
    private TextView mName;                                         // 视频名称
    private DigitalClock mDigitalClock;                                   // 顶部显示的系统时间
    private Handler mainHandler;

    /**
     * Set by the completion listener; onClickPlayButton reloads playUri from the start while this
     * is true.
     */
    private boolean  isPlayComplete = false;                        // 是否播放完毕
    private boolean  isPlayError = false;                           // 是否播放失败
    private String   playUrl;                                 // 播放的视频地址
    private Uri    playUri;
    private int      currentVideoLayout = 1;                        // 当前的播放视频状态
    /**
     * Flipped by each single tap that toggles the top bar with an animation.
     */
    private boolean  isShowTopbar = true;                           // 是否显示顶部布局
    /**
     * Set by a pinch move so that lifting the fingers does not also toggle the top bar.
     */
    private boolean  isScale = false;                               // 是否缩放视频
    private EZUIPlayer  mEZUIPlayer;


    private DisplayMetrics dm;                                      // 获取显示尺寸大小
    /**
     * Runs on the main thread. Message 1 is the free-viewing minute tick, 4 shows the continue
     * prompt, 5 is the repeating 10-second end-of-period check, 6 carries a Boolean end result,
     * and 11 uploads the free minutes counted.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Free-time counting applies only when the stored xjflag is "1" and the intent
                    // asked for free viewing.
                    if (xjflag.equals("1")) {
                        if (isFreeTime) {
                            // Example with freeTime 3: onCreate sends the first tick at once
                            // (count 1), then ticks at 60, 120 and 180 s bring it to 2, 3 and 4.
                            // At 4 > 3 the activity finishes, so about three minutes can be
                            // watched.
                            freeTimeCount ++;
                            if (freeTime < freeTimeCount) {
                                Toast.popupToast(VitamioPlayerActivity.this, "本次观看结束，请重新进入");
                                finish();
                            } else {
                                // Removing the pending tick first keeps at most one queued, even
                                // when message 1 also arrives from onDataReceived.
                                handler.removeMessages(1);
                                handler.sendEmptyMessageDelayed(1, 1000 * 60);
                            }
                        }

                    }
                    Log.i("testlooktime", "freeTimeCount:" + freeTimeCount);
                    break;
                case 4:
                    // The prompt is skipped when sendFlag is true, which happens when the activity
                    // is paused, being destroyed, or a prompt or error has already taken over.
                    if(!sendFlag){
                        timeStopDialog();
                    }
                    break;
                case 5:
                    com.galdeto.bbyclient.utils.Log.i("testtime", "handler.removeMessages(5);");
                    // The message reschedules itself every 10 seconds for the life of the
                    // activity; removing first keeps a single pending copy.
                    handler.removeMessages(5);
                    handler.sendEmptyMessageDelayed(5, 1000 * 10);
                    try {
                        // Exceptions from the check are swallowed, and the next run 10 seconds
                        // later tries again.
                        if (Tool.isEndNow(0)){
                            Toast.popupToast(VitamioPlayerActivity.this, "观看时间段到");
                            finish();
                        }
                    } catch (Exception e){

                    }
                    break;
                case 6:
                    // msg.obj must be a Boolean; any other type fails the cast, and null fails the
                    // unboxing.
                    boolean result = (boolean) msg.obj;
                    com.galdeto.bbyclient.utils.Log.i("testtime", "result:" + result);
                    if (result) {
                        Toast.popupToast(VitamioPlayerActivity.this, "观看时间段到");
                        finish();
                    }
                    break;
                case 11:
                    Log.i("testlooktime", "final ftime:" + freeTimeCount);
                    // networkUtil stays null when onCreate returned early, so nothing is uploaded
                    // in that case.
                    if (networkUtil != null) {
                        if (isFreeTime) {
                            // Example: xjid "12" with freeTimeCount 4 gives
                            // ":8000/app/app/J_8n_4.ashx?xjid=12&min=4".
                            String uploadUrl = String.format(UP_TIME_URL, xjid, ""+freeTimeCount);
                            RequestParams params = new RequestParams(uploadUrl);
                            networkUtil.requestData(5, params);
                        }

                    }
                    break;
            }
            return true;
        }
    });
    /**
     * True blocks the continue prompt (message 4). It is set on pause, destroy, an error, or a
     * cancel choice, and cleared on resume, "继续" or a tap on the centre button.
     */
    private boolean sendFlag = false;
    /**
     * Minutes between continue prompts, read from the "time" extra and defaulting to 5. A value of
     * 0 or less schedules no prompt.
     */
    private int time = 5;
    /**
     * True while the continue prompt is open. onResume and the centre button then leave playback
     * and scheduling alone.
     */
    private boolean dialogFlag = false;
    /**
     * The "videoflag" extra; 4 selects the device/channel file naming in getScreenShot.
     */
    private int videoFlag = 0;

    private String path;
    private String ip = "";
    private String port = "";
    private String serial = "";
    private String reserve = "";
    private String channel = "";
    private String xjid;
    private String rtspUrl = "";
    private String xjflag;
    private boolean isCaCheAd;
    /**
     * Set in onStop when the EZUIKit player had to be stopped, so onResume starts it again.
     */
    private boolean isResumePlay = false;
    private String appkey = "YOUR_EZVIZ_APPKEY"; //萤石云平台开发者申请的Appkey
    private String accesstoken = "";
    private boolean isEzPlay = false;

    private long lookTime = 0;
    private long startLookTime = 0;
    /**
     * Free minutes allowed, from the "freelooktime" extra. Zero with free viewing ends setup with
     * a hint dialog.
     */
    private int freeTime = 0;
    /**
     * Minutes counted by message 1; upLookTime persists it.
     */
    private int freeTimeCount = 0;

    private boolean isFreeTime = false;
    private NetworkUtil networkUtil;
    private boolean isEndTime = false;
    private String name;
    /**
     * Finger spacing from the previous pinch event; each move scales by the difference from it.
     */
    private double lastDistance = 0;
    private float lastX = 0;
    private float lastY = 0;

    /**
     * Time of the first tap in the current pair; a later tap more than 300 ms after it restarts
     * the count.
     */
    private long firstClick = 0l;  //记录第一次点击的毫秒
    private long lastClick = 0l;//记录第二次点击的毫秒
    private int count = 0; //点击次数
    private boolean isDoubleClike = false;
    /**
     * File name stem for the saved frame. If parsing the path throws, the stem from an earlier
     * call is kept.
     */
    private String outPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar tinting only runs on API 19 and above.
        if (Build.VERSION.SDK_INT >= 19) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);//状态栏着色
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.colorBlue);

        }
        setContentView(R.layout.activity_player2);
        // Registered with the application's activity list; onDestroy removes it again.
        MyApplication.getInstance().addActivity(this);
        try {
            SharedPreferences info = getSharedPreferences("info", 0);
            xjflag = info.getString("xjflag", "");
            Log.i("testezplayer", "xjflag:" + xjflag);
            xjid = info.getString("xjid", "");
            isCaCheAd = info.getBoolean("iscachevitamioad", false);
            freeTime = getIntent().getIntExtra("freelooktime", 0);
            isFreeTime = getIntent().getBooleanExtra("isfreetime", false);
            Log.i("testezplayer", "isFreeTime:" + isFreeTime);
            // With xjflag "1", free viewing and zero free minutes, setup stops here. The dialog's
            // button finishes the activity before any player or timer exists.
            if (xjflag.equals("1")) {
                if (isFreeTime ) {
                    if (freeTime == 0) {
                        showDialog(getResources().getString(R.string.monitor_free_hint));
                        return;
                    }
                }
            }

            // A missing or empty "time" extra becomes "5". A non-numeric one makes parseInt throw,
            // which the outer catch swallows, so the rest of setup is skipped.
            String tempTime = getIntent().getStringExtra("time");
            if (TextUtils.isEmpty(tempTime)) {
                tempTime = "5";
            }
            time = Integer.parseInt(tempTime);
            Log.i("vitamiotest", "time:" + time);
            accesstoken = getIntent().getStringExtra("accesstoken");
            path = getIntent().getStringExtra("url");
            Log.i("testezplayer", "path:" + path);
            videoFlag = getIntent().getIntExtra("videoflag", 0);
            // A missing address shows a non-cancelable dialog whose only button closes the
            // activity.
            if (TextUtils.isEmpty(path)) {
                AlertDialog dialog = new AlertDialog(this);
                dialog.builder();
                dialog.setTitle("温馨提示");
                dialog.setMsg("视频地址不正确");
                dialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
                return;
            }
            // The parsed Uri is checked again in case its string form is empty, and handled with
            // the same dialog.
            playUri = Uri.parse(path);
            if (TextUtils.isEmpty(playUri.toString())){
                AlertDialog dialog = new AlertDialog(this);
                dialog.builder();
                dialog.setTitle("温馨提示");
                dialog.setMsg("视频地址不正确");
                dialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
                return;
            }
            // The end-of-period loop (message 5) starts only for xjflag "1"; its first run comes
            // 10 s later.
            if (xjflag.equals("1")) {
                com.galdeto.bbyclient.utils.Log.i("testtime", "handler.removeMessages(5);");
                handler.removeMessages(5);
                handler.sendEmptyMessageDelayed(5, 1000 * 10);
            }

            // The first free-time tick is sent at once, so the count is already 1 when playback
            // starts.
            if (isFreeTime) {
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
            }

            // Created only after the guards above pass, which is why handler message 11 and other
            // users check it for null.
            networkUtil = new NetworkUtil(this);
            // Screen size is stored for the double-tap resize in onTouchEvent.
            dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Views must be bound before initVideoView and the routing below, because both use
            // mVideoView and mEZUIPlayer.
            mFindViewById();
            initVideoView();
            if ((!path.contains("startdevicestream?")) && (!path.contains("&channel"))) {
                if (path.startsWith("ezopen")) {
                    isEzPlay = true;
                    preparePlay();
                } else {
                    mVideoView.setVisibility(View.VISIBLE);
                    mEZUIPlayer.setVisibility(View.GONE);
                    mVideoView.setVideoURI(playUri);
                }
            } else {
                mVideoView.setVisibility(View.VISIBLE);
                mEZUIPlayer.setVisibility(View.GONE);
                initRtspUrl();
            }
            Log.i("vitamiotest", "onCreate()");

            // The ad screen is started after playback setup, so it opens on top of the player.
            Intent intent = new Intent(this, AdVideoActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    private void initRtspUrl() {
        // String.format with no arguments returns path as is, unless it contains % sequences,
        // which are read as format specifiers. Request code 2 routes the reply to dealData.
        String uploadUrl = String.format(path);
        RequestParams params = new RequestParams(uploadUrl);
        networkUtil.requestData(2, params);
    }

    /**
     * Expects a map with key "EasyDarwin" holding "Body", which has Serial, Channel, Reserve and
     * Service. Any parse failure is thrown back to onDataReceived, which shows the failure dialog.
     */
    private void dealData(Map<String, Object> data) {
        Map<String, Object> data1 = (Map<String, Object>) data.get("EasyDarwin");
        Log.i("vitamiotest", "data1:" + data1.toString());
        if (data1 == null) {
            showDialog();
            return;
        }
        Map<String, String> body = (Map<String, String>) data1.get("Body");
        Log.i("vitamiotest", "body:" + body.toString());
        if (body == null) {
            showDialog();
            return;
        }
        serial = body.get("Serial");
        channel = body.get("Channel");
        reserve = body.get("Reserve");
        String service = body.get("Service");
        // The IP runs from "IP=" to the first ';' and the port from "Port=" to the last ';'.
        // Example: "IP=h;Port=10008;" gives ip "h" and port "10008".
        ip = service.substring(service.indexOf("IP=") + 3, service.indexOf(";"));
        port = service.substring(service.indexOf("Port=") + 5, service.lastIndexOf(";"));
        Log.i("vitamiotest", "serial:" + serial);
        Log.i("vitamiotest", "channel:" + channel);
        Log.i("vitamiotest", "reserve:" + reserve);
        Log.i("vitamiotest", "ip:" + ip);
        Log.i("vitamiotest", "port:" + port);
        // The second request asks that host for an RTMP stream of the device and channel. Code 3
        // sends the reply to dealStartUrl.
        String uploadUrl = String.format("http://%s:%s/api/v1/getdevicestream?device=%s&channel=%s&protocol=RTMP&reserve=1", ip, port, serial, channel);
        RequestParams params = new RequestParams(uploadUrl);
        networkUtil.requestData(3, params);
    }

    /**
     * Reads the "URL" of the stream from the same nested shape. setVideoPath starts preparation,
     * and the prepared listener then starts playback.
     */
    private void dealStartUrl(Map<String, Object> data) {
        Map<String, Object> data1 = (Map<String, Object>) data.get("EasyDarwin");
        if (data1 == null) {
            showDialog();
            return;
        }
        Map<String, String> body = (Map<String, String>) data1.get("Body");
        if (body == null) {
            showDialog();
            return;
        }
        rtspUrl = body.get("URL");
        mVideoView.setVideoPath(rtspUrl);
        Log.i("vitamiotest", "rtspUrl:" + rtspUrl);
    }

    /**
     * Shared failure dialog for the stream-resolving requests. It hides the loading view, and its
     * button closes the activity; unlike the address dialogs it is left cancelable.
     */
    private void showDialog() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.builder();
        alertDialog.setTitle("温馨提示").setMsg("视频地址初始化失败，请重试").setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        alertDialog.show();
    }

    /**
     * Same dialog with a caller-supplied message, used for the zero-free-time hint and the EZUIKit
     * failure.
     */
    private void showDialog(String content) {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.builder();
        alertDialog.setTitle("温馨提示").setMsg(content).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the continue prompt is open, resuming neither reschedules nor restarts playback;
        // the prompt's buttons decide.
        if (!dialogFlag) {
            sendFlag = false;
            if (time > 0) {
                // Example: time 5 gives 5 * 1000 * 60 = 300000 ms until message 4. It shows the
                // prompt only if sendFlag is still false then.
                handler.sendEmptyMessageDelayed(4, time * 1000 * 60);
            }
            if (isEzPlay) {
                if (mEZUIPlayer != null) {
                    // The EZUIKit player restarts only if onStop recorded that it was stopped.
                    if (isResumePlay) {
                        isResumePlay = false;
                        mEZUIPlayer.startPlay();
                    }
                }

            }

        }
        Log.i("vitamiotest", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Free minutes are saved first, so they are stored whenever the activity leaves the
        // foreground.
        upLookTime();
        // Blocks any continue prompt that comes due while the activity is not in front.
        sendFlag = true;
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                // The frame is captured only while the video is playing, and before the pause
                // below.
                getScreenShot();
                onVideoPause();
            }
        }

        Log.i("vitamiotest", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("vitamiotest", "onStop");
        if (isEzPlay) {
            if (mEZUIPlayer != null) {
                // Marks the player for restart unless getStatus() returned 2; it is stopped either
                // way.
                if (mEZUIPlayer.getStatus() != 2) {
                    isResumePlay = true;
                }
                mEZUIPlayer.stopPlay();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isEzPlay) {
            if (mEZUIPlayer != null) {
                mEZUIPlayer.releasePlayer();
            }
        }
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        sendFlag = true;
        if (handler != null) {
            // Clears every pending tick, check and prompt, so none fires after the activity is
            // gone.
            handler.removeCallbacksAndMessages(null);
        }
        System.gc();
        MyApplication.getInstance().removeActivity(this);
        Log.i("vitamiotest", "onDestroy");
    }

    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        // Request 1 reply: "Result" plus a "Data" list whose first entry holds "memo". A memo of
        // "0.00" shows a zero-balance toast. Result "1" keeps watching; any other result shows the
        // memo, sends message 1 and finishes.
        switch (what) {
            case 1:
                if (data == null) {
                    return;
                }
                String result = (String) data.get("Result");
                if (result == null) {
                    return;
                }
                List<Map<String, String>> data1 = (List<Map<String, String>>) data.get("Data");
                if (data1 == null) {
                    return;
                }
                String memo = data1.get(0).get("memo");
                if (memo == null) {
                    return;
                }
                if (memo.equals("0.00")) {
                    Toast.popupToast(VitamioPlayerActivity.this, "您所剩余额为0元，请尽快充值");
                }
                if (result.equals("1")) {
                    return;
                }
                Toast.popupToast(VitamioPlayerActivity.this, memo);
                Message message = new Message();
                message.what = 1;
                message.obj = "wan";
                sendFlag = true;
                handler.sendMessage(message);
                finish();
                return;
            // Requests 2 and 3 are wrapped so that any cast, missing key or substring failure ends
            // in the failure dialog.
            case 2:
                try {
                    dealData(data);
                } catch (Exception e) {
                    showDialog();
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    dealStartUrl(data);
                } catch (Exception e) {
                    showDialog();
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        // Only failures of the stream-resolving requests (2 and 3) are shown; failures of other
        // request codes are ignored.
        if (errorCode == 2 || errorCode == 3) {
            showDialog();
        }
    }

    /**
     * Pauses playback and raises both flags while the question is open. "继续" resumes and schedules
     * the next prompt after time minutes. "取消" closes the activity.
     */
    private void timeStopDialog() {
        sendFlag = true;
        dialogFlag = true;
        onVideoPause();
        AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.builder();
        alertDialog.setTitle("温馨提示");
        alertDialog.setMsg("您是否继续观看监控？");
        alertDialog.setPositiveButton("继续", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFlag = false;
                dialogFlag = false;
                onVideoPlay();
                if (time > 0) {
                    handler.sendEmptyMessageDelayed(4, time * 1000 * 60);
                }
            }
        });
        alertDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFlag = true;
                dialogFlag = false;
                finish();
            }
        });
        alertDialog.show();
    }

    /**
     * Besides binding views, it builds the adaptive track selector and the main-thread Handler
     * that the ExoPlayer path in initPlayer and play relies on.
     */
    private void mFindViewById() {
        mCenterLayout = (CenterLayout) findViewById(R.id.vitamio_centerLayout);
        mVideoView = (VideoView) findViewById(R.id.vitamio_videoview);
        mLoadingView = (LinearLayout) findViewById(R.id.buffering_indicator);
        mLoadingInfo = (TextView) findViewById(R.id.buffering_msg);
        mVideoCenter = (ImageView) findViewById(R.id.player_center_iv);
        mVideoCenter.setOnClickListener(this);
        mVideoTop = (RelativeLayout) findViewById(R.id.player_top_bar);
        mBack = (RelativeLayout) findViewById(R.id.player_back);
        mBack.setOnClickListener(this);
        mName = (TextView) findViewById(R.id.player_name);
        mDigitalClock = (DigitalClock) findViewById(R.id.clock);
        mEZUIPlayer = (EZUIPlayer) findViewById(R.id.player_ui);
        mPlayer = (SimpleExoPlayerView) findViewById(R.id.super_good_item_player);
        mainHandler = new Handler();
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
    }

    /**
     * Wires the VideoView callbacks. Both the direct URI and the stream URL resolved by
     * dealStartUrl report through these listeners.
     */
    private void initVideoView() {
        mVideoView.setMediaBufferingIndicator(mLoadingView);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i("vitamiotest", "setOnPreparedListener----");
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.GONE);
                }
                // Playback starts as soon as preparation finishes, with no user action.
                mp.start();
            }
        });

        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Buffering start, buffering end and info code 704 all hide the loading view.
                // Returning false leaves the event to the VideoView.
                switch (what) {

                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        if (mLoadingView != null) {
                            mLoadingView.setVisibility(View.GONE);
                        }
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        if (mLoadingView != null) {
                            mLoadingView.setVisibility(View.GONE);
                        }
                        break;
                    case 704:
                        if (mLoadingView != null) {
                            mLoadingView.setVisibility(View.GONE);
                        }

                        break;
                }
                Log.i("vitamiotest", "what:" + what + " ----extra:" + extra);
                return false;
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isPlayComplete = true;
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.GONE);
                }

                Log.i("vitamiotest", "setOnCompletionListener----");
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.i("vitamiotest", "what:" + what);
                Log.i("vitamiotest", "extra:" + extra);
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.GONE);
                }
                AlertDialog dialog = new AlertDialog(VitamioPlayerActivity.this);
                dialog.builder();
                dialog.setTitle("温馨提示");
                // extra -101 gets a network-connection message; every other error gets the generic
                // unknown-error text.
                switch (extra) {
                    case -101:
                        dialog.setMsg("请检查网络连接后重试");
                        break;
                    default:
                        dialog.setMsg(getString(R.string.VideoView_error_text_unknown));
                }
                dialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blocks the continue prompt before the activity closes.
                        sendFlag = true;
                        if (mVideoView.isPlaying()) {

                            mVideoView.pause();
                            mVideoView.stopPlayback();
                            Log.i("vitamiotest", "isplayingstop");
                        }
                        Log.i("vitamiotest", "isplayingstop2");
                        finish();
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
                isPlayError = true;
                // Returning true marks the error as handled by this listener.
                return true;
            }
        });

        mVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                Log.i("vitamiotest", "percent:" + percent);
                // Only values strictly between 0 and 100 are shown, e.g. 42 becomes "42%"; 0 and
                // 100 clear the label.
                if (percent > 0 && percent < 100) {
                    mLoadingInfo.setText(percent + "%");
                } else {
                    mLoadingInfo.setText("");
                }

            }
        });

        mVideoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                Log.i("vitamiotest", "onSeekComplete");
                // Playback resumes after every seek and the centre button is hidden again.
                onVideoPlay();
            }
        });

    }

    /**
     * Does nothing unless the video is playing. The centre button it shows is the way back into
     * playback through onClick.
     */
    private void onVideoPause() {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            mVideoCenter.setVisibility(View.VISIBLE);
            Log.i("vitamiotest", "onVideoPause11111");
        }
    }

    private void onVideoPlay() {
        Log.i("vitamiotest", "onVideoPlay()");
        mVideoView.start();
        mVideoCenter.setVisibility(View.GONE);
        Log.i("vitamiotest", "mVideoView.start()");
    }

    /**
     * After completion the URI is set again, which restarts from the beginning through the
     * prepared listener. Otherwise a valid, paused video resumes in place.
     */
    private void onClickPlayButton() {
        if (isPlayComplete) {
            mVideoView.setVideoURI(playUri);
            isPlayComplete = false;
        } else if (mVideoView.isValid()) {
            if (!mVideoView.isPlaying()) {
                onVideoPlay();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.player_center_iv:
                // Ignored while the continue prompt is open. Otherwise it resumes, re-enables the
                // prompt and schedules it again.
                if (!dialogFlag) {
                    sendFlag = false;
                    onVideoPlay();
                    if (time > 0) {
                        handler.sendEmptyMessageDelayed(4, time * 1000 * 60);
                    }
                }

                break;
            case R.id.player_back:
                finish();
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean val = false;
        // Two pointers are handled as a pinch. ACTION_MASK strips the pointer index from
        // POINTER_DOWN and POINTER_UP, while ACTION_MOVE carries none.
        if (event.getPointerCount() == 2) {
            int action = event.getAction();
            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                lastX = event.getX(0) - event.getX(1);
                lastY = event.getY(0) - event.getY(1);
                // 两指间的距离
                lastDistance = Math.sqrt((lastX * lastX) + (lastY * lastY));
            } else if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
                lastX = 0;
                lastY = 0;
                lastDistance = 0;
            } else if (action == MotionEvent.ACTION_MOVE) {

                lastX = event.getX(0) - event.getX(1);
                lastY = event.getY(0) - event.getY(1);
                double distance = Math.sqrt((lastX * lastX) + (lastY * lastY));    //新的距离
                // The change is truncated to whole pixels and divided by 100. Example: fingers
                // moving from 200 px to 250 px apart give v = 50 and f = 0.5; moving closer gives
                // a negative factor.
                int v = (int) (distance - lastDistance);                                    //新的距离-旧的距离
                float f = v / 100f;

                // 按距离变化缩放视频
                mVideoView.scaleVideo(f);
                lastDistance = distance;    //新的距离作为旧的距离
                isScale = true;

            }
            val = super.onTouchEvent(event);
        } else {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                isScale = false;
                isDoubleClike = false;
                // A tap more than 300 ms after the first one starts a new pair, so count goes back
                // to 1 below.
                if (firstClick != 0 && System.currentTimeMillis() - firstClick > 300) {
                    count = 0;
                }
                count++;
                if (count == 1) {
                    firstClick = System.currentTimeMillis();
                } else if (count == 2) {
                    lastClick = System.currentTimeMillis();
                    //判断俩次点击的时间间隔（单位毫秒）
                    if (lastClick - firstClick < 300) {
                        isDoubleClike = true;
                        mVideoView.setViewSize(dm.widthPixels, dm.heightPixels);
                    }
                }

            } else if (!isDoubleClike && !isScale && action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL) {
                if (isShowTopbar) {
                    isShowTopbar = false;
                    Tool.translateAnimation(mVideoTop, 0, 0, -1, 0, 300);
                    mVideoTop.setVisibility(View.VISIBLE);
                } else {
                    isShowTopbar = true;
                    Tool.translateAnimation(mVideoTop, 0, 0, 0, -1, 400);
                    mVideoTop.setVisibility(View.GONE);
                }

            }
            val = super.onTouchEvent(event);
        }
        return val;
    }

    /**
     * Resets the tap and pinch tracking fields to their starting values.
     */
    private void clear() {
        count = 0;
        firstClick = 0;
        lastClick = 0;
        lastX = 0;
        lastY = 0;
        lastDistance = 0;
    }

    private void getScreenShot() {
        try {
            if (videoFlag == 4) {
                String p = path.substring(path.indexOf("?device="), path.indexOf("&"));
                String p2 = path.substring(path.indexOf("&channel="), path.lastIndexOf("&"));
                outPath = p + p2;
            } else {
                outPath = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (outPath == null) {
            return;
        }
        Log.i("vitamiotest", "outPath -----" + outPath);
        // The frame grab and file write run on a new thread. The output is
        // <sdcard>/bbyimage/videoImage/<outPath>.jpg, overwritten at JPEG quality 100 each time.
        Thread thr = new Thread() {
            @Override
            public void run() {
                if (mVideoView == null) {
                    Log.i("vitamiotest", "mVideoView==null -----");
                } else {
                    Log.i("vitamiotest", "jietu -----");
                    Bitmap bmp = mVideoView.getCurrentFrame();
                    if (bmp != null) {
                        Log.i("tamiotest22", "bmp != null");
                        FileOutputStream fos = null;
                        try {
                            String savePath = Tool.getSDCardPath() + "/bbyimage/videoImage";
                            File tpath = new File(savePath);
                            if (!tpath.exists()) {
                                tpath.mkdirs();
                            }
                            fos = new FileOutputStream(savePath + "/" + outPath + ".jpg");
                            Log.i("tamiotest22", "fos = new FileOut");
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            Log.i("tamiotest22", "bmp.compress");
                            // The bitmap is recycled right after compressing; the file length is
                            // then logged as a size check.
                            bmp.recycle();
                            File file = new File(savePath + "/" + outPath + ".jpg");
                            Log.i("tamiotest22", "length:" + file.length());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Log.i("tamiotest22", "e:" + e.toString());
                        } finally {
                            try {
                                if (fos != null) {
                                    fos.close();
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        Log.i("tamiotest22", "bmp=== null");
                    }
                }
                // A Thread built without a Runnable does nothing in Thread.run, so this call adds
                // no work.
                super.run();
            }
        };
        thr.start();
    }

    /**
     * Switches the visible player to EZUIKit. The SDK needs the app key and access token set
     * before setUrl, and its onPrepared callback starts playback.
     */
    private void preparePlay() {
        mVideoView.setVisibility(View.GONE);
        mEZUIPlayer.setVisibility(View.VISIBLE);
        EZUIKit.setDebug(true);
        // 必须设置. 所使用的账户的appkey
        EZUIKit.initWithAppKey(getApplication(), appkey);
        EZUIKit.setAccessToken(accesstoken);
        mEZUIPlayer.setLoadingView(mLoadingView);
        mEZUIPlayer.setCallBack(new EZUIPlayer.EZUIPlayerCallBack() {
            @Override
            public void onPlaySuccess() {
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPlayFail(EZUIError ezuiError) {

                // Only an error string equal, ignoring case, to "UE108" leads to the toast and
                // closing dialog; other failures are ignored here.
                if (!ezuiError.getErrorString().equals("UE104")
                        && ezuiError.getErrorString().equalsIgnoreCase("UE108")) {
                    Toast.popupToast(VitamioPlayerActivity.this, "未找到录像文件");
                    showDialog("未找到录像文件");
                }
            }

            @Override
            public void onVideoSizeChange(int i, int i1) {

            }

            @Override
            public void onPrepared() {
                mEZUIPlayer.startPlay();
            }

            @Override
            public void onPlayTime(Calendar calendar) {

            }

            @Override
            public void onPlayFinish() {

            }
        });
        mEZUIPlayer.setUrl(path);
    }

    /**
     * Persists freeTimeCount and the current date as strings under "lookedtime" and
     * "lookedtimeuptime". This only happens for xjflag "1" with free viewing, after onCreate got
     * past its guards. apply() writes in the background.
     */
    private void upLookTime() {
        if (xjflag.equals("1")) {
            if (networkUtil != null) {
                if (isFreeTime) {
                    SharedPreferences info = getSharedPreferences("info", 0);
                    SharedPreferences.Editor editor = info.edit();
                    editor.putString("lookedtime", freeTimeCount + "");
                    Log.i("testuplook", "freeTimeCount:" + freeTimeCount);
                    Log.i("testuplook", "DateUtils.getCurrentDate():" + DateUtils.getCurrentDate());
                    editor.putString("lookedtimeuptime", DateUtils.getCurrentDate() + "");
                    editor.apply();
                    Log.i("testuplook", "TimeConsts.SP_LOOKEDTIME:" + info.getString("lookedtime", ""));
                }

            }
        }
    }

    // ExoPlayer 播放器
    private SimpleExoPlayerView mPlayer;
    /**
     * Adaptive track selector created in mFindViewById and passed to each new SimpleExoPlayer.
     */
    private TrackSelector trackSelector;
    /**
     * Null until initPlayer runs, and set back to null by releasePlayer.
     */
    private SimpleExoPlayer player;

    /**
     * The ExoPlayer listener callbacks below are all left empty.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    /**
     * Any earlier instance is released first, so only one player holds the view. The new one hides
     * the built-in controls, starts as soon as it is ready and reports to this activity.
     */
    private void initPlayer() {
        if (player != null) {
            releasePlayer();
        }
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        mPlayer.setUseController(false);
        mPlayer.setPlayer(player);
        player.setPlayWhenReady(true);
        player.addListener(this);
    }

    /**
     * Despite the parameter name, the address is loaded as an HLS stream. Audio is muted, and
     * prepare keeps the current position and state.
     */
    private void play(Uri mp4VideoUri) {
        initPlayer();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "com.galdeto.bbyclient"), bandwidthMeter);
        MediaSource videoSource = new HlsMediaSource(mp4VideoUri, dataSourceFactory, mainHandler, null);
        player.setVolume(0f);
        player.prepare(videoSource, false, false);
    }

    /**
     * Reports the play-when-ready request, not whether frames are actually playing; false when no
     * player exists.
     */
    public boolean isPlay() {
        // 返回是否处于播放状态
        return player != null && player.getPlayWhenReady();
    }

    /**
     * The listener is removed before release. Nulling the field lets isPlay report false and
     * initPlayer build a fresh player.
     */
    private void releasePlayer() {
        if (player != null) {
            player.removeListener(this);
            player.release();
            player = null;

        }
    }
}
