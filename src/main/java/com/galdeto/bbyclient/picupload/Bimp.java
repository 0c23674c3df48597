/*
 * Keeps the picture-upload state in static fields shared by every screen that uses them. Also
 * provides the downscaling decode and the recycle-and-remove helpers for bmp.
 */
package com.galdeto.bbyclient.picupload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选图上传共用的状态：图片工作目录、已压缩的图片、相册选中的路径
 */
public class Bimp {

	/**
	 * 图片工作目录，以"/"结尾，文件名直接拼在后面
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/bbyimage/";

	/**
	 * 已压缩的图片，与上传列表下标对应
	 */
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();

	/**
	 * 相册(GalleryActivity)选中的图片路径，按选择顺序
	 */
	public static List<String> drr = new ArrayList<String>();

	/**
	 * 按2的倍数缩小读取图片，直到宽高都不超过1000像素
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		// This first pass reads only the image size and decodes no pixels, which is why the stream
		// is opened again for the real decode.
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		// Finds the smallest power of two that brings both sides to 1000 or less. For 3000x2000,
		// i=1 gives 1500x1000 and i=2 gives 750x500, so i=2 and inSampleSize=4.
		while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000) {
			i++;
		}
		options.inSampleSize = 1 << i;
		options.inJustDecodeBounds = false;
		in = new BufferedInputStream(new FileInputStream(path));
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}

	/**
	 * 回收并清空已压缩的图片
	 */
	public static void clearBmp() {
		for (Bitmap bitmap : bmp) {
			// Each bitmap is recycled before the list is cleared, so the pixel memory is freed and
			// not just the references.
			bitmap.recycle();
		}
		bmp.clear();
	}

	/**
	 * 删除一张，其余图片的下标随之前移
	 */
	public static void removeBmp(int index) {
		bmp.remove(index).recycle();
	}
}
