/*
 * A ListView implementing Pullable; its static checks also serve the grid and expandable list
 * versions, since all of them are AbsListView.
 */
package com.galdeto.bbyclient.view.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullableListView extends ListView implements Pullable {

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        return canPullDown(this);
    }

    @Override
    public boolean canPullUp() {
        return canPullUp(this);
    }

    /**
     * 没有数据，或第一项在顶部时可下拉
     */
    static boolean canPullDown(AbsListView view) {
        if (view.getCount() == 0) {
            return true;
        }
        // Position 0 alone is not enough: the first child's top must not be above the list's top
        // edge, or the list is still partly scrolled.
        return view.getFirstVisiblePosition() == 0 && view.getChildAt(0) != null && view.getChildAt(0).getTop() >= 0;
    }

    /**
     * 没有数据，或最后一项完全显示时可上拉
     */
    static boolean canPullUp(AbsListView view) {
        if (view.getCount() == 0) {
            return true;
        }
        // Children exist only for visible rows, so the last row's child index is last minus first;
        // with first 15 and last 19 it is child 4.
        View last = view.getChildAt(view.getLastVisiblePosition() - view.getFirstVisiblePosition());
        return view.getLastVisiblePosition() == view.getCount() - 1 && last != null
                && last.getBottom() <= view.getMeasuredHeight();
    }
}
