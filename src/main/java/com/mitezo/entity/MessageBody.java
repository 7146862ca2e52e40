/*
 * Outgoing chat message payload, built by static factories for text, image and news messages and
 * then serialized to JSON by MessageWrapper. The content field is only for received messages.
 */
package com.mitezo.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageBody { 
	public static final String TYPE_TEXT = "txt";
	public static final String TYPE_IMG = "image";
	public static final String TYPE_NEWS = "news";
	
	public static final String NEWS_TYPE_SERVICE = "1";
	public static final String NEWS_TYPE_HEALTHY_BAR = "2";
	public static final String NEWS_TYPE_HEALTHY_EDU = "3";
	public static final String NEWS_TYPE_KNOWLEDGE = "4";
	public static final String NEWS_TYPE_NOTE = "5";
	public static final String NEWS_TYPE_NEWS =  "6";
	
	public String type;
	public String msg;
	public String url;
	public String fileName;
	public String newsType;
	public String newsId;
	public List<MsgNew> news;
	public String date;
	//上面的是发送的参数，下面的是接收参数

	public String content;
	public void initDate() {
		// Stores the current time as epoch milliseconds in text; the factories never call this, so
		// date stays null unless a caller does.
		date = new Date().getTime()+"";
	}
	
	public static MessageBody getTextMsg(String msg) {
		MessageBody msgBody = new MessageBody();
		msgBody.type = TYPE_TEXT;
		msgBody.msg = msg;
		return msgBody;
	}
	
	public static MessageBody getImgBody(String url,String fileName) {
		MessageBody msgBody = new MessageBody();
		msgBody.type = TYPE_IMG;
		msgBody.url = url;
		msgBody.fileName = fileName;
		return msgBody;
	}
	
	public static MessageBody getNewsBody(String newType,List<IContent> contentsList) {
		MessageBody msgBody = new MessageBody();
		msgBody.type = TYPE_NEWS;
		msgBody.newsType = newType;
		// Starts empty so the ids can be appended below.
		msgBody.newsId = "";
		List<MsgNew> news = new ArrayList<MsgNew>();
		for (int i=0;i<contentsList.size();i++) {
			IContent content = contentsList.get(i);
			MsgNew msgNew = ContentBase.toMsgNew(content);
			// Joins ids with commas and no trailing comma, so ids a, b, c give "a,b,c"; an empty
			// list leaves newsId empty and news an empty list.
			if(i == contentsList.size()-1) {
				msgBody.newsId += msgNew.id;
			}else {
				msgBody.newsId += msgNew.id+",";
			}
			news.add(msgNew);
		}
		
		msgBody.news = news;
		return msgBody;
	}

}
