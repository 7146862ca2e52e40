/*
 * One conversation row in the common_chat_list table, owned by the current user through
 * contactMeId. Each constructor stamps the current time. A single chat sets contactOtherId and a
 * group chat sets groupId.
 */
package com.mitezo.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "common_chat_list")
public class CommonChat {

    @Column(name = "id", isId = true)
    public  int id;
    @Column(name = "date")
    public  long date;
    @Column(name = "unread")
    public  int unread;
    @Column(name = "contact_me_id")
    public  String contactMeId;
    @Column(name = "group_id")
    public String groupId;
    @Column(name = "contact_other_id")
    public  String contactOtherId;

    /**
     * Has no column annotation, so it is never stored and starts empty after loading.
     */
    public List<ChatMsg> msgs = new ArrayList<>();

    public CommonChat() {
    }

    /**
     * Built when a pushed message arrives, so it starts with one unread message; the other side is
     * taken from the message's from field.
     */
    public CommonChat(PushMessage pushMsg, CurrentUser userInfo){
        contactMeId = userInfo.userID;
        contactOtherId = pushMsg.from;
        unread = 1;
        date = new Date().getTime();

    }

    /**
     * Opening a group chat yourself starts with zero unread and no contactOtherId.
     */
    public CommonChat(GroupContact contact, CurrentUser userInfo) {
        contactMeId = userInfo.userID;
        groupId = contact.id;
        unread = 0;
        date = new Date().getTime();
    }
    public CommonChat(Contact contact, CurrentUser userInfo) {
        contactMeId = userInfo.userID;
        contactOtherId = contact.id;
        unread = 0;
        date = new Date().getTime();
    }


}
