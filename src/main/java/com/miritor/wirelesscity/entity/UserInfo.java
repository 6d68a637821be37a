/*
 * Serializable bean holding one user's account data, balances and delivery contact fields. Every
 * member is a plain field with a getter and setter, and no value is checked.
 */
package com.miritor.wirelesscity.entity;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userName;	
	
	private String nickName;
	
	/**
	 * Gold is a float and webPoint is an int, so the two balances differ in type, and neither is
	 * converted to the other here.
	 */
	private float gold;
	
    /**
     * The password string is an ordinary serializable field, so it travels with the object
     * whenever a whole UserInfo is serialized.
     */
    private String psw;
	
    private int webPoint;
    
    private String headImage;
	
    /**
     * The fields from consignee through goodsMail form the delivery contact. linkMobile and
     * telPhone are separate from mobile, and nothing here keeps them in step.
     */
    private String consignee;
    
    private String goodsAddress;
    
    private String linkMobile;
    
    private String telPhone;
    
    private String goodsMail;
    
	private String mobile;
	
	


	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getWebPoint() {
		return webPoint;
	}

	public void setWebPoint(int webPoint) {
		this.webPoint = webPoint;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getPsw() {
		return psw;
	}

	public void setPsw(String psw) {
		this.psw = psw;
	}

	public float getGold() {
		return gold;
	}

	public void setGold(float gold) {
		this.gold = gold;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getGoodsAddress() {
		return goodsAddress;
	}

	public void setGoodsAddress(String goodsAddress) {
		this.goodsAddress = goodsAddress;
	}

	public String getLinkMobile() {
		return linkMobile;
	}

	public void setLinkMobile(String linkMobile) {
		this.linkMobile = linkMobile;
	}

	public String getTelPhone() {
		return telPhone;
	}

	public void setTelPhone(String telPhone) {
		this.telPhone = telPhone;
	}

	public String getGoodsMail() {
		return goodsMail;
	}

	public void setGoodsMail(String goodsMail) {
		this.goodsMail = goodsMail;
	}
	
}
