/*
 * Plain data holder for one teacher to rate, filled through setters and read through getters with
 * no parsing or checks. All fields start null except isnm, which starts at 0. An entity whose isnm
 * was never set therefore counts as not anonymous.
 */
package com.galdeto.bbyclient.jspx;

/**
 * One teacher to rate: head image, name, memo and star count.
 * pringfen holds the server's "pingfen" (a whole number of stars). isnm is 1 when the rating is
 * anonymous and 0 otherwise. mflag "0" means memo is only a hint.
 */
public class JSXPEntity {
	private String imgurl;
	private String memo;
	private String operid;
	private String opername;
	private String mflag;
	/**
	 * Kept as a String; any conversion to a star count happens outside this class.
	 */
	private String pringfen;
	private int isnm;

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

	public String getOperid() {
		return operid;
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

	public String getMflag() {
		return mflag;
	}

	public void setMflag(String mflag) {
		this.mflag = mflag;
	}

	public String getPringfen() {
		return pringfen;
	}

	public void setPringfen(String pringfen) {
		this.pringfen = pringfen;
	}

	public int getIsnm() {
		return isnm;
	}

	public void setIsnm(int isnm) {
		this.isnm = isnm;
	}
}
