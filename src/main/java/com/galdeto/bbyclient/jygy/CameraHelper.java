/*
 * Static helpers for video recording on the android.hardware.Camera API. They detect camera
 * hardware, pick and open a camera, rotate its preview to the screen and choose a preview size.
 * The usual order is getDefaultCameraID, then getCameraInstance, then passing the same id and
 * camera to the orientation and size helpers.
 */
package com.galdeto.bbyclient.jygy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

/**
 * Description:录制视频用的相机工具
 */
public class CameraHelper {

	/** 录像的宽度，预览尺寸取与它最接近的4:3尺寸 */
	private static final int VIDEO_WIDTH = 320;

	/**
	 * 是否有相机
	 */
	public static boolean checkCameraHardware(Context context) {
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
	}

	/**
	 * 后置相机的id，没有后置相机时返回0
	 */
	public static int getDefaultCameraID() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return i;
			}
		}
		// Also returned when the device reports no cameras, so opening that id can still fail.
		return 0;
	}

	public static boolean isCameraFacingBack(int cameraId) {
		// Ids past the last camera give false instead of reaching getCameraInfo.
		if (cameraId >= Camera.getNumberOfCameras()) {
			return false;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		return info.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
	}

	/**
	 * 打开相机，失败时返回null
	 */
	public static Camera getCameraInstance(int cameraId) {
		try {
			return Camera.open(cameraId);
		} catch (Exception e) {
			// Opening fails when the camera is busy or the id is invalid; callers must handle
			// null.
			return null;
		}
	}

	/**
	 * 按屏幕方向旋转预览画面
	 */
	public static void setCameraDisplayOrientation(Activity activity,
			int cameraId, Camera camera) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front cameras are mirrored, so the sum is inverted: orientation 270 with the screen
			// at 0 gives (360 - 270) % 360 = 90.
			result = (360 - (info.orientation + degrees) % 360) % 360;
		} else {
			// Back camera: orientation 90 with the screen at ROTATION_90 gives (90 - 90 + 360) %
			// 360 = 0; adding 360 keeps the value non-negative.
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}

	/**
	 * 相机支持的预览尺寸中，宽高比为4:3且宽度最接近录像宽度的一个；没有4:3的尺寸时取第一个
	 */
	public static Camera.Size getCameraPreviewSizeForVideo(int cameraId,
			Camera camera) {
		List<Camera.Size> sizes = camera.getParameters()
				.getSupportedPreviewSizes();
		Camera.Size best = null;
		for (Camera.Size size : sizes) {
			// Cross-multiplying tests 4:3 exactly in integers: 640x480 passes since both sides are
			// 1920, while 640x360 is skipped.
			if (size.width * 3 != size.height * 4) {
				continue;
			}
			// Strict less-than keeps the earlier size on ties; among 640x480, 352x264 and 320x240,
			// 320x240 wins with a difference of 0.
			if (best == null
					|| Math.abs(size.width - VIDEO_WIDTH) < Math.abs(best.width
							- VIDEO_WIDTH)) {
				best = size;
			}
		}
		return best != null ? best : sizes.get(0);
	}
}
