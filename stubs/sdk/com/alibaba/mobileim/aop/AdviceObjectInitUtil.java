// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// Finds the advice an app registered for a point cut. No advice is registered with the stand-in,
// so there is none (null) and the screens keep their own behaviour.
package com.alibaba.mobileim.aop;

public class AdviceObjectInitUtil {

    public static BaseAdvice initAdvice(PointCutEnum pointCut, Object pointCutObject) {
        return null;
    }
}
