/*
 * Shows a second, undimmed popup pinned to the top-right corner. It reuses DialogActivity's setup
 * through super.onCreate, then replaces the content with activity_im_dialog and shrinks the window
 * to wrap that content.
 */
package com.galdeto.bbyclient.main;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;

import com.galdeto.bbyclient.MyApplication;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.ScreenUtils;

public class IMDialogActivity extends DialogActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);// 设置弹框靠右上角
		this.setFinishOnTouchOutside(true);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// 背景不变暗
		params.dimAmount=0.0f;
		int width = ScreenUtils.getScreenWidth(this);
		int h = ScreenUtils.getStatusHeight(this);// 获取状态栏高度
		int sh = ScreenUtils.getScreenHeight(this);
		// The window is offset 18 from the right edge and 7.5% of the screen height down; a
		// 1920-pixel-tall screen gives y = 144.
		double d = sh*0.075;
		params.x = 18;
		params.y = (int) d;
		
		Log.i("testdialog", "width:"+width);
		Log.i("testdialog", "sh:"+sh);
		Log.i("testdialog", "h:"+h);
		Log.i("testdialog", "d:"+d);
		Log.i("testdialog", "params.y:"+params.y);
		getWindow().setAttributes(params);
		
		
		setContentView(R.layout.activity_im_dialog);
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	 
		findViewById(R.id.ll_creattribe).setOnClickListener(this);
		findViewById(R.id.ll_addfriend).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Overrides the parent's menu handling: only the add-friend entry reacts, by closing the
		// window. The other entry with a listener falls to default and leaves the window open.
		switch (v.getId()) {
		case R.id.ll_addfriend:
			finish();
		
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		MyApplication.getInstance().removeActivity(this);// 把Activity移除
	}
}
