/*
 * Static helpers for the Android runtime-permission flow. They check whether all given permissions
 * are held and whether any of them needs a rationale shown. They also check whether a grant-result
 * array came back fully granted.
 */
package com.galdeto.bbyclient;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限的检查
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * 所有权限都已授予时为 true
     */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        // Stops at the first permission not granted; with no permissions passed the loop never
        // runs and the answer is true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 其中有一个权限需要向用户说明理由时为 true
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        // Returns on the first permission that needs a rationale, so an empty list gives false.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 申请结果全部为授予时为 true（结果为空时为 false）
     */
    public static boolean verifyPermissions(int... grantResults) {
        // An interrupted permission request delivers an empty result array, so empty must not
        // count as granted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
