/*
 * Stand-in for the WeChat SDK's SendMessageToWX (com.tencent.mm.sdk.modelmsg), whose SDK no
 * registry serves: the share request with its message and its scene (a chat or the timeline).
 */
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

    public static class Req {
        /** Share into a chat with one friend. */
        public static final int WXSceneSession = 0;
        /** Share to the timeline (moments). */
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
