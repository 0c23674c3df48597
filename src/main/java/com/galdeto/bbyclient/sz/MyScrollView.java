/*
 * A ScrollView that records the touch Y on press and resets it to -1 on release, while passing
 * every event to ScrollView so scrolling is unchanged.
 */
package com.galdeto.bbyclient.sz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
	
	private float startY;
	
	public MyScrollView(Context context) {
		// Constructors chain from one argument to two to three, with defStyleAttr 0.
		this(context, null);
	}
	
	public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY=ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			startY=-1;
			break;
		case MotionEvent.ACTION_MOVE:
			float nowY=ev.getY();
			if (nowY-startY>0) {
				
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

}
