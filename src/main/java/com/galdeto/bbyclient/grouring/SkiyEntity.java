/*
 * Data holder for one posted record, kept as five strings stored exactly as set. Every field
 * starts null until its setter runs, so a record built locally before the server answers can have
 * no id yet.
 */
package com.galdeto.bbyclient.grouring;

/*
 * 说说的一条记录
 */
public class SkiyEntity {

	private String artid; // 发布人
	private String date; // 日期
	private String imgurl; // 发布人头像
	private String memo; // 内容
	private String name; // 记录id，本地刚发布的为空

	public String getArtid() {
		return artid;
	}

	public void setArtid(String artid) {
		this.artid = artid;
	}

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

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
