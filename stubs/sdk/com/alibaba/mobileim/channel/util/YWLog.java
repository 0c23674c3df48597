// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// IM logging, to the Android log.
package com.alibaba.mobileim.channel.util;

import android.util.Log;

public class YWLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
