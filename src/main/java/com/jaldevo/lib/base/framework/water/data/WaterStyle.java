/*
 * Plain holder for display style values: background, border and text colours kept as strings with
 * no parsing here, and a text size as an int that is zero when unset.
 */
package com.jaldevo.lib.base.framework.water.data;

public class WaterStyle {

    private String bg_color;
    private String border_color;
    private String text_color;
    private int text_size;

    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public String getBorder_color() {
        return border_color;
    }

    public void setBorder_color(String border_color) {
        this.border_color = border_color;
    }

    public String getText_color() {
        return text_color;
    }

    public void setText_color(String text_color) {
        this.text_color = text_color;
    }

    public int getText_size() {
        return text_size;
    }

    public void setText_size(int text_size) {
        this.text_size = text_size;
    }
}
