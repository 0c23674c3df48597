/*
 * Subclasses the systembartint library's manager unchanged, so app code can refer to it under the
 * app's own package.
 */
package com.galdeto.bbyclient.compat;

import android.app.Activity;

/**
 * 状态栏着色（KitKat 及以上，窗口需为透明状态栏，见 StatusBarCompat2）
 */
public class SystemBarTintManager extends com.readystatesoftware.systembartint.SystemBarTintManager {

    public SystemBarTintManager(Activity activity) {
        super(activity);
    }
}
