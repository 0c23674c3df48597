/*
 * Shows a splash ad from the ad server and closes itself after a countdown or a skip. It reads
 * depid, xjflag and artid from the "info" preferences, requests the ad, and by its Type shows an
 * image file, a video file or a web page. An image or video is reused from disk when the stored ad
 * id and file still match; otherwise it is downloaded on a background thread and the new details
 * are saved to preferences. All display and timing go through the handler's message codes: 1
 * download done, 2 countdown tick, 3 finish, 4 poll until closing is allowed. Showing and clicking
 * the ad are each reported to the server through skipRecord.
 */
package com.galdeto.bbyclient.ad;

import com.galdeto.bbyclient.utils.URLList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.MyApplication;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.FileDown;
import com.galdeto.bbyclient.utils.PicLoadTask;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.web.WebActivity;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.util.Map;

/**
 * 广告页
 */

public class AdActivity extends Activity implements NetworkInterface{

    /**
     * getAdData fills the placeholders with depid, then xjflag; the position id is fixed at 1.
     */
    private static final String ADURL = URLList.AD_1 + "/ad/api/GetAd?depid=%s&xjflag=%s&PositionId=1";
    /**
     * skipRecord fills in artid, the ad id and an event type: "1" when the ad is shown, "2" when
     * it is clicked through.
     */
    private static final String urlRZ = URLList.AD_1 + "/ad/api/UploadLog?artid=%s&Adid=%s&Type=%s&Cliente=1&IP=1";

    private LinearLayout image_type_ad,web_type_ad;
    private RelativeLayout video_type_ad;
    private ImageView iv_content_ad;
    private LinearLayout ll_skip_ad;
    private TextView tv_time_ad;

    private String xjflag;
    /**
     * Seconds left on the countdown, taken from the ad's "Long" field and lowered by one on each
     * message 2.
     */
    private int timeAd;
    private String skipUrlAd;
    /**
     * Set when the countdown reaches zero, the user skips or the ad request fails; once set,
     * pending ticks change nothing.
     */
    private boolean stopTime=false;
    /**
     * Read from preferences in saveAdData and only checked in onPause.
     */
    private boolean isCaCheAd;
    private String contentPathAd;
    private String typeAd;
    /**
     * Path of the ad file on disk; handler case 1 deletes the old file when a new path replaces
     * it.
     */
    private String localcontentAd;
    private String idAd;
    private NetworkUtil networkUtil;
    /**
     * Together with stopTime, decides in stateSkip whether the page may close.
     */
    private boolean adCaCheSucc=false;

    private VideoView mVideoView;
    private String mVideoPath;
    private MyWebView webView;


    private String depid;
    private String artid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        MyApplication.getInstance().addActivity(this);
        networkUtil = new NetworkUtil(this);
        initAdView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The reload runs only when the cache flag from preferences is set and the type is "2";
        // any exception is printed and the pause goes on.
        if (isCaCheAd) {
            if (typeAd!=null&&typeAd.equals("2")) {
                try {
                    webView.reload();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onPause();
    }

@Override
protected void onDestroy() {

    // The WebView is detached from its parent before destroy so the view tree keeps no destroyed
    // view.
    if (webView!=null){
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent!=null){
            parent.removeView(webView);
        }
        webView.removeAllViews();
        webView.destroy();
    }

    super.onDestroy();
    // Drops pending ticks, polls and finish messages so none of them run after the activity is
    // gone.
    handler.removeCallbacksAndMessages(null);
    System.gc();
    MyApplication.getInstance().removeActivity(this);
}
    @Override
    public void onDataReceived(int what, Map<String, Object> data) {
        // The codes match the ids given to requestData: 1 is the ad request, 2 is the log upload,
        // whose reply is ignored.
        switch (what){
            case 1:
                saveAdData(data);
                break;
            case 2:
                break;
        }
    }

    @Override
    public void onErrorOccured(int errorCode, String errorMessage) {
        switch (errorCode){
            case 1:
                // When the ad request fails, both flags are set so the check closes the page.
                adCaCheSucc=true;
                stopTime=true;
                handler.sendEmptyMessage(4);
                break;
            case 2:

                break;
        }
    }

    /**
     * Built on the main thread when the activity is created, so messages sent from the download
     * threads are handled on the UI thread.
     */
    private Handler handler =new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String localPath=msg.obj.toString();
                    // An equal path means this file is already recorded; otherwise the old file is
                    // deleted and every ad field is saved, so the next launch with the same id
                    // finds the cache in saveAdData.
                    if (!localPath.equals(localcontentAd)) {
                        Tool.deletFileByPath(localcontentAd);
                        localcontentAd=localPath;
                        SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("localpathspalshad",localPath);
                        editor.putBoolean("iscachespalshad",true);
                        editor.putString("idspalshad",idAd);
                        editor.putString("typespalshad",typeAd);
                        editor.putString("contentspalshad",contentPathAd);
                        editor.putString("skipurlspalshad",skipUrlAd);
                        editor.putInt("timespalshad",timeAd);
                        editor.apply();
                    }
                    adCaCheSucc=true;
                    initAd();
                    break;
                case 2:
                    // Example: timeAd 3 shows 3, then 2, 1 and 0 a second apart, and at 0
                    // reseTimeAd finishes the page.
                    if(!stopTime) {
                        Log.i("testadtest","handtimeAd:"+timeAd);
                        timeAd--;
                        reseTimeAd();
                    }
                    break;
                case 3:
                    finish();
                    break;
                case 4:
                    stateSkip();
                    break;
            }

            return true;
        }
    });

    private void initAdView(){
        image_type_ad = (LinearLayout) findViewById(R.id.image_type_ad);
        video_type_ad = (RelativeLayout) findViewById(R.id.video_type_ad);
        web_type_ad = (LinearLayout) findViewById(R.id.web_type_ad);
        ll_skip_ad = (LinearLayout) findViewById(R.id.ll_skip_ad);

        ll_skip_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting stopTime first keeps a tick already queued from changing the display
                // before finish runs.
                stopTime=true;
                handler.sendEmptyMessage(3);
            }
        });
        findViewById(R.id.ll_adcontent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click does nothing without a target URL; with one, the click is reported as
                // type "2" before the web page opens and this page closes.
                if (!Tool.isEmptyOfString(skipUrlAd)){
                    skipRecord("2");
                    Intent intent = new Intent();
                    intent.setClass(AdActivity.this, WebActivity.class);
                    intent.putExtra("url",skipUrlAd);
                    startActivity(intent);
                    finish();
                }
            }
        });
        tv_time_ad = (TextView) findViewById(R.id.tv_time_ad);
        iv_content_ad = (ImageView) findViewById(R.id.iv_content_ad);
        SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
        depid=sp.getString("depid","");
        xjflag=sp.getString("xjflag","");
        artid=sp.getString("artid","");
        // If any of the three values is missing, the page closes without asking the server.
        if (Tool.isEmptyOfString(depid) ||Tool.isEmptyOfString(xjflag) || Tool.isEmptyOfString(artid)){
            finish();
        }else {
            getAdData();
        }
    }

    private void getAdData(){
        String url=String.format(ADURL,depid,xjflag);

        RequestParams params=new RequestParams(url);
        networkUtil.requestData(1,params);
    }

    private void skipRecord(String type){
        String url=String.format(urlRZ,artid,idAd,type);
        RequestParams params=new RequestParams(url);
        networkUtil.requestData(2,params);
    }

    private void stateSkip(){
        // Re-checks once a second until both flags hold; on the error path both are already set,
        // so the first call closes the page.
        if (adCaCheSucc&&stopTime){
            handler.sendEmptyMessage(3);
        }else {
            handler.sendEmptyMessageDelayed(4,1000);
        }
    }

    /**
     * 如果没有缓存，下载广告
     */
    private void noCaCheAd(final String imageUrl){
        PicLoadTask.Init2(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                //如果不是同一张图片重新下载;
                Bitmap bitmap = null;
                // Runs on a worker thread; the saved path or the failure is handed back to the UI
                // thread as message 1 or 3.
                bitmap = Tool.getBitmap(imageUrl);
                String path=PicLoadTask.savePicNotCompress(bitmap, PicLoadTask.getPicNameFromUrl(imageUrl));
                // If the download or save gives no path, the page closes.
                if (!Tool.isEmptyOfString(path)){
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = path;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        }).start();
    }

    private void noCaCheAdVideo(final String pathUrl,final String fileName){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path= FileDown.download(pathUrl,fileName);
                if (!Tool.isEmptyOfString(path)) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = path;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        }).start();
    }

    private void initAd(){
        // "1" is an image, "2" a video, "3" a web page; for any other value nothing is shown, but
        // the countdown still runs and the display is still reported.
        switch (typeAd) {
            case "1":
                setAdImageContent(localcontentAd);
                break;
            case "2":
                setAdVideoView(localcontentAd);
                break;
            case "3":
                setAdWebContent();
                break;
        }
        reseTimeAd();
        skipRecord("1");
    }
    private void setAdImageContent(String imageLocalPath){
        image_type_ad.setVisibility(View.VISIBLE);
        Bitmap bitmap= BitmapFactory.decodeFile(imageLocalPath);
        iv_content_ad.setImageBitmap(bitmap);
    }

    private void reseTimeAd(){
        // The current value is drawn before the zero check, so 0 is shown at the moment the page
        // closes.
        tv_time_ad.setText(timeAd+"");
        ll_skip_ad.setVisibility(View.VISIBLE);
        if (timeAd==0){
            stopTime=true;
            handler.sendEmptyMessage(3);
        }else {
            handler.sendEmptyMessageDelayed(2, 1000);
        }
    }

    private void saveAdData(Map<String,Object> data){
        // A missing or false Result closes the page at once.
        if (data.get("Result") != null && (boolean) data.get("Result")) {

            SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
            String oldAdId = sp.getString("idspalshad", "").toString();
            localcontentAd = sp.getString("localpathspalshad","");
            isCaCheAd = sp.getBoolean("iscachespalshad",false);
            idAd=data.get("id").toString();
            typeAd=data.get("Type").toString();
            contentPathAd= (String) data.get("Url");
            skipUrlAd= (String) data.get("ToUrl");
            // The cast expects "Long" to arrive as an Integer in the map.
            timeAd= (int) data.get("Long");
            switch (typeAd){
                case "1":
                        // The cached file is reused only when the server's ad id equals the stored
                        // one and the file is still on disk.
                        if (idAd.equals(oldAdId) && Tool.isFileExit(localcontentAd)) {
                            //已经缓存图片
                            adCaCheSucc=true;
                            initAd();
                        } else {
                            //没有缓存图片
                            noCaCheAd(contentPathAd);
                        }
                    break;
                case "2":
                        if (idAd.equals(oldAdId) && Tool.isFileExit(localcontentAd)) {
                            //已经缓存视频
                            adCaCheSucc=true;
                            initAd();
                        } else {
                            //没有缓存视频
                            String name = Tool.getNameByUrl(contentPathAd);
                            // If no file name can be taken from the URL, nothing is downloaded and
                            // the page closes.
                            if (!Tool.isEmptyOfString(name)) {
                                noCaCheAdVideo(contentPathAd, name);
                            } else {
                                finish();
                            }
                        }
                    break;
                case "3":
                        // A web ad needs no download: initAd loads its URL directly, and
                        // adCaCheSucc stays unchanged.
                        initAd();
                    break;
            }
        }else {
            finish();
        }
    }

    private void setAdVideoView(String videoPath){
        video_type_ad.setVisibility(View.VISIBLE);
        mVideoPath=videoPath;

        mVideoView = (VideoView) findViewById(R.id.vitamio_videoview);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Log.i("testadtest", "extra:" + extra);

                // Returning true marks the error as handled; the countdown keeps running and
                // closes the page as usual.
                return true;
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Setting the path again on completion loops the video until the countdown ends.
                mVideoView.setVideoPath(mVideoPath);
                mVideoView.start();
            }
        });
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.start();
    }

    private void setAdWebContent(){
        web_type_ad.setVisibility(View.VISIBLE);
        webSet();

    }

    private void webSet(){
        webView = (MyWebView) findViewById(R.id.webView);
        WebSettings ws = webView.getSettings();
        ws.setBuiltInZoomControls(false);  //不显示缩放按钮
        ws.setUseWideViewPort(true);       //使用宽视口
        ws.setLoadWithOverviewMode(true);  //自适应屏幕
        ws.setSaveFormData( true );
        // Script and DOM storage are enabled for the ad page; the plain WebViewClient keeps links
        // inside this view.
        ws.setJavaScriptEnabled(true);         // 允许执行javascrip脚本
        ws.setDomStorageEnabled(true);
        ws.setSupportMultipleWindows(true);

        webView.setWebChromeClient( new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        // Loads the remote ad URL each time; web ads are never stored on disk.
        webView.loadUrl(contentPathAd);
    }
}
