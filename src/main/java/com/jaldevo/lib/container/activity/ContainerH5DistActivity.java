package com.jaldevo.lib.container.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.jaldevo.lib.base.util.H5UpdateHelperDist;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.fragment.ContainerH5DistFragment;

/**
 * The main H5 shell (MAIN_H5_ACTIVITY). It hosts ContainerH5DistFragment, checks for a new native
 * version and then for a new H5 package, and shows the package's page once it has been
 * downloaded and unpacked (the unzip-success event).
 */
public class ContainerH5DistActivity extends ContainerHostActivity<ContainerH5DistFragment> {

    @Override
    protected ContainerH5DistFragment newFragment() {
        return new ContainerH5DistFragment();
    }

    @Override
    protected void dealBack() {
        fragment.dealBack();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNativeVersion(true);
    }

    /**
     * Brought back to the front (CLEAR_TOP + SINGLE_TOP): a new H5_URL is loaded; without one the
     * page stays, since the settings screens send their address by event.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String h5Url = intent.getStringExtra("H5_URL");
        if (!TextUtils.isEmpty(h5Url) && fragment.webView != null) {
            url = h5Url;
            fragment.reloadWebView();
        }
    }

    /** The main package has been unpacked (posted with no url or with the main page's url). */
    @Override
    public void onEventBus(Message message) {
        super.onEventBus(message);
        if (message.what == R.id.id_h5_unzip_success && fragment.webView != null
                && (message.obj == null || H5UpdateHelperDist.H5_MAIN_URL.equals(message.obj))) {
            url = H5UpdateHelperDist.H5_MAIN_URL;
            fragment.reloadWebViewWithURL(url, true);
        }
    }
}
