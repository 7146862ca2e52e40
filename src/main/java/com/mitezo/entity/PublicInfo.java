package com.mitezo.entity;

import com.google.gson.annotations.SerializedName;

public class PublicInfo {
	public static final int STATUS_DISABLE = 0; // 公众号不可用
	public static final int STATUS_AVAIABLE = 1; // 公众号可用
	public static final int SERVICE_TYPE_SERVER = 1; // 服务号
	public static final int SERVICE_TYPE_SUB = 0; // 订阅号

	/**
	 * SerializedName maps the keys weixinName, weixinHeadImage and weixinRules onto these shorter
	 * field names.
	 */
	@SerializedName("weixinName")
	public String wxName; // 公众号昵称
	@SerializedName("weixinHeadImage")
	public String wxImg; // 公众号头像
	@SerializedName("weixinRules")
	public String wxRules; // 公众号属性
	public int serviceType; // 服务类型（是否是服务号）（1:服务号 0:订阅号）
	public int status; // 是否可用 0：不可用 1：可用
}
