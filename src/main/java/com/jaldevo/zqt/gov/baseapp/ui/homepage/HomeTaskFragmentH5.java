/*
 * Shows the task page as a local web page inside a pull-to-refresh layout, loading it only once
 * its downloaded index.html exists. onViewCreated makes the first load try. onHiddenChanged loads
 * it when the fragment is shown and the page has not loaded yet. A pull always tries a fresh load.
 * notLoadedYet records whether a load has started. The static isChangeAccount flag forces one more
 * load on the next show. The toolbar search and add buttons behave the same as on the home page.
 */
package com.jaldevo.zqt.gov.baseapp.ui.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevo.contact.gov.cosquare.CoSquareActivity;
import com.jaldevo.lib.base.BaseFragment;
import com.jaldevo.lib.base.adapter.CommonLvAdapter;
import com.jaldevo.lib.base.adapter.CommonLvViewHolder;
import com.jaldevo.lib.base.basecontainer.ContainerActivity;
import com.jaldevo.lib.base.util.H5UpdateHelper;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.view.FullScreenDialog;
import com.jaldevo.lib.base.view.imageview.AvatarImageView;
import com.jaldevo.lib.container.util.WebViewUtil;
import com.jaldevo.lib.container.webview.JSWebView;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.data.DialogData;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeTaskFragmentH5 extends BaseFragment implements View.OnClickListener {

    private ProgressBar progressBar;
    private JSWebView webView;
    private ImageView ivSearch;
    private ImageView ivAdd;
    private SmartRefreshLayout srl;
    /**
     * Starts true and becomes false once any load of the task page has started.
     */
    private boolean notLoadedYet=true;
    private static final String ZQT_Block_Task = "ZQT_Block_Task";
    /**
     * Resolves to DOWNLOAD_H5_FILE_PATH/ZQT_Block_Task/ZQT_Block_Task/index.html, the same file
     * the existence checks below build.
     */
    private static final String H5_MAIN_TASK_URL = "file://" + H5UpdateHelper.DOWNLOAD_H5_FILE_PATH +  File.separator + ZQT_Block_Task + "/ZQT_Block_Task/index.html";
    /**
     * A static flag shared by every instance; when it is true, the next show loads the page again
     * and clears it.
     */
    public static boolean isChangeAccount = false;

    private void initView(View view){
        webView = view.findViewById(R.id.wv_webview);
        progressBar = view.findViewById(R.id.pb_webview);

        ivSearch = view.findViewById(R.id.iv_search);
        ivAdd = view.findViewById(R.id.iv_add);
        srl = view.findViewById(R.id.srl);

        srl.setEnableLoadMore(false);
        srl.setEnableAutoLoadMore(false);
        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull reloads the page only if the downloaded index file exists; otherwise it
                // just spins.
                File indexFile = new File(H5UpdateHelper.DOWNLOAD_H5_FILE_PATH + "/" + ZQT_Block_Task + "/" +  ZQT_Block_Task + File.separator + "index.html");
                if(indexFile.exists()){
                    notLoadedYet = false;
                    webView.loadUrl(H5_MAIN_TASK_URL);
                }
                // The spinner stops after a fixed 2000 ms, whether or not a load started or
                // finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        srl.finishRefresh();
                    }
                }, 2000);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_search:
                Intent i = new Intent();
                i.setClass(getContext(),CoSquareActivity.class);
                startActivity(i);
                break;
            case R.id.iv_add:
                List<DialogData> list = new ArrayList<>();
                // Builds seven rows titled "0test" through "6test" for the full-screen list
                // dialog.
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
                        // Looks up the tapped row by position. For example, position 6 shows
                        // "===6test".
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
        View v = View.inflate(getContext(), R.layout.homepage_frag_task, null);
        // initView assigns the fields used just below, so it must run first.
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



    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        File indexFile = new File(H5UpdateHelper.DOWNLOAD_H5_FILE_PATH + "/" + ZQT_Block_Task + "/" +  ZQT_Block_Task + File.separator + "index.html");
        // Starting the first load (the index exists) clears notLoadedYet, so showing the fragment
        // later does not load it again.
        if(indexFile.exists()){
            notLoadedYet = false;
            webView.loadUrl(H5_MAIN_TASK_URL);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 重新显示时按需加载页面
        if (!hidden) {
            File indexFile = new File(H5UpdateHelper.DOWNLOAD_H5_FILE_PATH + "/" + ZQT_Block_Task + "/" +  ZQT_Block_Task + File.separator + "index.html");
            // Loads only if the index exists and no earlier load has started. If the file appears
            // after onViewCreated, this is where the first load happens.
            if(indexFile.exists() && notLoadedYet){
                notLoadedYet = false;
                webView.loadUrl(H5_MAIN_TASK_URL);
            }
            // An account change forces a load even when the page is already loaded, without
            // checking the index file. If this is also the first load, the page is loaded twice in
            // a row.
            if(isChangeAccount){
                isChangeAccount=false;
                webView.loadUrl(H5_MAIN_TASK_URL);
            }
        }

    }
}
