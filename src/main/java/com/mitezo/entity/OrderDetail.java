package com.mitezo.entity;

import java.util.List;

/**
 * 订单详情bean
 */
public class OrderDetail {
	public String serviceTitle;// 服务标题
	public String orderStatus;// 预约状态
	/**
	 * 订单状态0取消预约(审核拒绝)，1审核中，2等待参与，3服务确认(服务确认)，4评价，5完成，6已关闭
	 */
	public int status;// 预约状态
	public String orderNumber; //订单编号
	public String joinTime; // 参与时间
	public int isCharges; // 是否收费
	public int serviceTypeID; // 是否为套餐和优惠 2:优惠 3:套餐 其它为普通服务
	public String servicePrice; // 服务价格

	public String title; // 标题
	public String personStatus; // 人员状态
	public String isSign; // 是否签到
	public String isAuditPerson; // 是否审核当前人员
	public String participateTime;
	
	public String workTime; // 工作时间
	public String personCount; // 服务人数
	public String createDateTime;// 创建时间
	public String orderID;// 订单ID
	public String description;// 描述
	public String serviceImage; // 服务图片
	public int payStatus; // 支付状态
	public List<ButtonShow> buttonShow; // 按钮控制显示
	public List<UserInfo> userInfo;
	
	/**
	 * Non-static inner class, so every UserInfo is tied to an enclosing OrderDetail instance.
	 */
	public class UserInfo{		
		public String name;// 姓名
		public String kh;// 卡号
		public String zjhm;// 证件号码
		public String mobile;// 手机
		public String address;// 地址
	}
}
