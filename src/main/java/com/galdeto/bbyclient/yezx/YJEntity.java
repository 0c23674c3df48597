/*
 * Bean for one video row whose equals and hashCode both read only url, which keeps the two
 * consistent: rows with the same url, or both null, are equal and share a hash, whatever their
 * date, image or title.
 */
package com.galdeto.bbyclient.yezx;

/**
 * One video row. Its identity for equals and hashCode is url alone.
 */
public class YJEntity {
	private String date;
	private String imgurl;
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

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof YJEntity)) {
			return false;
		}
		String other = ((YJEntity) o).url;
		// A null url equals only another null url.
		return url == null ? other == null : url.equals(other);
	}

	@Override
	public int hashCode() {
		return url == null ? 0 : url.hashCode();
	}
}
