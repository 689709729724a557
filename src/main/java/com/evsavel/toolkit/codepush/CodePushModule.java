/*
 * Lets JavaScript wipe local CodePush state. clearCodePush removes the CodePush folder under the
 * app's files directory and deletes two keys from the CodePush shared preferences. The static path
 * helpers build the folder path and delete it depth first, logging instead of throwing when a
 * delete fails.
 */
package com.evsavel.toolkit.codepush;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;

public class CodePushModule extends ReactContextBaseJavaModule {

    public static final String CODE_PUSH_PREFERENCES = "CodePush";

    public static final String PENDING_UPDATE_KEY = "CODE_PUSH_PENDING_UPDATE";

    public static final String FAILED_UPDATES_KEY = "CODE_PUSH_FAILED_UPDATES";

    public static final String CODE_PUSH_FOLDER_PREFIX = "CodePush";


    private final ReactApplicationContext reactContext;

    public CodePushModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;

    }


    @ReactMethod
    public void clearCodePush() {
        try {
            Context context = getReactApplicationContext();
            // The path is the files directory plus CODE_PUSH_FOLDER_PREFIX, so a base of "/files"
            // gives "/files/CodePush". A folder that does not exist is skipped.
            deleteDirectoryAtPath(appendPathComponent(context.getFilesDir().getAbsolutePath(), CODE_PUSH_FOLDER_PREFIX));
            // apply writes the removal asynchronously. Any exception from either step is caught
            // and printed, so the JavaScript call never sees a failure.
            context.getSharedPreferences(CODE_PUSH_PREFERENCES, Context.MODE_PRIVATE).edit().remove(FAILED_UPDATES_KEY)
                    .remove(PENDING_UPDATE_KEY).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    public static void deleteDirectoryAtPath(String directoryPath) {
        if (directoryPath == null) {
            Log.e("CodePushModule", "deleteDirectoryAtPath attempted with null directoryPath");
            return;
        }

        File targetFile = new File(directoryPath);
        // A path that does not exist is treated as already cleared and returns quietly.
        if (!targetFile.exists()) return;

        deleteFileOrFolderSilently(targetFile);
    }

    public static String appendPathComponent(String base, String append) {
        return new File(base, append).getAbsolutePath();
    }

    public static void deleteFileOrFolderSilently(File file) {
        // Children are removed before the folder itself because File.delete fails on a non-empty
        // directory. The results of deleting plain child files are not checked.
        if (file.isDirectory()) {
            for (File s : file.listFiles()) {
                if (s.isDirectory()) {
                    deleteFileOrFolderSilently(s);
                } else {
                    s.delete();
                }
            }
        }

        // Only this final delete is checked, and a failure shows up as a log line with the file
        // name, not as an exception.
        boolean success = file.delete();
        if (!success) {
            Log.e("CodePushModule", "Error deleting file " + file.getName());
        }
    }

    @Override
    public String getName() {
        return CodePushModule.class.getSimpleName();
    }
}
