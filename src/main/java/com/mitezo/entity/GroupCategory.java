/*
 * Category tag; init copies categoryName into the inherited name, so call it after categoryName is
 * set.
 */
package com.mitezo.entity;

/**
 * 群体标签
 */
public class GroupCategory extends TextBase{


    /**{"categoryID": "608d6077-41b2-4f53-81cf-62cedd61c1e6","categoryName": "QY标签分类1"}*/
    public String categoryID;
    public String categoryName;

    public void init(){
        name = categoryName;
    }
}
