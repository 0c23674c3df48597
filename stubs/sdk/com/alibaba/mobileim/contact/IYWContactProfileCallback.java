// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// An app's own source of contact profiles.
package com.alibaba.mobileim.contact;

public interface IYWContactProfileCallback {
    IYWContact onFetchContactInfo(String userId);
}
