package com.jaldevo.lib.base.view.panterdialog.interfaces;

import com.jaldevo.lib.base.view.panterdialog.PanterDialog;

/**
 * Click on a PanterDialog button. The dialog is already dismissed when this runs.
 */
public interface OnDialogClickListener {
    void onDialogButtonClicked(PanterDialog dialog);
}
