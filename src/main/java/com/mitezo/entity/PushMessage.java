/*
 * Stores a chat message as a push_messages row and keeps a growing list of message bodies beside
 * it. The list lives in memory as msgs and in the table as its JSON text bodiesJson; initBody
 * rebuilds msgs from that text, while addMsg and update append to msgs and rewrite the text, so
 * the two stay in step.
 */
package com.mitezo.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.like.likeutils.network.GsonUtil;
import com.like.sortlist.BaseSort;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "push_messages")
public class PushMessage extends BaseSort {

	/**
	 * direct holds DIRECT_FROM or DIRECT_TO for a left or right layout, or DIRECT_TIME for a time
	 * row.
	 */
	public static final int DIRECT_TIME = 2; // 显示时间布局

	public static final int DIRECT_FROM = 0; // 布局在左边
	public static final int DIRECT_TO = 1; // 布局在右边

	@Column(name = "id", isId = true)
	public int id; // 数据表ID
	@Column(name = "time_stamp")
	public String timestamp; // 消息实时消息
	@Column(name = "from")
	public String from; // 接收消息服务号秘钥
	@Column(name = "from_username")
	public String fromUserName; // 接收消息服务号名称
	@Column(name = "from_weixin_open_id")
	public String fromWeixinOpenId; // 接收服务号OpenId
	@Column(name = "to")
	public String to; // 发送消息人秘钥
	@SerializedName("chat_type")
	@Column(name = "chat_type")
	public String chatType; // 聊天方式
	@Column(name = "direct")
	public int direct; // 布局位置
	@Column(name = "date")
	public long date; // 消息发送日期
	@Column(name = "unread_count")
	public int unreadCount = 0; // 未读消息数
	@Column(name = "head_image")
	public String headImage; // 头像

	@Column(name = "body_json")
	public String bodyJson; // 消息内容
	public MessageBody bodies; // 当前消息内容

	@Column(name = "bodies_json")
	public String bodiesJson; // 累计的消息列表
	public List<MessageBody> msgs; // 累计的消息列表
	
	/**
	 * Call after loading a row and before addMsg: if msgs stays null, addMsg starts a new list and
	 * overwrites bodiesJson, dropping the earlier bodies. An empty or null bodiesJson leaves msgs
	 * as it was.
	 */
	public void initBody() { // 初始化消息
		if (!TextUtils.isEmpty(bodiesJson)) {
			@SuppressWarnings("serial")
			Type type = new TypeToken<List<MessageBody>>() {
			}.getType();
			msgs = GsonUtil.gson.fromJson(bodiesJson, type);
		}
	}
	
	public PushMessage() {}

	/**
	 * 
	 * @param currentUser
	 *            自己
	 * @param contact
	 *            他人
	 * @param direct
	 *            显示位置
	 * @param content
	 *            内容
	 */
	public PushMessage(CurrentUser currentUser, Contact contact,
			int direct, String content) {
		// from, fromWeixinOpenId, fromUserName and headImage all describe the contact, while to is
		// the current user.
		this.from = contact.id;
		this.to = currentUser.userID;
		this.fromWeixinOpenId=contact.weixinOpenID;
		this.fromUserName = contact.name;
		this.bodies = MessageBody.getTextMsg(content);
		this.direct = direct;
		this.headImage = contact.headImage;

		this.date = new Date().getTime(); // 日期
	}


	public void addMsg(MessageBody msgBody) { // 累计消息
		if (msgs == null) {
			msgs = new ArrayList<MessageBody>();
		}
		msgs.add(msgBody);
		bodiesJson = GsonUtil.gson.toJson(msgs);
	}

	public void update(PushMessage item) { // 更新当前的消息
		this.timestamp = item.timestamp;// 更新时间
		addMsg(item.bodies);
	}


}
