/*
 * A Serializable category node read by Gson; parentID names a parent node's ID, the value
 * getNodesByParentID queries by.
 */
package com.miritor.wirelesscity.entity;

import java.io.Serializable;

public class Node implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ID;

	private String parentID;

	private String nodeName;

	public String getID() {
		return ID;
	}

	public String getParentID() {
		return parentID;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
}
