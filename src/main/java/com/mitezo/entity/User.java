package com.mitezo.entity;

/**
 * 用户信息bean
 */
public class User {

	/**
	 * Embedded as UserDetail.user; every field here is text.
	 */
	public String nickName; //昵称
	public String title;
	public String professional; 
	public String address;
	public String introduce; //简介
	public String serviceTime; //开始服务时间
	public String skill; //技能
	public String headImage; // 头像
	
}
