/*
 * Holds one library card record: card and holder details, library name and libId, card style with
 * its id and price, fee, deposit and prepay amounts, and several flags. Setters store whatever
 * they receive without checks, and getters return the stored values unchanged.
 */
package com.velnono.library.bean;

/**
 * 图书卡Bean
 * 
 */

public class LibraryCardBean {
	/**
	 * All text values, including the creation time held as the string createtimeStr, stay null
	 * until set.
	 */
	private String id, card_id, user_name, user_address, phone, lib_name,
			card_style, libId, card_na, createtimeStr, mcName;
	private boolean isMore;
	/**
	 * is_overdue is a boxed Boolean, so it is null when never set, and assigning getIs_overdue()
	 * to a primitive boolean then throws NullPointerException.
	 */
	private Boolean is_overdue;
	/**
	 * isSh and isMr are ints rather than booleans and default to 0, so callers compare them as
	 * numbers.
	 */
	private int card_style_id, isSh, mcId, isMr;
	/**
	 * Amounts are doubles and read 0.0 until set.
	 */
	private double card_style_price, fee, deposit, prepay;

	/**
	 * mcType and tpCode are kept as strings, while mcId is an int.
	 */
	private String mcType, tpCode;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getMcId() {
		return mcId;
	}

	public void setMcId(int mcId) {
		this.mcId = mcId;
	}

	public String getCard_id() {
		return card_id;
	}

	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}

	public String getCard_style() {
		return card_style;
	}

	public void setCard_style(String card_style) {
		this.card_style = card_style;
	}

	public String getLib_name() {
		return lib_name;
	}

	public void setLib_name(String lib_name) {
		this.lib_name = lib_name;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_address() {
		return user_address;
	}

	public void setUser_address(String user_address) {
		this.user_address = user_address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Returns the Boolean object as stored, which includes null.
	 */
	public Boolean getIs_overdue() {
		return is_overdue;
	}

	public void setIs_overdue(Boolean is_overdue) {
		this.is_overdue = is_overdue;
	}

	public String getLibId() {
		return libId;
	}

	public void setLibId(String libId) {
		this.libId = libId;
	}

	public String getCard_na() {
		return card_na;
	}

	public void setCard_na(String card_na) {
		this.card_na = card_na;
	}

	public int getCard_style_id() {
		return card_style_id;
	}

	public void setCard_style_id(int card_style_id) {
		this.card_style_id = card_style_id;
	}

	public double getCard_style_price() {
		return card_style_price;
	}

	public void setCard_style_price(double card_style_price) {
		this.card_style_price = card_style_price;
	}

	public String getCreatetimeStr() {
		return createtimeStr;
	}

	public void setCreatetimeStr(String createtimeStr) {
		this.createtimeStr = createtimeStr;
	}

	public int getIsSh() {
		return isSh;
	}

	public void setIsSh(int isSh) {
		this.isSh = isSh;
	}

	public String getMcName() {
		return mcName;
	}

	public void setMcName(String mcName) {
		this.mcName = mcName;
	}

	public String getMcType() {
		return mcType;
	}

	public void setMcType(String mcType) {
		this.mcType = mcType;
	}

	public int getIsMr() {
		return isMr;
	}

	public void setIsMr(int isMr) {
		this.isMr = isMr;
	}

	public double getFee() {
		return fee;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	public double getDeposit() {
		return deposit;
	}

	public void setDeposit(double deposit) {
		this.deposit = deposit;
	}

	public boolean isMore() {
		return isMore;
	}

	public void setMore(boolean isMore) {
		this.isMore = isMore;
	}

	public String getTpCode() {
		return tpCode;
	}

	public void setTpCode(String tpCode) {
		this.tpCode = tpCode;
	}

	public double getPrepay() {
		return prepay;
	}

	public void setPrepay(double prepay) {
		this.prepay = prepay;
	}

}
