package com.jaldevo.lib.base.view.panterdialog.interfaces;

import com.jaldevo.lib.base.view.panterdialog.PanterDialog;

/**
 * The positive button of a single-choice PanterDialog, with the chosen row's position and text.
 */
public interface OnSingleCallbackConfirmListener {
    void onSingleCallbackConfirmed(PanterDialog dialog, int position, String text);
}
