// Stand-in for the EZVIZ open SDK (com.videogo), the cloud camera SDK, which no registry serves.
// The SDK entry: it keeps the access token, makes players for camera ids and lists the account's
// cameras (the stand-in account has none).
package com.videogo.openapi;

import android.content.Context;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;

import java.util.ArrayList;
import java.util.List;

public class EZOpenSDK {
    private static final EZOpenSDK INSTANCE = new EZOpenSDK();

    private String accessToken;

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public EZPlayer createPlayer(Context context, String cameraId) {
        return new EZPlayer(cameraId, accessToken);
    }

    public void releasePlayer(EZPlayer player) {
        player.stopRealPlay();
    }

    public List<EZCameraInfo> getCameraList(int pageIndex, int pageSize) throws BaseException {
        return new ArrayList<EZCameraInfo>();
    }
}
