/*
 * Holds one score record as plain strings, copied field by field from a response map in
 * ReviewDatilsActivity.onDataReceived and read by ReDaitlsAdapter.getView to fill a row. No field
 * is checked or converted: the adapter treats pf as text and looks only at its first character,
 * and nowdate is stored but not read by the adapter.
 */
package com.galdeto.bbyclient.review;

public class ReDatilsEntity {

	private String operimg;
	private String classname;
	private String imgurl;
	private String kpname;
	private String memo;
	private String nowdate;
	private String opername;
	private String pf;
	
	
	
	public String getOperimg() {
		return operimg;
	}

	public void setOperimg(String operimg) {
		this.operimg = operimg;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getKpname() {
		return kpname;
	}

	public void setKpname(String kpname) {
		this.kpname = kpname;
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

	public String getOpername() {
		return opername;
	}

	public void setOpername(String opername) {
		this.opername = opername;
	}

	public String getPf() {
		return pf;
	}

	public void setPf(String pf) {
		this.pf = pf;
	}

}
