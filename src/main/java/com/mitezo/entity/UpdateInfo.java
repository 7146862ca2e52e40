package com.mitezo.entity;

/**
 * 升级信息bean
 */
public class UpdateInfo {

	public String id;			//版本ID
	public String versionName;	//版本名称
	/**
	 * versionCode is a string; parse before comparing, since "10" sorts before "9".
	 */
	public String versionCode;	//版本号
    public String downloadUrl;			//下载地址
    public String updateLog;	//升级日志
    public String createDateTime;
}
