/*
 * Serializable coupon record with an int id, two double amounts, a text and a selection flag;
 * every field is a primitive or a String.
 */
package com.velnono.library.bean;

import java.io.Serializable;

/**
 * A shop coupon: reduce the order by "reduce" when it reaches "full".
 */
public class CouponsBean implements Serializable {

	private int couponId;
	private double full;
	private double reduce;
	private String remo;
	/**
	 * select starts false and changes only through setSelect, independent of the amounts.
	 */
	private boolean select;

	public int getCouponId() {
		return couponId;
	}

	public void setCouponId(int couponId) {
		this.couponId = couponId;
	}

	public void setFull(double full) {
		this.full = full;
	}

	public double getReduce() {
		return reduce;
	}

	public void setReduce(double reduce) {
		this.reduce = reduce;
	}

	public String getRemo() {
		return remo;
	}

	public void setRemo(String remo) {
		this.remo = remo;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
