/*
 * An ExpandableListView that tells PullToRefreshLayout whether it sits at its top or bottom edge,
 * reusing the AbsListView checks in PullableListView.
 */
package com.galdeto.bbyclient.view.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class PullableExpandableListView extends ExpandableListView implements Pullable {

    public PullableExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        return PullableListView.canPullDown(this);
    }

    @Override
    public boolean canPullUp() {
        return PullableListView.canPullUp(this);
    }
}
