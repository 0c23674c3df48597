/*
 * Pairs a video path with its thumbnail. Equality and hash use only the path, so two entries that
 * differ only in thumbnail count as one.
 */
package com.galdeto.bbyclient.main;

/**
 * 一个缓存的视频：path 为视频文件路径（"" 表示没有），imagepath 为它的缩略图路径。
 * 同一路径即同一视频。
 */
public class DemoModel {
	private String path;
	private String imagepath;

	public DemoModel(String path, String imagepath) {
		this.path = path;
		this.imagepath = imagepath;
	}

	public String getPath() {
		return path;
	}

	public String getImagepath() {
		return imagepath;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof DemoModel)) return false;
		// String.valueOf maps a null path to "null", so nothing throws and two null paths compare
		// equal.
		return String.valueOf(path).equals(String.valueOf(((DemoModel) o).path));
	}

	@Override
	public int hashCode() {
		return String.valueOf(path).hashCode();
	}
}
