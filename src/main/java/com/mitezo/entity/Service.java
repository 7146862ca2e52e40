/*
 * Service listing that answers the ContentBase getters from its own fields, such as title from
 * serviceTitle, author from publisher and description from serviceProfile, and turns its numeric
 * status into a label.
 */
package com.mitezo.entity;

import com.mitezo.network.APIS;

/**
 * 服务bean
 */
public class Service extends ContentBase{

	/**
	 * These type codes are strings; the STATUS codes below are ints that getStatus matches against
	 * status.
	 */
	public static final String TYPE_PERSONAL = "1"; //自然人
	public static final String TYPE_GROUP = "2"; //团体
	public static final String TYPE_COMPANY = "3"; //企业
	
	
	public static final int STATUS_UP = 0; //上架
	public static final int STATUS_END = 1; //结束
	public static final int STATUS_DELETE = 2; //删除
	public static final int STATUS_DOWN = 3; //下架

	public String spid;
	public String id;
	public String createDateTime;// 创建时间 
	public String address;

	public String publisher;
	public String isCharges;
	public String charge;
	public String serviceProfile;
	public String longTerm;
	public String serviceTitle;
	public String serviceTypeID;
	public String beginTime;
	public String endTime;

	public String image;
	public String headImage;
	public String serviceTypeName;

	public String preferentialPrice;
	public int status;
	
	@Override
	public String getId() {
		return id;
	}
	
	@Override
	public void setId(String id) {
		this.id= id;
	}
	
	@Override
	public String getTitle() {
		return serviceTitle;
	}

	@Override
	public String getTime() {
		return createDateTime;
	}

	@Override
	public String getAuthor() {
		return publisher;
	}

	@Override
	public String getDescription() {
		return serviceProfile;
	}

	@Override
	public String getContentImage() {
		
		return image;
	}

	

	@Override
	public String getPreviewUrl() {
		
		// The preview address is APIS.SERVICE_SUFFIX followed by the id; a null id puts the text
		// "null" at the end.
		return APIS.SERVICE_SUFFIX+id;
	}
	
	@Override
	public String getContentParamName() {
		return "serviceModel";
	}
	@Override
	public String getContentName() {
		return "服务";
	}
	
	@Override
	public String getContentEngName() {
		return "Service";
	}
	
	@Override
	public int getContentType() {
		return ContentBaseInfo.TYPE_SERVICE;
	}
	
	
	@Override
	public String getHeadImage() {
		return headImage;
	}
	
	

	/** 返回当前服务状态 */
	public String getStatus() {
		// Starts empty, so any code outside 0 to 3 returns an empty string; for example, status 3
		// (STATUS_DOWN) gives "下架".
		String str = "";
		switch (status) {
		case STATUS_UP:
			str = "上线";
			break;
		case STATUS_DELETE:
			str = "删除";
			break;
		case STATUS_END:
			str = "结束";
			break;
		case STATUS_DOWN:
			str = "下架";
			break;

		default:
			break;
		}

		return str;
	}

    public String getAddress() {
        return address;
    }
}
