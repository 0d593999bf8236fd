/*
 * Stand-in for the Umeng share library (com.umeng.socialize, not served by any registry): a web
 * link to share.
 */
package com.umeng.socialize.media;

/**
 * A web page to share: its URL, title, description and thumbnail.
 */
public class UMWeb {

    private final String mUrl;
    private final String mTitle;
    private final String mDescription;
    private final UMImage mThumb;

    /**
     * @param description may be null
     * @param thumb       may be null
     */
    public UMWeb(String url, String title, String description, UMImage thumb) {
        mUrl = url;
        mTitle = title;
        mDescription = description;
        mThumb = thumb;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
