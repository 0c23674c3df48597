// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// A contact's identity: user id and app key; two with the same pair are equal.
package com.alibaba.mobileim.contact;

public class YWAppContactImpl {
    private final String userId;
    private final String appKey;

    YWAppContactImpl(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof YWAppContactImpl)) {
            return false;
        }
        YWAppContactImpl other = (YWAppContactImpl) o;
        return equal(userId, other.userId) && equal(appKey, other.appKey);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return (userId == null ? 0 : userId.hashCode()) * 31 + (appKey == null ? 0 : appKey.hashCode());
    }
}
