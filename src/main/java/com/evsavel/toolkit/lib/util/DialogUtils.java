package com.evsavel.toolkit.lib.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class DialogUtils {

    /**
     * Shows the dialog unless the context is an Activity that is finishing.
     */
    public static void showDialog(Context context, Dialog dialog) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }
}
