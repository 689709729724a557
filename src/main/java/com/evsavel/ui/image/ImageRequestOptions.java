/*
 * Mutable settings for one image load, filled by chained setters that each return this and read
 * back by ImageLoadHelper.loadWithOptions. The defaults change nothing in the request: a null URL,
 * zero size, a zero placeholder, neither cache skipped, no crop and no listener.
 */
package com.evsavel.ui.image;

import com.bumptech.glide.request.RequestListener;

public class ImageRequestOptions {

    private String url;
    /**
     * Both are in pixels, and loadWithOptions only resizes when both are non-zero.
     */
    private int width, height;
    /**
     * A drawable resource id; 0, the default, counts as no placeholder.
     */
    private int placeholder;
    private boolean skipMemoryCache = false;
    private boolean noDiskCache = false;
    /**
     * When this is true, loadWithOptions ignores cornerRadius.
     */
    private boolean circleCrop = false;
    /**
     * The rounding in pixels; 0 or less applies none.
     */
    private int cornerRadius = 0;
    private RequestListener listener;

    public ImageRequestOptions setUrl(String url) {
        this.url = url;
        return this;
    }

    public ImageRequestOptions setWidth(int width) {
        this.width = width;
        return this;
    }

    public ImageRequestOptions setHeight(int height) {
        this.height = height;
        return this;
    }

    public ImageRequestOptions setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public ImageRequestOptions setSkipMemoryCache(boolean skipMemoryCache) {
        this.skipMemoryCache = skipMemoryCache;
        return this;
    }

    public ImageRequestOptions setNoDiskCache(boolean noDiskCache) {
        this.noDiskCache = noDiskCache;
        return this;
    }

    public ImageRequestOptions setCircleCrop(boolean circleCrop) {
        this.circleCrop = circleCrop;
        return this;
    }

    public ImageRequestOptions setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public ImageRequestOptions setListener(RequestListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isCircleCrop() {
        return circleCrop;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPlaceholder() {
        return placeholder;
    }

    public boolean isSkipMemoryCache() {
        return skipMemoryCache;
    }

    public boolean isNoDiskCache() {
        return noDiskCache;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public RequestListener getListener() {
        return listener;
    }

    /**
     * Treats 0 and -1 as no resource, while any other value passes, negative ones included; for
     * example, -2 counts as valid.
     */
    public static boolean isValidResource(int id){
        return (id != 0 && id != -1);
    }
}
