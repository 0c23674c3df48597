/*
 * Shows messages in a custom layout through one shared toast, so each new message cancels the
 * previous one. Every popupToast overload inflates R.layout.toast_textview again and puts the text
 * in its tv_messge TextView; dismiss cancels the current toast.
 */
package com.galdeto.bbyclient.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.common.AppManager;

public class Toast {
	private static TextView textView;
	private static View view;
	private static android.widget.Toast toast;

	/**
	 * Hide the constructor
	 */
	public Toast() {
		// Throwing keeps the class usable only through its static methods.
		throw new AssertionError();
	}

	/**
	 * Display toast
	 */
	public static void popupToast(Context mContext, String value) {
		// Cancelling first stops messages from queuing behind one another.
		if (toast != null) {
			toast.cancel();
		}
		toast = new android.widget.Toast(mContext);
		LayoutInflater inflate = LayoutInflater.from(mContext);
		view = inflate.inflate(R.layout.toast_textview, null);
		textView = (TextView) view.findViewById(R.id.tv_messge);

		toast.setDuration(android.widget.Toast.LENGTH_SHORT);
		textView.setText(value);
		toast.setView(view);

		toast.show();
	}

	/**
	 * Display toast
	 */
	public static void popupToast(Activity mContext, String value) {
		if (toast != null) {
			toast.cancel();
		}
		toast = new android.widget.Toast(mContext);
		LayoutInflater inflate = mContext.getLayoutInflater();
		view = inflate.inflate(R.layout.toast_textview, null);
		textView = (TextView) view.findViewById(R.id.tv_messge);

		toast.setDuration(android.widget.Toast.LENGTH_SHORT);
		textView.setText(value);
		toast.setView(view);

		toast.show();
	}

	public static void dismiss() {
		if (toast != null) {
			toast.cancel();
		}
	}

	public static void popupToast(Context mContext, String value,
			boolean length_long) {
		if (toast != null) {
			toast.cancel();
		}
		toast = new android.widget.Toast(mContext);
		// Inflation uses the activity that AppManager reports as current, not mContext; mContext
		// only creates the Toast.
		LayoutInflater inflate = AppManager.getAppManager().currentActivity()
				.getLayoutInflater();
		view = inflate.inflate(R.layout.toast_textview, null);
		textView = (TextView) view.findViewById(R.id.tv_messge);

		// length_long picks LENGTH_LONG, otherwise LENGTH_SHORT as in the other overloads.
		toast.setDuration(length_long ? android.widget.Toast.LENGTH_LONG
				: android.widget.Toast.LENGTH_SHORT);
		textView.setText(value);
		toast.setView(view);

		toast.show();
	}

}
