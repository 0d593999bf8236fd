/*
 * Shows the home page as a local web page inside a pull-to-refresh layout, with a search button
 * and an add button above it. onCreateView inflates the layout, wires the views and listeners
 * through initView, then attaches the shared web clients and JS APIs. onViewCreated loads
 * H5_MAIN_URL. onEventBus reloads it when an update is unpacked and ends the refresh spinner when
 * a load finishes. The refresh gesture depends on mScroll, which the web view's scroll listener
 * writes and the boundary decider reads.
 */
package com.jaldevo.zqt.gov.baseapp.ui.homepage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.jaldevo.contact.gov.cosquare.CoSquareActivity;
import com.jaldevo.lib.base.BaseActivity;
import com.jaldevo.lib.base.BaseConstants;
import com.jaldevo.lib.base.BaseFragment;
import com.jaldevo.lib.base.adapter.CommonLvAdapter;
import com.jaldevo.lib.base.adapter.CommonLvViewHolder;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.event.UploadEvent;
import com.jaldevo.lib.base.util.H5UpdateHelper;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.view.FullScreenDialog;
import com.jaldevo.lib.base.view.imageview.AvatarImageView;
import com.jaldevo.lib.container.util.WebViewUtil;
import com.jaldevo.lib.container.webview.JSWebView;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.app.SingleUtil;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.data.DialogData;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class HomeMainFragmentH5 extends BaseFragment implements View.OnClickListener {

    private ProgressBar progressBar;
    private JSWebView webView;
    private ImageView ivSearch;
    private ImageView ivAdd;
    private SmartRefreshLayout srl;
    /**
     * Points at index.html inside the folder that H5UpdateHelper.DOWNLOAD_H5_FILE_PATH names, so
     * the page shown is whatever was last unpacked there.
     */
    public static String H5_MAIN_URL = "file://" + H5UpdateHelper.DOWNLOAD_H5_FILE_PATH + "/ZQT_Home/ZQT_Home/index.html";
    /**
     * Last vertical scroll offset of the web view in pixels. The boundary decider compares it with
     * 100 to decide whether a pull may refresh.
     */
    int mScroll = 0;


    /**
     * View.setOnScrollChangeListener, used below, exists only from API 23 (M).
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initView(View view) {
        webView = view.findViewById(R.id.wv_webview);
        progressBar = view.findViewById(R.id.pb_webview);
        ivSearch = view.findViewById(R.id.iv_search);
        ivAdd = view.findViewById(R.id.iv_add);
        srl = view.findViewById(R.id.srl);

        srl.setEnableLoadMore(false);
        srl.setEnableAutoLoadMore(false);
        // A pull reloads the current page; the spinner stops when the id_webview_load_finish
        // message reaches onEventBus.
        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                webView.reload();
            }
        });

        srl.setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            @Override
            public boolean canRefresh(View content) {
                // Turns refresh on or off to match the answer it returns. For example, at mScroll
                // 150 a pull is refused and refresh stays off until the scroll listener turns it
                // back on.
                srl.setEnableRefresh(mScroll <= 100);
                return mScroll <= 100;
            }

            @Override
            public boolean canLoadMore(View content) {
                // Load-more is never allowed.
                srl.setEnableLoadMore(false);
                return false;
            }
        });

        webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                mScroll = scrollY;
                // Turns refresh back on only while the page is moving up within the top 100
                // pixels. For example, old 80 and new 40 give diff 40, which enables it; old 40
                // and new 80 give -40, which leaves it as it was.
                if (scrollY <= 100 && srl != null) {
                    int diff = oldScrollY - scrollY;
                    if (diff > 0) {
                        srl.setEnableRefresh(true);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The click is routed by view id; only the two toolbar icons are registered in
        // onCreateView.
        switch (v.getId()) {
            case R.id.iv_search:
                Intent i = new Intent();
                i.setClass(getContext(), CoSquareActivity.class);
                startActivity(i);
                break;
            case R.id.iv_add:
                // Builds seven rows titled "0test" through "6test" for the full-screen list
                // dialog.
                List<DialogData> list = new ArrayList<>();
                for (int k = 0; k < 7; k++) {
                    DialogData d = new DialogData();
                    d.title = k + "test";
                    list.add(d);
                }
                CommonLvAdapter adapter = new CommonLvAdapter<DialogData>(list, R.layout.item_dialog) {


                    @Override
                    public void convert(CommonLvViewHolder holder, int position, DialogData item) {
                        AvatarImageView iv;
                        iv = holder.getView(R.id.iv);

                        TextView tv = holder.getView(R.id.tv);
                        tv.setText(item.title);
                    }
                };
                FullScreenDialog dialog = new FullScreenDialog(getContext(), adapter);
                dialog.setOnItemClickListener(new FullScreenDialog.OnItemClickListener() {
                    @Override
                    public void onItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                        // Looks up the tapped row by position in the adapter's data. For example,
                        // position 2 shows "===2test".
                        ToastUtil.showCenterToast("===" + ((DialogData) adapter.getDatas().get(position)).title);
                    }
                });
                dialog.show();

                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = View.inflate(getContext(), R.layout.homepage_frag_main1, null);
        // initView assigns ivSearch, ivAdd and webView, so it must run before the listener and
        // WebViewUtil calls that use them.
        initView(v);
        ivSearch.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        WebViewUtil.initWebViewClient(webView, progressBar, getActivity());
        WebViewUtil.initWebChromeClient(webView, progressBar, getActivity());

        // The host activity must be a ContainerActivity; otherwise this cast throws
        // ClassCastException.
        WebViewUtil.initPublicJsApis(webView, (ContainerActivity) getActivity());
        WebViewUtil.initPrivateJsApis(webView, (ContainerActivity) getActivity());

        return v;
    }

    // 接受消息的方法
    @Override
    public void onEventBus(Message msg) {
        super.onEventBus(msg);
        // The update dialog belongs to the host activity, which must be a BaseActivity, and may be
        // null.
        Dialog h5AlertDialog = ((BaseActivity)getActivity()).h5AlertDialog;

        if (msg.what == R.id.id_h5_download_progress) {
            // Shows the dialog on the first progress message only; later ones find it already
            // showing.
            if (h5AlertDialog != null && !h5AlertDialog.isShowing()) {
                h5AlertDialog.show();
            }
        } else if (msg.what == R.id.id_h5_unzip_success) {
            // h5更新成功，重新加载webview
            if (h5AlertDialog != null) {
                h5AlertDialog.dismiss();
            }
            // 连续加载两次
            webView.loadUrl(H5_MAIN_URL);
            webView.loadUrl(H5_MAIN_URL);
        } else if (msg.what == R.id.id_h5_unzip_success_slient) {
            // 连续加载两次
            webView.loadUrl(H5_MAIN_URL);
            webView.loadUrl(H5_MAIN_URL);
        } else if (msg.what == R.id.id_webview_load_finish) {
            // Ends the spinner that the pull-to-refresh listener started.
            srl.finishRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the shared isClickURL flag each time the page returns to the foreground.
        if(BaseConstants.isClickURL){
            BaseConstants.isClickURL = false;
        }
        UploadEvent.Companion.uploadEvent("/", "ZQT_Home");
        // The shared refresh flag is consumed here: it is cleared first, then the page is reloaded
        // once.
        if(SingleUtil.getInstance().isRefrsh()){
            SingleUtil.getInstance().setRefrsh(false);
            webView.reload();
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActivity)getActivity()).checkH5(false);
        // The page is loaded only when H5UpdateHelper.checkHasNativeIndex() returns true;
        // otherwise the web view stays empty until an unzip message arrives.
        if (H5UpdateHelper.checkHasNativeIndex()) {
            // 连续加载两次
            webView.loadUrl(H5_MAIN_URL);
            webView.loadUrl(H5_MAIN_URL);
        }
    }
}
