/*
 * Callback that BasePermissionActivity invokes once the requested permissions are held.
 */
package com.galdeto.bbyclient;

/**
 * 给与权限后的回调接口
 */

public interface IUserPermission {
    void userAgreed();
}
