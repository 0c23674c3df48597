// Stand-in for the EZVIZ open SDK (com.videogo), the cloud camera SDK, which no registry serves.
// A live-view player for one camera: it decodes and draws nothing; starting live view reports
// success (message 102) to the handler it was given.
package com.videogo.openapi;

import android.os.Handler;
import android.view.SurfaceHolder;

public class EZPlayer {
    private static final int MSG_REALPLAY_PLAY_SUCCESS = 102;

    private final String cameraId;
    private Handler handler;
    private SurfaceHolder surfaceHolder;
    private boolean playing;

    EZPlayer(String cameraId) {
        this.cameraId = cameraId;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSurfaceHold(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    public void startRealPlay() {
        playing = true;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_REALPLAY_PLAY_SUCCESS);
        }
    }

    public void stopRealPlay() {
        playing = false;
    }
}
