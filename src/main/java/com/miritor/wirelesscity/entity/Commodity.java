/*
 * Serializable bean for one goods item, where four getters each choose between two fields. The
 * first field is returned unless TextUtils finds it null or empty, and otherwise its fallback is
 * returned. The pairs are endDate and firstLastTime, commodityID and commodityId, commodityContent
 * and introduce, and commidityImg and image. Each fallback field has only a setter.
 */
package com.miritor.wirelesscity.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class Commodity implements Serializable {

	private static final long serialVersionUID = 1L;

	
	private String commodityGuize;
	
	private String commodityName;
	
	private int commodityInventory;
	
	/**
	 * Starts as an empty string rather than null, as do showPrice and sales, so their getters
	 * never return null until a caller sets null. The price is held as text, not as a number.
	 */
	private String commodityPrice = "";

	private String showPrice = "";

	private String sales = "";

	/**
	 * Defaults to 1 rather than 0, and the setter accepts any int, including zero or negative
	 * counts.
	 */
	private int buyCount = 1;
	
	private int smsSign;
	
	private String commodityContent;
	
	private String commidityImg;
	
	private String introduce;
	
	private String image;
	
	private String commodityId;
	
	private int downloadFree;
	
	private int isVirtual;
	
	private String commodityID;
	
	/**
	 * The setter stores the caller's list itself and the getter hands the same reference back, so
	 * edits made through either side are visible in this object. Serializing a Commodity also
	 * serializes this list and every Company in it.
	 */
	private List<Company> companies;
	
	private String endDate;
	
	private String firstLastTime;
	
	private float score;
	
	private String vationCode;
	
	private String downLoadid;

	
	
	public String getDownLoadid() {
		return downLoadid;
	}

	public void setDownLoadid(String downLoadid) {
		this.downLoadid = downLoadid;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getVationCode() {
		return vationCode;
	}

	public void setVationCode(String vationCode) {
		this.vationCode = vationCode;
	}

	public String getEndDate() {
		// Example: endDate null and firstLastTime "A" gives "A". If both fields are unset, the
		// result is null, because the fallback is returned without a check.
		return TextUtils.isEmpty(endDate)?firstLastTime:endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	
	public void setFirstLastTime(String firstLastTime) {
		this.firstLastTime = firstLastTime;
	}

	public List<Company> getCompanies() {
		return companies;
	}

	public void setCompanies(List<Company> companies) {
		this.companies = companies;
	}

	public String getCommodityID() {
		// Example: commodityID null and commodityId "42" gives "42". Once commodityID holds a
		// non-empty value, commodityId is no longer read.
		return TextUtils.isEmpty(commodityID)?commodityId:commodityID;
	}

	public void setCommodityID(String commodityID) {
		this.commodityID = commodityID;
	}

	public void setCommodityId(String commodityId) {
		this.commodityId = commodityId;
	}

	public int getIsVirtual() {
		return isVirtual;
	}

	public void setIsVirtual(int isVirtual) {
		this.isVirtual = isVirtual;
	}

	public int getDownloadFree() {
		return downloadFree;
	}

	public void setDownloadFree(int downloadFree) {
		this.downloadFree = downloadFree;
	}

	public String getCommodityGuize() {
		return commodityGuize;
	}

	public void setCommodityGuize(String commodityGuize) {
		this.commodityGuize = commodityGuize;
	}

	public int getCommodityInventory() {
		return commodityInventory;
	}

	public void setCommodityInventory(int commodityInventory) {
		this.commodityInventory = commodityInventory;
	}

	public int getSmsSign() {
		return smsSign;
	}

	public void setSmsSign(int smsSign) {
		this.smsSign = smsSign;
	}

	public String getCommodityContent() {
		return TextUtils.isEmpty(commodityContent)?introduce:commodityContent;
	}

	public void setCommodityContent(String commodityContent) {
		this.commodityContent = commodityContent;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getCommidityImg() {
		return TextUtils.isEmpty(commidityImg)?image:commidityImg;
	}

	public void setCommidityImg(String commidityImg) {
		this.commidityImg = commidityImg;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCommodityName() {
		return commodityName;
	}

	public void setCommodityName(String commodityName) {
		this.commodityName = commodityName;
	}

	public String getCommodityPrice() {
		return commodityPrice;
	}

	public void setCommodityPrice(String commodityPrice) {
		this.commodityPrice = commodityPrice;
	}

	public String getShowPrice() {
		return showPrice;
	}

	public void setShowPrice(String showPrice) {
		this.showPrice = showPrice;
	}

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public int getBuyCount() {
		return buyCount;
	}

	public void setBuyCount(int buyCount) {
		this.buyCount = buyCount;
	}
	
	
}
