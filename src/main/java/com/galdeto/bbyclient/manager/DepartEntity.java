/*
 * Holds a department's id, its name and three raw count strings. Only depid and depname have
 * setters, so a row built by hand has no counts and its num fields stay null.
 */
package com.galdeto.bbyclient.manager;

/**
 * One department row of the statistics. QuickAdapter fills it from the server's map, so the fields carry the keys' names.
 * QuZiFragment also builds it by hand from depid and depname.
 */
public class DepartEntity {
	private String depid;
	private String depname;
	private String num1;
	private String num2;
	private String num3;

	public String getDepid() {
		return depid;
	}

	public void setDepid(String depid) {
		this.depid = depid;
	}

	public String getDepname() {
		return depname;
	}

	public void setDepname(String depname) {
		this.depname = depname;
	}

	public String getNum1() {
		return num1;
	}

	public String getNum2() {
		return num2;
	}

	public String getNum3() {
		return num3;
	}
}
