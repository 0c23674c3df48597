/*
 * Stores the window's start and end as unparsed strings. Nothing here compares them or checks that
 * the start comes before the end.
 */
package com.galdeto.bbyclient.monitor;

/**
 * One daily play window of the cameras (stime-etime).
 */
public class TimeEntity {
	private String startTime;
	private String endTime;

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
