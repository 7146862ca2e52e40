/*
 * Stand-in for the Testin crash-reporting agent (com.testin.agent.TestinAgent), whose SDK no
 * registry serves. init(Context, appKey, channel) is the only member the app calls; the stand-in
 * reports nothing and only logs the key and channel it was given.
 */
package com.testin.agent;

import android.content.Context;
import android.util.Log;

public class TestinAgent {

    private static final String TAG = "TestinAgent";

    public static void init(Context context, String appKey, String channel) {
        Log.d(TAG, "init " + context.getPackageName() + " with app key " + appKey + ", channel " + channel);
    }
}
