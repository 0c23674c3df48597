// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// Told when the contact list changes.
package com.alibaba.mobileim.lib.presenter.contact;

import com.alibaba.mobileim.contact.IYWContact;

public interface IContactListListener {
    void onNewContact(IYWContact[] contacts);

    void onDeleteContact(String[] userIds);

    void onChange(int operation);

    void onSyncContactsComplete();
}
