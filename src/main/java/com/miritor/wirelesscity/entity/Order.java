/*
 * A Serializable order record. Gson fills most fields, and setters exist for the ones a payment
 * uses. CustomerAliPay takes orderSen as out_trade_no, plus subject, body and price as total_fee,
 * and passes orderId when it reports the result.
 */
package com.miritor.wirelesscity.entity;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {

	private static final long serialVersionUID = 1L;

	private String orderId;

	private String orderSen;

	/**
	 * Kept as text and copied unchanged into Alipay's total_fee, so its format is whatever the
	 * server or a setter supplied.
	 */
	private String price;

	private int score;

	private int payState;

	private int orderState;

	private String createDate;

	private String subject;

	private String body;

	private List<Commodity> commodities;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderSen() {
		return orderSen;
	}

	public void setOrderSen(String orderSen) {
		this.orderSen = orderSen;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getScore() {
		return score;
	}

	public int getPayState() {
		return payState;
	}

	public int getOrderState() {
		return orderState;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public List<Commodity> getCommodities() {
		return commodities;
	}

	public void setCommodities(List<Commodity> commodities) {
		this.commodities = commodities;
	}
}
