/*
 * Data holder for one album image, filled through setters; all three fields start null and are
 * stored exactly as given.
 */
package com.galdeto.bbyclient.grouring;

/*
 * 相册中的一张图片
 */
public class ImageEntit {

	private String imgurl; // 图片地址
	private String s_imgurl; // 缩略图地址
	private String title; // 图片说明

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setS_imgurl(String s_imgurl) {
		this.s_imgurl = s_imgurl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
