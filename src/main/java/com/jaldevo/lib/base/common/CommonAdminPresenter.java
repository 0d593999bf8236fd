package com.jaldevo.lib.base.common;

import com.jaldevo.lib.base.BasePresenter;
import com.jaldevo.lib.base.BaseView;

/**
 * Presenter of the admin screens. mRootView takes the progress calls and vView the screen's own
 * callbacks; both are the attached view. B is the body type of the screen's admin requests.
 */
public abstract class CommonAdminPresenter<V extends BaseView, B> extends BasePresenter<V> {

    public V vView;

    @Override
    public void attachView(V view) {
        super.attachView(view);
        vView = view;
    }

    @Override
    public void detachView() {
        super.detachView();
        vView = null;
    }
}
