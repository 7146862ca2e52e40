/*
 * Maps a content-type code to its Chinese display name, English protocol name and drawable id. The
 * constructor does this mapping once through a switch.
 */
package com.mitezo.entity;

import com.mitezo.serviceprovider.R;

public class ContentBaseInfo {
    /**
     * 服务
     */
    public static final int TYPE_SERVICE = 1;
    /**
     * 健康吧
     */
    public static final int TYPE_HEALTH_BAR = 2;
    /**
     * 健康教育
     */
    public static final int TYPE_HEALTH_EDU = 3;
    /**
     * 政策知识
     */
    public static final int TYPE_KNOWLEDGE = 4;
    /**
     * 通知
     */
    public static final int TYPE_NOTICE = 5;
    /**
     * 新闻
     */
    public static final int TYPE_NEWS = 6;

    /**
     * 添加
     */
    public static final int TYPE_ADD = 7;


    /**
     * One of the TYPE_ constants above, set by the constructor; the other fields are derived from
     * it.
     */
    public int contentType;
    /**
     * 内容名称，数据库，中文
     */
    public String contentName;
    /**
     * 内容英文名称，http协议用
     */
    public String contentEngName;
    /**
     * 内容对应的图片ID
     */
    public int drawableId;


    /**
     * An unknown code matches no case, leaving both names null and drawableId 0.
     */
    public ContentBaseInfo(int type) {
        contentType = type;
        switch (contentType) {
            case TYPE_SERVICE:
                contentName = "服务";
                contentEngName = "Service";
                drawableId = R.drawable.service;
                break;
            case TYPE_HEALTH_BAR:
                contentName = "健康吧";
                contentEngName = "HealthBar";
                drawableId = R.drawable.healthy;
                break;
            case TYPE_HEALTH_EDU:
                contentName = "健康教育";
                contentEngName = "HealthEducation";
                drawableId = R.drawable.healthy_edu;
                break;
            case TYPE_KNOWLEDGE:
                contentName = "知识";
                contentEngName = "Knowledge";
                drawableId = R.drawable.policy;
                break;
            case TYPE_NOTICE:
                contentName = "通知";
                contentEngName = "Notice";
                drawableId = R.drawable.note;
                break;
            case TYPE_NEWS:
                contentName = "新闻";
                contentEngName = "News";
                drawableId = R.drawable.news;
                break;
            // The add entry sets an empty name and the chat_more drawable but no English name, so
            // contentEngName stays null.
            case TYPE_ADD:
                contentName = "";
                drawableId = R.drawable.chat_more;
                break;
        }
    }
}
