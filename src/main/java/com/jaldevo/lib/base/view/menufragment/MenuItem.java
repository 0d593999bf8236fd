package com.jaldevo.lib.base.view.menufragment;

/**
 * One row of a BottomMenuFragment: its text, its look and what a tap does.
 */
public class MenuItem {

    /** Row look; COMMON is the plain dark-text row. */
    public enum MenuItemStyle {
        COMMON
    }

    private String text;

    private MenuItemStyle style = MenuItemStyle.COMMON;

    private MenuItemOnClickListener menuItemOnClickListener;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public MenuItemStyle getStyle() {
        return style;
    }

    public void setStyle(MenuItemStyle style) {
        this.style = style;
    }

    public MenuItemOnClickListener getMenuItemOnClickListener() {
        return menuItemOnClickListener;
    }

    public void setMenuItemOnClickListener(MenuItemOnClickListener menuItemOnClickListener) {
        this.menuItemOnClickListener = menuItemOnClickListener;
    }
}
