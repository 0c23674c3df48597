/*
 * A ViewPager that behaves normally, except that an IllegalArgumentException thrown while deciding
 * whether to intercept a touch is swallowed.
 */
package com.galdeto.bbyclient.imagepager.ctrl;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览用的ViewPager。PhotoView双指缩放时ViewPager拦截事件会抛出
 * IllegalArgumentException(pointerIndex out of range)，这里吞掉它
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false leaves the gesture with the child view rather than ending the touch
			// sequence in a crash.
			return false;
		}
	}
}
