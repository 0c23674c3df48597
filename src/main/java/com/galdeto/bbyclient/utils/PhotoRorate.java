/*
 * Writes a bitmap as JPEG into the Bimp.SDPATH directory, creating the directory if needed, and
 * returns the absolute path or "" on failure.
 */
package com.galdeto.bbyclient.utils;

import android.graphics.Bitmap;

import com.galdeto.bbyclient.picupload.Bimp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把图片按JPEG保存到 Bimp.SDPATH 下，供上传和显示
 */
public class PhotoRorate {

	public PhotoRorate() {
		throw new AssertionError();
	}

	/**
	 * 原质量保存
	 */
	public static String saveBitmap(Bitmap bm, String picName) {
		return saveBitmap(bm, picName, 100);
	}

	/**
	 * 按quality(0-100)压缩保存；文件名没有扩展名时加".jpg"。
	 * 同一个名字总得到同一个路径，失败返回""
	 */
	public static String saveBitmap(Bitmap bm, String picName, int quality) {
		if (bm == null) {
			return "";
		}
		// Any dot counts as an extension: "head" becomes "head.jpg", while "head.png" keeps its
		// name but still holds JPEG data.
		String name = picName.contains(".") ? picName : picName + ".jpg";
		File dir = new File(Bimp.SDPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File f = new File(dir, name);
		FileOutputStream out = null;
		try {
			// FileOutputStream truncates an existing file, so saving under the same name replaces
			// the earlier image.
			out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			return f.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			IOUtil.closeQuietly(out);
		}
	}
}
