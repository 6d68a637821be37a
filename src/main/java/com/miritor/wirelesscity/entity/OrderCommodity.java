/*
 * A write-only line of an order; a reflection-based serializer such as Gson would write its keys
 * as ID, Count, Price and Point, capitals kept.
 */
package com.miritor.wirelesscity.entity;

public class OrderCommodity {

	private String ID;

	private int Count;

	private float Price;

	private int Point;

	public void setID(String id) {
		ID = id;
	}

	public void setCount(int count) {
		Count = count;
	}

	public void setPrice(float price) {
		Price = price;
	}

	public void setPoint(int point) {
		Point = point;
	}
}
