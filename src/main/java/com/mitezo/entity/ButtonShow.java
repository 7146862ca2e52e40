package com.mitezo.entity;

/**
 * buttonType holds a TYPE_ value; isShow holds SHOW or HIDE.
 */
public class ButtonShow {
    public static final int TYPE_SIGN = 0; //签约

    public static final int TYPE_EXAMINATION = 1;//体检

    public static final int TYPE_SPECIFY_TIME = 2;// 特定时间段


    public static final int SHOW = 1;
    public static final int HIDE = 0;

    /**
     * 0-签约功能， 1-体检计划功能， 2-特定时间段
     */
    public int buttonType;

    /**
     * 此功能按钮名称
     */
    public String buttonName;

    /**
     * 0-隐藏， 1-显示
     */
    public int isShow;


}
