/*
 * Contact with a name and mobile whose sort letters are computed from the name.
 */
package com.mitezo.entity;

import com.like.sortlist.BaseSort;

public class PhoneContact extends BaseSort{
	public String name;
	public String mobile;
	
	/**
	 * 按联系人名称设置排序字母
	 */
	@Override
	public void setSortLetters() {
		 setSortLetters(name);
	}

}
