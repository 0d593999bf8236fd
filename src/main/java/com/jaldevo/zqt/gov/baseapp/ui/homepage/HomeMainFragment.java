/*
 * Builds a home screen: a toolbar that fades in as the page scrolls, a grid of apps, two vertical
 * notice banners, and a pager of task lists whose tab strip has a second, pinned copy that appears
 * once the first scrolls under the toolbar. onViewCreated, onRefresh and some onResume calls ask
 * HomeMainPresenter for custom apps, notices and the user profile. The presenter's callbacks then
 * fill the grid, the banners and the tabs; the tabs are built only once the profile request
 * succeeds or an error arrives. The pager's height is taken from the screen height minus the
 * toolbar and tab strip, measured after layout and again when the navigation bar setting changes.
 */
package com.jaldevo.zqt.gov.baseapp.ui.homepage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SizeUtils;
import com.jaldevo.chat.gov.push.data.PushData;
import com.jaldevo.chat.gov.push.data.PushListData;
import com.jaldevo.chat.gov.push.datail.PushDetailActivity;
import com.jaldevo.contact.gov.cosquare.CoSquareActivity;
import com.jaldevo.lib.base.BaseFragment;
import com.jaldevo.lib.base.basecontainer.ContainerApp;
import com.jaldevo.lib.base.basecontainer.ContainerUtil;
import com.jaldevo.lib.base.user.CurrentUser;
import com.jaldevo.lib.base.view.badgeview.TabBadgeView;
import com.jaldevo.lib.base.view.bottomnavigationviewex.BottomNavigationViewEx;
import com.jaldevo.lib.base.view.nestedscrollview.JudgeNestedScrollView;
import com.jaldevo.lib.base.view.nestedscrollview.ScrollGridView;
import com.jaldevo.lib.base.view.tablayout.STabLayout;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.adapter.HomeAppAdapter;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.adapter.HomeTabAdapter;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.data.HomeAppData;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.fragment.DoneListFragment;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.fragment.TodoListFragment;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.util.DeviceUtil;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.util.ScreenUtil;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.view.NoticeAdapter;
import com.jaldevo.zqt.gov.baseapp.ui.homepage.view.VerticalBannerView;
import com.jaldevo.zqt.gov.baseapp.ui.login.UserLoginActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeMainFragment extends BaseFragment implements HomeMainContract.View,SwipeRefreshLayout.OnRefreshListener {

    private ImageView msgIv, headerIv;
    private TextView searchTv;
    private ScrollGridView appGridView;
    private Toolbar toolbar;
    private JudgeNestedScrollView scrollView;
    /**
     * The inline strip inside the scroll content and the pinned copy shown under the toolbar; both
     * are bound to the same ViewPager.
     */
    STabLayout tabLayout, pinnedTabLayout;
    /**
     * Toolbar height in pixels, set by dealWithViewPager; it stays 0 until that first runs after
     * layout, and it is the threshold for showing the pinned tabs.
     */
    int toolBarPositionY = 0;
    /**
     * Stays 0 in this code, so the header moves up by exactly the scroll amount.
     */
    private int mOffset = 0;
    /**
     * Scroll position clamped to the fade distance, used for the toolbar alpha and the header
     * offset.
     */
    private int mScrollY = 0;
    private LinearLayout empatyLl,rootview;
    private TextView emptyTv;
    private LinearLayout tabLayoutLl, pinnedTabLayoutLl;
    private ViewPager viewPager;
    private HomeTabAdapter homeTabAdapter;
    private List<String> mPageTitleList = new ArrayList<>();
    private List<Fragment> mFragmentList = new ArrayList<>();
    private List<TabBadgeView> mBadgeViews;
    /**
     * One count per tab, passed to HomeTabAdapter together with the titles and fragments.
     */
    private List<Integer> mBadgeCountList=new ArrayList<>();
    private HomeAppAdapter homeAppAdapter;
    private List<HomeAppData> homeAppDataList = new ArrayList<>();
    private BottomNavigationViewEx bnve;
    private SwipeRefreshLayout Swipe_Refresh_Layout;

    HomeMainPresenter homeMainPresenter =  new HomeMainPresenter();

    /**
     * Lets onResume skip its reload on the first resume, because onViewCreated has already sent
     * the same requests.
     */
    private boolean isfirst = true;
    private boolean isforward =false;


    VerticalBannerView bannerView,bannerView1;

    List<PushData> listData = new ArrayList<>();
    List<PushData> listData1 = new ArrayList<>();

    NoticeAdapter noticeAdapter,noticeAdapter1;

    /**
     * Watches the navigationbar_is_min system setting; it is registered in onCreateView only when
     * DeviceUtil reports both checks true, and it is unregistered in onDestroyView.
     */
    private ContentObserver mNavigationStatusObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            //该函数是在设置值发生改变时执行

            dealWithHuaWei();

            int navigationBarIsMin = Settings.System.getInt(getActivity().getContentResolver(),
                    "navigationbar_is_min", 0);
        }
    };

    /**
     * 华为全面屏和非全面屏界面适配
     */
    private void dealWithHuaWei() {
        // A listener is used instead of measuring at once, because the new heights are known only
        // after the next layout pass; it removes itself so it runs once for each change.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                dealWithViewPager();
                // 防止回调多次
                viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void dealWithViewPager() {
        // getHeight is 0 before layout, so this is only called from a posted runnable or a layout
        // listener.
        toolBarPositionY = toolbar.getHeight();
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // The pager fills the screen below the toolbar and one tab strip, e.g. a 2340 px screen
        // with a 168 px toolbar and a 132 px strip gives 2340 - 168 - 132 + 1 = 2041 px.
        layoutParams.height = ScreenUtil.getScreenHeightPx(getContext()) - toolBarPositionY - tabLayoutLl.getHeight() + 1;
        viewPager.setLayoutParams(layoutParams);
    }

    private void initBadgeViews() {
        // Badge views are made only once, one for each fragment in the list at that moment, so
        // later calls to initTaskTabs reuse them.
        if (mBadgeViews == null) {
            mBadgeViews = new ArrayList<>();
            for (int i = 0; i < mFragmentList.size(); i++) {
                TabBadgeView tabBadgeView = new TabBadgeView(getContext());
                tabBadgeView.setBadgeMargin(0, 6, 10, 0);
                tabBadgeView.setTextSize(10);
                mBadgeViews.add(tabBadgeView);
            }
        }
    }

    /**
     * Called from both getError and getUserProfileSuccess, so the tabs are rebuilt from scratch
     * each time; the lists are cleared first so that a repeat call still gives two tabs and not
     * four.
     */
    private void initTaskTabs() {
        mPageTitleList.clear();
        mBadgeCountList.clear();
        mFragmentList.clear();
        mPageTitleList.add("待办中心");
        mPageTitleList.add("已办任务");
        mBadgeCountList.add(0);
        mBadgeCountList.add(0);
        //创建fragment
        TodoListFragment todoListFragment = new TodoListFragment();
        DoneListFragment doneListFragment = new DoneListFragment();
        mFragmentList.add(todoListFragment);
        mFragmentList.add(doneListFragment);
        // The adapter gets the same list objects that this method clears, so it must be made after
        // the lists are filled.
        homeTabAdapter = new HomeTabAdapter(getContext(), getChildFragmentManager(), mFragmentList, mPageTitleList,mBadgeCountList);
        viewPager.setAdapter(homeTabAdapter);
        tabLayout.setupWithViewPager(viewPager);// 将TabLayout和ViewPager关联起来。
        // Binding both strips to one pager keeps their selection in step with the page shown.
        pinnedTabLayout.setupWithViewPager(viewPager);// 将TabLayout和ViewPager关联起来。
        initBadgeViews();
        setUpTabBadge();
    }


    private void setListener() {
        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getContext(), CoSquareActivity.class);
                startActivity(intent);
            }
        });

        appGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The "更多" entry is the one added at the end by getCustomAppSuccess; tapping it
                // moves the bottom navigation to its item at index 2 and opens no app.
                if (homeAppDataList.get(position).getTitle().equals("更多")) {
                    bnve.setCurrentItem(2);
                } else {
                    // The getters read homeAppDataList when they are called, not when the object
                    // is made.
                    ContainerApp containerApp = new ContainerApp() {
                        @Override
                        public String getId() {
                            return homeAppDataList.get(position).getId();
                        }

                        @Override
                        public String getName() {
                            return homeAppDataList.get(position).getTitle();
                        }

                        @Override
                        public String getUrl() {
                            return homeAppDataList.get(position).getAddress();
                        }
                    };
                    //打开应用
                    ContainerUtil.openPublicH5(getContext(), containerApp);
                }
            }
        });
    }
    /**
     * Both strips are rebuilt by setupWithViewPager, so each tab gets a fresh view from
     * getTabItemView; any old custom view is removed from its parent first, since a view can have
     * only one parent. Each strip is given its own instance for the same reason.
     */
    private void setUpTabBadge() {
        for (int i = 0; i < mFragmentList.size(); i++) {
            // getTabAt assumes both strips have one tab per fragment; otherwise it returns null
            // and the next call fails.
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            View customView = tabAt.getCustomView();
            if (customView != null) {
                ViewParent parent = customView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(customView);
                }
            }
            //为每一个Tab设置View
            tabAt.setCustomView(homeTabAdapter.getTabItemView(i));


            TabLayout.Tab tabAt2 = pinnedTabLayout.getTabAt(i);
            View customView2 = tabAt2.getCustomView();
            if (customView2 != null) {
                ViewParent parent = customView2.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(customView2);
                }
            }
            tabAt2.setCustomView(homeTabAdapter.getTabItemView(i));

        }
        // After the views are swapped, the selected tab's view is marked selected so its text
        // shows the selected style from the start.
        TabLayout.Tab tabAt = tabLayout.getTabAt(tabLayout.getSelectedTabPosition()); //设置默认选中的项
        tabAt.getCustomView().setSelected(true);  //设置选中文字变色

        TabLayout.Tab tabAt2 = pinnedTabLayout.getTabAt(pinnedTabLayout.getSelectedTabPosition()); //设置默认选中的项

        tabAt2.getCustomView().setSelected(true);  //设置选中文字变色

    }

    @SuppressLint("MissingPermission")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with no parent, so the layout params of the root come from the fragment
        // container.
        View baseView = View.inflate(getContext(), R.layout.homepage_frag_main, null);

        toolbar = baseView.findViewById(R.id.homepage_toolbar);//标题栏

        searchTv = baseView.findViewById(R.id.fragment_homepage_main_et);

        msgIv = baseView.findViewById(R.id.fragment_homepage_main_msg);

        headerIv = baseView.findViewById(R.id.fragment_homepage_main_hearder_iv);

        scrollView = baseView.findViewById(R.id.fragment_homepage_main_sv);

        tabLayout = baseView.findViewById(R.id.fragment_homepage_main_mi);
        pinnedTabLayout = baseView.findViewById(R.id.homepage_magic_indicator_title);
        tabLayoutLl = baseView.findViewById(R.id.fragment_homepage_main_mi_ll);
        pinnedTabLayoutLl = baseView.findViewById(R.id.homepage_magic_indicator_title_ll);

        appGridView = baseView.findViewById(R.id.fragment_homepage_main_scgv);
        homeAppAdapter = new HomeAppAdapter(getContext());
        appGridView.setAdapter(homeAppAdapter);

        // The bottom navigation lives in the host activity's layout, so that layout must contain
        // R.id.bnve.
        bnve = getActivity().findViewById(R.id.bnve);

        viewPager = baseView.findViewById(R.id.homepage_view_pager);

        empatyLl = baseView.findViewById(R.id.empty_Ll);

        emptyTv = baseView.findViewById(R.id.empty_tv);

        Swipe_Refresh_Layout = baseView.findViewById(R.id.main_Swipe_Refresh_Layout);
        Swipe_Refresh_Layout.setOnRefreshListener(this);

        // Each banner starts with the same placeholder item twice, until loadNoticeSuccess gives
        // it real data.
        listData  = new ArrayList<>();
        PushData pushData = new PushData();
        pushData.setDes("data is null");
        listData.add(pushData);
        listData.add(pushData);

        noticeAdapter =  new NoticeAdapter(listData);

        bannerView =  baseView.findViewById(R.id.homepage_notice_1);
        bannerView.setAdapter(noticeAdapter);
        bannerView.start();

        listData1  = new ArrayList<>();
        PushData pushData1 = new PushData();
        pushData1.setDes("data is null");
        listData1.add(pushData1);
        listData1.add(pushData1);

        noticeAdapter1 =  new NoticeAdapter(listData1);

        bannerView1 =  baseView.findViewById(R.id.homepage_notice_2);
        bannerView1.setAdapter(noticeAdapter1);
        bannerView1.start();
        rootview = baseView.findViewById(R.id.fragment_homepage_main_root);
        // Makes the root layout take focus when the page opens, so that no child view starts
        // focused.
        rootview.setFocusable(false);
        rootview.setFocusableInTouchMode(true);
        rootview.requestFocus();

        // The observer is registered only when both checks pass, but onDestroyView unregisters it
        // every time.
        if (DeviceUtil.isHUAWEI() && DeviceUtil.checkDeviceHasNavigationBar(getContext())) {
            getActivity().getContentResolver().registerContentObserver(Settings.System.getUriFor("navigationbar_is_min"), true, mNavigationStatusObserver);
        }
        // Posting defers the measure until the toolbar and tab strip have been laid out and have
        // real heights.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                dealWithViewPager();
            }
        });
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            int lastScrollY = 0;
            // The fade distance, 170 dp in pixels, e.g. 510 px at a density of 3.
            int h = SizeUtils.dp2px(170);
            // The mask keeps the red, green and blue of the primary color and drops its alpha, so
            // that the alpha can be set from the scroll position.
            int color = ContextCompat.getColor(getContext(), R.color.colorPrimary ) & 0x00ffffff;

            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int x, int y, int oldx, int oldy) {
                Swipe_Refresh_Layout.setRefreshing(false);
                // Pull to refresh works only when the page is scrolled to the very top.
                Swipe_Refresh_Layout.setEnabled(y == 0);

                int coord[] = new int[2];
                tabLayoutLl.getLocationOnScreen(coord);
                // The inline strip's top on screen has moved above the toolbar's bottom, so the
                // pinned copy is shown; setNeedScroll is told false while it is pinned and true
                // again once it is not.
                if(coord[1] < toolBarPositionY){
                    pinnedTabLayoutLl.setVisibility(View.VISIBLE);
                    scrollView.setNeedScroll(false);
                }else{
                    pinnedTabLayoutLl.setVisibility(View.GONE);
                    scrollView.setNeedScroll(true);
                }

                // The update runs only while the last position was below the fade distance, and y
                // is clamped, so the alpha stops at 255. With h = 510 and y = 255 the alpha is 255
                // * 255 / 510 = 127, which gives a toolbar at about half opacity.
                if (lastScrollY < h) {
                    y = Math.min(h, y);
                    mScrollY = y > h ? h : y;
                    toolbar.setBackgroundColor(((255 * mScrollY / h) << 24) | color);
                    headerIv.setTranslationY(mOffset - mScrollY);
                }
                // The value stored is the clamped y while fading, and the raw y once the fade
                // distance has been passed.
                lastScrollY = y;

            }
        });
        // The toolbar starts fully transparent; the scroll listener sets its alpha only after
        // scrolling starts.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        setListener();
        return baseView;
    }

    @Override
    public void register() {
        super.register();
        homeMainPresenter.attachView(this);
    }

    @Override
    public void unRegister() {
        super.unRegister();
        homeMainPresenter.detachView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Three requests run together; their callbacks may come back in any order.
        homeMainPresenter.getCustomApp();//读取自定义应用
        homeMainPresenter.loadList();
        // The profile request is sent only for a known user id; without it, the tabs wait for
        // getError.
        if( CurrentUser.getCurrentUser().getUserDetails().getUserId() != null){
            homeMainPresenter.userProfile(CurrentUser.getCurrentUser().getUserDetails().getUserId());//个性化配置
        }

    }
    @Override
    public void getError() {

        initTaskTabs();
    }

    @Override
    public void getCustomAppSuccess(List<HomeAppData> data) {

        // A fresh list is made, so a null or empty result clears the grid and leaves out the "更多"
        // entry.
        homeAppDataList = new ArrayList<>();
        if(data != null && data.size()>0){
            // The list passed in is reused and the "更多" entry is added to it, so the entry sits at
            // index data.size(); e.g. 7 apps make 8 cells, and the eighth opens the bottom
            // navigation item.
            homeAppDataList = data;

            HomeAppData homeAppData = new HomeAppData();
            homeAppData.setTitle("更多");
            homeAppData.setAvatar("");
            homeAppDataList.add(homeAppData);
        }

        homeAppAdapter.setItems(homeAppDataList);
        homeAppAdapter.notifyDataSetChanged();

        // Ends the spinner that onRefresh started.
        Swipe_Refresh_Layout.setRefreshing(false);
    }
    @Override
    public void loadCustomAppNull(){
        homeAppDataList = new ArrayList<>();
        homeAppAdapter.setItems(homeAppDataList);
        homeAppAdapter.notifyDataSetChanged();
        Swipe_Refresh_Layout.setRefreshing(false);
    }

    @Override
    public void loadNoticeSuccess(PushListData data) {

        // data must not be null. If its item list is null or empty, both banners and their click
        // listeners stay as they were.
        listData  = new ArrayList<>();
        listData1 = new ArrayList<>();
        if(data.getItemList()!=null && data.getItemList().size()>0) {
            listData = data.getItemList();
            // The second banner shows the same items shifted by one: for items A, B, C the first
            // banner runs A, B, C and the second runs B, C, A, so the two never show the same item
            // at the same time.
            if(data.getItemList().size() >= 2 ){
                for(int i=1; i<data.getItemList().size();i++){

                        listData1.add(data.getItemList().get(i));

                }
                listData1.add(data.getItemList().get(0));
            }

            // A single item is added a second time, so the first banner holds two entries; the
            // list is the one held by data, so data's list grows too.
            if(listData.size()==1){
                PushData pushData = new PushData();
                listData.add(listData.get(0));
            }

            if(listData1.size()==1){
                PushData pushData = new PushData();
                listData1.add(listData1.get(0));
            }
            if(listData.size()>0){
                noticeAdapter.setData(listData);
            }
            // With only one notice the second list stays empty, so setData is skipped and that
            // banner keeps its earlier content.
            if(listData1.size()>0){
                noticeAdapter1.setData(listData1);
            }

            noticeAdapter.setOnItemClickListener(new NoticeAdapter.onItemListener() {
                @Override
                public void onClick(PushData pushData) {

                    String title = "";
                    if (pushData.getAppname() != null && !TextUtils.isEmpty(pushData.getAppname())) {
                        // The title is the first word of the app name split on whitespace, e.g.
                        // "Office Notice" gives "Office"; a name that starts with whitespace gives
                        // an empty title.
                        title = pushData.getAppname().split("\\s+")[0];
                    }

                    Intent intent = new Intent();
                    intent.putExtra("title", title);
                    intent.putExtra("msgType",pushData.getMsgtype());
                    intent.putExtra("appid",pushData.getAppid());
                    intent.setClass( getActivity(), PushDetailActivity.class );
                    startActivity(intent);
                }
            });
            noticeAdapter1.setOnItemClickListener(new NoticeAdapter.onItemListener() {
                @Override
                public void onClick(PushData pushData) {
                    String title ="";
                    if(pushData.getAppname()!=null && !TextUtils.isEmpty(pushData.getAppname())){
                        title = pushData.getAppname().split("\\s+")[0];
                    }

                    Intent intent = new Intent();
                    intent.putExtra("title",title);
                    intent.putExtra("msgType",pushData.getMsgtype());
                    intent.putExtra("appid",pushData.getAppid());
                    intent.setClass( getActivity(), PushDetailActivity.class );
                    startActivity(intent);
                }
            });
        }


    }

    @Override
    public void getUserProfileSuccess() {
        // The tabs are built only after the profile loads, so the task lists can use the settings
        // the profile request set up.
        initTaskTabs();
    }

    @Override
    public void onAutoLogin() {
        // The stored user is cleared before leaving, and the new task flags drop the back stack,
        // so the login screen cannot go back into this page.
        CurrentUser.getCurrentUser().removeCurrentUser();
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(getActivity(), UserLoginActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        getActivity().getContentResolver().unregisterContentObserver(mNavigationStatusObserver);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set false here and true in onResume to mark whether the fragment is in the foreground.
        isforward = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isforward = true;
        if(isfirst){
            isfirst = false;
        }else{
            // The apps are requested again if the grid is still empty, for instance after a failed
            // load.
            if(homeAppDataList.size() == 0 ) {
                homeMainPresenter.getCustomApp();//读取自定义应用
            }
            // The flag is cleared before the request, so a later resume does not reload again
            // unless something sets the flag anew.
            if(CurrentUser.getCurrentUser().isRefreshApp()){
                CurrentUser.getCurrentUser().updateRefreshApp(false);
                homeMainPresenter.getCustomApp();//读取自定义应用
            }

        }

    }

    @Override
    public void onRefresh() {
        // Sends the same three requests as onViewCreated; the spinner ends when the custom app
        // callback arrives or when the page is scrolled.
        homeMainPresenter.getCustomApp();//读取自定义应用
        homeMainPresenter.loadList();
        if( CurrentUser.getCurrentUser().getUserDetails().getUserId() != null){
            homeMainPresenter.userProfile(CurrentUser.getCurrentUser().getUserDetails().getUserId());//个性化配置
        }
    }
}
