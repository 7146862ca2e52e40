/*
 * Both sizes come from reading the default display's metrics into a new DisplayMetrics and taking
 * its pixel width or height.
 */
package com.like.likeutils.device;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Size of the screen in pixels.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    private static DisplayMetrics getMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills metrics in place, and each getter builds its own object, so every call queries the
        // display afresh.
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
