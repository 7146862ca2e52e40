/*
 * Area choice entry; init copies areaName into the inherited display item.
 */
package com.mitezo.entity;

public class Area extends ChoiceBase {
    public String id;
    public String cityCode;
    public String areaCode;
    public String areaName;

    public void init() {
        item = areaName;
    }

}
