/*
 * Logged-in user's profile, held as plain strings from the login response, including organization
 * and department ids.
 */
package com.mitezo.entity;

/**
 * 当前登录用户
 */

public class CurrentUser {

    public String createDateTime;
    public String spid;
    public String spCode;
    public String userID;
    public String name;
    public String headImage;
    public String jobNumber;//工号
    public String departmentID;  //部门信息
    public String loginType;//登陆类型
    public String loginName;
    public String operationType;
    public String parentSPID;//机构信息
}
