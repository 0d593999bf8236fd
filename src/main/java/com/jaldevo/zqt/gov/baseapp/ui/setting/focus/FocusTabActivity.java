/*
 * Builds the "my follows" screen with one tab per follow category, each tab holding its own list
 * fragment. onCreate sets up the toolbar, the tab strip and a pager whose adapter starts with
 * empty lists, then asks FocusTabPresenter for the categories. getTabSuccess turns the reply into
 * titles and fragments carrying each category's name and type and hands both to the adapter, or
 * shows an empty message. getError shows a network error message instead. The presenter is
 * attached in register and detached in unRegister.
 */
package com.jaldevo.zqt.gov.baseapp.ui.setting.focus;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.jaldevo.lib.base.BaseActivity;
import com.jaldevo.lib.base.view.bottomnavigationviewex.NoScrollViewPager;
import com.jaldevo.lib.base.view.tablayout.XTabLayout;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.setting.favorite.CategoryData;

import java.util.ArrayList;
import java.util.List;

public class FocusTabActivity extends BaseActivity implements FocusTabContract.View {
    private Toolbar toolbar;
    private TextView toolbarTitleTextView;
    private XTabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private CommonTabAdapter commonTabAdapter;
    private LinearLayout empatyLl;
    private TextView emptyTv;
    /**
     * Passed empty to the adapter in onCreate and replaced with new lists in getTabSuccess.
     */
    List<Fragment> fragments = new ArrayList<>();
    List<String> titles = new ArrayList<>();
    FocusTabPresenter focusTabPresenter = new FocusTabPresenter();
    private LinearLayout dataLl;

    private void setListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void getError() {
        // Hides the tabs and pager and shows the error text in the empty area.
        dataLl.setVisibility(View.GONE);
        empatyLl.setVisibility(View.VISIBLE);
        emptyTv.setText("网络或服务器出现异常");
    }

    @Override
    public void getTabSuccess(List<CategoryData> tabs) {
        // Fresh lists are made each time, so a repeated reply does not add tabs to the old ones.
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        if (tabs != null) {
            for (CategoryData tab : tabs) {
                // Each category's alias becomes a tab title, in the order the server sent them.
                titles.add(tab.getCategoryAlias());
            }
        }
        for (int i = 0; i < titles.size(); i++) {
            Fragment fragment = new FocusListFragment();
            if (tabs.size() >= i) {
                Bundle bundle = new Bundle();
                // The fragment reads these two arguments: "name" as its detail page name and
                // "type" as the category of its list requests.
                bundle.putString("name", String.valueOf(titles.get(i)));
                bundle.putString("type", String.valueOf(tabs.get(i).getCategory()));
                fragment.setArguments(bundle);
            }
            fragments.add(fragment);
        }
        if (fragments.size() > 0) {
            empatyLl.setVisibility(View.GONE);
            dataLl.setVisibility(View.VISIBLE);
            // With one category, the tab strip is hidden and only that list shows.
            if (fragments.size() == 1) {
                tabLayout.setVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
            }
            // Tabs are only set when there is one title per fragment.
            if (titles.size() > 0 && fragments.size() > 0 && titles.size() == fragments.size()) {
                commonTabAdapter.setFragments(fragments, titles);
            }
        } else {
            // No categories, or a null reply, shows the empty message.
            dataLl.setVisibility(View.GONE);
            empatyLl.setVisibility(View.VISIBLE);
            emptyTv.setText("没有更多数据了");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar = findViewById(R.id.common_toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_navigation_right_blue);
        toolbarTitleTextView = findViewById(R.id.common_toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitleTextView.setText("我的关注");
        tabLayout = findViewById(R.id.message_main_xtab_layout);
        viewPager = findViewById(R.id.message_main_viewpager);
        viewPager.setScanScroll(false);
        empatyLl = findViewById(R.id.empty_Ll);
        emptyTv = findViewById(R.id.empty_tv);
        dataLl = findViewById(R.id.data_Ll);
        commonTabAdapter = new CommonTabAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(commonTabAdapter);
        // Keeps up to two pages on each side of the current one alive, so switching among nearby
        // tabs does not rebuild their lists.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);

        // Requests the categories; the result arrives later through getTabSuccess or getError.
        focusTabPresenter.getTab();
        setListener();
    }

    @Override
    public int layoutID() {
        return R.layout.common_tab_act;
    }
   /**
     * 注册
     */
    @Override
    public void register() {
        super.register();
        focusTabPresenter.attachView(this);

    }
    /**
     * 取消注册
     */
    @Override
    public void unRegister() {
        super.unRegister();
        focusTabPresenter.detachView();

    }
}
