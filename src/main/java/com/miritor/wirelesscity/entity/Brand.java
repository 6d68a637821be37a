/*
 * A read-only brand record that Gson fills from WebService answers.
 */
package com.miritor.wirelesscity.entity;

import java.util.List;

public class Brand {

	private String brandID;

	private String brandName;

	private String brandImg;

	private String brandIntroduce;

	/**
	 * Null when the answer has no commodities key, since Gson leaves absent fields unset.
	 */
	private List<Commodity> commodities;

	public String getBrandID() {
		return brandID;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getBrandImg() {
		return brandImg;
	}

	public String getBrandIntroduce() {
		return brandIntroduce;
	}

	public List<Commodity> getCommodities() {
		return commodities;
	}
}
