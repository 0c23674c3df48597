/*
 * Fetches one ad description from a server, using ids stored in the "info" preferences, then shows
 * it full screen as an image, a looping video or a web page with a skip countdown. Image and video
 * ads are downloaded on worker threads unless the preferences already hold a file for the same ad
 * id. Worker threads and network callbacks hand their results to the handler, which caches the
 * file details, starts display and the countdown, and finishes the activity. Request id 1 is the
 * ad fetch and id 2 uploads a display or click record.
 */
package com.galdeto.bbyclient.ad;

import com.galdeto.bbyclient.utils.URLList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.galdeto.bbyclient.MyApplication;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.FileDown;
import com.galdeto.bbyclient.utils.PicLoadTask;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.web.WebActivity;

import java.util.Map;

/**
 * 插播广告页面类
 */
public class AdVideoActivity extends Activity implements NetworkInterface {

	//广告接口地址
	private final static String ADURL = URLList.AD_2 + "/ad/api/GetAd?depid=%s&xjflag=%s&PositionId=2";
	/**
	 * Read from preferences in initAdView and substituted into ADURL by getAdData.
	 */
	private String depid;//机构id
	private String xjflag;//有无网卡标志

	/**
	 * Format arguments are artid, idAd and a record type; skipRecord is called with "1" from
	 * initAd and "2" from the background click.
	 */
	private final static String urlRZ = URLList.AD_2 + "/ad/api/UploadLog?artid=%s&Adid=%s&Type=%s&Cliente=1&IP=1";//广告跳转记录接口
	private String artid;//用户id
	//布局控件
	private MyWebView webView;//web类型广告
	private LinearLayout image_type_ad;//图片类型广告容器
	private RelativeLayout video_type_ad;//广告容器
	private LinearLayout web_type_ad;//网页类型广告容器
	private LinearLayout ll_skip_ad;//跳过容器
	private TextView tv_time_ad;//跳过显示时间控件
	private ImageView iv_content_ad;//图片类型广告显示控件
    private View mLoadingView;//缓冲加载视图

    //视频类型广告
	private VideoView mVideoView;
	private String mVideoPath;//视频地址

	/**
	 * Loaded from preferences in saveAdData and replaced by the path in handler message 1 when a
	 * new download finishes.
	 */
	private String localcontentAd;//广告本地路径
	private String idAd;//广告id
	private String contentPathAd;//广告内容路劲
	private String typeAd;//广告内容类型
	private String skipUrlAd;//广告跳转地址
	/**
	 * Seconds left, taken from the response field "Long"; decremented by each message 2.
	 */
	private int timeAd;//广告展示时间
	private boolean isCaCheAd;//广告是否有缓存
    /**
     * Set by the skip click, by a countdown reaching zero or by a failed ad request; a pending
     * message 2 then does nothing, ending the tick chain.
     */
    private boolean stopTime = false;//停止倒计时
	/**
	 * Set once a displayable ad exists or the request failed; stateSkip needs it together with
	 * stopTime before closing.
	 */
	private boolean adCaCheSucc = false;//当前广告缓存状态
    private NetworkUtil networkUtil;//网络请求类

	//异步子线程处理器
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					//没有缓存要缓存本地同时设置配置和sp缓存信息
					String localPath = msg.obj.toString();
					// A new path replaces the old cached file and rewrites the preferences, so a
					// later launch whose response has the same id can reuse the file; the same
					// path skips the rewrite.
					if (!localPath.equals(localcontentAd)) {
						Tool.deletFileByPath(localcontentAd);//删除缓存文件
						//初始化sp缓存
						localcontentAd = localPath;
						SharedPreferences sp = getSharedPreferences("info",
								Context.MODE_PRIVATE);
						Editor editor = sp.edit();
						editor.putBoolean("iscachevitamioad", true);
						editor.putString("localpathvitamioad", localcontentAd);
						editor.putString("idvitamioad", idAd);
						editor.putString("typevitamioad", typeAd);
						editor.putString("contentvitamioad", contentPathAd);
						editor.putString("skipurlvitamioad", skipUrlAd);
						editor.putInt("timevitamioad", timeAd);
						editor.apply();
					}

					//广告缓存成功
					adCaCheSucc = true;
					//初始化广告
					initAd();
					break;
				case 2:
					//跳过倒计时开始
                    if(!stopTime) {
                        Log.i("testadtest","handtimeAd:"+timeAd);
                        // Example: timeAd 5 is shown by initAd, then ticks show 4, 3, 2, 1 and 0,
                        // and at 0 reseTimeAd sends message 3, about five seconds in all.
                        timeAd--;
                        reseTimeAd();
                    }
					break;
                case 3:
                    //跳过去首页
					finish();
                    break;
				case 4:
					//跳过采用虚拟状态检测跳过是否可以用操作
					stateSkip();
					break;
			}
			return true;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_video);
		// Makes the window fill the screen whatever size the layout asks for.
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Paired with removeActivity in onDestroy.
		MyApplication.getInstance().addActivity(this);
		
		networkUtil = new NetworkUtil(this);
		initAdView();//初始化广告界面
	}
	
	@Override
	protected void onPause() {
		//初始化缓存广告类型时候，防背景卡顿
		if(isCaCheAd)
			if (typeAd != null && typeAd.equals("2")) {
				try {
					webView.reload();
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		 // webView is only assigned by webSet, so it is null unless a type "3" ad was shown.
		 if (webView != null) {
			ViewGroup parent = (ViewGroup) webView.getParent();
	        if (parent != null) {
	            parent.removeView(webView);
	        }

	        webView.removeAllViews();
			webView.destroy();
		}
		super.onDestroy();
		//清空处理器资源
		handler.removeCallbacksAndMessages(null);
		System.gc();//虚拟机回收
		MyApplication.getInstance().removeActivity(this);
	}

	@Override
	public void onDataReceived(int requestId, Map<String, Object> responseMap) {
		switch (requestId) {
			// Replies to the id 2 log upload fall to default and are ignored.
			case 1:
				//保存解析接口请求广告信息
				saveAdData(responseMap);
			    break;
			default:
				break;
		}
	}

	@Override
	public void onErrorOccured(int requestId, String errorMessage) {
		switch (requestId) {
			case 1:
				//所有情况下广告解析失败存在跳过监听
				adCaCheSucc = true;
				stopTime = true;
				// Message 4 runs stateSkip, which re-posts message 4 every second until
				// adCaCheSucc and stopTime are both true; with both set here, the first poll sends
				// 3 and closes.
				handler.sendEmptyMessage(4);
			    break;
			default:
				break;
		}
	}


	/**
	 * 初始化广告界面
	 */
	private void initAdView() {
		//初始化广告容器的显示内容
		image_type_ad = (LinearLayout) findViewById(R.id.image_type_ad);
		video_type_ad = (RelativeLayout) findViewById(R.id.video_type_ad);
		web_type_ad = (LinearLayout) findViewById(R.id.web_type_ad);

		//跳过监听
		ll_skip_ad = (LinearLayout) findViewById(R.id.ll_skip_ad);
		ll_skip_ad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stopping the countdown first keeps a queued tick from redrawing before finish.
				stopTime = true;
				handler.sendEmptyMessage(3);
			}
		});

		//广告背景跳转监听
		findViewById(R.id.ll_adcontent).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a ToUrl the background click does nothing; otherwise a type "2" record
				// is sent, the URL opens in WebActivity and this page closes.
				if (!Tool.isEmptyOfString(skipUrlAd)) {
					skipRecord("2");
					//跳过去广告网址
					Intent intent = new Intent();
					intent.setClass(AdVideoActivity.this, WebActivity.class);
					intent.putExtra("url", skipUrlAd);
					startActivity(intent);
					finish();
				}
			}
		});

		//跳过显示时间
		tv_time_ad = (TextView) findViewById(R.id.tv_time_ad);

		iv_content_ad = (ImageView) findViewById(R.id.iv_content_ad);
		//开始缓冲加载
		mLoadingView = (LinearLayout)findViewById(R.id.buffering_indicator);
        // Stays visible until skipRecord hides it, which happens on display or on a background
        // click.
        mLoadingView.setVisibility(View.VISIBLE);

		//广告请求接口参数
		SharedPreferences sp = getSharedPreferences("info",
				Context.MODE_PRIVATE);
		depid = sp.getString("depid", "");
		xjflag = sp.getString("xjflag", "");
		artid = sp.getString("artid", "");
		// All three values go into the request and log URLs; if any is empty the page closes
		// without a request.
		if (!Tool.isEmptyOfString(depid) && !Tool.isEmptyOfString(xjflag) && !Tool.isEmptyOfString(artid)) {
			//请求广告
			getAdData();
		} else {
			//参数不足，广告解析失败去首页
			finish();
		}
	}

	/**
	 * 广告点击关闭记录方法
	 */
    private void skipRecord(String type) {
		mLoadingView.setVisibility(View.GONE);
		String url = String.format(urlRZ,artid,idAd,type);
		RequestParams params = new RequestParams(url);
		networkUtil.requestData(2, params);
	}


	/**
	 * 请求广告
	 */
    private void getAdData() {
		// Request id 1 routes the reply through onDataReceived to saveAdData, or a failure to
		// onErrorOccured.
		String url = String.format(ADURL,depid,xjflag);
		RequestParams params = new RequestParams(url);
		networkUtil.requestData(1, params);
	}

	/**
	 * 检测跳过状态
	 */
	private void stateSkip() {
		//有缓存，没倒计时可以监听跳过
		if(adCaCheSucc && stopTime)
			handler.sendEmptyMessage(3);
		else
			handler.sendEmptyMessageDelayed(4,1000);
	}

	// 缓存广告其他方式
	private void noCaCheAd(final String contentPathAd) {
		// The image is fetched and saved uncompressed, under a name taken from its URL, on a
		// worker thread; success posts message 1, failure message 3.
		PicLoadTask.Init2(this);//初始化图片文件夹
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = Tool.getBitmap(contentPathAd);
				//保存图片
				String path = PicLoadTask.savePicNotCompress(bitmap,
						PicLoadTask.getPicNameFromUrl(contentPathAd));
				// An empty path closes the page.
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

	//视频广告缓存方法
	private void noCaCheAdVideo(final String contentPathAd, final String name) {

		// Downloads on a worker thread; a non-empty path goes to message 1, which records the
		// cache details and shows the video.
		new Thread(new Runnable() {
			@Override
			public void run() {
				//保存视频
                String path = FileDown.download(contentPathAd, name);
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

	/**
	 * 缓存成功后的广告初始化方法
	 */
	private void initAd() {
		//1：图片，2：视频，3：页面
		switch (typeAd) {
			// A type matching no case shows no content, but the countdown and the record upload
			// still run.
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
		//倒计时开始
		reseTimeAd();
		//广告记录
		skipRecord("1");
	}

	/**
	 * 显示图片广告内容
	 */
	private void setAdImageContent(String imageLocalPath) {
		image_type_ad.setVisibility(View.VISIBLE);
		// Decodes from the field; the only caller passes that same field as the argument.
		Bitmap bitmap = BitmapFactory.decodeFile(localcontentAd);
		iv_content_ad.setImageBitmap(bitmap);
	}

	/**
	 * 重置倒计时
	 */
	private void reseTimeAd() {
		// At zero the page closes at once, so a server time of 0 closes it as soon as the ad is
		// initialized; otherwise the next tick comes in one second.
		tv_time_ad.setText(timeAd + "");
		ll_skip_ad.setVisibility(View.VISIBLE);
		if(timeAd ==0){
			stopTime = true;
			handler.sendEmptyMessage(3);
		}else{
			handler.sendEmptyMessageDelayed(2, 1000);
		}
	}

	/**
	 * 保存广告数据模块
	 */
	private void saveAdData(Map<String, Object> responseMap) {
		//返回有广告数据
		if (responseMap.get("Result") != null && (Boolean) responseMap.get("Result")) {
			//获取缓存广告id
			SharedPreferences sp = getSharedPreferences("info",
					Context.MODE_PRIVATE);
			// The previous ad id and its local path decide whether the cached file can be reused.
			String oldAdId = sp.getString("idvitamioad", "").toString();
			localcontentAd = sp.getString("localpathvitamioad", "");
			isCaCheAd = sp.getBoolean("iscachevitamioad", false);
			idAd = responseMap.get("id").toString();
			typeAd = responseMap.get("Type").toString();
			contentPathAd = (String) responseMap.get("Url");
			skipUrlAd = (String) responseMap.get("ToUrl");
			// Cast straight to Integer, so the response must carry "Long" as an integer.
			timeAd = (Integer) responseMap.get("Long");
			//1：图片，2：视频，3：页面
			switch (typeAd) {
				case "1":
					//判断是否有缓存
					if (idAd.equals(oldAdId) && Tool.isFileExit(localcontentAd)) {
						//初始化广告
						adCaCheSucc = true;
						// Reusing the file bypasses message 1, so the success flag is set here
						// directly.
						initAd();
					} else {
						// 缓存广告其他方式
						noCaCheAd(contentPathAd);
					}
					break;
				case "2":
					if (idAd.equals(oldAdId) && Tool.isFileExit(localcontentAd)) {
						//初始化广告
						adCaCheSucc = true;
						initAd();
					} else {
						// Only video needs a file name; type "3" needs no local file because
						// webSet loads contentPathAd directly.
						String name = Tool.getNameByUrl(contentPathAd);//获取文件名称
						// An empty file name skips the download and closes the page.
						if (!Tool.isEmptyOfString(name))
							noCaCheAdVideo(contentPathAd, name);
						else
							finish();
					}
					break;
				case "3":
					//直接初始化广告
					initAd();
					break;
			}
		} else {
			// A missing or false Result closes the page.
			finish();
		}
	}

	/**
	 * 设置显示插播广告视频
	 *
	 * @param videoPath 广告视频播放地址
	 */
	private void setAdVideoView(String videoPath) {
		//显示广告容器视频广告
		video_type_ad.setVisibility(View.VISIBLE);

		// Kept in a field so the completion listener can restart the same file.
		mVideoPath = videoPath;
		mVideoView = (VideoView) findViewById(R.id.video_view);
		//准备视频监听
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				//准备完毕开始播放
				mediaPlayer.start();
			}
		});
		//发生错误监听
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				Log.i("testadtest","extra:"+extra);

				// Returning true marks the error handled, so VideoView shows no error dialog and
				// does not call the completion listener.
				return true;
			}
		});

		//播放完毕后循环播放
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// Resetting the path and starting again loops the video until the page closes.
				mVideoView.setVideoPath(mVideoPath);
				mVideoView.start();
			}
		});
		//设置视频地址
		mVideoView.setVideoPath(mVideoPath);
		//视频播放
		mVideoView.start();
	}

	//配置web广告
	private void setAdWebContent() {
        web_type_ad.setVisibility(View.VISIBLE);
        webSet();
    }

	//webview加载网页
	private void webSet() {

		// JavaScript, DOM storage and multiple windows are enabled for the ad page; the plain
		// WebViewClient keeps link navigation inside this view.
		webView = (MyWebView) findViewById(R.id.webView);
		WebSettings ws = webView.getSettings();
		ws.setBuiltInZoomControls(false);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setSaveFormData(true);
		ws.setJavaScriptEnabled(true);
		ws.setDomStorageEnabled(true);
		ws.setSupportMultipleWindows(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(contentPathAd);
	}
	
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Defers entirely to the default key handling.
		 return super.onKeyDown(keyCode, event);
	 }

}
