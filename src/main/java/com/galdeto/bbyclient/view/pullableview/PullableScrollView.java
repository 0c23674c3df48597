/*
 * A ScrollView implementing Pullable: it allows a down pull only at scroll 0 while headFlag is
 * true, and an up pull once scrolled to the bottom.
 */
package com.galdeto.bbyclient.view.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullableScrollView extends ScrollView implements Pullable {
    // 为 false 时不能下拉
    private boolean headFlag = true;

    public PullableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadFlag(boolean headFlag) {
        this.headFlag = headFlag;
    }

    /**
     * 滚动到顶部时可下拉
     */
    @Override
    public boolean canPullDown() {
        return headFlag && getScrollY() == 0;
    }

    /**
     * 滚动到底部时可上拉
     */
    @Override
    public boolean canPullUp() {
        // Example: a 2000 px child in an 800 px view can push up from scrollY 1200; a child
        // shorter than the view always can.
        return getChildCount() == 0 || getScrollY() >= getChildAt(0).getHeight() - getMeasuredHeight();
    }
}
