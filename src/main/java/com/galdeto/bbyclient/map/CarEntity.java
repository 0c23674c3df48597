/*
 * Serializable record of one bus, with its ID, name, number, operator name and phone, and the IsP,
 * PhoneID and Times values. The list activities fill it from the string maps in server replies and
 * pass it to the trace screens as an Intent extra.
 */
package com.galdeto.bbyclient.map;

import java.io.Serializable;

public class CarEntity implements Serializable{
	/**
	 * Every field is a String named like the reply key it is copied from, such as "BusID", and
	 * stays null when the reply lacks that key.
	 */
	private String BusID;
	private String BusName;
	private String BusNo;
	private String OperName;
	private String OperTel;
	private String IsP;
	private String PhoneID;
	private String Times;

	public String getBusID() {
		return BusID;
	}

	public void setBusID(String busID) {
		BusID = busID;
	}

	public String getBusName() {
		return BusName;
	}

	public void setBusName(String busName) {
		BusName = busName;
	}

	public String getBusNo() {
		return BusNo;
	}

	public void setBusNo(String busNo) {
		BusNo = busNo;
	}

	public String getOperName() {
		return OperName;
	}

	public void setOperName(String operName) {
		OperName = operName;
	}

	public String getOperTel() {
		return OperTel;
	}

	public void setOperTel(String operTel) {
		OperTel = operTel;
	}

	public String getIsP() {
		return IsP;
	}

	public void setIsP(String isP) {
		IsP = isP;
	}

	public String getPhoneID() {
		return PhoneID;
	}

	public void setPhoneID(String phoneID) {
		PhoneID = phoneID;
	}

	public String getTimes() {
		return Times;
	}

	public void setTimes(String times) {
		Times = times;
	}
}
