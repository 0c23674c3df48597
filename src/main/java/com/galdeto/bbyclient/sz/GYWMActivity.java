/*
 * Shows an about page with a fixed header title, the add button hidden, and a version line built
 * from the package manager. Tapping the iv_wxgzpt image writes its bitmap to a file through
 * PicLoadTask. When a path comes back, the file is passed to the media scanner so it shows up in
 * the gallery.
 */
package com.galdeto.bbyclient.sz;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.PicLoadTask;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;

public class GYWMActivity extends BaseActivity{		
		
	private ImageView iv_wxgzpt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gywm);
		
		// Both callbacks report completion at once with state 0, so pulling only plays the
		// animation and nothing is reloaded.
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh));
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// 加载操作
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
		
		findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		((TextView)findViewById(R.id.tv_version)).setText(getVersionName()+" 版("+getVersionCode(this)+")");
		((TextView)findViewById(R.id.activity_title)).setText("关于我们");
		findViewById(R.id.activity_add).setVisibility(View.GONE);
		
		iv_wxgzpt=(ImageView) findViewById(R.id.iv_wxgzpt);
		iv_wxgzpt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				saveEWM();
			}
		});
	}
	
	/**
	      * 获取程序版本名称
	      * @return 当前应用的版本名称
	      */
	    private String getVersionName(){
	    	// Starts empty, so a failed package lookup leaves the version text blank rather than
	    	// null.
	    	String versionName = "";
	    	PackageManager packageManager = getPackageManager();
	    	PackageInfo packageInfo;
			try {
				packageInfo =packageManager.getPackageInfo(getPackageName(), 0);
			    versionName=packageInfo.versionName;
	    	
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}  
	    	return versionName;
	    }
	    
	    
	   /**
	         * 获取当前程序的版本号
	         * */  
	    public static int getVersionCode(Context context)  
	    {  
	        // Stays 0 if the lookup throws, which shows as "(0)" in the version line.
	        int versionCode = 0;  
	        try  
	        {  
	            //获取软件版本号，对应AndroidManifest.xml下android:versionCode  
	            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;  
	        } catch (PackageManager.NameNotFoundException e)  
	        {  
	            e.printStackTrace();  
	        }  
	        return versionCode;  
	    }  
	    
	    /**
	     * 保存二维码图片
	     */
	    private void saveEWM(){		    
			// This toast appears before any check, so it shows even when nothing ends up being
			// saved.
			Toast.popupToast(this, "正在保存图片……");
			
			Drawable d = iv_wxgzpt.getDrawable();
			// Saving needs a drawable and a successful PicLoadTask.Init; otherwise the method
			// returns silently after the first toast.
			if (d != null && PicLoadTask.Init(this)) {
				// The cast requires the image view to hold a BitmapDrawable; any other Drawable
				// type throws ClassCastException here.
				BitmapDrawable bd = (BitmapDrawable) d;
				Bitmap bm = bd.getBitmap();
				String s = PicLoadTask.savePic(bm,"bbygzh.png");
				// An empty returned path means the save failed; a non-empty one is shown in the
				// toast and passed on to the scanner.
				if (!s.equals("")) {
					Toast.popupToast(this, "图片已保存" + "(" + s + ")");
					updateGallery(s);
				} else {
					Toast.popupToast(this, "保存失败");
				}
			}
		}
		
		private void updateGallery(String filename)
		{
			// Null MIME types let the scanner work out the type from the file extension; the
			// callback only logs the path and the resulting URI.
			MediaScannerConnection.scanFile(this, new String[] {filename}, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						Log.i("ExternalStorage", "Scanned " + path + ":");
						Log.i("ExternalStorage", "-> uri=" + uri);
					}
				});
		}
}
