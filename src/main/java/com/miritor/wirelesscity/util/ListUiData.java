/*
 * Holds one list row as a type code and an optional payload; with no setter calls the type is 0.
 */
package com.miritor.wirelesscity.util;

/**
 * One list row: type 0 is an item (object holds it), 1 loading, 2 load error, 3 all loaded.
 */
public class ListUiData {
	private int type;
	private Object object;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
