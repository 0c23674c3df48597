/*
 * Builds the Universal Image Loader display options for rounded images. One drawable serves for
 * loading, empty URI and failure, and images are cached both in memory and on disk.
 */
package com.galdeto.bbyclient.utils;

import android.graphics.Bitmap;

import com.galdeto.bbyclient.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class RoundImage {

	/**
	 * 设置圆形图片
	 */
	public static DisplayImageOptions setRoundImage() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

		// 设置图片下载期间显示的图片
		builder.showImageOnLoading(R.drawable.nochose);
		// 设置图片Uri为空或是错误的时候显示的图片
		builder.showImageForEmptyUri(R.drawable.nochose);
		// 设置图片加载或解码过程中发生错误显示的图片
		builder.showImageOnFail(R.drawable.nochose);
		// 设置下载的图片是否缓存在内存中
		builder.cacheInMemory(true);
		// 设置下载的图片是否缓存在SD卡中
		builder.cacheOnDisk(true);
		// 是否考虑图片的EXIF参数（旋转、翻转）
		builder.considerExifParams(true);
		// 是否在UI加载前重置ImageView为null 
		builder.resetViewBeforeLoading(true);
		// 设置图片的解码类型
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		// 设置图片圆角半径
		builder.displayer(new RoundedBitmapDisplayer(270));

		return builder.build();

	}
}
