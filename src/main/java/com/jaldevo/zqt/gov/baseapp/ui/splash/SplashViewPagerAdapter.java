/*
 * Feeds a ViewPager one full-screen ImageView per drawable in PAGES. Each view is built when the
 * pager asks for its position and removed when the pager drops it, and the page count is the
 * array's length.
 */
package com.jaldevo.zqt.gov.baseapp.ui.splash;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.jaldevo.zqt.gov.baseapp.R;

/**
 * The four full-screen pictures of the intro pager. SplashViewPagerFragment opens login on a drag
 * past index 3, the last page.
 */
public class SplashViewPagerAdapter extends PagerAdapter {

    private static final int[] PAGES = {
            R.drawable.splash_guide_1,
            R.drawable.splash_guide_2,
            R.drawable.splash_guide_3,
            R.drawable.splash_guide_4
    };

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page object is the ImageView itself, so an identity check matches a view to its
        // page.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The pager only asks for positions from 0 to getCount() - 1, so the position always
        // indexes PAGES.
        imageView.setImageResource(PAGES[position]);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }
}
