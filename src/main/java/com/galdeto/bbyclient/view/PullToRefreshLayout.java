/*
 * Moves a header, content and footer together as the user drags vertically, for pull to refresh
 * and push to load more. dispatchTouchEvent tracks the drag in pullDownY or pullUpY, onLayout
 * offsets all three children by their sum, and on release it either enters REFRESHING or LOADING
 * and calls the listener, or springs back. The owner must then call refreshFinish or
 * loadmoreFinish; until then state is not INIT and new drags do not move the layout.
 */
package com.galdeto.bbyclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galdeto.bbyclient.view.pullableview.Pullable;

/**
 * 下拉刷新、上拉加载更多的布局。子控件依次为：头部（refresh_head）、实现了 Pullable 的内容、底部（load_more）。
 * 头部或底部为 GONE 时不能下拉或上拉。
 */
public class PullToRefreshLayout extends RelativeLayout {
    // 状态：初始、正在刷新、正在加载
    private static final int INIT = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;
    // 手指滑动距离与布局移动距离的比例（阻力）
    private static final float RADIO = 2;
    // 释放刷新/加载的最小距离（dp），头部或底部更高时取其高度
    private static final int DIST_DP = 60;

    /**
     * Only INIT accepts drags, and the two finish methods are the only way back from REFRESHING
     * and LOADING.
     */
    private int state = INIT;
    private OnRefreshListener mListener;
    // 下拉的距离（>=0）和上拉的距离（<=0）
    private float pullDownY = 0;
    private float pullUpY = 0;
    /**
     * Y of the previous event; each move uses the change since then, not since the finger went
     * down.
     */
    private float lastY;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * 结束刷新，refreshResult：0、6 成功，7 失败，9 没有数据。没有在刷新时不做处理
     */
    public void refreshFinish(int refreshResult) {
        // Returning early keeps a late or repeated finish call from resetting a pull that is under
        // way.
        if (state != REFRESHING) {
            return;
        }
        state = INIT;
        pullDownY = 0;
        // requestLayout makes onLayout move the header back above the content.
        requestLayout();
    }

    /**
     * 结束加载更多，loadResult 同 refreshFinish。没有在加载时不做处理
     */
    public void loadmoreFinish(int loadResult) {
        if (state != LOADING) {
            return;
        }
        state = INIT;
        pullUpY = 0;
        requestLayout();
    }

    /**
     * Children are found by position, so their order in the layout matters; a missing one is null.
     */
    private View getPart(int index) {
        return getChildCount() > index ? getChildAt(index) : null;
    }

    private boolean canPullDown() {
        View head = getPart(0);
        View content = getPart(1);
        return head != null && head.getVisibility() != GONE && content instanceof Pullable
                && ((Pullable) content).canPullDown();
    }

    private boolean canPullUp() {
        View foot = getPart(2);
        View content = getPart(1);
        return foot != null && foot.getVisibility() != GONE && content instanceof Pullable
                && ((Pullable) content).canPullUp();
    }

    /**
     * Example: at density 3 the minimum is 180 px, so a 150 px header needs 180 px of layout
     * movement, which is 360 px of finger travel.
     */
    private float dist(View part) {
        return Math.max(part.getMeasuredHeight(), DIST_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dividing by RADIO gives resistance: 100 px of finger travel moves the layout 50
                // px.
                float dy = (ev.getY() - lastY) / RADIO;
                lastY = ev.getY();
                if (state == INIT) {
                    // A pull under way keeps its direction even if the content could no longer
                    // start one, and a new down pull needs no up pull active; pushing back past
                    // zero stops at 0 for that move.
                    if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && canPullDown())) {
                        // Clamped so the offset never exceeds the layout's own height.
                        pullDownY = Math.max(0, Math.min(pullDownY + dy, getMeasuredHeight()));
                    } else if (pullUpY < 0 || (dy < 0 && canPullUp())) {
                        pullUpY = Math.min(0, Math.max(pullUpY + dy, -getMeasuredHeight()));
                    }
                    if (pullDownY > 0 || pullUpY < 0) {
                        requestLayout();
                        // 拉动时内容不滚动
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a release after a real pull is handled here; a plain tap passes through
                // unchanged.
                if (state == INIT && (pullDownY > 0 || pullUpY < 0)) {
                    // 拉动后松开不触发内容的点击
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    // Reaching the threshold snaps the offset to exactly dist so the header rests
                    // in view while refreshing; with no listener the pull always springs back.
                    if (pullDownY >= dist(getPart(0)) && mListener != null) {
                        state = REFRESHING;
                        pullDownY = dist(getPart(0));
                        requestLayout();
                        mListener.onRefresh(this);
                    } else if (pullUpY < 0 && -pullUpY >= dist(getPart(2)) && mListener != null) {
                        state = LOADING;
                        pullUpY = -dist(getPart(2));
                        requestLayout();
                        mListener.onLoadMore(this);
                    } else {
                        pullDownY = 0;
                        pullUpY = 0;
                        requestLayout();
                    }
                }
                break;
        }
        // The possibly rewritten event still reaches the children, and returning true claims the
        // whole gesture for this layout.
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getPart(1);
        if (content == null) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        // Only one of the two is non-zero at a time, so offset is positive when pulling down and
        // negative when pushing up.
        int offset = (int) (pullDownY + pullUpY);
        View head = getPart(0);
        // The header sits directly above the content: with offset 80 and header height 150 it
        // spans -70 to 80, showing its bottom 80 px.
        head.layout(0, offset - head.getMeasuredHeight(), head.getMeasuredWidth(), offset);
        content.layout(0, offset, content.getMeasuredWidth(), offset + content.getMeasuredHeight());
        View foot = getPart(2);
        if (foot != null) {
            int bottom = offset + content.getMeasuredHeight();
            // The footer sits directly below the content, so a negative offset lifts it into view.
            foot.layout(0, bottom, foot.getMeasuredWidth(), bottom + foot.getMeasuredHeight());
        }
    }

    /**
     * 刷新和加载更多的监听
     */
    public interface OnRefreshListener {
        /**
         * Called once per completed pull; the owner ends it with refreshFinish or loadmoreFinish.
         */
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
