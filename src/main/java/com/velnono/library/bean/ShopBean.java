/*
 * Holds one shop's group of books with edit and select flags, a long time value, a count, freight,
 * a total price, a note and its coupons. It is Serializable, and its two lists hold BooksBean and
 * CouponsBean items.
 */
package com.velnono.library.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A shop of the shopping cart / order with its books; kept as JSON by ShoppingCartUtil.
 */
public class ShopBean implements Serializable {

	private int shopId;
	private String shopName;
	/**
	 * bookList and coupons start null, and their setters store the given list itself, so later
	 * edits to that list show here.
	 */
	private ArrayList<BooksBean> bookList;
	/**
	 * edit and select both start false and change only through their setters.
	 */
	private boolean edit;
	private boolean select;
	private long shopping_cart_time;
	private int num;
	private double freight;
	/**
	 * total_price and freight are set by callers; nothing here sums the book prices or adds
	 * freight, so they change only when their setters are called.
	 */
	private double total_price;
	private String remo;
	private ArrayList<CouponsBean> coupons;

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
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

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public void setShopping_cart_time(long shopping_cart_time) {
		this.shopping_cart_time = shopping_cart_time;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public double getFreight() {
		return freight;
	}

	public void setFreight(double freight) {
		this.freight = freight;
	}

	public double getTotal_price() {
		return total_price;
	}

	public void setTotal_price(double total_price) {
		this.total_price = total_price;
	}

	public String getRemo() {
		return remo;
	}

	public void setRemo(String remo) {
		this.remo = remo;
	}

	public ArrayList<CouponsBean> getCoupons() {
		return coupons;
	}

	public void setCoupons(ArrayList<CouponsBean> coupons) {
		this.coupons = coupons;
	}
}
