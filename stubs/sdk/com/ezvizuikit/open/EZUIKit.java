// Stand-in for EZUIKit (com.ezvizuikit.open), the EZVIZ player kit, which no registry serves.
// Keeps the app key and access token the players use.
package com.ezvizuikit.open;

import android.app.Application;

public class EZUIKit {
    static boolean debug;
    static String appKey;
    static String accessToken;

    public static void setDebug(boolean debug) {
        EZUIKit.debug = debug;
    }

    public static void initWithAppKey(Application application, String appKey) {
        EZUIKit.appKey = appKey;
    }

    public static void setAccessToken(String accessToken) {
        EZUIKit.accessToken = accessToken;
    }
}
