/*
 * Plain data holder for one card row; every field starts null and the setters store values as
 * given, without parsing the date or the isnew flag.
 */
package com.galdeto.bbyclient.campusboard;

/**
 * One card (memo) row: date, isnew ("0" = recorded) and the memo text.
 */
public class CardEntity {
	private String date;
	private String isnew;
	private String memo;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIsnew() {
		return isnew;
	}

	public void setIsnew(String isnew) {
		this.isnew = isnew;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
