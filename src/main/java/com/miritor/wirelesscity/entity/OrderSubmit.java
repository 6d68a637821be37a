/*
 * Bean for an order submission that holds a float total fee, an int point total, integer codes for
 * pay method and pay type, and the list of OrderCommodity lines.
 */
package com.miritor.wirelesscity.entity;

import java.util.List;

public class OrderSubmit {

	private float TotalFee;
	
	private int TotalPoint;
	
	private int PayMethod;
	
	private int PayType;
	
	/**
	 * The setter keeps the caller's list reference, so later changes to that list show up here.
	 */
	private List<OrderCommodity> Commodities;

	public float getTotalFee() {
		return TotalFee;
	}

	public void setTotalFee(float totalFee) {
		TotalFee = totalFee;
	}

	public int getTotalPoint() {
		return TotalPoint;
	}

	public void setTotalPoint(int totalPoint) {
		TotalPoint = totalPoint;
	}

	public int getPayMethod() {
		return PayMethod;
	}

	public void setPayMethod(int payMethod) {
		PayMethod = payMethod;
	}

	public int getPayType() {
		return PayType;
	}

	public void setPayType(int payType) {
		PayType = payType;
	}

	public List<OrderCommodity> getCommodities() {
		return Commodities;
	}

	public void setCommodities(List<OrderCommodity> commodities) {
		Commodities = commodities;
	}
	
	
	
	
}
