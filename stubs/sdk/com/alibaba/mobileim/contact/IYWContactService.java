// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// The contact service: the contact list, its listeners and profiles.
package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.presenter.contact.IContactProfileUpdateListener;
import com.alibaba.mobileim.lib.presenter.contact.IContactListListener;

import java.util.ArrayList;
import java.util.List;

public interface IYWContactService {
    void registerContactsListener(IContactListListener listener);

    void unRegisterContactsListener(IContactListListener listener);

    void addProfileUpdateListener(IContactProfileUpdateListener listener);

    void removeProfileUpdateListener(IContactProfileUpdateListener listener);

    void getCrossContactProfileInfos(ArrayList<IYWContact> contacts);

    IYWContactProfileCallback getContactProfileCallback();

    void syncContacts(IWxCallback callback);

    List<IYWDBContact> getContactsFromCache();
}
