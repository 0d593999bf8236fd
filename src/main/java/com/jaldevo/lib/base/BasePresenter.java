package com.jaldevo.lib.base;

/**
 * Holds the attached view. Requests call checkView() first: a presenter with no view attached
 * must not start one.
 */
public abstract class BasePresenter<V extends BaseView> implements IBasePresenter<V> {

    public V mRootView;

    @Override
    public void attachView(V view) {
        mRootView = view;
    }

    @Override
    public void detachView() {
        mRootView = null;
    }

    public boolean isViewAttached() {
        return mRootView != null;
    }

    public void checkView() {
        if (!isViewAttached()) {
            throw new IllegalStateException("Please call attachView() before requesting data to the Presenter");
        }
    }
}
