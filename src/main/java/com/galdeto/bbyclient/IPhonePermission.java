package com.galdeto.bbyclient;

/**
 * Single-method callback for phone-use permission, stored by
 * BasePermissionActivity.setIPhonePermission.
 */
public interface IPhonePermission {
    void allowsUsePhone();
}
