/*
 * Wraps a CustomDialog with loading text and a frame-animation background, and guards show and
 * dismiss against a finishing activity. The two-argument form keeps the dialog from closing on an
 * outside touch.
 */
package com.galdeto.bbyclient.utils;

import android.app.Activity;
import android.content.Context;

import com.galdeto.bbyclient.R;

public class LoadingDialog {

	private Activity activity;
	private CustomDialog dialog = null;

	public LoadingDialog(Activity context, String msg) {
		this.activity = context;
		setLoad(context, msg, false);
	}

	public LoadingDialog(Activity context, String msg, boolean cancelabled) {
		this.activity = context;
		setLoad(context, msg, cancelabled);
	}

	private void setLoad(Context context, String msg, boolean cancelabled) {
		dialog = new CustomDialog(context);
		dialog.setContent(msg);
		dialog.cancleOnclickOutSide(cancelabled);
		dialog.setBackground(R.anim.frame);
	}

	public void setTextColor(int textColor) {
		if (dialog != null) {
			dialog.setTextColor(textColor);
		}
	}

	public void show() {
		// Nothing is shown once the activity is finishing.
		if (!activity.isFinishing()) {
			if (dialog != null) {
				dialog.show();
			}
		}
	}

	public void dismiss() {
		if (!activity.isFinishing()) {
			// Dismiss only runs while the dialog is showing, so a second call does nothing.
			if (dialog != null && isShowing()) {
				dialog.dismiss();
			}
		}
	}

	public void setCanceledOnTouchOutside(boolean b) {
		if (dialog != null) {
			dialog.cancleOnclickOutSide(b);
		}
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

}
