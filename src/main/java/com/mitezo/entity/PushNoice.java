/*
 * Holds a notice's type and subtype codes, title, description, cover image, link type and link
 * content, and creation time.
 */
package com.mitezo.entity;

public class PushNoice {

    public int MsgType;
    public int MsgChildType;
    public String AuthorizerAppId;
    public String Title;
    public String Description;
    public String Image;   //封面
    public String LinkType;   //链接类型
    public String LinkUrl;  //链接内容
    public String CreateDateTime ;

}
