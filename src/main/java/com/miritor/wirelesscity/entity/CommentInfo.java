/*
 * A mutable record of one comment with plain accessors; each setter just replaces its value. time
 * is kept as text and rating as a float, with no range check on either, and the class holds no
 * other logic.
 */
package com.miritor.wirelesscity.entity;

public class CommentInfo {

	private String user;

	private String time;

	private float rating;

	private String content;

	private String business;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setBusiness(String business) {
		this.business = business;
	}
}
