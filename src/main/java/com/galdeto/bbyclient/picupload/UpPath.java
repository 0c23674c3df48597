/*
 * Two static lists that live as long as the process; keep them equal in length, since entries pair
 * by index.
 */
package com.galdeto.bbyclient.picupload;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传页已选图片的路径：imagsList 大图，smallList 缩略图，两者下标对应
 */
public class UpPath {

	public static List<String> imagsList = new ArrayList<String>();

	public static List<String> smallList = new ArrayList<String>();

	/**
	 * 清空大小图，每次进入上传页都从没有图片开始
	 */
	public static void clean() {
		imagsList.clear();
		smallList.clear();
	}
}
