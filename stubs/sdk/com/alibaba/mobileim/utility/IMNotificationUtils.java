// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// Shows short notices to the user.
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.widget.Toast;

public class IMNotificationUtils {
    private static final IMNotificationUtils INSTANCE = new IMNotificationUtils();

    public static IMNotificationUtils getInstance() {
        return INSTANCE;
    }

    public void showToast(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
