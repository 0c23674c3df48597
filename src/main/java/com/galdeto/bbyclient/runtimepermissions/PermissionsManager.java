/*
 * Finds the permissions the manifest requests that this device knows but hasn't granted, then
 * either reports success at once or asks the system for them. getManifestPermissions supplies the
 * names, getState sorts each into NOT_FOUND, GRANTED or DENIED, and only DENIED ones are
 * requested. The action passed in is not kept, so the answer to a request reaches the activity's
 * own permission result callback instead.
 */
package com.galdeto.bbyclient.runtimepermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限管理：申请清单文件中声明而尚未批准的权限
 */
public class PermissionsManager {

    /**
     * Handed to requestPermissions so the activity's result callback can match this request.
     */
    private static final int REQUEST_CODE = 1;
    private static PermissionsManager mInstance;

    private PermissionsManager() {
    }

    /**
     * Lazily created single instance; it holds no state of its own.
     */
    public static PermissionsManager getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionsManager();
        }
        return mInstance;
    }

    /**
     * 全部已批准时回调 onGranted，否则申请未批准的权限（系统中不存在的权限跳过）
     */
    public void requestAllManifestPermissionsIfNecessary(Activity activity, PermissionsResultAction action) {
        List<String> denied = new ArrayList<String>();
        for (String permission : getManifestPermissions(activity)) {
            if (getState(activity, permission) == Permissions.DENIED) {
                denied.add(permission);
            }
        }
        // An empty list also covers a manifest with no permissions or only unknown ones, so
        // onGranted fires immediately.
        if (denied.isEmpty()) {
            action.onGranted();
        } else {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), REQUEST_CODE);
        }
    }

    private Permissions getState(Context context, String permission) {
        try {
            // Only checks that the name exists on this device; an unknown name throws and is
            // skipped as NOT_FOUND.
            context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return Permissions.NOT_FOUND;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
                ? Permissions.GRANTED : Permissions.DENIED;
    }

    private String[] getManifestPermissions(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares none, giving an empty array.
            if (info.requestedPermissions != null) {
                return info.requestedPermissions;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new String[0];
    }
}
