/*
 * Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi), whose SDK no registry
 * serves: the members the app calls to register and send a share request. WXAPIFactory makes the
 * instance.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** The API level of the installed WeChat. */
    int getWXAppSupportAPI();

    boolean sendReq(SendMessageToWX.Req req);
}
