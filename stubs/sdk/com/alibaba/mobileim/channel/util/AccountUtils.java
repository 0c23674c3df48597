// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// Account kinds: whether a prefix belongs to one of the Alibaba group's own apps. The stand-in
// serves none of them.
package com.alibaba.mobileim.channel.util;

public class AccountUtils {

    public static boolean isAliGroupAccount(String prefix) {
        return false;
    }
}
