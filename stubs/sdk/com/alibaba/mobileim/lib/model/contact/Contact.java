// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// A contact kept in the contact list. Its long id is the account prefix of its app key followed
// by its user id.
package com.alibaba.mobileim.lib.model.contact;

import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.utility.AccountInfoTools;

public class Contact implements IYWDBContact {
    private final String userId;
    private final String appKey;
    private final String showName;
    private final String avatarPath;

    public Contact(String userId, String appKey, String showName, String avatarPath) {
        this.userId = userId;
        this.appKey = appKey;
        this.showName = showName;
        this.avatarPath = avatarPath;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public String getShowName() {
        return showName;
    }

    @Override
    public String getAvatarPath() {
        return avatarPath;
    }

    public String getLid() {
        return AccountInfoTools.getPrefix(appKey) + userId;
    }
}
