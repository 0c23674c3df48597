// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// An IM contact.
package com.alibaba.mobileim.contact;

public interface IYWContact {
    String getUserId();

    String getAppKey();

    String getAvatarPath();

    String getShowName();
}
