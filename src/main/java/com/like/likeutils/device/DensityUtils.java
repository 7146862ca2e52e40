package com.like.likeutils.device;

import android.content.Context;

/**
 * Converts between dp and pixels with the screen's density.
 */
public class DensityUtils {

    /**
     * Rounded to the nearest pixel, e.g. 100 dp at density 3 gives 300.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float px2dp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
