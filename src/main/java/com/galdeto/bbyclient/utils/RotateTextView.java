/*
 * Draws its text rotated by degrees around the view's centre; layout and measuring are not
 * rotated.
 */
package com.galdeto.bbyclient.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 文字按 degrees 旋转绘制的TextView（绕控件中心）
 */
public class RotateTextView extends TextView {

	private int degrees;

	public RotateTextView(Context context) {
		super(context);
	}

	public RotateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RotateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// save and restore limit the rotation to this view's own drawing.
		canvas.save();
		canvas.rotate(degrees, getMeasuredWidth() / 2f, getMeasuredHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}

	public void setDegrees(int degrees) {
		this.degrees = degrees;
		// invalidate redraws the view at the new angle.
		invalidate();
	}
}
