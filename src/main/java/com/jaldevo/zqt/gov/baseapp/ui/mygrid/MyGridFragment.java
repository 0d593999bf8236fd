/*
 * Shows a web page in a JSWebView inside a SmartRefreshLayout, placed below the status bar, and
 * lets pull-to-refresh reload it only while the page is scrolled near its top. The scroll listener
 * writes mScroll, and the refresh layout's boundary decider reads it to allow or block the pull.
 * H5_MAIN_URL loads once the view exists if a local H5 index is present, and again when event-bus
 * messages report that an H5 package was unzipped. onCreateView must run first, because initView
 * assigns the webView and srl used by the later callbacks.
 */
package com.jaldevo.zqt.gov.baseapp.ui.mygrid;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.jaldevo.lib.base.BaseActivity;
import com.jaldevo.lib.base.BaseConstants;
import com.jaldevo.lib.base.BaseFragment;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.event.UploadEvent;
import com.jaldevo.lib.base.util.H5UpdateHelper;
import com.jaldevo.lib.container.util.WebViewUtil;
import com.jaldevo.lib.container.webview.JSWebView;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.app.SingleUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class MyGridFragment extends BaseFragment {

    /**
     * Loaded on view creation and after unzip messages; being public, static and non-final, any
     * code can replace it before those loads.
     */
    public static String H5_MAIN_URL = "https://portal.example";
    private JSWebView webView;
    private ProgressBar progressBar;
    private SmartRefreshLayout srl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mygrid_frag_main, container, false);

        //添加状态栏高度
        int statusBarHeight = getStatusBarHeight(getContext());
        // New params make the view fill its parent with a top margin equal to the status bar
        // height, so the page starts below the system bar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = statusBarHeight;
        view.setLayoutParams(params);

        initView(view);
        WebViewUtil.initWebViewClient(webView, progressBar, getActivity());
        WebViewUtil.initWebChromeClient(webView, progressBar, getActivity());
        // Both casts need the host activity to be a ContainerActivity, or a ClassCastException is
        // thrown here.
        WebViewUtil.initPublicJsApis(webView, (ContainerActivity) getActivity());
        WebViewUtil.initPrivateJsApis(webView, (ContainerActivity) getActivity());
        return view;
    }

    private int getStatusBarHeight(Context context) {
        int result = 0;
        // If the platform dimension is not found, getIdentifier returns 0, so the method returns 0
        // and no margin is added.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * View.setOnScrollChangeListener, used below, exists only from API 23.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initView(View view) {
        webView = view.findViewById(R.id.wv_webview);
        progressBar = view.findViewById(R.id.pb_webview);
        srl = view.findViewById(R.id.srl);
        // Refresh starts off and is turned on only near the top of the page; load-more stays off
        // for good.
        srl.setEnableRefresh(false);
        srl.setEnableLoadMore(false);
        srl.setEnableAutoLoadMore(false);
        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The refresh animation started here is ended by srl.finishRefresh() when the
                // id_webview_load_finish message arrives.
                webView.reload();
            }
        });
        srl.setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            @Override
            public boolean canRefresh(View content) {
                // For example, mScroll 40 enables and allows the pull, while mScroll 250 disables
                // it, so the gesture scrolls the page instead.
                srl.setEnableRefresh(mScroll <= 100 ? true : false);
                return mScroll <= 100 ? true : false;
            }

            @Override
            public boolean canLoadMore(View content) {
                srl.setEnableLoadMore(false);
                return false;
            }
        });
        webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Refresh is re-enabled when scrolling upward inside the top 100 px.
                mScroll = scrollY;
                // For example, a move from oldScrollY 120 to scrollY 80 gives a difference of 40
                // with 80 within the limit, so refresh turns on.
                if (mScroll <= 100 && srl != null && (oldScrollY - scrollY) > 0) {
                    srl.setEnableRefresh(true);
                }
            }
        });
    }

    public void onResume() {
        super.onResume();
        if (BaseConstants.isClickURL) {
            BaseConstants.isClickURL = false;

        }
        // Sends a "ZQT_Home" event on every resume.
        UploadEvent.Companion.uploadEvent("/","ZQT_Home");
        if (SingleUtil.getInstance().isRefrsh()) {
            // The shared flag is cleared before the reload, so each time it is set causes exactly
            // one reload.
            SingleUtil.getInstance().setRefrsh(false);
            webView.reload();
        }
    }


    /**
     * Holds the latest vertical scroll offset in pixels; it starts at 0, so a pull is allowed
     * before any scroll.
     */
    int mScroll = 0;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActivity) getActivity()).checkH5(false);
        // Without a local index, nothing loads here, and the page waits for an unzip message.
        if (H5UpdateHelper.checkHasNativeIndex()) {
            webView.loadUrl(H5_MAIN_URL);
            webView.loadUrl(H5_MAIN_URL);
        }

    }

    @Override
    public void onEventBus(Message msg) {
        super.onEventBus(msg);
        // The dialog belongs to the host activity and may be null.
        Dialog h5AlertDialog = ((BaseActivity) getActivity()).h5AlertDialog;
        switch (msg.what) {
            case R.id.id_h5_download_progress:
                if (h5AlertDialog != null) {
                    // Repeated progress messages leave an open dialog as it is.
                    if (!h5AlertDialog.isShowing()) {
                        h5AlertDialog.show();
                    }
                }
                break;
            case R.id.id_h5_unzip_success:
                if (h5AlertDialog != null) {
                    h5AlertDialog.dismiss();
                }
                webView.loadUrl(H5_MAIN_URL);
                webView.loadUrl(H5_MAIN_URL);
                break;
            case R.id.id_h5_unzip_success_slient:
                // Silent unzip reloads the page without touching the dialog.
                webView.loadUrl(H5_MAIN_URL);
                webView.loadUrl(H5_MAIN_URL);
                break;
            case R.id.id_webview_load_finish:
                srl.finishRefresh();
                break;
            default:
        }
    }
}
