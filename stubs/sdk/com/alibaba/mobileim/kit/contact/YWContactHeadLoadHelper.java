// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// Loads contact heads (avatars) into the list rows: rows register their head view as they are
// bound, and the registered heads load when asked, through the image loader the app set up.
package com.alibaba.mobileim.kit.contact;

import android.app.Activity;
import android.widget.ImageView;

import com.alibaba.mobileim.ui.contact.adapter.ContactsAdapter;
import com.alibaba.mobileim.ui.contact.component.ComparableContact;
import com.alibaba.mobileim.utility.UserContext;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedHashMap;
import java.util.Map;

public class YWContactHeadLoadHelper {
    private final Map<ImageView, String> pending = new LinkedHashMap<ImageView, String>();

    public YWContactHeadLoadHelper(Activity context, ContactsAdapter adapter, UserContext userContext) {
    }

    public void setHeadView(ImageView headView, ComparableContact contact) {
        pending.put(headView, contact.getAvatarPath());
    }

    /** Only rows that are bound register, so every registered head is loaded and the count is not needed. */
    public void setMaxVisible(int maxVisible) {
    }

    public void loadAyncHead() {
        for (Map.Entry<ImageView, String> entry : pending.entrySet()) {
            ImageLoader.getInstance().displayImage(entry.getValue(), entry.getKey());
        }
        pending.clear();
    }
}
