// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// The pull-to-refresh contact list.
package com.alibaba.mobileim.fundamental.widget.refreshlist;

import android.content.Context;
import android.util.AttributeSet;

import com.alibaba.mobileim.fundamental.widget.DummyHeadListView;

public class PullToRefreshDummyHeadListView extends PullToRefreshBase<DummyHeadListView> {

    public PullToRefreshDummyHeadListView(Context context) {
        super(context);
    }

    public PullToRefreshDummyHeadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected DummyHeadListView createRefreshableView(Context context, AttributeSet attrs) {
        return new DummyHeadListView(context);
    }
}
