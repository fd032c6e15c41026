/*
 * Holds one delivery address with contact name and phone, region parts, street text, a zip code,
 * an int flag and two booleans, each set and read on its own.
 */
package com.velnono.library.bean;

/**
 * A delivery address.
 */
public class MyAddressBean {

	private int id;
	private String name;
	private String phone;
	private String province;
	private String city;
	private String area;
	private String address;
	/**
	 * zipcode is an int, so a code parsed from the text 010010 is stored and read back as 10010.
	 */
	private int zipcode;
	private int isMr;
	/**
	 * is_default and isMr are separate fields; setting one does not change the other.
	 */
	private boolean is_default;
	private boolean is_selected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getZipcode() {
		return zipcode;
	}

	public void setZipcode(int zipcode) {
		this.zipcode = zipcode;
	}

	public int getIsMr() {
		return isMr;
	}

	public void setIsMr(int isMr) {
		this.isMr = isMr;
	}

	public void setIs_default(boolean is_default) {
		this.is_default = is_default;
	}

	/**
	 * The boolean getter uses the get prefix, matching setIs_selected.
	 */
	public boolean getIs_selected() {
		return is_selected;
	}

	public void setIs_selected(boolean is_selected) {
		this.is_selected = is_selected;
	}
}
