package com.mitezo.entity;

/**
 * 订单追踪bean
 */
public class OrderTrace {
	/**
	 * One trace entry, holding a description and its creation time, both as raw strings.
	 */
	public String description;// 描述
	public String createDateTime;// 创建时间
}
