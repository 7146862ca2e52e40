/*
 * init copies provinceName into the inherited item field, so call it after provinceName is set.
 */
package com.mitezo.entity;

/**
 * 省bean
 */
public class Province extends ChoiceBase {

	public String id;
	public String provinceCode; // 省级编号
	public String provinceName; // 省份

	@Override
	public void init() { // 执行初始化
		item = provinceName;
	}

}
