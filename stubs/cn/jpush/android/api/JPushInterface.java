/*
 * Stand-in for the JPush push client (cn.jpush.android.api.JPushInterface), whose SDK no
 * registry serves. It keeps the members the app calls: init, setDebugMode, the activity
 * lifecycle hooks, getRegistrationID, and the broadcast action and extra of a custom message (a
 * test sends that broadcast as the push service would). No push service is contacted; the
 * registration id is a stable id derived from the installation (package name and device id), as
 * the real client hands out one id per device and app.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static boolean sDebug;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void init(Context context) {
        if (sDebug) {
            Log.d(TAG, "init " + context.getPackageName() + ", registration id " + getRegistrationID(context));
        }
    }

    public static void onResume(Context context) {
        if (sDebug) {
            Log.d(TAG, "onResume " + context.getClass().getName());
        }
    }

    public static void onPause(Context context) {
        if (sDebug) {
            Log.d(TAG, "onPause " + context.getClass().getName());
        }
    }

    /**
     * The same device and app always get the same id; another app or device gets another one.
     */
    public static String getRegistrationID(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String source = context.getApplicationContext().getPackageName() + ":" + deviceId;
        return UUID.nameUUIDFromBytes(source.getBytes()).toString().replace("-", "");
    }
}
