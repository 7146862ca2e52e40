package com.mitezo.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * Tag strings for the two kinds of push broadcast, a pushed message and an offline notice.
 */
public class PushMsgReceiver extends BroadcastReceiver {
    public static final String TAG_PUSH_MESSAGE = "push_message";
    public static final String TAG_OFFLINE = "push_offline";
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
    }


}
