/*
 * Turns a downward drag at the top of the list into growth of the first header's height, then
 * animates it back on release. onTouchEvent tracks the finger's raw Y across down, move and up
 * events, resizes the header through its layout params while the list sits at the top, and
 * otherwise leaves the gesture to ListView. While stretching, ListView gets one synthetic cancel
 * so it does not also scroll or click, and on release onPullRelease tells subclasses whether the
 * pull passed refreshDistance. setFinalTopHeight and addHeaderView may come in either order;
 * whichever comes second applies the height.
 */
package com.galdeto.bbyclient.sz;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 头部可下拉放大的 ListView。第一个 addHeaderView 加入的布局为头部，
 * 平时高度为 setFinalTopHeight 设的值；在顶部往下拉时头部随手指变高，松手后弹回。
 */
public class YLListView extends ListView {

	private View headView;
	private int finalTopHeight;
	/**
	 * -1 means no gesture is tracked; a move without a prior down starts tracking from there.
	 */
	private float lastY = -1;
	/**
	 * True once the cancel has gone to ListView for the current gesture, so it is sent only once.
	 */
	private boolean stretching;
	// 下拉超过这个距离（px）才算一次"刷新"
	private final int refreshDistance;

	public YLListView(Context context) {
		this(context, null);
	}

	public YLListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public YLListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// 60 dp in pixels; e.g. density 3.0 gives 180 px.
		refreshDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public void addHeaderView(View v) {
		// Only the first header added is stretched; later headers are added normally.
		if (headView == null) {
			headView = v;
			if (finalTopHeight > 0) {
				setHeadHeight(finalTopHeight);
			}
		}
		super.addHeaderView(v);
	}

	/**
	 * 头部平时的高度（px）
	 */
	public void setFinalTopHeight(int height) {
		finalTopHeight = height;
		if (headView != null) {
			setHeadHeight(height);
		}
	}

	/**
	 * 头部弹回到 setFinalTopHeight 设的高度
	 */
	public void resetHeaderHeight() {
		if (headView == null) {
			return;
		}
		int from = getHeadHeight();
		// Nothing to animate at or below the resting height, so the height is just set.
		if (from <= finalTopHeight) {
			setHeadHeight(finalTopHeight);
			return;
		}
		ValueAnimator animator = ValueAnimator.ofInt(from, finalTopHeight);
		// Each frame writes the animated height into the header's layout params through
		// setHeadHeight.
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeadHeight((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	/**
	 * 松手时调用；pulled 为下拉是否超过了刷新的距离
	 */
	protected void onPullRelease(boolean pulled) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (headView == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			// dy is the change since the last event, not since the touch began, so the height
			// grows step by step.
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int height = getHeadHeight();
			// Stretches only with the list at its very top and the header fully in place, and only
			// when pulling down or still taller than rest, so dragging up shrinks the header
			// before the list scrolls.
			if (getFirstVisiblePosition() == 0 && headView.getTop() >= 0
					&& (dy > 0 || height > finalTopHeight)) {
				// Grows by half the finger travel and never drops below rest; e.g. height 300, dy
				// 40 → 320.
				setHeadHeight(Math.max(finalTopHeight, (int) (height + dy / 2)));
				// Once taller than rest the event is consumed and ListView is cancelled, so the
				// list won't scroll under the finger.
				if (getHeadHeight() > finalTopHeight) {
					cancelSuperTouch(ev);
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (getHeadHeight() > finalTopHeight) {
				// A cancel never counts as pulled; e.g. rest 300 px, release at 500 px with
				// refreshDistance 180 → pulled.
				boolean pulled = getHeadHeight() - finalTopHeight > refreshDistance
						&& ev.getAction() == MotionEvent.ACTION_UP;
				resetHeaderHeight();
				onPullRelease(pulled);
				// Returning true after the cancel keeps ListView from treating the release as a
				// click.
				cancelSuperTouch(ev);
				stretching = false;
				return true;
			}
			stretching = false;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 拉伸头部时列表自己不再处理这次触摸（不滚动、不点击、不长按）
	 */
	private void cancelSuperTouch(MotionEvent ev) {
		if (!stretching) {
			stretching = true;
			// A copy with its action set to cancel goes to ListView's own handler and is then
			// recycled, since obtain allocated it.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
	}

	private int getHeadHeight() {
		ViewGroup.LayoutParams params = headView.getLayoutParams();
		// Reads the height this class writes into the layout params; with no params yet it falls
		// back to the measured height.
		return params == null ? headView.getHeight() : params.height;
	}

	private void setHeadHeight(int height) {
		ViewGroup.LayoutParams params = headView.getLayoutParams();
		if (params == null) {
			// AbsListView.LayoutParams because the header lives inside a ListView.
			params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
		} else {
			params.height = height;
		}
		headView.setLayoutParams(params);
	}
}
