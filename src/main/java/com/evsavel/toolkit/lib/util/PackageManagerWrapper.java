/*
 * Wraps a Context to fetch this app's own PackageInfo with no flags, logging and swallowing any
 * failure so callers get null instead of an exception.
 */
package com.evsavel.toolkit.lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Looks up this app's own package.
 */
public class PackageManagerWrapper {

    private final Context context;

    public PackageManagerWrapper(Context context) {
        this.context = context;
    }

    /**
     * Null when the lookup fails.
     */
    public PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            L.error("PackageManagerWrapper", e);
            return null;
        }
    }
}
