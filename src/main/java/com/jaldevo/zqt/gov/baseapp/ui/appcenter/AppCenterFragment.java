/*
 * Shows an app center screen with an image banner above a grid of apps, and serves as the view
 * that its presenter reports into. onCreateView builds the grid adapter and tap listener, then
 * onViewCreated asks the presenter for banners and for the app list, whose callbacks fill the
 * banner and replace the grid data. register and unRegister attach and detach the presenter, which
 * is created with the fragment. A tap removes the app in edit mode or otherwise opens its address
 * as an H5 page, and an auto-login reply clears the user and restarts at the login screen.
 */
package com.jaldevo.zqt.gov.baseapp.ui.appcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.BaseApplication;
import com.jaldevo.lib.base.BaseFragment;
import com.jaldevo.lib.base.adapter.CommonLvAdapter;
import com.jaldevo.lib.base.adapter.CommonLvViewHolder;
import com.jaldevo.lib.base.basecontainer.ContainerApp;
import com.jaldevo.lib.base.basecontainer.ContainerUtil;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.util.CommonUtils;
import com.jaldevo.lib.base.util.ToastUtil;
import com.jaldevo.lib.base.view.NoScrollGridView;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.app.data.AppData;
import com.jaldevo.zqt.gov.baseapp.ui.login.UserLoginActivity;
import com.youth.banner.Banner;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.RectangleIndicator;
import com.youth.banner.util.BannerUtils;

import java.util.List;

public class AppCenterFragment extends BaseFragment implements AppCenterContract.View {

    private CommonLvAdapter<AppData> myAppAdapter;
    private NoScrollGridView gv;
    /**
     * Edit mode flag: when true, taps remove apps from the grid instead of opening them, and newly
     * loaded apps are marked so their delete badge shows.
     */
    private boolean isEdit = false;
    Banner banner;
    /**
     * Created along with the fragment; it reaches this fragment only between register and
     * unRegister.
     */
    AppCenterPresenter appCenterPresenter = new AppCenterPresenter();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.appcenter_frag_main, viewGroup,false);
        banner = view.findViewById(R.id.banner);
        gv = view.findViewById(R.id.app_frag_main_myapp);
        // The adapter starts with null data; rows appear once getAllAppSuccess hands it a list.
        myAppAdapter = new CommonLvAdapter<AppData>(null, R.layout.item_homeapp_gridview) {
            @Override
            public void convert(CommonLvViewHolder commonLvViewHolder, int position, AppData appData) {
                ImageView ivItem = (ImageView) commonLvViewHolder.getView(R.id.iv_item_homeapp);
                TextView tvItem = (TextView) commonLvViewHolder.getView(R.id.tv_item_homeapp);
                ImageView appAdd = (ImageView) commonLvViewHolder.getView(R.id.item_homeapp_add);
                // Each item's own isEdit flag decides whether the delete badge is drawn over its
                // icon.
                if (appData.isEdit) {
                    appAdd.setVisibility(View.VISIBLE);
                    appAdd.setImageResource(R.mipmap.ic_app_delete);
                } else {
                    appAdd.setVisibility(View.GONE);
                }
                // Icon source: an avatar starting with "http" is loaded as is, any other non-empty
                // avatar is a relative path appended to a download base URL, and a null or empty
                // avatar gets the default icon. For example, avatar "icons/a.png" in a package
                // whose name contains "test" loads the test base URL plus "icons/a.png".
                if (appData.getAvatar() != null && !StringUtils.isEmpty(appData.getAvatar())) {
                    if (appData.getAvatar().startsWith("http")) {
                        CommonUtils.setImageByUrl(getActivity(), ivItem, appData.getAvatar());
                    } else {
                        // Test builds load icons from the test download server
                        String packageName = BaseApplication.application.getPackageName();
                        // An empty package name also falls through to the regular download base
                        // URL.
                        if (StringUtils.isEmpty(packageName) || !packageName.contains("test")) {
                            CommonUtils.setImageByUrl(getActivity(), ivItem, CommonConstants.BASE_DOWNLOAD_URL_YXCOM + appData.getAvatar());
                        } else {
                            CommonUtils.setImageByUrl(getActivity(), ivItem, CommonConstants.BASE_DOWNLOAD_URL_YXCOMTEST + appData.getAvatar());
                        }
                    }
                } else {
                    ivItem.setImageResource(R.mipmap.ic_app_default);
                }
                tvItem.setText(appData.getTitle());
            }
        };
        gv.setAdapter(myAppAdapter);
        // The listener reads from myAppAdapter, so it is set up after the adapter exists.
        initListener();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asks for banners of type 1, terminal "app", page 1, up to 99 entries. banner and gv
        // are assigned in onCreateView, so both callbacks can use them.
        appCenterPresenter.getBannerImages(1,"app",1,99);
        // The banner and app requests run independently, so either callback may arrive first.
        appCenterPresenter.getAllApp();
    }

    private void initListener() {
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode the tapped item is removed only from the adapter's local list and
                // the grid redraws; no request is sent.
                if (isEdit) {
                    String id1 = myAppAdapter.getDatas().get(position).relId;
                    myAppAdapter.getDatas().remove(position);
                    myAppAdapter.notifyDataSetChanged();
                } else {
                    final AppData appData = myAppAdapter.getDatas().get(position);
                    // A missing item or an empty address shows a centered toast instead of opening
                    // anything.
                    if (appData == null || appData.getAddress() == null || StringUtils.isEmpty(appData.getAddress())) {
                        ToastUtil.showCenterToast("应用url配置不存在");
                    }else {
                        // Wraps the tapped item for the container; getId returns null when the
                        // address is null, and getName and getUrl fall back to an empty string.
                        ContainerApp app = new ContainerApp() {
                            @Override
                            public String getId() {
                                if (appData == null || appData.getAddress() == null) {
                                    return null;
                                }
                                return appData.getId();
                            }

                            @Override
                            public String getName() {
                                if (appData == null || appData.getTitle() == null) {
                                    return "";
                                }
                                return appData.getTitle();
                            }

                            @Override
                            public String getUrl() {
                                if (appData == null || appData.getAddress() == null) {
                                    return "";
                                }
                                return appData.getAddress();
                            }
                        };
                        // Hands the wrapped app to the container, which opens its url as a public
                        // H5 page.
                        ContainerUtil.openPublicH5(getContext(),app);
                    }
                }
            }
        });
    }

    @Override
    public void register() {
        // Once attached, presenter callbacks can reach this fragment; callbacks that find no
        // attached view return without doing anything.
        appCenterPresenter.attachView(this);
    }

    @Override
    public void unRegister() {
        appCenterPresenter.detachView();
    }

    @Override
    public void getAllAppSuccess(List<AppData> appData) {
        // A null or empty list leaves the grid showing whatever it had before.
        if (appData != null) {
            if (appData.size() > 0) {
                for (int i = 0; i < appData.size(); i++) {
                    // Only turns flags on: outside edit mode items keep the isEdit value they
                    // arrived with.
                    if (isEdit) {
                        appData.get(i).isEdit = isEdit;
                    }
                }
                myAppAdapter.setDatas(appData,true);
            }
        }
    }

    @Override
    public void getAllAppFailed() {

    }

    @Override
    public void onAutoLogin() {
        // Clears the stored user, then starts the login screen in a fresh task with NEW_TASK and
        // CLEAR_TASK so the back stack is emptied, and finishes the host activity.
        CurrentUser.getCurrentUser().removeCurrentUser();
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(getActivity(), UserLoginActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void getBannerImagesSuc(BannerBeanList bannerBeanList) {
        // Each call installs a new adapter built from the page's records, replacing any earlier
        // banner content.
        banner.setAdapter(new ImageTitleAdapter(bannerBeanList.getRecords()));
        banner.setIndicator(new RectangleIndicator(getContext()));
        banner.setIndicatorGravity(IndicatorConfig.Direction.RIGHT);
        // Normal and selected indicators share a 12 dp width, so the current page is not marked by
        // size; they sit 4 dp apart with square corners.
        banner.setIndicatorNormalWidth((int) BannerUtils.dp2px(12));
        banner.setIndicatorSelectedWidth((int) BannerUtils.dp2px(12));
        banner.setIndicatorSpace((int) BannerUtils.dp2px(4));
        banner.setIndicatorRadius(0);
    }
}
