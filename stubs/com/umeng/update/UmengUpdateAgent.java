/*
 * Stand-in for the Umeng update agent (com.umeng.update.UmengUpdateAgent), whose SDK no registry
 * serves. update(Context) is the only member the app calls; the stand-in checks no update server
 * and only logs the installed version it would have compared.
 */
package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class UmengUpdateAgent {

    private static final String TAG = "UmengUpdateAgent";

    public static void update(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            Log.d(TAG, "no update check, installed version " + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "no update check", e);
        }
    }
}
