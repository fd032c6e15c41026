/*
 * A plain data holder for one book: its id, cover image, title, author, publisher and publication
 * date, all kept as Strings and read or written only through the paired getters and setters, with
 * no checks, so any field stays null until set.
 */
package com.velnono.library.bean;

/**
 * A subscribed / searched book.
 */
public class SearchBookBean {

	private String id;
	private String img;
	private String title;
	private String book_author;
	private String publi_house;
	/**
	 * Kept as the text it was set with; nothing here parses or checks the date.
	 */
	private String publi_date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBook_author() {
		return book_author;
	}

	public void setBook_author(String book_author) {
		this.book_author = book_author;
	}

	public String getPubli_house() {
		return publi_house;
	}

	public void setPubli_house(String publi_house) {
		this.publi_house = publi_house;
	}

	public String getPubli_date() {
		return publi_date;
	}

	public void setPubli_date(String publi_date) {
		this.publi_date = publi_date;
	}
}
