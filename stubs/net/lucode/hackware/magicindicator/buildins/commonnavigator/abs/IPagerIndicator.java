/*
 * Stand-in for the MagicIndicator library (not served by any registry): the indicator drawn by
 * CommonNavigator under its titles.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

/**
 * Marks the selected title. CommonNavigator lays it over the whole title strip, hands it the
 * title views and passes page changes on. Implementations must be Views.
 */
public interface IPagerIndicator {

    /**
     * @param titleViews the title views in index order; their bounds are in this indicator's
     *                   coordinates
     */
    void onTitleViewsProvided(List<View> titleViews);

    void onPageSelected(int position);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
