/*
 * One entry of a received message list; each SerializedName repeats its field name, so JSON keys
 * map onto the fields unchanged.
 */
package com.mitezo.entity;

import com.google.gson.annotations.SerializedName;

public class MessageListResult {
    
    /**
     * msgType=0询问消息，msgType=1氛围
     */
    @SerializedName("msgType")
    public int msgType;

    @SerializedName("description")
    public String description;

    @SerializedName("title")
    public String title;
    @SerializedName("image")
    public String image;
    @SerializedName("authorizerAppId")
    public String authorizerAppId;

    
    //服务端返回的消息时间
    public String createDateTime;//消息时间
}
