// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// The base of a contact list fragment that an app writes itself: it gives the IM kit and user
// context, and the behaviour an app's advice could change (no advice is registered, so these keep
// their plain answers: no custom title, no online status sync, clicks not handled here).
package com.alibaba.mobileimexternal.ui.aop.aspectfragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.ui.contact.component.ComparableContact;
import com.alibaba.mobileim.utility.UserContext;

public abstract class AspectContactsFragment extends Fragment {
    protected YWIMKit mIMKit = new YWIMKit();
    protected UserContext mUserContext = new UserContext();

    public View getCustomContactsFragmentTitle() {
        return null;
    }

    public boolean enableSyncContactOnlineStatus() {
        return false;
    }

    public boolean onListItemClick(ComparableContact contact) {
        return false;
    }

    public boolean onListItemLongClick(ComparableContact contact) {
        return false;
    }

    public void onShow() {
    }

    public boolean onBackPressed() {
        return false;
    }
}
