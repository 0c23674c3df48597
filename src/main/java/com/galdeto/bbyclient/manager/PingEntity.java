/*
 * Keeps each value as the raw server string. xingji is not parsed, so whatever draws the stars
 * parses it and handles null or malformed text itself. operid can be set but has no getter, so it
 * is carried but not read back here.
 */
package com.galdeto.bbyclient.manager;

/**
 * One evaluation of a teacher: who wrote it (xsname), when, the stars (xingji, a decimal) and the memo.
 */
public class PingEntity {
	private String imgurl;
	private String memo;
	private String nowdate;
	private String operid;
	private String opername;
	private String xingji;
	private String xsname;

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

	public String getNowdate() {
		return nowdate;
	}

	public void setNowdate(String nowdate) {
		this.nowdate = nowdate;
	}

	public void setOperid(String operid) {
		this.operid = operid;
	}

	public String getOpername() {
		return opername;
	}

	public void setOpername(String opername) {
		this.opername = opername;
	}

	public String getXingji() {
		return xingji;
	}

	public void setXingji(String xingji) {
		this.xingji = xingji;
	}

	public String getXsname() {
		return xsname;
	}

	public void setXsname(String xsname) {
		this.xsname = xsname;
	}
}
