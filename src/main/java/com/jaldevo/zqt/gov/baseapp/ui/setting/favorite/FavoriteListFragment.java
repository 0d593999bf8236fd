package com.jaldevo.zqt.gov.baseapp.ui.setting.favorite;

import com.jaldevo.zqt.gov.baseapp.ui.setting.focus.FocusListFragment;

/**
 * One favourites category ("name", "type" arguments). Favourites and follows are the same marks
 * on the server (markList and followList share v3/gov/user/mark3, deleteMark and deleteFollow
 * v3/gov/user/mark2), so the page is the follows list with its paging and swipe delete.
 */
public class FavoriteListFragment extends FocusListFragment {
}
