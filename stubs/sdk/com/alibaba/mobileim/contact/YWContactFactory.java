// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// Makes contact identities.
package com.alibaba.mobileim.contact;

public class YWContactFactory {

    public static YWAppContactImpl createAPPContactImpl(String userId, String appKey) {
        return new YWAppContactImpl(userId, appKey);
    }
}
