package com.jaldevo.lib.base.view.panterdialog;

/**
 * Content kind of a PanterDialog besides the plain title-and-message form.
 */
public enum DialogType {
    /** A single-choice list set with centeritems(); the positive button confirms the choice. */
    CENTERSINGLECHOICE
}
