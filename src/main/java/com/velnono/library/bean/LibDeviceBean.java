/*
 * Holds one location record that can describe a device or a library, with address parts,
 * coordinates and a ready-made distance text. The fields are independent: nothing here derives
 * distanceStr from the coordinates or checks that the device and library fields agree.
 */
package com.velnono.library.bean;

/**
 * A mobile library device, or a library (libId/libNm/tel), with its position.
 */
public class LibDeviceBean {

	/**
	 * id is an int that stays 0 until setId is called.
	 */
	private int id;
	private String deviceId;
	private String deviceName;
	/**
	 * The distance arrives as finished text and is not computed here.
	 */
	private String distanceStr;
	private String address;
	private String province;
	private String city;
	private String area;
	/**
	 * Latitude and longitude default to 0.0, so an unset position reads as 0,0 rather than as
	 * missing.
	 */
	private double latitude;
	private double longitude;
	/**
	 * libId defaults to 0, so an unset library id cannot be told apart from a real id of 0.
	 */
	private int libId;
	private String libNm;
	private String tel;

	public void setId(int id) {
		this.id = id;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDistanceStr() {
		return distanceStr;
	}

	public void setDistanceStr(String distanceStr) {
		this.distanceStr = distanceStr;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setLibId(int libId) {
		this.libId = libId;
	}

	public String getLibNm() {
		return libNm;
	}

	public void setLibNm(String libNm) {
		this.libNm = libNm;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
