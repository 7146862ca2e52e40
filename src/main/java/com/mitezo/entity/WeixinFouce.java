/*
 * Builds a comma-joined id list of the selected pool items and sets massNumber to the pool
 * record's id.
 */
package com.mitezo.entity;

import java.util.List;

/**
 * 公众号图文
 */
public class WeixinFouce {

    public String iDs;
    public String massNumber;

    public WeixinFouce(){}

    public WeixinFouce(PoolRecord poolRecord, List<PoolRecord.PoolContent> selList) {
        StringBuilder id = new StringBuilder();
        this.massNumber = poolRecord.id;
        for (PoolRecord.PoolContent content : selList) {
            id.append(content.id + ",");
        }
        // Cuts off the trailing comma, so ids a and b give "a,b"; selList must hold at least one
        // item.
        this.iDs = id.substring(0, id.length() - 1);
    }
}
