/*
 * Carries an order ID plus join time and audit status; auditStatus takes APPROVE or REFUSE.
 */
package com.mitezo.entity;

/**
 * 订单操作bean
 */
public class OrderOper {
	public static final String APPROVE = "1"; // 审核通过
	public static final String REFUSE = "2";// 审核拒绝

	public String orderID; // 订单ID
	public String joinTime; // 参与时间
	public String auditStatus; // 审核状态

	public OrderOper(String orderID) {
		this.orderID = orderID;
	}
}
