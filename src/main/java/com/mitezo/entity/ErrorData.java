/*
 * Holds a single package-private error string, with an empty constructor.
 */
package com.mitezo.entity;

public class ErrorData{

    /**
     *
     * {"Error":"您现在没有该服务的权限！"}
     * {"error":"您现在没有该服务的权限！"}
     */
    String error;

    public ErrorData(){

    }

}
