/*
 * A read-only ad record with no setters; Gson fills its fields by reflection when WebService
 * parses the answer.
 */
package com.miritor.wirelesscity.entity;

public class Advertisement {

	private String advertisementName;

	private String image;

	private String href;

	public String getAdvertisementName() {
		return advertisementName;
	}

	public String getImage() {
		return image;
	}

	public String getHref() {
		return href;
	}
}
