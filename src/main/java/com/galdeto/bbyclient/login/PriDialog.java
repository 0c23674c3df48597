/*
 * Shows a privacy prompt that cannot be cancelled. Agreeing stores consent in the "info"
 * preferences and then calls SplashActivity.init; refusing finishes that activity. The context
 * passed in must be a SplashActivity, because both buttons cast it.
 */
package com.galdeto.bbyclient.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * 首次启动时的隐私政策提示：同意后记下 "priDialog" 并继续启动，不同意则退出
 */
public class PriDialog extends AlertDialog {

	public PriDialog(final Context context) {
		super(context);
		setTitle("温馨提示");
		setMessage("请您在使用前仔细阅读并同意隐私政策：我们会收集您的帐号、设备型号和推送标识，用于登录、接收通知和使用园所功能。");
		// Because the dialog is not cancellable, back or a tap outside cannot close it; a choice
		// is required.
		setCancelable(false);
		setButton(BUTTON_POSITIVE, "同意", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences sp = context.getSharedPreferences("info", Context.MODE_PRIVATE);
				sp.edit().putBoolean("priDialog", true).apply();
				dismiss();
				((SplashActivity) context).init();
			}
		});
		setButton(BUTTON_NEGATIVE, "不同意", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
				((SplashActivity) context).finish();
			}
		});
	}
}
