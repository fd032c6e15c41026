/*
 * Holds one reader entry of a list as string fields, each set and read on its own with no checks.
 */
package com.velnono.library.bean;

/**
 * A reader in a fans / focus / thumb list.
 */
public class FansBean {

	private String id;
	private String headIcon;
	private String name;
	private String focus;
	/**
	 * fans and spnum are stored as text, so any numeric use needs parsing first.
	 */
	private String fans;
	private String spnum;
	private String friendId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFocus() {
		return focus;
	}

	public String getFans() {
		return fans;
	}

	public void setFans(String fans) {
		this.fans = fans;
	}

	public String getSpnum() {
		return spnum;
	}

	public void setSpnum(String spnum) {
		this.spnum = spnum;
	}

	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}
}
