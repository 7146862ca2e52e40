/*
 * News content record filled from server data, exposing its fields through the ContentBase
 * accessors. The type, content name and parameter name it returns identify it as news to code that
 * handles content generically.
 */
package com.mitezo.entity;

import com.mitezo.network.APIS;

public class News extends ContentBase{
    public static final String TYPE_COMPANY = "3";
    public static final String TYPE_GROUP = "2";
    public static final String TYPE_PERSONAL = "1";
	
	public String id;
	public String authorizerAppId;
	public String title;
	public String newsImage;
	public String content;
	public String source;
	public String userID;
	public String createDateTime;
	public String classID;
	public String newsID;
	public String newsType;
	public String author;
	public String isPrivate;
	public String status;
	public String readCount;
	public String likeCount;
	public String weixinShow;
	public String version;
	public String spid;
	public int referenceCount;
	
	@Override
	public void setId(String id) {
		this.id = id;
	}
	
	@Override
	public String getPreviewUrl() {
		// The preview link is the news suffix from APIS followed by the id; a null id appends the
		// text "null".
		return APIS.NEWS_SUFFIX+id;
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
	public String getDescription() {
		// The description is the full content field.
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
	
	@Override
	public void setWxShow(String wxShow) {
		this.weixinShow = wxShow;
	}

	@Override
	public String getContentName() {
		return "新闻";
	}

	@Override
	public String getContentEngName() {
		return "News";
	}

	@Override
	public int getContentType() {
		return ContentBaseInfo.TYPE_NEWS;
	}

	@Override
	public String getContentParamName() {
		return "newsModel";
	}

	@Override
	public String getContentImage() {
		// The content image and the head image both come from newsImage.
		return newsImage;
	}

    @Override
    public String getHeadImage() {
        return newsImage;
    }

    @Override
    public String getreferenceCount() {
        // referenceCount is an int here, so 12 becomes "12" and an unset count gives "0".
        return referenceCount+"";
    }
}
