package com.jaldevo.lib.base;

/**
 * A presenter bound to one view between attachView and detachView.
 */
public interface IBasePresenter<V> {

    void attachView(V view);

    void detachView();
}
