/*
 * Stand-in for UMeng share's ShareAction (the UMeng share SDK is not served by any registry):
 * sends the text or media to the platform's app with ACTION_SEND. The listener hears onStart,
 * then onResult when the app was started, or onError with the reason when it could not be.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;

public class ShareAction {

    private final Activity activity;
    private String text;
    private BaseMediaObject media;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        listener.onStart(platform);
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(platform.getPackageName()).setType("text/plain");
        if (media != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, media.getTitle());
            intent.putExtra(Intent.EXTRA_TEXT, media.toUrl());
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        try {
            if (activity == null) {
                throw new IllegalStateException("no activity to share from");
            }
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            listener.onError(platform, e);
            return;
        }
        listener.onResult(platform);
    }
}
