/*
 * Envelope for a message sent from the service side. Each of the first three constructors records
 * the sender, routes to a single contact or a group, and marks the message as a reply. Each then
 * stores a text, image or news MessageBody as a JSON string in msgBody. The full constructor sets
 * every field from its arguments. Gson skips transient fields by default, so msgEventType and
 * sendWeixinOpenID are left out when this object is serialized.
 */
package com.mitezo.entity;

import com.like.likeutils.network.GsonUtil;

import java.util.List;

public class MessageWrapper {
	public static final int SEND_TYPE_PERSONAL = 1;
	public static final int SEND_TYPE_SERVICE = 2;

	public static final int MSG_SEND_TYPE_LEAVE = 1;//患者留言
	public static final int MSG_SEND_TYPE_REPLY = 2;//医生回复
	public static final int MSG_SEND_TYPE_GROUP = 3;//群发消息

	public static final int MSG_FROM_WX = 1;
	public static final int MSG_FROM_SMS = 3;

	public static final int MSG_TYPE_SINGLE = 0;
	public static final int MSG_TYPE_GROUP = 1;

	public int sendType;
	public String sendUserID;
	public String sendUserName;
	public String receiverUserID;
	public String receiverUserName;
	public String receiverWeixinOpenID;
	public int msgType;//发送类型
	public String groupID;
	public String msgBody;
	public int msgFrom;
	public int msgSendType;

	//上面的是发送参数，下面的是接收参数
    public transient int msgEventType;
	public transient String sendWeixinOpenID;

	/**
	 * fromContact must be non-null. A non-null toContact wins over toGroupContact. If both are
	 * null, the receiver fields and groupID stay null and msgType keeps its default 0, which
	 * equals MSG_TYPE_SINGLE.
	 */
	public MessageWrapper(int msgFrom, CurrentUser fromContact, Contact toContact, GroupContact toGroupContact, String txt) {
		this.sendType = SEND_TYPE_SERVICE;
		this.sendUserID = fromContact.userID;
		this.sendUserName = fromContact.name;

		if (toContact != null) {
			this.receiverUserID = toContact.id;
			this.receiverUserName = toContact.name;
			this.receiverWeixinOpenID = toContact.weixinOpenID;
			this.msgType = MessageWrapper.MSG_TYPE_SINGLE;
		} else if (toGroupContact != null) {
			this.groupID = toGroupContact.id;
			this.msgType = MessageWrapper.MSG_TYPE_GROUP;
		}

		this.msgFrom = msgFrom;
		// sendType and msgSendType are fixed here whatever the caller passes.
		this.msgSendType = MSG_SEND_TYPE_REPLY;

		MessageBody messageBody = MessageBody.getTextMsg(txt);
		// msgBody is a String, so when the wrapper is serialized the body appears as an escaped
		// JSON string inside the outer JSON.
		this.msgBody = GsonUtil.gson.toJson(messageBody);
	}

	/**
	 * Same sender and routing rules as the text constructor, carrying an image URL and file name
	 * instead.
	 */
	public MessageWrapper(int msgFrom, CurrentUser fromContact, Contact toContact, GroupContact toGroupContact, String url, String fileName) {
		this.sendType = SEND_TYPE_SERVICE;
		this.sendUserID = fromContact.userID;
		this.sendUserName = fromContact.name;

		if (toContact != null) {
			this.receiverUserID = toContact.id;
			this.receiverUserName = toContact.name;
			this.receiverWeixinOpenID = toContact.weixinOpenID;
			this.msgType = MessageWrapper.MSG_TYPE_SINGLE;
		} else if (toGroupContact != null) {
			this.groupID = toGroupContact.id;
			this.msgType = MessageWrapper.MSG_TYPE_GROUP;
		}

		this.msgFrom = msgFrom;
		this.msgSendType = MSG_SEND_TYPE_REPLY;

		MessageBody messageBody = MessageBody.getImgBody(url, fileName);
		this.msgBody = GsonUtil.gson.toJson(messageBody);
	}

	public MessageWrapper(int msgFrom, CurrentUser fromContact, Contact toContact, GroupContact toGroupContact, String contentType, List<IContent> contentsList) {
		this.sendType = SEND_TYPE_SERVICE;
		this.sendUserID = fromContact.userID;
		this.sendUserName = fromContact.name;

		if (toContact != null) {
			this.receiverUserID = toContact.id;
			this.receiverUserName = toContact.name;
			this.receiverWeixinOpenID = toContact.weixinOpenID;
			this.msgType = MessageWrapper.MSG_TYPE_SINGLE;
		} else if (toGroupContact != null) { 
			this.groupID = toGroupContact.id;
			this.msgType = MessageWrapper.MSG_TYPE_GROUP;
		}
		this.msgFrom = msgFrom;
		this.msgSendType = MSG_SEND_TYPE_REPLY;

		// contentType becomes the body's newsType, and newsId lists the content ids joined by
		// commas.
		MessageBody messageBody = MessageBody.getNewsBody(contentType, contentsList);
		this.msgBody = GsonUtil.gson.toJson(messageBody);
	}

	public MessageWrapper() {

	}

	public MessageWrapper(int sendType, String sendUserID, String sendUserName, String sendWeixinOpenID,
			String receiverUserID, String receiverUserName, String receiverWeixinOpenID, int msgType, String groupID,
			int msgEventType, int msgFrom, int msgSendType, List<IContent> list) {
		super();
		this.sendType = sendType;
		this.sendUserID = sendUserID;
		this.sendUserName = sendUserName;
		this.sendWeixinOpenID = sendWeixinOpenID;
		this.receiverUserID = receiverUserID;
		this.receiverUserName = receiverUserName;
		this.receiverWeixinOpenID = receiverWeixinOpenID;
		this.msgType = msgType;
		this.groupID = groupID;
		this.msgEventType = msgEventType;
		this.msgFrom = msgFrom;
		this.msgSendType = msgSendType;

		// The news type is the first item's getContentType as a decimal string; the list must hold
		// at least one item or get(0) throws IndexOutOfBoundsException.
		MessageBody msgBody = MessageBody.getNewsBody(list.get(0).getContentType() + "", list);
		this.msgBody = GsonUtil.gson.toJson(msgBody);
	}
}
