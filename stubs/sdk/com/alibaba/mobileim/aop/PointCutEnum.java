// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// The places where an app can plug its own behaviour (advice) into the IM screens.
package com.alibaba.mobileim.aop;

public enum PointCutEnum {
    CONTACTS_UI_POINTCUT,
    CONTACTS_OP_POINTCUT
}
