/*
 * Notice content record filled from server data, exposing its fields through the ContentBase
 * accessors. The type, content name and parameter name it returns identify it as a notice to code
 * that handles content generically.
 */
package com.mitezo.entity;

import com.mitezo.network.APIS;

public class Notice extends ContentBase{
	
	public String id;
	public String spid;
	public String userID;
	public String createDateTime;
	public String title;
	public String image;
	public String content;
	public String type;
	public String readCount;
	public String weixinShow;
	public String author;
	public String likeCount;
	public String version;
	public String authorizerAppId;
	public String referenceCount;
	
    @Override
    public String getWxShow() {
        return weixinShow;
    }
    
    @Override
    public void setWxShow(String wxShow) {
        this.weixinShow = wxShow;
    }
    
    @Override
    public String getPreviewUrl() {
        // The preview link is the notice suffix from APIS followed by the id; a null id appends
        // the text "null".
        return APIS.NOTICE_SUFFIX+id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getContentImage() {
        return image;
    }
    
    @Override
    public String getHeadImage() {
        // The head image and the content image both come from the image field.
        return image;
    }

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
    public String getContentName() {
        return "通知";
    }

    @Override
    public String getContentEngName() {
        return "Notice";
    }

    @Override
    public int getContentType() {
        return ContentBaseInfo.TYPE_NOTICE;
    }

    @Override
    public String getContentParamName() {
        return "noticeModel";
    }

    @Override
    public String getreferenceCount() {
        // referenceCount is already a String, so this returns it unchanged, except that null
        // becomes the text "null".
        return referenceCount+"";
    }

	@Override
	public void setId(String id) {
		this.id = id;
	}
}
