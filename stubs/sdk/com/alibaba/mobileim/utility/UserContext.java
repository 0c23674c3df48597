// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// Who is signed in to IM. The stand-in signs no one in, so the user id and app key are empty.
package com.alibaba.mobileim.utility;

public class UserContext {

    public String getShortUserId() {
        return "";
    }

    public String getAppkey() {
        return "";
    }
}
