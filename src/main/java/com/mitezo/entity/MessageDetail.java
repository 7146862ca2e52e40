/*
 * Details of one received message: its type and child type, how it links (linkType with linkUrl),
 * title, image, id, app id and creation time.
 */
package com.mitezo.entity;

import com.google.gson.annotations.SerializedName;

public class MessageDetail {

    public int msgType;

    @SerializedName("description")
    public String description;

    /**
     * msgType=0任何，msgType=1任何， msgType=2有值，1消息，2跳转
     */
    public int msgChildType;
    public String linkType; //消息当前方式 1图文消息，2链接，3跳转TabUrl
    public String linkUrl;//当前tabUrl地址

    public String title;
    public String image;

    public String id;
    public String authorizerAppId;
    public String createDateTime;//消息时间
}
