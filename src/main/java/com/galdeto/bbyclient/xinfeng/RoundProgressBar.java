/*
 * Draws a light grey full circle with a green arc over it, covering progress/max of the ring
 * clockwise from the top, and writes getText's string in the centre; every size comes from the
 * view's width.
 */
package com.galdeto.bbyclient.xinfeng;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills with progress/max, the value written in its centre.
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized void setMax(int max) {
		this.max = max;
	}

	public synchronized void setProgress(int progress) {
		// Clamped to 0..max, so with max 100, setProgress(130) stores 100 and -5 stores 0;
		// postInvalidate allows calls off the UI thread.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	/** The text shown in the centre. */
	protected String getText(int progress) {
		return String.valueOf(progress);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: a 240 px wide view gets a 20 px stroke and radius 100, so the ring's outer edge
		// sits 10 px inside each side.
		float stroke = getWidth() / 12f;
		float radius = getWidth() / 2f - stroke;
		float centre = getWidth() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(centre, centre, radius, paint);
		paint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
		oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
		// -90 degrees is twelve o'clock; progress 25 of 100 sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(radius / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(getText(progress), centre, centre + radius / 6, paint);
	}
}
