package com.evsavel.toolkit.lib.helper;

import android.os.Build;

public class ApiLevelHelper {
    private ApiLevelHelper() {
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
