package com.galdeto.bbyclient.runtimepermissions;

/**
 * @description：权限状态
 */
enum Permissions {
    /**
     * A permission check reports exactly one of these three states.
     */
    GRANTED,      //已批准
    DENIED,      //已拒绝
    NOT_FOUND       //未找到
}
