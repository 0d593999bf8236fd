package com.jaldevo.lib.base.view.rightmenu;

import android.graphics.drawable.Drawable;

/**
 * One row of a TopRightMenu: an optional icon and its text.
 */
public class MenuItem {

    private final Drawable icon;

    private final String text;

    /**
     * @param icon may be null, the row then shows no icon
     */
    public MenuItem(Drawable icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}
