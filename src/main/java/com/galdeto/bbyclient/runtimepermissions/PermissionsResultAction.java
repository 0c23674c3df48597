package com.galdeto.bbyclient.runtimepermissions;

/**
 * 权限申请结果回调
 */
public abstract class PermissionsResultAction {

    /**
     * 所有权限都已批准
     */
    public abstract void onGranted();

    /**
     * 有权限被拒绝
     */
    public abstract void onDenied(String permission);
}
