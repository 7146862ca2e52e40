package com.mitezo.entity;

/**
 * 模板Type内容bean
 */
public class TemplateContent {

    public int contentType;         //内容类型1：图文消息，2：单文本，3：单图片
    public String id;			//消息模版编号
    public String userID;		//用户编号
    /**
     * isSystem is text: "0" private, "1" shared, so compare strings, not ints.
     */
    public String isSystem;		//是否私有(0:私有；1：共有)
    public String templateContent;			//模板内容
    public String templateName;	//模板名称
    public String version;		//版本号
    public String templateTypeID;			//模板类型ID
    public String createUser;
    public String createDateTime;		//创建时间
}
