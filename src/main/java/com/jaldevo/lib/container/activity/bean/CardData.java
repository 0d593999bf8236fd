package com.jaldevo.lib.container.activity.bean;

import com.google.gson.Gson;

/**
 * Result of card recognition, as the service answers it. toString gives the JSON text that goes
 * back to the page.
 */
public class CardData {

    /** Image format of the photo ("jpeg", ...). */
    private String format;
    private int width;
    private int height;
    /** Photo size in bytes. */
    private long size;
    /** MD5 of the photo bytes, hex. */
    private String md5;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
