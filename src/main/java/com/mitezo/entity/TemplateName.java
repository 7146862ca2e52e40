package com.mitezo.entity;

/**
 * 模板内容bean
 */
public class TemplateName {

	public int contentType;         //内容类型1：图文消息，2：单文本，3：单图片
    public String id;			//消息模版编号
    public String userID;		//用户编号
    public String isSystem;		//是否私有(0:私有；1：共有)
    public String templateContent;			//模板内容
    public String templateName;	//模板名称
    public String version;		//版本号
    public String templateTypeID;			//模板类型ID
    public String createUser;
    /**
     * Lower-case createdatetime, unlike createDateTime elsewhere, so any field-name mapping
     * expects a different key.
     */
    public String createdatetime;		//创建时间
}
