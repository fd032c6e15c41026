/*
 * Holds one bill entry's values; serialNum, state, pay_type and note can be set but have no getter
 * here.
 */
package com.velnono.library.bean;

/**
 * One entry of the account bill (my account).
 */
public class BillDetailBean {

	private int id;
	private String serialNum;
	private String product_type;
	private int state;
	private int pay_type;
	private String create_time;
	private String note;
	/**
	 * Kept as a plain double amount; this class applies no currency or rounding.
	 */
	private double money;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}

	public String getProduct_type() {
		return product_type;
	}

	public void setProduct_type(String product_type) {
		this.product_type = product_type;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setPay_type(int pay_type) {
		this.pay_type = pay_type;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}
}
