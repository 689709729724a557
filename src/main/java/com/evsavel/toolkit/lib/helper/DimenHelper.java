/*
 * Converts pixel sizes to sp using the display's density and the user's font scale.
 */
package com.evsavel.toolkit.lib.helper;

import android.content.Context;
import android.util.TypedValue;

public class DimenHelper {

    public static int pxToSp(Context context, float pxValue) {
        final float fontScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1,
                context.getResources().getDisplayMetrics());
        // Adding 0.5 before truncating rounds to the nearest value, so 42 px at 2.625 px per sp
        // gives 16.
        return (int) (pxValue / fontScale + 0.5f);
    }

}
