/*
 * A generic container that Gson fills for every WebService answer; the result code that callers
 * test comes from WebServiceBase.
 */
package com.miritor.wirelesscity.net;

import java.util.List;

/**
 * A server answer: returnNote is the server's message, object one entity and data a list of them.
 */
public class WebListResult<T> extends WebServiceBase<T> {

	private String returnNote;

	private T object;

	/**
	 * Null when the answer carries no list, so callers check it before iterating.
	 */
	private List<T> data;

	public String getReturnNote() {
		return returnNote;
	}

	public void setReturnNote(String returnNote) {
		this.returnNote = returnNote;
	}

	public T getObject() {
		return object;
	}

	public void setObject(T object) {
		this.object = object;
	}

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}
}
