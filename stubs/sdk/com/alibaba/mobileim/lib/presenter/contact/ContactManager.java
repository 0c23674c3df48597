// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// The contact list, held in memory: the contact service, and the contact managers of the IM core.
// With no IM server behind it, the list it holds is the whole truth: a sync or a profile load
// finds nothing more and succeeds at once.
package com.alibaba.mobileim.lib.presenter.contact;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.gingko.presenter.contact.IContactProfileUpdateListener;
import com.alibaba.mobileim.lib.model.contact.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactManager implements IYWContactService {
    private final List<Contact> contacts = new ArrayList<Contact>();
    private final List<IContactListListener> contactsListeners = new ArrayList<IContactListListener>();
    private final List<IContactProfileUpdateListener> profileListeners = new ArrayList<IContactProfileUpdateListener>();
    private long contactsChangeTimeStamp;

    /** When the list last changed (0: never). */
    public long getContactsChangeTimeStamp() {
        return contactsChangeTimeStamp;
    }

    /** The contacts of the given kinds; the stand-in keeps one kind, so all of them. */
    public synchronized List<Contact> getContacts(int type) {
        return new ArrayList<Contact>(contacts);
    }

    public void loadContactInfo(List<String> userIds, IWxCallback callback) {
        callback.onSuccess();
    }

    @Override
    public synchronized void registerContactsListener(IContactListListener listener) {
        contactsListeners.add(listener);
    }

    @Override
    public synchronized void unRegisterContactsListener(IContactListListener listener) {
        contactsListeners.remove(listener);
    }

    @Override
    public synchronized void addProfileUpdateListener(IContactProfileUpdateListener listener) {
        profileListeners.add(listener);
    }

    @Override
    public synchronized void removeProfileUpdateListener(IContactProfileUpdateListener listener) {
        profileListeners.remove(listener);
    }

    @Override
    public void getCrossContactProfileInfos(ArrayList<IYWContact> contacts) {
    }

    /** No app has set a profile source. */
    @Override
    public IYWContactProfileCallback getContactProfileCallback() {
        return null;
    }

    @Override
    public void syncContacts(IWxCallback callback) {
        callback.onSuccess();
        List<IContactListListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<IContactListListener>(contactsListeners);
        }
        for (IContactListListener listener : listeners) {
            listener.onSyncContactsComplete();
        }
    }

    @Override
    public synchronized List<IYWDBContact> getContactsFromCache() {
        return new ArrayList<IYWDBContact>(contacts);
    }
}
