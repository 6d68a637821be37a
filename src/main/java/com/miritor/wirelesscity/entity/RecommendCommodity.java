/*
 * Serializable bean for one recommended goods item. Unlike Commodity, every getter returns its own
 * field directly, with no fallback between fields.
 */
package com.miritor.wirelesscity.entity;

import java.io.Serializable;

public class RecommendCommodity implements Serializable {
	private static final long serialVersionUID = 	1L;
	
	private String commidityImg;
	
	private String commodityId;
	
	/**
	 * The field name starts with a capital letter, but it is read and written only through
	 * getCommodityName and setCommodityName.
	 */
	private String CommodityName;
	
	/**
	 * Held as a float, while showPrice is a separate string. The numeric price and its display
	 * text can therefore differ, and neither is derived from the other here.
	 */
	private float commodityPrice;
	
	private String showPrice;
	
	private String commodityContent;
	
	private int smsSign;
	
	private String areaGroup;
	
	/**
	 * Kept as a string rather than a number and capitalised like CommodityName. Its accessors use
	 * the usual getRestorGold and setRestorGold names.
	 */
	private String RestorGold;

	private String brandName ;
	
	
	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getRestorGold() {
		return RestorGold;
	}

	public void setRestorGold(String restorGold) {
		RestorGold = restorGold;
	}

	public String getAreaGroup() {
		return areaGroup;
	}

	public void setAreaGroup(String areaGroup) {
		this.areaGroup = areaGroup;
	}

	public int getSmsSign() {
		return smsSign;
	}

	public void setSmsSign(int smsSign) {
		this.smsSign = smsSign;
	}

	public String getCommodityContent() {
		return commodityContent;
	}

	public void setCommodityContent(String commodityContent) {
		this.commodityContent = commodityContent;
	}

	public String getShowPrice() {
		return showPrice;
	}

	public void setShowPrice(String showPrice) {
		this.showPrice = showPrice;
	}

	public float getCommodityPrice() {
		return commodityPrice;
	}

	public void setCommodityPrice(float commodityPrice) {
		this.commodityPrice = commodityPrice;
	}

	public String getCommidityImg() {
		return commidityImg;
	}

	public void setCommidityImg(String commidityImg) {
		this.commidityImg = commidityImg;
	}

	public String getCommodityId() {
		return commodityId;
	}

	public void setCommodityId(String commodityId) {
		this.commodityId = commodityId;
	}

	public String getCommodityName() {
		return CommodityName;
	}

	public void setCommodityName(String commodityName) {
		CommodityName = commodityName;
	}
	
	
}
