// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// IM logging, to the Android log.
package com.alibaba.mobileim.channel.util;

import android.util.Log;

public class WxLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
