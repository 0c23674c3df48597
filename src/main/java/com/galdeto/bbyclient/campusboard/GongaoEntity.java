/*
 * Holds one announcement's fields as strings, each set through a plain setter. Equality and hash
 * code use only id, so list lookups and removal match entries by id. getShuXu turns the date into
 * a number used for ordering.
 */
package com.galdeto.bbyclient.campusboard;

public class GongaoEntity {

	private String date;
	private String fbr;
	private String flag;
	private String id;
	private String isnew;
	private String titlename;
	private String ydrs;
	private String zrs;

	public String getDate() {
		return date;
	}

	@Override
	public String toString() {
		return titlename + id;
	}

	@Override
	public boolean equals(Object o) {
		GongaoEntity tar = (GongaoEntity) o;
		return tar.id.equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFbr() {
		return fbr;
	}

	public void setFbr(String fbr) {
		this.fbr = fbr;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIsnew() {
		return isnew;
	}

	public void setIsnew(String isnew) {
		this.isnew = isnew;
	}

	public String getTitlename() {
		return titlename;
	}

	public void setTitlename(String titlename) {
		this.titlename = titlename;
	}

	public String getYdrs() {
		return ydrs;
	}

	public void setYdrs(String ydrs) {
		this.ydrs = ydrs;
	}

	public String getZrs() {
		return zrs;
	}

	public void setZrs(String zrs) {
		this.zrs = zrs;
	}

	// date as a sortable number, e.g. 2016-01-02 -> 20160102
	public int getShuXu() {
		// Dashes are removed and the rest is parsed as an int; any other character left in the
		// string makes Integer.parseInt throw NumberFormatException.
		String _date = date.replace("-", "");
		return Integer.parseInt(_date);
	}
}
