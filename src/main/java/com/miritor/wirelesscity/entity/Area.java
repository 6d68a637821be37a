/*
 * Plain bean pairing an area group string with a guid, each read and written through its own
 * getter and setter.
 */
package com.miritor.wirelesscity.entity;

public class Area {

	
	private String areaGroup;
	
	private String guid;

	public String getAreaGroup() {
		return areaGroup;
	}

	public void setAreaGroup(String areaGroup) {
		this.areaGroup = areaGroup;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
	
	
}
