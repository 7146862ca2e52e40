/*
 * Knowledge content record filled from server data, exposing its fields through the ContentBase
 * accessors. The type, content name and parameter name it returns identify it as knowledge to code
 * that handles content generically.
 */
package com.mitezo.entity;

import com.mitezo.network.APIS;

public class Knowledge extends ContentBase{
    public static final String TYPE_COMPANY = "3";
    public static final String TYPE_GROUP = "2";
    public static final String TYPE_PERSONAL = "1";
	
	public String id;
	public String createDateTime;
	public String title;
	public String content;
	public String source;
	public String author;
	public String image;
	public String readCount;
	public String likeCount;
	public String weixinShow;
	public String type;
	public String userID;
	public String monthAge;
	public String version;
	public String spid;
	public String referenceCount;
	public String crowds;
	public String authorizerAppId;
	
	@Override
	public void setId(String id) {
		this.id = id;
	}
	
	@Override
	public String getPreviewUrl() {
		// The preview link is the knowledge suffix from APIS followed by the id, so id 42 gives
		// the suffix plus "42"; a null id appends the text "null".
		return APIS.KNOWLEDGE_SUFFIX+id;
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
		// The description is the full content field; there is no separate summary.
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
		return "知识";
	}

	@Override
	public String getContentEngName() {
		return "Knowledge";
	}

	@Override
	public int getContentType() {
		return ContentBaseInfo.TYPE_KNOWLEDGE;
	}

	@Override
	public String getContentParamName() {
		return "knowledgeModel";
	}

	@Override
	public String getContentImage() {
		return image;
	}

    @Override
    public String getHeadImage() {
        // Both the head image and the content image come from the single image field.
        return image;
    }

    @Override
    public String getreferenceCount() {
        return referenceCount+"";
    }
}
