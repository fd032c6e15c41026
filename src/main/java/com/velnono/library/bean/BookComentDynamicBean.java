/*
 * Carries one comment entry with its writer, the book it concerns, two counters, a flag and a
 * reply target, as mutable fields set and read one by one. It implements Serializable, and every
 * field is a String, a boolean or a float, so Java serialization can write an instance with no
 * extra handling.
 */
package com.velnono.library.bean;

import java.io.Serializable;

/**
 * A book comment (book club dynamic / book comment / reply).
 */
public class BookComentDynamicBean implements Serializable {

	private String commentId;
	private String memberId;
	private String user_name;
	private String img_headIcon;
	private String content;
	private String time;
	private String book_id;
	private String book_name;
	private String author;
	private String img_book;
	/**
	 * num and countPraise are kept as text, so any arithmetic on them needs parsing first.
	 */
	private String num;
	private String countPraise;
	/**
	 * dz starts false and is read through isDz, the boolean getter form.
	 */
	private boolean dz;
	private String replyId;
	private String replyNm;
	/**
	 * Stored as float even though its setter accepts a double.
	 */
	private float marks;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getImg_headIcon() {
		return img_headIcon;
	}

	public void setImg_headIcon(String img_headIcon) {
		this.img_headIcon = img_headIcon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getBook_id() {
		return book_id;
	}

	public void setBook_id(String book_id) {
		this.book_id = book_id;
	}

	public String getBook_name() {
		return book_name;
	}

	public void setBook_name(String book_name) {
		this.book_name = book_name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getImg_book() {
		return img_book;
	}

	public void setImg_book(String img_book) {
		this.img_book = img_book;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getCountPraise() {
		return countPraise;
	}

	public void setCountPraise(String countPraise) {
		this.countPraise = countPraise;
	}

	public boolean isDz() {
		return dz;
	}

	public void setDz(boolean dz) {
		this.dz = dz;
	}

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getReplyNm() {
		return replyNm;
	}

	public void setReplyNm(String replyNm) {
		this.replyNm = replyNm;
	}

	public float getMarks() {
		return marks;
	}

	/**
	 * The cast narrows the double to float: 4.5 is kept exactly, while digits beyond float
	 * precision are rounded away, and getMarks returns that float.
	 */
	public void setMarks(double marks) {
		this.marks = (float) marks;
	}
}
