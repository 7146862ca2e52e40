package com.mitezo.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 响应的结果
 */
public class CommonResult<T> {
    /**
     * 为0时成功，非0时失败
     */
    @SerializedName("errcode")
    public int errCode;

    /**
     * 结果描述
     */
    @SerializedName("errmsg")
    public String errMsg;

    /**
     * 结果数据
     */
    public T data;
}
