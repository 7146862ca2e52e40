/*
 * Group or tag record extending BaseSort, with count, type and permission fields kept as strings.
 * setSortLetters feeds groupName to the sort base, so it must run after groupName is set.
 */
package com.mitezo.entity;

import com.like.sortlist.BaseSort;

/**
 * 多人成员的主体信息。
 */
public class GroupContact extends BaseSort {


    /**
     * 标签id
     */
    public String id;//	String	标签id
    /**
     * 创建时间
     */
    public String createDateTime;// String	创建时间

    /**
     * 微信分组的id
     */
    public String weixinGroupID;

    public String groupImage;//标签图片地址
    public String groupType;
    public String maxUserCount;// 组中的最大人数
    public String memberCount;// 当前人数
    public String category;// 组类别

    /**
     * 标签名称
     */
    public String groupName;//标签名称

    public String groupDescription;
    public String authorizerAppId;
    public String spid;// 服务提供商ID
    /**
     * 标签权限属性
     */
    public String properties;

    /**
     * String codes "1" and "2", kept as strings like the other fields here.
     */
    public static final String TYPE_STATIC = "1";
    public static final String TYPE_DYNAMIC = "2";

    public void setSortLetters() {
        setSortLetters(groupName);
    }


}
