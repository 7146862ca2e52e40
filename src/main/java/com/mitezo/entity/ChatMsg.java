/*
 * Chat message stored in the chag_msg table through xUtils column annotations, built by static
 * factories for text, image and multi-item news messages. Each factory runs the four-argument
 * constructor, which records the sender and, by chat kind, either a receiver or a group. It then
 * stamps date with the current time in milliseconds. News items live twice: in the list mNews,
 * which has no column, and as its JSON in newsContent, which is stored. toNewsContent writes the
 * list out and init reads it back, while compareTo orders messages by date.
 */
package com.mitezo.entity;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.like.likeutils.network.GsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 聊天内容对象
 */
 @Table(name = "chag_msg")
public class ChatMsg implements Comparable<ChatMsg> {
    /**
     * Direction-and-content codes for the type column: values 0 to 2 are received text, image and
     * news, and 3 to 5 are the sent counterparts.
     */
    public static final int TYPE_FROM_TEXT = 0;
    public static final int TYPE_FROM_IMG = 1;
    public static final int TYPE_FROM_NEWS = 2;
    public static final int TYPE_TO_TEXT = 3;
    public static final int TYPE_TO_IMG = 4;
    public static final int TYPE_TO_NEWS = 5;


    /**
     * Chat-kind selectors read by the constructor to decide whether contactId is a receiver or a
     * group.
     */
    public static final int SINGLE_CHAT = 200;
    public static final int GROUP_CHAT = 201;

    /**
     * 消息id
     */
    @Column(name = "id", isId = true)
    public String id;


    /**
     * 聊天内容类型（时间 ，文字，图片，及发送者）  0 文本，1 图片，
     */
    @Column(name = "type")
    public int type;

    /**
     * 是消息或图片，图文的url
     */
    @Column(name = "content")
    public String content;

    @Column(name = "msg")
    public String msg;


    /**
     * 图文Json
     */
    @Column(name = "news_content")
    public String newsContent;

    /**
     * 图片url
     */
    @Column(name = "img_url")
    public String url;

    /**
     * 图片名（存在本地的实际文件名）
     */
    @Column(name = "img_name")
    public String fileName;

    /**
     * 发送人的id
     */
    @Column(name = "send_user_id")
    public String sendUserId;

    /**
     * 接收人的id
     */
    @Column(name = "receiver_user_id")
    public String receiverUserId;

    @Column(name = "group_id")
    public String groupId;



    /**
     * Epoch milliseconds from new Date().getTime(), the only key compareTo uses.
     */
    @Column(name = "date")
    public long date;

    /**
     * 图文被解析的对象
     */
    public List<NewsInfo> mNews;

    /**
     * Call after loading from the database, since mNews is not a column; only the two news types
     * rebuild it.
     */
    public void init() {
        if (type == TYPE_TO_NEWS || type == TYPE_FROM_NEWS) {
            initNews();
        }
    }

    /**
     * A null or empty newsContent gives an empty list rather than null, so callers can add to it
     * directly.
     */
    private void initNews() {
        if (TextUtils.isEmpty(newsContent)) {
            mNews = new ArrayList<>();
        } else {
            java.lang.reflect.Type news = new TypeToken<List<NewsInfo>>() {
            }.getType();
            mNews = GsonUtil.gson.fromJson(newsContent, news);
        }
    }

    /**
     * Must run after mNews changes, because only newsContent is persisted.
     */
    private void toNewsContent() {
        newsContent = GsonUtil.gson.toJson(mNews);
    }

    public ChatMsg() {
    }


    /**
     * A chatType other than SINGLE_CHAT or GROUP_CHAT leaves both receiverUserId and groupId null.
     */
    public ChatMsg(String myId, String contactId, int type,int chatType) {
        sendUserId = myId;
        if (chatType == SINGLE_CHAT){
            receiverUserId = contactId;
        }else if(chatType == GROUP_CHAT){
            groupId  = contactId;
        }
        this.type = type;
    }


    /**
     * The third argument goes into the type field and the last one picks single or group chat,
     * matching the constructor's parameter order.
     */
    public static ChatMsg getImgMsg(String myId, String contactId, int chatType, String url, String fileName,int msgType) {
        ChatMsg msg = new ChatMsg(myId, contactId, chatType,msgType);
        msg.url = url;
        msg.fileName = fileName;
        msg.date = new Date().getTime();
        return msg;
    }

    /**
     * @param chatType <br/>
     *                 单聊的对象为  当前登录用户认为的类型<br/>
     *                 {@link ChatMsg#TYPE_FROM_TEXT}<br/>
     *                 {@link ChatMsg#TYPE_TO_TEXT} <br/>
     *                 {@link ChatMsg#TYPE_FROM_IMG}<br/>
     *                 {@link ChatMsg#TYPE_TO_IMG}  <br/>
     * @param msgType <br/>
     *                 单聊的对象为  当前登录用户认为的类型<br/>
     *                 {@link ChatMsg#SINGLE_CHAT}<br/>
     *                 {@link ChatMsg#GROUP_CHAT} <br/>
     */
    public static ChatMsg getTextMsg(String myId, String contactId, int chatType, String msg,int msgType) {
        ChatMsg chatMsg = new ChatMsg(myId, contactId, chatType,msgType);
        chatMsg.date = new Date().getTime();
        chatMsg.msg = msg;
        return chatMsg;
    }

    /**
     * 采用多图文类型的时候，转这个
     */
    public static ChatMsg getNewsMsg(String myId, String contactId, int chatType, List<IContent> model,int msgType) {
        // The third argument becomes type; init fills mNews only when it is TYPE_FROM_NEWS or
        // TYPE_TO_NEWS. Because newsContent is still empty at that point, the list starts empty.
        ChatMsg chatMsg = new ChatMsg(myId, contactId, chatType,msgType);
        chatMsg.date = new Date().getTime();
        chatMsg.init();
        NewsInfo info;
        MsgNew msgNew;
        for (IContent content : model) {
            // Only the title is taken from the MsgNew; imgUrl and url are read straight from the
            // content.
            msgNew = ContentBase.toMsgNew(content);
            info = chatMsg.new NewsInfo();
            info.imgUrl = content.getContentImage();
            info.url = content.getPreviewUrl();
            info.title = msgNew.title;
            chatMsg.mNews.add(info);
        }
        // Serializes the finished list so the stored column holds every item added above.
        chatMsg.toNewsContent();
        return chatMsg;
    }


    /**
     * 根据时间排序
     */
    @Override
    public int compareTo(ChatMsg another) {
        // Long.compare avoids the overflow a subtraction cast to int could hit; e.g. date 1000
        // against 2000 gives a negative result, so the earlier message sorts first.
        return Long.compare(date, another.date);
    }

    /**
     * <pre>
     *     "newsobj":[
     * {
     *     "title":"健康饮食也是个问题",
     *     "imgUrl":"健康饮食也是个问题",
     *     "url":"www.baidu.com"
     * }
     * ]
     *
     * </pre>
     */
    public class NewsInfo {
        /**
         * Field names match the JSON keys shown above, which Gson uses when reading and writing
         * newsContent.
         */
        public String title;
        public String imgUrl;
        public String url;
    }
}
