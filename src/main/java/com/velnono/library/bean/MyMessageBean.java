/*
 * Holds one message as four string fields: an id, a title, a body and its creation time as text.
 */
package com.velnono.library.bean;

/**
 * A message of the reader's message box.
 */
public class MyMessageBean {

	private String id;
	private String title;
	private String content;
	/**
	 * createtime is stored as given, with no parsing, so its format is whatever the setter
	 * received.
	 */
	private String createtime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
