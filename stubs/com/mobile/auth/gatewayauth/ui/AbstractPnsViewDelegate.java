/*
 * Stand-in for the Aliyun phone-number one-click sign-in SDK (com.mobile.auth.gatewayauth, not
 * served by any registry): the binder for a caller layout on the sign-in page.
 */
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

/**
 * Binds the views of a caller layout once it has been inflated on the sign-in page. The
 * stand-in never shows that page, so onViewCreated is not called by it.
 */
public abstract class AbstractPnsViewDelegate {

    private View mRootView;

    /**
     * Called with the inflated layout.
     */
    public abstract void onViewCreated(View view);

    /**
     * Hands the inflated layout to this delegate and calls {@link #onViewCreated}.
     */
    public void setRootView(View rootView) {
        mRootView = rootView;
        onViewCreated(rootView);
    }

    /**
     * Finds a view in the inflated layout; null before it is inflated.
     */
    public View findViewById(int id) {
        return mRootView == null ? null : mRootView.findViewById(id);
    }
}
