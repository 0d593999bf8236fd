package com.jaldevo.zqt.gov.baseapp.ui.app.editor.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.blankj.utilcode.util.StringUtils;
import com.jaldevo.lib.base.service.CommonConstants;
import com.jaldevo.lib.base.util.CommonUtils;
import com.jaldevo.zqt.gov.baseapp.R;

/**
 * An app's icon in the editor and home grids: an "http" avatar as given, another one on the
 * download base, none the default icon.
 */
public class HomeAppIcon {

    public static void show(Context context, ImageView view, String avatar) {
        if (StringUtils.isEmpty(avatar)) {
            view.setImageResource(R.mipmap.ic_app_default);
        } else {
            CommonUtils.setImageByUrl(context, view, avatar.startsWith("http") ? avatar : CommonConstants.BASE_DOWNLOAD_URL_YXCOM + avatar);
        }
    }
}
