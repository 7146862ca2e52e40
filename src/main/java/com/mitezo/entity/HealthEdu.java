/*
 * Health-education article that fills in the IContent getters from its own fields, including
 * author and the WeChat show flag, which ContentBase leaves empty. Its description is the full
 * content body. The preview link joins a fixed API prefix with the id. Its type and names match
 * the TYPE_HEALTH_EDU entry in ContentBaseInfo.
 */
package com.mitezo.entity;

import com.mitezo.network.APIS;

public class HealthEdu extends ContentBase {

    public String id;
    public String title;
    public String content;
    public String image;
    public String type;
    public String source;
    public String likeCount;
    public String createDateTime;
    public String monthAge;
    public String weixinShow;
    public String spid;
    public String referenceCount;
    public String readCount;
    public String version;
    public String crowds;
    public String authorizerAppId;
    public String userID;
    public String author;
    /**
     * String forms of the same 1, 2, 3 values as ContentIndex's PERSONAL, GROUP and COMPANY.
     */
    public static final String TYPE_PERSONAL = "1";
    public static final String TYPE_GROUP = "2";
    public static final String TYPE_COMPANY = "3";

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getPreviewUrl() {
        return APIS.HEALTHY_EDUCATION_SUFFIX+id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Returns the whole body text, so ContentBase.toMsgNew cuts any body over 100 characters to
     * its first 90.
     */
    @Override
    public String getDescription() {
        return content;
    }

    @Override
    public String getTime() {
        return createDateTime;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public String getWxShow() {
        return weixinShow;
    }

    /**
     * Unlike ContentBase, this setter stores the value, so a later getWxShow returns it.
     */
    @Override
    public void setWxShow(String weixinShow) {
        this.weixinShow = weixinShow;
    }

    @Override
    public String getContentName() {
        return "健康教育";
    }

    @Override
    public String getContentEngName() {
        return "HealthEducation";
    }

    @Override
    public int getContentType() {
        return ContentBaseInfo.TYPE_HEALTH_EDU;
    }

    @Override
    public String getContentParamName() {
        return "healthyEducationModel";
    }

    @Override
    public String getContentImage() {
        return image;
    }

    /**
     * Uses the same image as getContentImage, since the article has no separate head picture.
     */
    @Override
    public String getHeadImage() {
        return image;
    }

    /**
     * The count is already a string here; the concatenation just returns its text.
     */
    @Override
    public String getreferenceCount() {
        return referenceCount+"";
    }
}
