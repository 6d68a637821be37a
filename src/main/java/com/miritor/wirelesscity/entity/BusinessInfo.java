/*
 * A read-only record of a company and its commodities, as getCompanyCommodityList returns it. Gson
 * fills the fields, since there are no setters.
 */
package com.miritor.wirelesscity.entity;

import java.util.List;

public class BusinessInfo {

	private String companyName;

	private String companyImage;

	private String companyIntroduce;

	private String telephone;

	private String address;

	private String busLine;

	/**
	 * Null rather than empty when the answer lacks this list.
	 */
	private List<Commodity> commodities;

	public String getCompanyName() {
		return companyName;
	}

	public String getCompanyImage() {
		return companyImage;
	}

	public String getCompanyIntroduce() {
		return companyIntroduce;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getAddress() {
		return address;
	}

	public String getBusLine() {
		return busLine;
	}

	public List<Commodity> getCommodities() {
		return commodities;
	}
}
