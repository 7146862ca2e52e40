/*
 * Holds a mass-send record and its list of content items; init marks which item is first and links
 * each item back to its record.
 */
package com.mitezo.entity;

import java.util.List;

/**
 * wx公众号群发bean
 */
public class PoolRecord {
	public String id;
	public String authorizerAppId; // 公众号
	public String sendUserID; // 发布人在信息池ID
	public int contentType; // 内容类型 1 单图文 2 多图文
	public String createDateTime; // 时间
	public List<PoolContent> content; // 内容

	/**
	 * content must be non-null; only index 0 gets isFirst true, so a three-item list yields true,
	 * false, false.
	 */
	public void init() { // 内容是否是多图文中的第一个
		for (int i = 0; i < content.size(); i++) {
			if (i == 0) {
				content.get(i).isFirst = true;
			} else {
				content.get(i).isFirst = false;
			}
			content.get(i).poolRecord = this;
		}
	}

	@Override
	public boolean equals(Object o) {
		// Two records count as equal when their ids match.
		PoolRecord poolRecord = (PoolRecord) o;
		return poolRecord.id.equals(id);
	}

	public class PoolContent {
		public String id;
		public String title; // 标题
		public String description; // 描述
		public String author; // 作者
		public String url; // 链接
		public String pictureUrl; // 图片链接

		public boolean isFirst; // 是否是第一个
		public PoolRecord poolRecord;
	}
}
