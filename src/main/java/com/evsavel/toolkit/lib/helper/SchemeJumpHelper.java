/*
 * Starts activities from URL strings for the dialer, for intent: URIs and for other schemes. Each
 * method logs the URL first. It returns true when startActivity returned normally and false when
 * parsing or launching threw.
 */
package com.evsavel.toolkit.lib.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evsavel.toolkit.lib.util.L;

public class SchemeJumpHelper {
    public static final String logTag = "SchemeJumpHelper";

    /**
     * Passes the URL unchanged as the dial intent's data, for example tel:123. Any failure is
     * swallowed without a log.
     */
    public static boolean openDialer(Context ctx, String openSchemeUrl) {
        L.info(logTag, "openSystemDial:" + "url=" + openSchemeUrl);
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(openSchemeUrl));
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
        }

        return false;
    }

    public static boolean dispatchIntentScheme(Context ctx, String intentUrl) {
        L.info(logTag, "dispatchIntentScheme:" + "url=" + intentUrl);
        try {
            // Parses an intent: URI, then adds BROWSABLE and clears the explicit component and
            // selector. Together these restrict the launch to activities that accept browsable
            // implicit intents.
            Intent intent = Intent.parseUri(intentUrl, Intent.URI_INTENT_SCHEME);
            if (intent != null) {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                ctx.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean dispatchNonNetworkScheme(Context ctx, String url) {
        L.info(logTag, "dispatchNotNetworkScheme:" + "url=" + url);
        try {

            // A plain ACTION_VIEW lets the system choose a handler. When no activity matches, an
            // ActivityNotFoundException is thrown and the method returns false.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            ctx.startActivity(intent);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
