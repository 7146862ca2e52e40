/*
 * Pairs a content-type code with a count and the ContentBaseInfo derived from that code. init
 * rebuilds contentInfo when an object was filled field by field through the empty constructor.
 */
package com.mitezo.entity;

public class ContentIndex {

    /**
     * 个人
     */
    public static final int PERSONAL = 1;
    /**
     * 群体
     */
    public static final int GROUP = 2;
    /**
     * 公司通知
     */
    public static final int COMPANY = 3;

    public int contentType;

    public int count;

    /**
     * 跟数据库的属性重复了 还分开写吗
     */
    public ContentBaseInfo contentInfo;


    public ContentIndex() {
    }

    public ContentIndex(int contentType) {
        this.contentType = contentType;
        contentInfo = new ContentBaseInfo(contentType);
    }

    public ContentIndex(int contentType, int count) {
        this.contentType = contentType;
        this.count = count;
        contentInfo = new ContentBaseInfo(contentType);
    }
    /**
     * Must run after contentType is set; otherwise contentInfo stays null or refers to an older
     * type.
     */
    public void init(){
        contentInfo = new ContentBaseInfo(contentType);
    }
}
