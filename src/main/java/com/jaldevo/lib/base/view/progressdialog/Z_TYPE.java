package com.jaldevo.lib.base.view.progressdialog;

/**
 * Indicator drawn by a ZLoadingDialog.
 */
public enum Z_TYPE {
    /** A spinning circle. */
    ROTATE_CIRCLE
}
