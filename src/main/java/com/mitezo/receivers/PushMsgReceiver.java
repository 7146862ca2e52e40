/*
 * Turns JPush custom-message broadcasts into EventBus events. The message JSON is first parsed as
 * an offline notice. If it carries a type, that notice is posted under the offline tag. Otherwise
 * the same JSON is parsed again as a push message and posted under the push-message tag, so
 * subscribers tell the two apart only by these tags.
 */
package com.mitezo.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.like.entity.EventWrapper;
import com.like.likeutils.network.GsonUtil;
import com.mitezo.entity.OfflineInfo;
import com.mitezo.network.GsonConverter;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;

public class PushMsgReceiver extends BroadcastReceiver {
    public static final String TAG_PUSH_MESSAGE = "push_message";
    public static final String TAG_OFFLINE = "push_offline";
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A custom message carries its JSON in EXTRA_MESSAGE; an offline notice is told by its type.
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        String json = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        OfflineInfo offlineInfo = GsonUtil.gson.fromJson(json, OfflineInfo.class);
        // A JSON with no type, or an empty one, takes the push-message branch and is parsed a
        // second time by GsonConverter.
        if (!TextUtils.isEmpty(offlineInfo.type)) {
            EventBus.getDefault().post(new EventWrapper(offlineInfo, TAG_OFFLINE));
        } else {
            EventBus.getDefault().post(new EventWrapper(GsonConverter.toPushMessage(json), TAG_PUSH_MESSAGE));
        }
    }


}
