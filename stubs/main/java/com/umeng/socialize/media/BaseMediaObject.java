/*
 * Stand-in for UMeng share's media base class (the UMeng share SDK is not served by any
 * registry): a url with its thumb and title.
 */
package com.umeng.socialize.media;

public abstract class BaseMediaObject {

    protected final String url;
    protected UMImage thumb;
    protected String title;

    protected BaseMediaObject(String url) {
        this.url = url;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String toUrl() {
        return url;
    }
}
