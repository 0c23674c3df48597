// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// The IM's saved settings, kept in the app's shared preferences.
package com.alibaba.mobileim.utility;

import android.content.Context;

public class IMPrefsTools {
    private static final String PREFS_NAME = "ywPrefsTools";

    public static void setStringPrefs(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
