/*
 * Stand-in for the MagicIndicator library (not served by any registry): what a MagicIndicator
 * hosts and forwards page changes to.
 */
package net.lucode.hackware.magicindicator.abs;

/**
 * The view a MagicIndicator shows. Implementations must be Views.
 */
public interface IPagerNavigator {

    /**
     * The page at {@code position} became the selected one.
     */
    void onPageSelected(int position);

    /**
     * The pages scrolled: {@code position} is the page on the left, {@code positionOffset} in
     * [0, 1) how far the next one has come in.
     */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
