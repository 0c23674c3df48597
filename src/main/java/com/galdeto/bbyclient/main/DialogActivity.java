/*
 * Shows a small top-anchored menu window that closes on an outside tap and routes to posting, the
 * saved-post list or the blocking screen. onCreate reads classid, depid and addflag from the
 * launching intent and decides which entries are visible. Each menu tap starts the target screen,
 * passes classid on, and finishes the menu. The activity registers with MyApplication on create
 * and unregisters on destroy.
 */
package com.galdeto.bbyclient.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.galdeto.bbyclient.MyApplication;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.jygy.JYGYUpLoadActivity;

public class DialogActivity extends Activity implements View.OnClickListener {
	private String classid,depid,addflag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		getWindow().setGravity(Gravity.TOP);// 设置弹框靠上
		this.setFinishOnTouchOutside(true);
		setContentView(R.layout.activity_dialog);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);// 或者在布局文件里的根布局加上android:layout_width="match_parent"
		classid=getIntent().getStringExtra("classid");
		depid=getIntent().getStringExtra("depid");
		addflag= getIntent().getStringExtra("addflag");
		SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		String shenfen = sp.getString("shenfen", "");
		// The blocking entry shows only when the stored shenfen is exactly "3". A missing value
		// reads as "" and hides it.
		if(shenfen.equals("3")){
			findViewById(R.id.ll_shield).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.ll_shield).setVisibility(View.GONE);
		}
		findViewById(R.id.activity_finsh).setOnClickListener(this);
		findViewById(R.id.ll_collect).setOnClickListener(this);
		findViewById(R.id.ll_edit).setOnClickListener(this);
		findViewById(R.id.ll_shield).setOnClickListener(this);
		
		// An addflag of "0" hides the posting entry, and any other value shows it. Without the
		// extra, the layout's default visibility stays.
		if(addflag!=null){
			if (addflag.equals("0")) {//有发帖权限 才显示下拉布局中的发帖功能
				findViewById(R.id.ll_edit).setVisibility(View.GONE);
			} else {
				findViewById(R.id.ll_edit).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_finsh:// 关闭界面
			finish();
			break;
		case R.id.ll_edit:// 发帖
			// Posting also forwards depid. The other two targets receive only classid and the
			// format marker.
			Intent i2 = new Intent(this, JYGYUpLoadActivity.class).putExtra("classid", classid).putExtra("format", "format").putExtra("depid",depid);
			startActivity(i2);
			finish();
			break;
		case R.id.ll_collect:// 我的收藏
			Intent i3 = new Intent(this, CollectionActivity.class).putExtra("classid", classid).putExtra("format", "format");
			startActivity(i3);
			finish();
			break;
		case R.id.ll_shield:// 屏蔽
			Intent i4 = new Intent(this, PingBiActivity.class).putExtra("classid", classid).putExtra("format", "format");
			startActivity(i4);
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
