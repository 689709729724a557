/*
 * An AppCompatImageView that JavaScript can point at a URL; setSource loads it through
 * ImageLoadHelper.loadCircleImage using the view's own context.
 */
package com.evsavel.ui.image;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

public class ImageViewPlus extends AppCompatImageView {


    public ImageViewPlus(Context context) {
        super(context);
    }

    public ImageViewPlus(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewPlus(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSource(String src){
        // A null or empty source is ignored, which leaves the current image in place.
        if (!TextUtils.isEmpty(src)) {
            ImageLoadHelper.loadCircleImage(getContext(), src, this);
        }
    }
}
