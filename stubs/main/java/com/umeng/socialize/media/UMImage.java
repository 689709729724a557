/*
 * Stand-in for UMeng share's UMImage (the UMeng share SDK is not served by any registry): an
 * image by url.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage extends BaseMediaObject {

    public UMImage(Context context, String url) {
        super(url);
    }
}
