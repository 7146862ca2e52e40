package com.mitezo.entity;

/**
 * SP用户bean
 */
public class SPUser {
	public String roels; // 角色列表
	public String spImage; // sp头像
	/**
	 * accountMoney is a string, so parse it before any numeric check.
	 */
	public String accountMoney; // 账号保证金（用于判断是否符合入驻的条件）
}
