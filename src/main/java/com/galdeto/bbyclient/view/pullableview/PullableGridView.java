/*
 * A GridView that tells PullToRefreshLayout when it rests at its first or last row, by delegating
 * to the shared AbsListView checks in PullableListView.
 */
package com.galdeto.bbyclient.view.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullableGridView extends GridView implements Pullable {

    public PullableGridView(Context context, AttributeSet attrs) {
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
