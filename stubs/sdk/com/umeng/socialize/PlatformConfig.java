// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves.
// Keeps the app's keys for each platform.
package com.umeng.socialize;

public class PlatformConfig {
    static String qqZoneId;
    static String qqZoneKey;
    static String weixinId;
    static String weixinSecret;

    public static void setQQZone(String id, String key) {
        qqZoneId = id;
        qqZoneKey = key;
    }

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }
}
