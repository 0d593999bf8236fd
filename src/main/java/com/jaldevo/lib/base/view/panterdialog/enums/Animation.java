package com.jaldevo.lib.base.view.panterdialog.enums;

/**
 * How a PanterDialog enters and leaves the screen.
 */
public enum Animation {
    /** Slides up from the bottom edge and back down. */
    SLIDE
}
