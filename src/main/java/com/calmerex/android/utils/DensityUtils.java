package com.calmerex.android.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {

    /**
     * Converts dp to pixels for the screen density of the given context.
     */
    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }
}
