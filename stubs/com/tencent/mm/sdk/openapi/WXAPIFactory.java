/*
 * Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), whose SDK no registry
 * serves. The IWXAPI it makes talks to no WeChat app: it plays an installed WeChat that supports
 * timeline sharing, accepts a request once the app id is registered, and keeps the last request
 * it accepted in sLastReq (with sLastAppId) so that a test can read what was shared.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    /** The API level the stand-in WeChat reports: the first one with timeline sharing. */
    public static final int SUPPORTED_API = 0x21020001;

    /** The last request sent through any IWXAPI made here, or null. */
    public static SendMessageToWX.Req sLastReq;
    /** The app id the last request was sent for. */
    public static String sLastAppId;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(appId);
    }

    private static class StandInApi implements IWXAPI {

        private final String mAppId;
        private String mRegisteredAppId;

        StandInApi(String appId) {
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            if (appId == null || (mAppId != null && !mAppId.equals(appId))) {
                return false;
            }
            mRegisteredAppId = appId;
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            return SUPPORTED_API;
        }

        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            if (mRegisteredAppId == null || req == null || req.message == null) {
                return false;
            }
            sLastReq = req;
            sLastAppId = mRegisteredAppId;
            return true;
        }
    }
}
