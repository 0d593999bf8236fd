/*
 * Backs a ViewPager of fragments from three parallel lists indexed by page position: fragments
 * supply the pages and the page count, titles the tab labels, and badgeCounts the numbers shown on
 * the tab views that getTabItemView builds. The lists are kept by reference, not copied. titles
 * and badgeCounts therefore need an entry for every fragment position.
 */
package com.jaldevo.zqt.gov.baseapp.ui.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jaldevo.zqt.gov.baseapp.R;

import java.util.List;

/**
 * The home page's task pages (to-do, done) with their titles and badge counts; getTabItemView
 * gives a tab's custom view (title, and the count when above 0).
 */
public class HomeTabAdapter extends FragmentPagerAdapter {

    private final Context context;
    private final List<Fragment> fragments;
    private final List<String> titles;
    private final List<Integer> badgeCounts;

    public HomeTabAdapter(Context context, FragmentManager fm, List<Fragment> fragments, List<String> titles, List<Integer> badgeCounts) {
        // With this behavior the pager reports page visibility to its fragments through
        // setUserVisibleHint, rather than capping off-screen fragments at the STARTED state.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.context = context;
        this.fragments = fragments;
        this.titles = titles;
        this.badgeCounts = badgeCounts;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from fragments alone, so a shorter titles or badgeCounts list makes
        // getPageTitle or getTabItemView throw IndexOutOfBoundsException.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public View getTabItemView(int position) {
        // Inflating with a null parent means the layout root's layout_ attributes are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.homepage_tab_item, null);
        ((TextView) view.findViewById(R.id.homepage_tab_title)).setText(titles.get(position));
        TextView badge = view.findViewById(R.id.homepage_tab_badge);
        // Unboxing a null entry throws NullPointerException. A count of 5 shows "5", while 0 or
        // any negative count hides the badge.
        int count = badgeCounts.get(position);
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        return view;
    }
}
