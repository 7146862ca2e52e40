/*
 * User profile with company, names, two counts, a QR code link and a nested User record.
 */
package com.mitezo.entity;

/**
 * 获取用户个人信息
 */
public class UserDetail {
	public String company; //公司
	public String headImage; //公司图片
	public String name;
	public String nickName;
	public int bindUsersAmount;
	public int postAmount;
	public String wechatQRCodeImage; //用户二维码链接

	public User user;

}
