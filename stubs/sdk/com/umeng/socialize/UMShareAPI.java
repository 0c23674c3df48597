// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves.
// The share API of a context. Shares here hand off to no platform app, so no platform activity
// answers, and there is no activity result to take.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
