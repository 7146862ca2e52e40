/*
 * Pairs a numeric order ID with its join time string, with no behaviour.
 */
package com.mitezo.entity;

public class OrderJoinTime {
	public int orderID; //订单ID
	public String joinTime;
}
