/*
 * Common view of shareable articles: ids, text, images, preview link, type codes and names.
 * ContentBase gives empty defaults and HealthBar and HealthEdu fill them in. ChatMsg.getNewsMsg
 * and ContentBase.toMsgNew read content through it.
 */
package com.mitezo.entity;

/**
 * 健康吧/健康教育 接口
 */
public interface IContent {

    public String getId();

    public void setId(String id);

    public String getTitle();

    public String getContentImage();

    public String getDescription();

    public String getTime();

    public String getAuthor();

    public String getPreviewUrl();

    public String getWxShow();

    public void setWxShow(String weixinShow);

    public String getContentName();

    public String getHeadImage();

    public String getContentEngName();

    public String getContentParamName();

    public String getreferenceCount();

    public int getContentType();


}
