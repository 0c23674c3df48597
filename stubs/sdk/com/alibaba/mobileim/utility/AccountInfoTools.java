// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// Account naming: the prefix that the account ids under an app key carry. The stand-in names
// accounts by their app key itself; no app key gives no prefix.
package com.alibaba.mobileim.utility;

public class AccountInfoTools {

    public static String getPrefix(String appKey) {
        return appKey == null ? "" : appKey;
    }
}
