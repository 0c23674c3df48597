/*
 * Shows a borderless loading dialog with one image and one line of text. Callers set the text,
 * image and colour, then call show and dismiss. If the image is a frame animation, show starts it
 * after the dialog appears and dismiss stops it before the dialog closes.
 */
package com.galdeto.bbyclient.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.bbyclient.R;

/**
 * 加载提示框：一张（帧动画）图片加一行文字，LoadingDialog与UPLoadingDialog使用
 */
public class CustomDialog extends Dialog {

	private ImageView iv;
	private TextView tv;

	public CustomDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog);
		// The default dialog window background is replaced with a transparent one, so only the
		// layout's own views are visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		iv = (ImageView) findViewById(R.id.iv_custom_dialog);
		tv = (TextView) findViewById(R.id.tv_custom_dialog);
	}

	/**
	 * 提示文字
	 */
	public void setContent(String content) {
		tv.setText(content);
	}

	/**
	 * 点击框外是否关闭
	 */
	public void cancleOnclickOutSide(boolean cancel) {
		setCanceledOnTouchOutside(cancel);
	}

	/**
	 * 图片资源，帧动画(animation-list)在显示时播放
	 */
	public void setBackground(int resId) {
		iv.setImageResource(resId);
	}

	/**
	 * 文字颜色（颜色值，不是资源id）
	 */
	public void setTextColor(int color) {
		tv.setTextColor(color);
	}

	@Override
	public void show() {
		super.show();
		Drawable drawable = iv.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			final AnimationDrawable animation = (AnimationDrawable) drawable;
			// The start is posted to the image view's queue so it runs after super.show() has
			// attached the view to the dialog window.
			iv.post(new Runnable() {
				@Override
				public void run() {
					animation.start();
				}
			});
		}
	}

	@Override
	public void dismiss() {
		Drawable drawable = iv.getDrawable();
		// The animation is stopped before the window goes away, so it does not keep running once
		// the dialog is dismissed.
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).stop();
		}
		super.dismiss();
	}
}
