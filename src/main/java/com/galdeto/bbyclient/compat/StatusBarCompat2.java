/*
 * Makes an activity's status bar translucent on Android 4.4 (KitKat) and later by adding a window
 * flag; on older versions the call does nothing.
 */
package com.galdeto.bbyclient.compat;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * 状态栏透明化
 */
public class StatusBarCompat2 {

    /**
     * KitKat 及以上设置透明状态栏，重复调用无影响
     */
    public static void translucentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
