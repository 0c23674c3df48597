package com.galdeto.bbyclient.teacher;

/**
 * One appraisal project. QuickAdapter fills it from the server's map, so the fields carry the keys' names.
 */
public class ProjectEntity {
	private String kpid;
	private String kpname;

	public String getKpid() {
		return kpid;
	}

	public String getKpname() {
		return kpname;
	}
}
