package com.jaldevo.lib.container.activity.bean;

/**
 * Body of the card recognition request: the photo as base64 JPEG.
 */
public class PostCardBody {

    private String image;

    public void setImage(String image) {
        this.image = image;
    }
}
