/*
 * A plain id and name pair kept exactly as sent. Neither is checked, so either may be null.
 */
package com.galdeto.bbyclient.monitor;

/**
 * A branch (or class) to choose: depid and depname as the server sends them.
 */
public class PartEntity {
	private String depid;
	private String depname;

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
}
