// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// Process helpers: keeps the application and tells whether this process is the IM push (TCMS)
// service process, which runs under the ":TcmsService" process name.
package com.alibaba.wxlib.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.util.List;

public class SysUtil {
    private static Application sApplication;

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static boolean isTCMSServiceProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager != null ? manager.getRunningAppProcesses() : null;
        if (processes == null) {
            return false;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                return process.processName != null && process.processName.endsWith(":TcmsService");
            }
        }
        return false;
    }
}
