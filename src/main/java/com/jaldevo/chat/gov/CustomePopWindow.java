package com.jaldevo.chat.gov;

import android.graphics.Point;

/**
 * The chat screens' pop-up menu: it keeps the screen point of the latest touch-down, which the
 * main screens record for it, so a menu opens where the user pressed.
 */
public class CustomePopWindow {

    private static final CustomePopWindow INSTANCE = new CustomePopWindow();

    private final Point clickPoint = new Point();

    public static CustomePopWindow getInstance() {
        return INSTANCE;
    }

    public void setClickPoint(Point point) {
        clickPoint.set(point.x, point.y);
    }
}
