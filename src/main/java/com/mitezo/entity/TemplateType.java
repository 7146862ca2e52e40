package com.mitezo.entity;

/**
 * 模板Type bean
 */
public class TemplateType {

	/**
	 * contentType is a String here, while TemplateContent holds it as an int.
	 */
	public String contentType;		//模板类型
	public String id;			//模板类型编号
    public String typeName;			//模板类型名称
    public int parentID;			//父节点ID
    public String createDateTime;		//创建时间
    public String version;		//版本号
}
