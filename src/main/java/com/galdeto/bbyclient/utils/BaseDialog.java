/*
 * A ProgressDialog whose constructors preset the message and the cancelable flag; without a
 * message argument a fixed loading text is used, and the one-argument form is cancelable.
 */
package com.galdeto.bbyclient.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class BaseDialog extends ProgressDialog {
	public BaseDialog(Context context) {
		super(context);
		setMessage("正在加载数据，请稍候……");
		setCancelable(true);
	}

	public BaseDialog(Context context, boolean cancelabled) {
		super(context);
		setMessage("正在加载数据，请稍候……");
		setCancelable(cancelabled);
	}

	public BaseDialog(Context context, String message, boolean cancelabled) {
		super(context);
		setMessage(message);
		setCancelable(cancelabled);
	}

	public BaseDialog(Context context, String title, String message,
			boolean cancelabled) {
		super(context);
		setTitle(title);
		setMessage(message);
		setCancelable(cancelabled);

	}
}
