/*
 * Holds one book room entry: its brId, brNm, remo text, pic and num as strings, the BooksBean list
 * it contains and a selection flag. PersonalAdapter reads brNm, num, remo and pic to draw a row,
 * passing pic to the image loader.
 */
package com.velnono.library.bean;

import java.util.ArrayList;

public class BookRoomBean {
	private String brId;
	private String brNm, remo, pic, num;
	private String bookId;
	/**
	 * bookList stays null until setBookList is called. The setter stores the given reference as it
	 * is.
	 */
	private ArrayList<BooksBean> bookList;
	private boolean isSelect;

	public ArrayList<BooksBean> getBookList() {
		return bookList;
	}

	public void setBookList(ArrayList<BooksBean> bookList) {
		this.bookList = bookList;
	}

	public String getBrId() {
		return brId;
	}

	public void setBrId(String brId) {
		this.brId = brId;
	}

	public String getRemo() {
		return remo;
	}

	public void setRemo(String remo) {
		this.remo = remo;
	}

	public String getBrNm() {
		return brNm;
	}

	public void setBrNm(String brNm) {
		this.brNm = brNm;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}


}
