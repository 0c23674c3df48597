// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// The list inside the pull-to-refresh contact list: a plain ListView.
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.widget.ListView;

public class DummyHeadListView extends ListView {

    public DummyHeadListView(Context context) {
        super(context);
    }
}
