package com.jaldevo.zqt.gov.baseapp.ui.app;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.jaldevo.lib.base.BaseActivity;
import com.jaldevo.zqt.gov.baseapp.R;

/**
 * The apps screen (my apps and the catalogue): hosts AppMainFragment, whose back button finishes
 * it. Opened by a page's jumpVC "AppActivity" and by the main screen's id_jump_home_tab.
 */
public class AppActivity extends BaseActivity {

    @Override
    public int layoutID() {
        return R.layout.app_act;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.app_act_content, new AppMainFragment())
                    .commit();
        }
    }
}
