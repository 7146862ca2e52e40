/*
 * Health-bar post that fills in the IContent getters from its own fields and inherits ContentBase
 * defaults for the rest. getAuthor and getWxShow therefore return empty strings. Its preview link
 * joins a fixed API prefix with the id. Its content type, Chinese name and English name match the
 * TYPE_HEALTH_BAR entry in ContentBaseInfo.
 */
package com.mitezo.entity;

import com.mitezo.network.APIS;

public class HealthBar extends ContentBase {


      public String barClassID;
      public String id;
      public String userID;
      public String title;
      public String description;
      public String image;
      public String status;
      public String difficulty;
      public String time;
      public String tips;
      public String crowdsName;
      public String tagsName;
      public String commentCount;
      public String favoriteCount;
      public String worksCount;
      public String createDateTime;
      public int referenceCount;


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

    /**
     * Joins the prefix and the id directly, e.g. prefix plus "42" gives the prefix followed by 42.
     */
    @Override
    public String getPreviewUrl() {
        return APIS.HEALTHY_BAR_SUFFIX+id;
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
     * ContentBase.toMsgNew shortens this text to 90 characters when it exceeds 100.
     */
    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getTime() {
        return createDateTime;
    }

    @Override
    public String getContentName() {
        return "健康吧";
    }

    @Override
    public String getContentEngName() {
        return "HealthBar";
    }

    @Override
    public int getContentType() {
        return ContentBaseInfo.TYPE_HEALTH_BAR;
    }

    @Override
    public String getContentParamName() {
        return "healthyBarModel";
    }

    @Override
    public String getContentImage() {
        return image;
    }

    /**
     * Uses the same image as getContentImage, since the post has no separate head picture.
     */
    @Override
    public String getHeadImage() {
        return image;
    }

    /**
     * Turns the int count into text, e.g. 12 becomes "12".
     */
    @Override
    public String getreferenceCount() {
        return referenceCount+"";
    }
}
