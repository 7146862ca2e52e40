package com.mitezo.entity;

/**
 * 通讯录好友基类
 */
public class BaseContact {
    /**
     * 联系人姓名所在的首字母拼音
     */
    public String sortLetters;  //显示数据拼音的首字母
}
