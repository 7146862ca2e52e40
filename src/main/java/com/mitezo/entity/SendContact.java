/*
 * Contact to send to; the two-argument constructor computes sort letters from the name, while the
 * no-argument one does not.
 */
package com.mitezo.entity;

import com.like.sortlist.BaseSort;

/**
 * 待发送列表-联系人
 */
public class SendContact extends BaseSort{

	public String name; // 联系人名称
	public String feature;// 联系人属性

	public SendContact() {
	};

	public SendContact(String name, String feature) {
		this.name = name;
		this.feature = feature;
		
		setSortLetters(name);
	}
}
