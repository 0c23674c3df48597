/*
 * Downloads images from URLs as streams or Drawables, takes file names from URLs, and saves
 * Bitmaps as JPEG into two directories on external storage. Init and Init2 create those
 * directories when storage is mounted. savePic and savePicNotCompress write straight into
 * ROOT_PATH and ROOT_PATH2 and return an empty string on any failure, so the directories need to
 * exist first.
 */
package com.galdeto.bbyclient.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class PicLoadTask {

	private static final String TYPE_BMP = ".bmp";

	private static final String TYPE_PNG = ".png";

	private static final String TYPE_GIF = ".gif";

	/**
	 * Both roots are computed once, when the class loads, from the external storage directory.
	 */
	@SuppressLint("SdCardPath")
	public static String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/galdeto";
	
	public static String ROOT_PATH2 = Environment.getExternalStorageDirectory().getAbsolutePath() +"/bbyimage/ad";

	private static final String TYPE_JPG = ".jpg";

	private static final String TYPE_JPEG = ".jpeg";

	public Drawable loadImageFromNetwork(String imageUrl) {
		// The stream comes from getIsFromUrl and the source name from getPicNameFromUrl, which is
		// empty for non-image URLs.
		Drawable drawable = Drawable.createFromStream(getIsFromUrl(imageUrl),
				getPicNameFromUrl(imageUrl));
		return drawable;
	}

	// 获取URL中的图片文件名，不是图片时返回空串
	public static String getPicNameFromUrl(String url) {
		// Lowercasing makes the extension test case-insensitive but also lowercases the result:
		// ".../A/Photo.JPG" gives "photo.jpg", while ".../page.html" gives "".
		String newUrl = url.toLowerCase();
		String picName = "";
		if (newUrl.endsWith(TYPE_JPG) || newUrl.endsWith(TYPE_GIF)
				|| newUrl.endsWith(TYPE_PNG) || newUrl.endsWith(TYPE_BMP) || newUrl.endsWith(TYPE_JPEG)) {
			picName = newUrl.substring(newUrl.lastIndexOf("/") + 1,
					newUrl.length());
		}
		return picName;
	}

	// 获取URL中最后一个"/"之后的名字
	public static String getName(String url) {
		// Keeps the original case and checks no extension; with no "/" lastIndexOf is -1, so the
		// whole string comes back.
		return url.substring(url.lastIndexOf("/") + 1, url.length());
	}

	// 创建SD卡中的目录
	public static File createDir(File file) {
		if (!file.exists()) {
			// The mkdirs result is ignored, and the same File is always returned, never null.
			file.mkdirs();
		}
		return file;
	}

	public static File createDir(String path) {
		File file = new File(path);
		return createDir(file);
	}

	public static boolean Init(Context context) {
		boolean result = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Because createDir never returns null, result is true exactly when external storage
			// is mounted.
			result = createDir(ROOT_PATH) != null;
		}
		return result;
	}

	public static boolean Init2(Context context) {
		boolean result = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			result = createDir(ROOT_PATH2) != null;
		}
		return result;
	}

	// 以流的形式获取URL对应的图片
	public InputStream getIsFromUrl(String url) {
		InputStream i = null;
		try {
			URL mUrl = new URL(url);
			// Any malformed URL or I/O failure is logged and null is returned to the caller.
			i = (InputStream) mUrl.getContent();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			i = null;
		} catch (IOException e) {
			e.printStackTrace();
			i = null;
		}
		return i;
	}


	public static String savePic(Bitmap bmp, String name) {
		if (bmp == null) {
			return "";
		}
		// The name is used as given, so the caller supplies any extension.
		File tagerFile = new File(ROOT_PATH + "/" + name);
		BufferedOutputStream bos;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(tagerFile));
			// JPEG quality 80 of 100.
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return tagerFile.getAbsolutePath();
	}
	
	
	public static String savePicNotCompress(Bitmap bmp, String name) {
		if (bmp == null) {
			return "";
		}
		File tagerFile = new File(ROOT_PATH2 + "/" + name);
		BufferedOutputStream bos;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(tagerFile));
			// Quality 100 is the highest JPEG setting, against 80 in savePic; output goes under
			// ROOT_PATH2.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return tagerFile.getAbsolutePath();
	}

	

}
