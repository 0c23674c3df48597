/*
 * Mutable bean: each setter stores its string unchanged and the getter returns it, with no parsing
 * of date and no check that url or imgurl is well formed; unset fields read as null.
 */
package com.galdeto.bbyclient.zysp;

/**
 * One video: date, cover image, memo, title and the address it plays from.
 */
public class ZYSPEntity {
	private String date;
	private String imgurl;
	private String memo;
	private String titlename;
	private String url;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getTitlename() {
		return titlename;
	}

	public void setTitlename(String titlename) {
		this.titlename = titlename;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
