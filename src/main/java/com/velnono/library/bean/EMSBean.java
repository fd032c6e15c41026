/*
 * Holds one trace step as three strings, with the time kept as text, so ordering steps by it
 * depends on its format.
 */
package com.velnono.library.bean;

/**
 * One step of a parcel's delivery trace.
 */
public class EMSBean {

	private String acceptStation;
	private String acceptTime;
	private String remark;

	public String getAcceptStation() {
		return acceptStation;
	}

	public void setAcceptStation(String acceptStation) {
		this.acceptStation = acceptStation;
	}

	public String getAcceptTime() {
		return acceptTime;
	}

	public void setAcceptTime(String acceptTime) {
		this.acceptTime = acceptTime;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
