/*
 * Shows a page given in the Intent inside a WebView, with a back button, a title from the "name"
 * extra and, when "flag" is true, a share button. Sharing goes through the Umeng share SDK with
 * the same url, "title" as share title, "name" as description and "img" or a bundled icon as
 * thumbnail; outcomes come back through umShareListener, and onActivityResult must pass results on
 * to the SDK. The back key steps back through the page history before leaving.
 */
package com.galdeto.bbyclient.web;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.utils.Toast;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 网页浏览：文章、公告、视频、用户协议等。
 * 登录前（登录页、广告页）也会打开，所以不继承 BaseActivity（它在未登录时会跳回 HCActivity）。
 * flag 为 true 的文章可以分享（标题 title、图片 img、网址 url）
 */
public class WebActivity extends FragmentActivity {

	private WebView webView;
	private String url;
	private String name;
	private String title;
	private String img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// A missing extra gives null; url is loaded as it is.
		url = getIntent().getStringExtra("url");
		name = getIntent().getStringExtra("name");
		title = getIntent().getStringExtra("title");
		img = getIntent().getStringExtra("img");

		((TextView) findViewById(R.id.tv_title)).setText(name);
		// 返回
		findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 分享
		if (getIntent().getBooleanExtra("flag", false)) {
			// The button stays hidden unless flag is true, so share() only runs for shareable
			// pages.
			findViewById(R.id.btnshare).setVisibility(View.VISIBLE);
			findViewById(R.id.btnshare).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share();
				}
			});
		}
		webSet();
	}

	private void webSet() {
		webView = (WebView) findViewById(R.id.webView);
		WebSettings ws = webView.getSettings();
		ws.setBuiltInZoomControls(false);  //不显示缩放按钮
		ws.setUseWideViewPort(true);       //使用宽视口
		ws.setLoadWithOverviewMode(true);  //自适应屏幕
		// JavaScript and DOM storage are on so that script-driven pages and pages using web
		// storage work.
		ws.setJavaScriptEnabled(true);     // 允许执行javascrip脚本
		ws.setDomStorageEnabled(true);

		// Without a WebChromeClient the WebView ignores JavaScript dialogs such as alert.
		webView.setWebChromeClient(new WebChromeClient());
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}

	private void share() {
		UMImage image;
		// An empty or missing img falls back to the bundled share icon.
		if (!TextUtils.isEmpty(img)) {
			image = new UMImage(WebActivity.this, img);//设置缩略图
		} else {
			image = new UMImage(WebActivity.this, R.drawable.shareicon);
		}
		// Only these four platforms appear in the share panel.
		SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
		//分享图文
		UMWeb web = new UMWeb(url);
		web.setTitle(title);//标题
		web.setThumb(image);  //缩略图
		web.setDescription(name);//描述

		new ShareAction(WebActivity.this).setDisplayList(displaylist)
				.withMedia(web)
				.setCallback(umShareListener).open();
	}

	/**
	 * Each callback shows a toast with the platform name and the outcome; onStart does nothing.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {
		}

		@Override
		public void onResult(SHARE_MEDIA share_media) {
			Toast.popupToast(WebActivity.this, share_media + " 分享成功啦");
		}

		@Override
		public void onError(SHARE_MEDIA share_media, Throwable throwable) {
			Toast.popupToast(WebActivity.this, share_media + " 分享失败啦");
		}

		@Override
		public void onCancel(SHARE_MEDIA share_media) {
			Toast.popupToast(WebActivity.this, share_media + " 分享取消了");
		}
	};

	/**
	 * 分享回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share SDK needs the result from the platform app it opened; without this forward it
		// cannot pass that outcome on to umShareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 网页能后退时先后退
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// 停止网页里的视频和声音
		webView.destroy();
		super.onDestroy();
	}
}
