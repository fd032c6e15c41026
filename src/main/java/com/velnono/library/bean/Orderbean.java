/*
 * Holds one shop order: its ids, status, money amounts, count and creation time as strings, plus
 * the ordered books as a list of BooksBean items.
 */
package com.velnono.library.bean;

import java.util.ArrayList;

/**
 * An order of the shop with its books.
 */
public class Orderbean {

	private String orderId;
	private String orderNo;
	private String status;
	/**
	 * freight and money are strings, so sums need parsing first, and no rounding is applied here.
	 */
	private String freight;
	private String money;
	private String num;
	private String createtime;
	private String shopName;
	/**
	 * bookList starts null; setBookList stores the given list itself, not a copy, so later changes
	 * to that list show through getBookList.
	 */
	private ArrayList<BooksBean> bookList;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFreight() {
		return freight;
	}

	public void setFreight(String freight) {
		this.freight = freight;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public ArrayList<BooksBean> getBookList() {
		return bookList;
	}

	public void setBookList(ArrayList<BooksBean> bookList) {
		this.bookList = bookList;
	}
}
