/*
 * Message record whose public fields mirror an address-book chat message, with nested holders for
 * the body and for news search results. The ChatMsg constructor fills only the ids, the group and
 * the body text. Every other field keeps its Java default until something else sets it.
 */
package com.mitezo.entity;

public class AddressBookMessage {

    public String authorizerAppId;
    public int childType;// 0，1，2
    public String createDateTime;
    public String id;
    public int isAcked;// 0 ,1
    public int msgEventType;    // 0 ,1
    public String msgFrom; // FromUserName
    public String msgID;
    public int msgSendType;// 1，2，3
    public int msgType;// 1，2，3
    public int msgdir;// 1，2
    public int parentType;// 0，1，2
    public String receiverUserName; // ToUserName value
    public String receiverWeixinOpenID;//receiver_weixin_open_id
    public int sendType;// 1，2
    public String sendUserName;// sendUserName
    public String sendWeixinOpenID;//微信openID
    public int status; // 0 ,1 ,2 ,
    public String receiverUserID;

    public Msgbody msgBody;
    public String sendUserID;

    public String typeName;

    public String groupID;


    public AddressBookMessage() {

    }

    /**
     * Copies the sender, receiver and group ids, and the message id and text, into a new Msgbody.
     * The body's type and news stay null.
     */
    public AddressBookMessage(ChatMsg msg){
        this.sendUserID = msg.sendUserId;
        this.receiverUserID = msg.receiverUserId;
        this.msgBody = new Msgbody();
        this.msgBody.id = msg.id;
        this.groupID = msg.groupId;
        this.msgBody.msg = msg.msg;


    }

    public class Msgbody {

        public String id;
        public String msg;
        public String type;

        public String news;
    }



    public class SearchResultNews{
        public String description;
        public String pictureUrl;
        public String title;
        public String url;
        public int id;
        public String author;

    }





}
