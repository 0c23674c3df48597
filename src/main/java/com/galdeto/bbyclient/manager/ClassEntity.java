/*
 * A read-only row of raw strings. num1 to num3 stay unparsed text, and a key missing from the map
 * leaves its field null.
 */
package com.galdeto.bbyclient.manager;

/**
 * One class row of the statistics. QuickAdapter fills it from the server's map, so the fields carry the keys' names.
 */
public class ClassEntity {
	private String classid;
	private String classname;
	private String num1;
	private String num2;
	private String num3;

	public String getClassid() {
		return classid;
	}

	public String getClassname() {
		return classname;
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
