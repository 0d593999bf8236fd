/*
 * Ties one click to one menu and one item: onClick closes the menu if it is still attached, then
 * hands the item to the subclass.
 */
package com.jaldevo.lib.base.view.menufragment;

import android.view.View;

/**
 * Tap on a BottomMenuFragment row: closes the menu, then calls onClickMenuItem with the row.
 */
public abstract class MenuItemOnClickListener implements View.OnClickListener {

    private final BottomMenuFragment bottomMenuFragment;

    private final MenuItem menuItem;

    public MenuItemOnClickListener(BottomMenuFragment bottomMenuFragment, MenuItem menuItem) {
        this.bottomMenuFragment = bottomMenuFragment;
        this.menuItem = menuItem;
    }

    @Override
    public void onClick(View v) {
        // A null fragment, or one no longer added, is skipped, but onClickMenuItem still runs.
        if (bottomMenuFragment != null && bottomMenuFragment.isAdded()) {
            bottomMenuFragment.dismiss();
        }
        onClickMenuItem(v, menuItem);
    }

    public abstract void onClickMenuItem(View v, MenuItem menuItem);
}
