// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// The IM's worker thread, reached through its handler.
package com.alibaba.mobileim.channel;

import android.os.Handler;
import android.os.HandlerThread;

public class WxThreadHandler {
    private static WxThreadHandler sInstance;

    private final Handler handler;

    private WxThreadHandler() {
        HandlerThread thread = new HandlerThread("WxThreadHandler");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized WxThreadHandler getInstance() {
        if (sInstance == null) {
            sInstance = new WxThreadHandler();
        }
        return sInstance;
    }

    public Handler getHandler() {
        return handler;
    }
}
