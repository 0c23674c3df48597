/*
 * Serializable album image record with a full image URL, a small image URL, an ID in artid and a
 * memo. Identity depends only on artid: equals, hashCode and toString all use it, so two records
 * with the same artid count as one in sets and maps.
 */
package com.galdeto.bbyclient.grouring;

import java.io.Serializable;

/*
 * 相册图片
 */
public class ImgData implements Serializable{

	private String img;
	private String artid;
	private String s_img;

	public String getArtid() {
		return artid;
	}

	public void setArtid(String artid) {
		this.artid = artid;
	}

	public String getS_img() {
		return s_img;
	}

	public void setS_img(String s_img) {
		this.s_img = s_img;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
	private String memo;

	@Override
	public String toString() {
		return artid;
	}

	@Override
	public int hashCode() {
		return this.artid.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		ImgData o1 = (ImgData)o;
		return o1.artid.equals(this.artid);
	}
}
