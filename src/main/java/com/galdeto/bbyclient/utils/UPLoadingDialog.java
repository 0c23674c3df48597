/*
 * Wraps a CustomDialog that shows a message over the R.anim.frame background, and guards show and
 * dismiss against a finishing activity. The dialog is built once in the constructor and reused by
 * every later call.
 */
package com.galdeto.bbyclient.utils;

import android.app.Activity;
import android.content.Context;

import com.galdeto.bbyclient.R;

/**
 * UPLoading提示对话框
 */
public class UPLoadingDialog {
	private CustomDialog dialog;
	private Activity activity;

	public UPLoadingDialog(Activity context, String context_show) {
		this.activity = context;
		// Outside touches do not cancel by default; the three-argument constructor or
		// setCanceledOnTouchOutside changes that.
		setLoad(context, context_show, false);
	}

	public UPLoadingDialog(Activity context, String context_show,
			boolean setOutSideCanceled) {
		this.activity = context;
		setLoad(context, context_show, setOutSideCanceled);
	}

	/**
	 * 设置布局body
	 */
	private void setLoad(Context context, String context_show,
			boolean setOutSideCanceled) {
		dialog = new CustomDialog(context);
		dialog.setContent(context_show);
		dialog.cancleOnclickOutSide(setOutSideCanceled);
		dialog.setBackground(R.anim.frame);
	}

	public void setTextColor(int colorId) {
		dialog.setTextColor(colorId);
	}

	public void show() {

		// Skipped while the activity is finishing, since its window may already be going away.
		if (!activity.isFinishing() && dialog != null) {
			dialog.show();
		}
	}

	public void dismiss() {
		// Adds an isShowing check to the same guard, so calling dismiss twice is harmless.
		if (!activity.isFinishing() && dialog != null && isShowing()) {
			dialog.dismiss();
		}

	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		dialog.cancleOnclickOutSide(cancel);
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

}
