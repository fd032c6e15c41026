/*
 * Holds one bank card record tied to a member id, with a selected flag that starts false, each
 * field set and read on its own.
 */
package com.velnono.library.bean;

/**
 * A bound bank card.
 */
public class CardInfoBean {

	private String id;
	private String memberId;
	private String cardType;
	private String cardHolder;
	private String bankNm;
	/**
	 * The card number is a String, so leading zeros and long digit runs are kept as given.
	 */
	private String bankCard;
	private boolean selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardHolder() {
		return cardHolder;
	}

	public void setCardHolder(String cardHolder) {
		this.cardHolder = cardHolder;
	}

	public String getBankNm() {
		return bankNm;
	}

	public void setBankNm(String bankNm) {
		this.bankNm = bankNm;
	}

	public String getBankCard() {
		return bankCard;
	}

	public void setBankCard(String bankCard) {
		this.bankCard = bankCard;
	}

	/**
	 * The boolean getter uses the get prefix, paired with setSelected.
	 */
	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
