package com.galdeto.bbyclient.teacher;

/**
 * One teacher. QuickAdapter fills it from the server's map, so the fields carry the keys' names.
 */
public class TeacherEntity {
	private String img;
	private String operid;
	private String opername;

	public String getImg() {
		return img;
	}

	public String getOperid() {
		return operid;
	}

	public String getOpername() {
		return opername;
	}
}
