/*
 * Static list shared across screens; entry i is the file URL for gallery grid position i.
 */
package com.galdeto.bbyclient.picupload;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册里全部图片的地址("file:/"+路径)，由 GalleryActivity 填写，
 * 图片预览(ImageChooseActivity)没有收到 "images" 时用它，免得经Intent传很长的列表
 */
public class ImageContents {

	public static List<String> imageUrlList = new ArrayList<String>();
}
