package com.mitezo.entity;

import java.util.List;

public class Order {

    public String createDateTime;
    /**
     * An int field reads 0 when unset, which here means signing is needed.
     */
    public int isSign;//签名 0：需要 1：不需要

    public int serviceTypeID;//服务类型ID
    public int orderID;
    public String orderStatus;
    public String serviceImage;
    public String serviceTitle;

    public int isCharges;//是否全职服务 0：社工服务 1：全职服务
    public int isAuditPerson;//1:社工服务，且需要审核 0:社工服务，但不需要审核
    public int status;//审核状态 -1：审核失败 申请中：0 1:入组成功
    public String joinTime;//加入时间

    public String servicePrice;
    public String orderNumber;
    public List<UserInfo> userInfo;
    public List<ButtonShow> buttonShow;//按钮显示

    public String workTime;//服务时间
    public String participateTime;//参与时间
    public String personCount;//参与人数
    public int personStatus;//0:原始申请，默认 1:参与

    public int payStatus;

    /**
     * Non-static inner class: each instance keeps a reference to an enclosing Order.
     */
    public class UserInfo {
        public String name;
        public String mobile;
        public String kh;
        public String zjhm;
        public String address;
    }
}
