package com.jaldevo.zqt.gov.baseapp.ui.setting.favorite.data;

import com.jaldevo.lib.base.BaseBean;

/**
 * One page of the user's favourites (markList).
 */
public class FavoriteListData extends BaseBean {
}
