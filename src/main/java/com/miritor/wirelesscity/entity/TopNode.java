/*
 * A Serializable top-level node whose list of child Node objects starts empty, so addChild works
 * on a new object.
 */
package com.miritor.wirelesscity.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TopNode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String nodeName;

	private List<Node> childrenNode = new ArrayList<Node>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public List<Node> getChildrenNode() {
		// Returns the live list, so changes made through it alter this node's children too.
		return childrenNode;
	}

	public void addChild(Node node) {
		childrenNode.add(node);
	}
}
