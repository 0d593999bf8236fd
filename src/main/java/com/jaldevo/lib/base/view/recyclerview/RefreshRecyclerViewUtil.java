package com.jaldevo.lib.base.view.recyclerview;

import android.content.res.Resources;

/**
 * Shared look of the pull-to-refresh lists: the spinner turns through two blues.
 */
public class RefreshRecyclerViewUtil {

    public static void initRefreshViewColorSchemeColors(RefreshRecyclerView view, Resources resources) {
        view.setColorSchemeColors(0xFF488DF9, 0xFF26B3E3);
    }
}
