// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// The base of a contact list adapter: a letter-indexed list whose rows may carry check boxes and
// whose heads load once the list rests. Subclasses supply the rows and the index.
package com.alibaba.mobileim.ui.contact.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.ui.contact.component.ComparableContact;
import com.alibaba.mobileim.utility.UserContext;

import java.util.List;

public abstract class ContactsAdapter extends BaseAdapter implements SectionIndexer, View.OnClickListener {

    public ContactsAdapter(UserContext userContext, Activity context, List<ComparableContact> contacts, int type) {
    }

    public abstract void setShowCheckBox(boolean show);

    public abstract boolean getShowCheckBox();

    public abstract void updateIndexer();

    public abstract int getSectionForAlpha(String alpha);

    public abstract int getMaxVisibleCount();

    public abstract void setMaxVisibleCount(int maxVisibleCount);

    /** Loads the heads of the rows on screen. */
    public abstract void loadAsyncTask();

    public abstract List<IYWContact> getSelectedList();

    public abstract void onItemClick(View view, ComparableContact contact);

    /** Redraws the rows, then loads their heads. */
    public void notifyDataSetChangedWithAsyncLoad() {
        notifyDataSetChanged();
        loadAsyncTask();
    }
}
