/*
 * Holds one refund record for a single ordered book: its name, image, count and price, the refund
 * id, amount and status, a total and a user name.
 */
package com.velnono.library.bean;

/**
 * A refund request for one ordered book.
 */
public class RefundBean {

	private int orderBookId;
	private String bookNm;
	private String img;
	private int num;
	/**
	 * Amounts are doubles, so values such as 0.1 are not exact, and nothing here checks that total
	 * equals num times price or that refundPrice stays within it.
	 */
	private double price;
	private int refundId;
	private double refundPrice;
	/**
	 * refundStatus is a bare int code that defaults to 0; this class gives its values no meaning.
	 */
	private int refundStatus;
	private double total;
	private String userNm;

	public int getOrderBookId() {
		return orderBookId;
	}

	public void setOrderBookId(int orderBookId) {
		this.orderBookId = orderBookId;
	}

	public String getBookNm() {
		return bookNm;
	}

	public void setBookNm(String bookNm) {
		this.bookNm = bookNm;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getRefundId() {
		return refundId;
	}

	public void setRefundId(int refundId) {
		this.refundId = refundId;
	}

	public double getRefundPrice() {
		return refundPrice;
	}

	public void setRefundPrice(double refundPrice) {
		this.refundPrice = refundPrice;
	}

	public int getRefundStatus() {
		return refundStatus;
	}

	public void setRefundStatus(int refundStatus) {
		this.refundStatus = refundStatus;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public String getUserNm() {
		return userNm;
	}

	public void setUserNm(String userNm) {
		this.userNm = userNm;
	}
}
