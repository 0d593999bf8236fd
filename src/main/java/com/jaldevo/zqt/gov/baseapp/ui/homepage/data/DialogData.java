package com.jaldevo.zqt.gov.baseapp.ui.homepage.data;

/**
 * One entry of the home page's list dialog.
 */
public class DialogData {
    public String title;
}
