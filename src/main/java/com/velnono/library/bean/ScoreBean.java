/*
 * Holds one history entry: an int id, a double amount, its label and its creation time already
 * formatted as text.
 */
package com.velnono.library.bean;

/**
 * One entry of the reader's score (integral) history.
 */
public class ScoreBean {

	private int id;
	/**
	 * integral is a double, so fractional amounts are kept, and display rounding is left to
	 * callers.
	 */
	private double integral;
	private String integralNm;
	private String createtimeStr;

	public void setId(int id) {
		this.id = id;
	}

	public double getIntegral() {
		return integral;
	}

	public void setIntegral(double integral) {
		this.integral = integral;
	}

	public String getIntegralNm() {
		return integralNm;
	}

	public void setIntegralNm(String integralNm) {
		this.integralNm = integralNm;
	}

	public String getCreatetimeStr() {
		return createtimeStr;
	}

	public void setCreatetimeStr(String createtimeStr) {
		this.createtimeStr = createtimeStr;
	}
}
