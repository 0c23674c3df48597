// Stand-in for the JPush client SDK (cn.jpush.android.api), the push service, which no registry serves.
// There is no push server here, so the device is never registered: its registration id is empty.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Empty here, unlike the JPush SDK, whose init starts its push service.
     */
    public static void init(Context context) {
    }

    public static String getRegistrationID(Context context) {
        return "";
    }
}
