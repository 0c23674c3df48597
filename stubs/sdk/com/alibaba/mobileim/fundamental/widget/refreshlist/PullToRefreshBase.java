// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// A view that refreshes when pulled down: a label above the content view (built in code) tells
// the user to pull, to let go, or that it is refreshing; letting go far enough calls the refresh
// listener, and onRefreshComplete puts it back.
package com.alibaba.mobileim.fundamental.widget.refreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_DOWN_TO_REFRESH
    }

    public interface OnRefreshListener2 {
        void onPullDownToRefresh();

        void onPullUpToRefresh();
    }

    private final TextView header;
    private final T refreshableView;
    private final float releaseDistance;
    private final int touchSlop;
    private Mode mode = Mode.PULL_DOWN_TO_REFRESH;
    private OnRefreshListener2 onRefreshListener;
    private String pullLabel = "";
    private String refreshingLabel = "";
    private String releaseLabel = "";
    private boolean showIndicator = true;
    private boolean disableScrollingWhileRefreshing = true;
    private boolean refreshing;
    private boolean pulling;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        releaseDistance = 60 * context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    public void setDisableScrollingWhileRefreshing(boolean disable) {
        disableScrollingWhileRefreshing = disable;
    }

    public void setPullLabel(String label) {
        pullLabel = label;
    }

    public void setRefreshingLabel(String label) {
        refreshingLabel = label;
    }

    public void setReleaseLabel(String label) {
        releaseLabel = label;
    }

    public void setOnRefreshListener(OnRefreshListener2 listener) {
        onRefreshListener = listener;
    }

    /** Hides the label and shows the pull text in it again. */
    public void resetHeadLayout() {
        header.setText(pullLabel);
        header.setVisibility(GONE);
    }

    public void onRefreshComplete(boolean showTip, boolean success) {
        refreshing = false;
        resetHeadLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            return disableScrollingWhileRefreshing;
        }
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward pull while the content is scrolled to its top starts a refresh.
                if (event.getY() - downY > touchSlop && !refreshableView.canScrollVertically(-1)) {
                    pulling = true;
                }
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing || !pulling) {
            return super.onTouchEvent(event);
        }
        float distance = event.getY() - downY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                header.setVisibility(VISIBLE);
                header.setText(distance >= releaseDistance ? releaseLabel : pullLabel);
                return true;
            case MotionEvent.ACTION_UP:
                pulling = false;
                if (distance >= releaseDistance && onRefreshListener != null) {
                    refreshing = true;
                    header.setText(refreshingLabel);
                    onRefreshListener.onPullDownToRefresh();
                } else {
                    resetHeadLayout();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                resetHeadLayout();
                return true;
        }
        return true;
    }
}
