// Stand-in for the EZVIZ open SDK (com.videogo), the cloud camera SDK, which no registry serves.
// One camera of the account.
package com.videogo.openapi.bean;

public class EZCameraInfo {
    private String cameraId;

    public String getCameraId() {
        return cameraId;
    }
}
