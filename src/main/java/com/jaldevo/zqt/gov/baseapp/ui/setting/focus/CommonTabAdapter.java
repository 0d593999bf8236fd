/*
 * Feeds a ViewPager with pages taken from a fragment list and a title list, both shared with the
 * caller rather than copied. setFragments swaps in new lists: it first removes the old fragments
 * from the FragmentManager in a transaction run at once, then calls notifyDataSetChanged. Because
 * getItemPosition returns POSITION_NONE, the pager then drops every page and asks getItem again
 * for each position.
 */
package com.jaldevo.zqt.gov.baseapp.ui.setting.focus;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class CommonTabAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> mFragments;
    private List<String> mTitles;


    private FragmentManager fm;

    /**
     * Both lists are kept by reference, so later changes the caller makes to them show through in
     * getCount, getItem and getPageTitle.
     */
    public CommonTabAdapter(FragmentManager fm,List<Fragment> fragments, List<String> titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
        this.fm = fm;
    }
    @Override
    public int getCount() {
        // The count comes from the fragment list alone, so the title list must have at least as
        // many entries or getPageTitle will go out of range.
        return mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }



    public void setFragments(List<Fragment> fragments, List<String> titles) {
        if (this.mFragments != null) {
            FragmentTransaction ft = fm.beginTransaction();
            for (int i =0;i<this.mFragments.size();i++) {
                ft.remove(this.mFragments.get(i) );
            }
            for (Fragment f:this.mFragments) {
                ft.remove(f);
            }
            ft.commit();
            // Runs the removals at once, so the old fragments are out of the manager before the
            // new lists are set and the pager refreshes.
            fm.executePendingTransactions();
        }
        this.mFragments = fragments;
        // Empties the previous titles list in place, so whoever else holds that list sees it
        // emptied, unless that list comes back as the new titles.
        if (this.mTitles != titles) {
            this.mTitles.clear();
        }
        this.mTitles = titles;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {// forces all pages to be recreated on notifyDataSetChanged
        return POSITION_NONE;
    }

}
