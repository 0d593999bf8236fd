package com.jaldevo.lib.base;

/**
 * What every presenter may ask of its view.
 */
public interface BaseView {

    void showProgress();

    void dismissProgress();
}
