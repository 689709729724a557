/*
 * Stand-in for UMeng share's UMWeb (the UMeng share SDK is not served by any registry): a web
 * page with a description.
 */
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {

    protected String description;

    public UMWeb(String url) {
        super(url);
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
