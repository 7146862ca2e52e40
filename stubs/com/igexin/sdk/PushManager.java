/*
 * Stand-in for the Getui push client (com.igexin.sdk.PushManager), whose SDK no registry serves.
 * It keeps what the app calls: the singleton and initialize(Context). No push service is started;
 * the manager only remembers the application context it was initialised with.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static PushManager sInstance;

    private Context mContext;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    public void initialize(Context context) {
        mContext = context.getApplicationContext();
    }
}
