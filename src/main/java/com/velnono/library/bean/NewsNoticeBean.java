/*
 * Holds one list entry with an int id and text fields for title, time, image, sorts and remo.
 */
package com.velnono.library.bean;

/**
 * A news / notice / open class / help entry.
 */
public class NewsNoticeBean {

	/**
	 * id is an int that stays 0 until setId is called.
	 */
	private int id;
	private String title;
	private String time;
	private String img;
	/**
	 * sorts is text, so if entries are ordered by it as text, 10 comes before 9.
	 */
	private String sorts;
	private String remo;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getSorts() {
		return sorts;
	}

	public void setSorts(String sorts) {
		this.sorts = sorts;
	}

	public String getRemo() {
		return remo;
	}

	public void setRemo(String remo) {
		this.remo = remo;
	}
}
