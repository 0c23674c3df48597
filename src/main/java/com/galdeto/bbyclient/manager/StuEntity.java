/*
 * A read-only row. A column the server leaves out stays null; a row with three names returns null
 * from getName4 and getName5.
 */
package com.galdeto.bbyclient.manager;

/**
 * One student row of the statistics (up to five columns). QuickAdapter fills it from the server's map, so the fields carry the keys' names.
 */
public class StuEntity {
	private String name1;
	private String name2;
	private String name3;
	private String name4;
	private String name5;

	public String getName1() {
		return name1;
	}

	public String getName2() {
		return name2;
	}

	public String getName3() {
		return name3;
	}

	public String getName4() {
		return name4;
	}

	public String getName5() {
		return name5;
	}
}
