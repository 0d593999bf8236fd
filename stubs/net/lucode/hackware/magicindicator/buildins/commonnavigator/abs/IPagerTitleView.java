/*
 * Stand-in for the MagicIndicator library (not served by any registry): a title view shown by
 * CommonNavigator.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * A tab title. CommonNavigator tells it when it is selected or deselected and how far it is
 * entering or leaving while pages scroll. Implementations must be Views.
 */
public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /**
     * @param leavePercent how far this title has been left, 0 to 1
     * @param leftToRight  true when the move goes toward a higher index
     */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    /**
     * @param enterPercent how far this title has been entered, 0 to 1
     * @param leftToRight  true when the move goes toward a higher index
     */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
