/*
 * Base screen built on AppCompatActivity that registers itself with the application on create and
 * unregisters on destroy, tints the status bar, and copies the saved server root into the shared
 * static URLList.ROOT. On every resume it checks that the root is set and that
 * FucationTool.isClean() is false. Otherwise it reloads the root, opens HCActivity and calls
 * AppExit on the current activity.
 */
package com.galdeto.bbyclient;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.galdeto.bbyclient.common.AppManager;
import com.galdeto.bbyclient.compat.StatusBarCompat2;
import com.galdeto.bbyclient.compat.SystemBarTintManager;
import com.galdeto.bbyclient.login.FucationTool;
import com.galdeto.bbyclient.login.HCActivity;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.URLList;

/**
 * 基类 Activity
 */
public class BaseActivity extends AppCompatActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy; both calls delegate to AppManager.
		MyApplication.getInstance().addActivity(this);
		StatusBarCompat2.translucentStatusBar(this);
		StatusBarCompat2.translucentStatusBar(this);
		// Tinting is applied only from API 19 upward; older devices keep the default bar.
		if (Build.VERSION.SDK_INT >= 19) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.colorBlue);
		}
		// An absent "root" key yields "", which onResume treats as unset.
		String root = getSharedPreferences("info",0).getString("root","");
		URLList.ROOT=root;
	}


	@Override
	protected void onResume() {
		super.onResume();

		// ROOT is static and shared by every screen, so this check sees the value most recently
		// written by any of them.
		if(!TextUtils.isEmpty(URLList.ROOT)&& !FucationTool.isClean()){
			Log.i("BaseActivity","UrlList.root=="+URLList.ROOT);

		}else {
			Log.i("BaseActivity","UrlList.root==null"+URLList.ROOT);
			String root = getSharedPreferences("info",0).getString("root","");
			URLList.ROOT=root;
			startActivity(new Intent(AppManager.getAppManager().currentActivity(),HCActivity.class));
			AppManager.getAppManager().AppExit( AppManager.getAppManager().currentActivity());
			System.gc();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Toast.dismiss();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		System.gc();
		MyApplication.getInstance().removeActivity(this);
	}

}
