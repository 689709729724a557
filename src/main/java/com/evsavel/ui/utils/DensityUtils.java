package com.evsavel.ui.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * Pixels for dp at the display density, rounded.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
