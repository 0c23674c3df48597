/*
 * Builds a path for a new recording: it makes sure a video folder exists under Bimp.SDPATH, then
 * names the file "bby" plus the current milliseconds plus ".mp4".
 */
package com.galdeto.bbyclient.videorecoder;

import android.content.Context;

import com.galdeto.bbyclient.picupload.Bimp;

import java.io.File;

/**
 * 录像用的工具
 */
public class Util {

	/**
	 * 新录像的输出路径：图片工作目录下的 video 文件夹，按时间命名，不会重名
	 */
	public static String createFinalPath(Context context) {
		File dir = new File(Bimp.SDPATH + "video");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, "bby" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
	}
}
