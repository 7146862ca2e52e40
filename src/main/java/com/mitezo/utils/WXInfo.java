/*
 * Holds the developer app id in a public static field that is not final.
 */
package com.mitezo.utils;

public class WXInfo {

    //开发者id
    public static String APP_ID = "YOUR_WX_APP_ID";
}
