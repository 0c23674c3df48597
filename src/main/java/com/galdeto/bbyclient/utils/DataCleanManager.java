/*
 * Static helpers that empty an app's storage directories. Each one resolves a directory and passes
 * it to deleteFilesByDirectory. That method removes everything inside, recursing into subfolders,
 * but keeps the directory itself.
 */
package com.galdeto.bbyclient.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除本应用的缓存与数据
 */
public class DataCleanManager {

	public DataCleanManager() {
		// Constructing this class always throws; only its static methods are meant to be used.
		throw new AssertionError();
	}

	/**
	 * 清除内部缓存(/data/data/包名/cache)
	 */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/**
	 * 清除外部缓存(/mnt/sdcard/android/data/包名/cache)，SD卡未挂载时不清
	 */
	public static void cleanExternalCache(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteFilesByDirectory(context.getExternalCacheDir());
		}
	}

	/**
	 * 清除自定义路径下的文件，路径可带或不带末尾的"/"
	 */
	public static void cleanCustomCache(String filePath) {
		if (filePath == null || filePath.length() == 0) {
			return;
		}
		deleteFilesByDirectory(new File(filePath));
	}

	/**
	 * 清除SharedPreference(/data/data/包名/shared_prefs)的文件
	 */
	public static void cleanSharedPreference(Context context) {
		// The shared_prefs directory sits next to the files directory, under their common parent.
		deleteFilesByDirectory(new File(context.getFilesDir().getParent(), "shared_prefs"));
	}

	/**
	 * 删除目录下的文件（含子目录里的），目录本身保留
	 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory == null || !directory.exists() || !directory.isDirectory()) {
			return;
		}
		File[] files = directory.listFiles();
		// listFiles returns null when the directory cannot be read; then nothing is deleted.
		if (files == null) {
			return;
		}
		for (File item : files) {
			if (item.isDirectory()) {
				// A subdirectory is emptied first because File.delete fails on a non-empty
				// directory. The boolean results are ignored, so files that cannot be removed
				// simply stay.
				deleteFilesByDirectory(item);
			}
			item.delete();
		}
	}
}
