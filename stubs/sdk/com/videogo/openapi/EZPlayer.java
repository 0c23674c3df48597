// Stand-in for the EZVIZ open SDK (com.videogo), the cloud camera SDK, which no registry serves.
// A live-view player for one camera: it decodes and draws nothing. Starting live view reports
// success (message 102) to the handler it was given when the SDK held an access token and a camera
// was named, and failure (message 103) otherwise.
package com.videogo.openapi;

import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;

public class EZPlayer {
    private static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
    private static final int MSG_REALPLAY_PLAY_FAIL = 103;

    private final String cameraId;
    private final String accessToken;
    private Handler handler;
    private SurfaceHolder surfaceHolder;
    private boolean playing;

    EZPlayer(String cameraId, String accessToken) {
        this.cameraId = cameraId;
        this.accessToken = accessToken;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSurfaceHold(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    public void startRealPlay() {
        playing = !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(cameraId);
        if (handler != null) {
            handler.sendEmptyMessage(playing ? MSG_REALPLAY_PLAY_SUCCESS : MSG_REALPLAY_PLAY_FAIL);
        }
    }

    public void stopRealPlay() {
        playing = false;
    }
}
