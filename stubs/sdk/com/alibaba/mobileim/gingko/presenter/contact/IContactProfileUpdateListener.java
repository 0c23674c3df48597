// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// Told when contact profiles change.
package com.alibaba.mobileim.gingko.presenter.contact;

public interface IContactProfileUpdateListener {
    void onProfileUpdate(String userId, String appKey);

    void onProfileUpdate();
}
