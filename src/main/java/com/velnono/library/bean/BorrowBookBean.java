/*
 * Holds one borrowed book as mutable fields: display texts, a barcode, a library name and a
 * boolean flag, each set on its own with no checks.
 */
package com.velnono.library.bean;

/**
 * A book the reader has borrowed.
 */
public class BorrowBookBean {

	private String img;
	private String name;
	private String author;
	/**
	 * The remaining time is kept as text, so comparing or counting down needs parsing first.
	 */
	private String time_remaining;
	private String barcode;
	private String publishHouse;
	private String publishDate;
	/**
	 * isRemaining starts false until setIsRemaining is called.
	 */
	private boolean isRemaining;
	private String libName;
	private String remo;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTime_remaining() {
		return time_remaining;
	}

	public void setTime_remaining(String time_remaining) {
		this.time_remaining = time_remaining;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public void setPublishHouse(String publishHouse) {
		this.publishHouse = publishHouse;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	/**
	 * The boolean getter uses the get prefix, matching its setter setIsRemaining.
	 */
	public boolean getIsRemaining() {
		return isRemaining;
	}

	public void setIsRemaining(boolean isRemaining) {
		this.isRemaining = isRemaining;
	}

	public String getLibName() {
		return libName;
	}

	public void setLibName(String libName) {
		this.libName = libName;
	}

	public void setRemo(String remo) {
		this.remo = remo;
	}
}
