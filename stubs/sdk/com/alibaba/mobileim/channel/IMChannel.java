// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// IM channel settings: whether debug output is on (off).
package com.alibaba.mobileim.channel;

public class IMChannel {
    public static boolean DEBUG = false;
}
