/*
 * Property id and name pair with equality on propertyID alone.
 */
package com.mitezo.entity;

/**
 * 标签权限属性
 */
public class GroupProperties{
    /**
     * "propertyID": "111",
     * "propertyName": "建档"
     */

    public String propertyID;
    public String propertyName;

    /**
     * Two entries with the same propertyID are equal whatever their names, so List.contains and
     * remove match by id.
     */
    @Override
    public boolean equals(Object o) {
        GroupProperties pro = (GroupProperties)o;
        return propertyID.equals(pro.propertyID);
    }
}
