// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// The behaviour an app plugs in at a point cut.
package com.alibaba.mobileim.aop;

public class BaseAdvice {
}
