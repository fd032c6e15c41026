/*
 * Holds one book of the book city lists as plain text fields, each read and written through its
 * own getter and setter pair, with no checks or conversion.
 */
package com.velnono.library.bean;

/**
 * A book shown in the book city lists.
 */
public class BookCityBookBean {

	/**
	 * Every field starts as null until its setter is called, since the class has only the default
	 * constructor.
	 */
	private String bookId;
	private String bookName;
	private String author;
	private String img;
	private String publish_house;
	private String tpName;
	private String remo;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getPublish_house() {
		return publish_house;
	}

	public void setPublish_house(String publish_house) {
		this.publish_house = publish_house;
	}

	public String getTpName() {
		return tpName;
	}

	public void setTpName(String tpName) {
		this.tpName = tpName;
	}

	public String getRemo() {
		return remo;
	}

	public void setRemo(String remo) {
		this.remo = remo;
	}
}
