/*
 * Stand-in for UMeng share's UMMin (the UMeng share SDK is not served by any registry): a
 * mini program, with its user name and page path beside the fallback web page url.
 */
package com.umeng.socialize.media;

public class UMMin extends BaseMediaObject {

    protected String userName;
    protected String path;

    public UMMin(String url) {
        super(url);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** The page path inside the mini program. */
    public void setPath(String path) {
        this.path = path;
    }
}
