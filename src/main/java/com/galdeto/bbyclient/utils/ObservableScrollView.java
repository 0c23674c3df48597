/*
 * Reports every scroll change to one optional listener, passing the new vertical offset t from
 * onScrollChanged. The parent's handling always runs first, and the horizontal values are dropped.
 */
package com.galdeto.bbyclient.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.galdeto.bbyclient.sz.MyScrollView;

/**
 * 滚动时把当前的 scrollY 交给 OnScrollListener
 */
public class ObservableScrollView extends MyScrollView {

	private OnScrollListener onScrollListener;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The listener may be null; scrolling then behaves as in the parent class.
		if (onScrollListener != null) {
			onScrollListener.onScroll(t);
		}
	}

	public interface OnScrollListener {
		void onScroll(int y);
	}
}
