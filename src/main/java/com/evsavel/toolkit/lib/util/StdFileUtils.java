package com.evsavel.toolkit.lib.util;

import android.content.Context;

import java.io.File;

public class StdFileUtils {

    /**
     * The named folder under the app's files directory, created when missing.
     */
    public static File getDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
