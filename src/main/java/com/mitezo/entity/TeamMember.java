package com.mitezo.entity;

/**
 * 团队成员bean
 */
public class TeamMember extends TextBase{

	// ID,Name,loginName,HeadImage,JobNumber,DepartmentID,OperationType,CreateDateTime,HeadImage
	// spCode,LoginType,ParentSPID
	public int userID;
	/**
	 * TextBase already supplies an int id and a name, so userID is a separate field.
	 */
	public String headImage;
	public String jobNumber; //工号
	public int operationType; //操作类型 1:新增 2:处理
	public int departmentID; //部门ID
	public String createDateTime;//创建时间 
	public String loginName;//登录账号
	public String spCode;//sp关键字
	public int loginType;//登录类型 1:sp 2:公众号 3:个人用户',
	public int spid;//sp号'
	public int parentSPID; //创建员工 sp编号
}
