/*
 * Shows the signed-in user's favorites as one pager page per category, with a row of radio buttons
 * as the tab bar. onCreate finds the views, binds a CommonTabAdapter to the still-empty fragment
 * and title lists, and asks the presenter for categories. The presenter answers through the view
 * attached in register: getTabSuccess builds one fragment and title per category, passes them to
 * the adapter and rebuilds the buttons in setUpTab, while getError shows the empty panel. A
 * button's id is its tab index, so the checked-change listener can map a checked id straight to a
 * pager page.
 */
package com.jaldevo.zqt.gov.baseapp.ui.setting.favorite;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.jaldevo.lib.base.BaseActivity;
import com.jaldevo.lib.base.BaseConstants;
import com.jaldevo.lib.base.util.CommonUtils;
import com.jaldevo.lib.base.view.bottomnavigationviewex.NoScrollViewPager;
import com.jaldevo.zqt.gov.baseapp.R;
import com.jaldevo.zqt.gov.baseapp.ui.setting.focus.CommonTabAdapter;
import com.jaldevo.zqt.gov.baseapp.ui.setting.focus.FocusListFragment;

import java.util.ArrayList;
import java.util.List;

public class FavouriteTabActivity extends BaseActivity implements FavouriteTabContract.View {

    /**
     * Holds the id of each tab button in order; ids are set to the index, so entry i is i, and the
     * listener finds the checked tab by matching against these values.
     */
    private List<Integer> rbList = new ArrayList<>();

    private Toolbar toolbar;
    private TextView toolbarTitleTextView;
    private RadioGroup tabLayout;
    private NoScrollViewPager viewPager;

    /**
     * Index of the selected tab, kept across reloads; setUpTab checks the button at this index,
     * and if a reload brings fewer tabs than currIndex + 1, no button starts checked.
     */
    private int currIndex = 0;
    /**
     * onCreate gives these first, empty lists to the adapter; getTabSuccess swaps in new lists and
     * passes them on through setFragments.
     */
    List<Fragment> fragments = new ArrayList<>();
    List<String> titles = new ArrayList<>();
    FavouriteTabPresenter favouriteTabPresenter = new FavouriteTabPresenter();

    /**
     * After getTabSuccess or getError, one of empatyLl and dataLl is visible and the other is
     * gone.
     */
    private LinearLayout empatyLl;
    private TextView emptyTv;
    private LinearLayout dataLl;

    @Override
    public int layoutID() {
        return R.layout.common_tab_act;
    }

    private void setListener() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each button is restyled on every check: the matching one gets the 488df9 color and the
        // tab_bottom_line32 underline and its page is shown, the rest go back to 222222 with
        // tab_bottom_line232. For example, checking id 2 of three tabs sets currIndex to 2, moves
        // the pager to page 2 and resets buttons 0 and 1.
        tabLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                if (rbList.size() > 0) {
                    for (int i = 0; i < rbList.size(); i++) {
                        if (checkId == rbList.get(i)) {
                            currIndex = i;
                            viewPager.setCurrentItem(i);
                            ((RadioButton) radioGroup.getChildAt(i)).setTextColor(getResources().getColor(R.color.color_488df9));
                            ((RadioButton) radioGroup.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.tab_bottom_line32);
                        }else {
                            ((RadioButton) radioGroup.getChildAt(i)).setTextColor(getResources().getColor(R.color.color_222222));
                            ((RadioButton) radioGroup.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.tab_bottom_line232);
                        }
                    }
                }
            }
        });
    }

    private CommonTabAdapter commonTabAdapter;

    private void setUpTab() {
        // Rebuilds from nothing, so repeated successful loads do not stack duplicate buttons or
        // ids.
        rbList.clear();
        tabLayout.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.MATCH_PARENT);

            params.leftMargin = (int) CommonUtils.dp2Px(40);
            params.rightMargin = (int) CommonUtils.dp2Px(40);

            RadioButton radioButton = new RadioButton(this);
            radioButton.setBackgroundColor(getResources().getColor(R.color.transparent));
            // Passing 0 removes the radio circle, so each button looks like a plain text tab with
            // the bottom drawable as its underline.
            radioButton.setButtonDrawable(0);
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tabLayout.addView(radioButton, params);
            // The tab index doubles as the button id, matched in the checked-change listener
            radioButton.setId(i);
            radioButton.setText(titles.get(i));

            // Uses the same colors and drawables as the listener, so the first state matches what
            // a later check would give.
            if (currIndex == i) {
                radioButton.setChecked(true);
                radioButton.setTextColor(getResources().getColor(R.color.color_488df9));
                radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.tab_bottom_line32);
            } else {
                radioButton.setChecked(false);
                radioButton.setTextColor(getResources().getColor(R.color.color_222222));
                radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.tab_bottom_line232);
            }
            rbList.add(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar = findViewById(R.id.common_toolbar);
        toolbar.setNavigationIcon(BaseConstants.IV_BACK_RESOURCE_ID);
        toolbarTitleTextView = findViewById(R.id.common_toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitleTextView.setText("我的收藏");

        findViewById(R.id.common_single_line).setVisibility(View.GONE);

        tabLayout = findViewById(R.id.message_main_tab_layout);
        viewPager = findViewById(R.id.message_main_viewpager);
        viewPager.setScanScroll(false);
        empatyLl = findViewById(R.id.empty_Ll);
        emptyTv = findViewById(R.id.empty_tv);
        dataLl = findViewById(R.id.data_Ll);
        commonTabAdapter = new CommonTabAdapter(getSupportFragmentManager(), fragments, titles);

        viewPager.setAdapter(commonTabAdapter);
        viewPager.setOffscreenPageLimit(2);
        favouriteTabPresenter.getTab();
        setListener();
    }

    @Override
    public void register() {
        super.register();
        favouriteTabPresenter.attachView(this);
    }

    @Override
    public void unRegister() {
        super.unRegister();
        favouriteTabPresenter.detachView();
    }

    @Override
    public void getTabSuccess(List<CategoryData> data) {
        // New lists instead of clearing the old ones, because setFragments still has to walk the
        // old fragment list to remove those fragments from the FragmentManager.
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        if (data != null) {
            for (CategoryData model : data) {
                titles.add(model.getCategoryAlias());

                Bundle bundle = new Bundle();
                // String.valueOf turns a null alias or category into the text "null" in the
                // arguments.
                bundle.putString("name", String.valueOf(model.getCategoryAlias()));
                bundle.putString("type", String.valueOf(model.getCategory()));
                // Categories 3 and 4 use the focus list, all others the favorite list
                if ("3".equals(model.getCategory()) || "4".equals(model.getCategory())) {
                    FocusListFragment fragment = new FocusListFragment();
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                } else {
                    FavoriteListFragment fragment = new FavoriteListFragment();
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                }
            }
        }

        if (fragments.size() > 0) {
            empatyLl.setVisibility(View.GONE);
            dataLl.setVisibility(View.VISIBLE);
            // With only one category the tab bar is hidden and the single page fills the screen.
            if (fragments.size() == 1) {
                tabLayout.setVisibility(View.GONE);

            } else {
                tabLayout.setVisibility(View.VISIBLE);
            }
            // Each loop pass adds one title and one fragment, so the sizes match whenever data was
            // non-null; only then are the adapter and buttons refreshed.
            if (titles.size() > 0 && (fragments.size() > 0) && (titles.size() == fragments.size())) {
                commonTabAdapter.setFragments(fragments, titles);
                setUpTab();
            }
        } else {
            dataLl.setVisibility(View.GONE);
            empatyLl.setVisibility(View.VISIBLE);
            emptyTv.setText("没有更多数据了");
        }
    }

    @Override
    public void getError() {
        dataLl.setVisibility(View.GONE);
        empatyLl.setVisibility(View.VISIBLE);
        emptyTv.setText("网络或服务器出现异常");
    }
}
