/*
 * Holds one nearby library entry as four strings, id, name, address and phone, each set and read
 * on its own.
 */
package com.velnono.library.bean;

/**
 * A nearby library (device) of the library guide.
 */
public class NearByLibraryListBean {

	/**
	 * id is a String here, unlike the int ids of LibDeviceBean and MyAddressBean.
	 */
	private String id;
	private String deviceName;
	private String deviceAdress;
	private String tel;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceAdress() {
		return deviceAdress;
	}

	public void setDeviceAdress(String deviceAdress) {
		this.deviceAdress = deviceAdress;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
