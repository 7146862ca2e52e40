/*
 * Named group; only the constructor that takes a name sets its sort letters from it.
 */
package com.mitezo.entity;

import com.like.sortlist.BaseSort;

/**
 * 待发送联系分组
 */
public class SendContactGroup extends BaseSort {

	public String name; // 分组名称

	public SendContactGroup() {

	}

	public SendContactGroup(String name) {
		this.name = name;

		setSortLetters(name);
	}

}
