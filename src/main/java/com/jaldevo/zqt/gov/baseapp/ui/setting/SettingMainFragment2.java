package com.jaldevo.zqt.gov.baseapp.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.BarUtils;

/**
 * The me tab of UserMainActivity, whose status bar is translucent: the same tab, kept below the
 * status bar.
 */
public class SettingMainFragment2 extends SettingMainFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0);
        return view;
    }
}
