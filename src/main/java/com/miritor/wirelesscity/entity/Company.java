/*
 * A read-only company record that getCompanyByLocate fills through Gson; because it is
 * Serializable, it can travel whole in an Intent or Bundle.
 */
package com.miritor.wirelesscity.entity;

import java.io.Serializable;

public class Company implements Serializable {

	/**
	 * The value is fixed, so a serialized copy still reads back after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private String companyID;

	private String companyName;

	private String companyLink;

	private String companyAddress;

	private String busRoute;

	private String mapXy;

	private String area;

	private String companyImg;

	/**
	 * This is an int field, so the answer must give a whole number here or parsing fails, and call
	 * reports that failure as ERROR.
	 */
	private int distance;

	public String getCompanyID() {
		return companyID;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCompanyLink() {
		return companyLink;
	}

	public String getCompanyAddress() {
		return companyAddress;
	}

	public String getBusRoute() {
		return busRoute;
	}

	public String getMapXy() {
		return mapXy;
	}

	public String getArea() {
		return area;
	}

	public String getCompanyImg() {
		return companyImg;
	}

	public int getDistance() {
		return distance;
	}
}
