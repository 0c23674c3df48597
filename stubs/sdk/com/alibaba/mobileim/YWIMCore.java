// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// The IM core: its contact managers (one contact list in memory) and its tribes (none has been
// given members, so every tribe answers an empty member list).
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.lib.presenter.contact.ContactManager;
import com.alibaba.mobileim.tribe.IYWTribeService;

import java.util.ArrayList;

public class YWIMCore {
    final ContactManager contactManager = new ContactManager();
    final IYWTribeService tribeService = new IYWTribeService() {
        @Override
        public void getMembers(IWxCallback callback, long tribeId) {
            // Answered at once on the caller's thread, where the real SDK answers after a server
            // round trip.
            callback.onSuccess(new ArrayList<YWTribeMember>());
        }
    };

    public ContactManager getWXContactManager() {
        return contactManager;
    }

    public ContactManager getContactManager() {
        return contactManager;
    }
}
