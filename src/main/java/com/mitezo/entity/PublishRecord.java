package com.mitezo.entity;

import java.util.List;

/**
 * 已发布的内容bean
 */
public class PublishRecord {
	public String id;
	public String authorizerAppId; // 公众号
	public String sendName; // 发布人名称
	public String sendUserID; // 发布人在信息池ID
	public String createDateTime; // 时间
	public String msgID; // 消息节点
	/**
	 * status, sentCount and errorCount are strings, so compare status with "0", "1" or "2", not
	 * ints.
	 */
	public String status; // 已发送 0：正在发送 1:发送成功 2:发送失败
	public String sentCount; // 已发送数
	public String errorCount; // 发送失败数

	public Mass massContent; // 内容

	/**
	 * Mass and NewsContent are non-static inner classes, each tied to an enclosing PublishRecord.
	 */
	public class Mass {
    public String msg;
		public String type; // 类型text news
		public List<NewsContent> news;
	}
	
	public class NewsContent {
		public String id;
		public String type; // 类型
		public String sendName; // 发布人名称
		public int newsType; // 图文类型 1：单图文 2：多图文
		public String createDateTime; // 时间
		public String title; // 内容标题
		public String description; // 内容描述
		public String pictureUrl; // 内容图片
		public String url; // 内容链接
		public String author; // 内容作者
	}

}
