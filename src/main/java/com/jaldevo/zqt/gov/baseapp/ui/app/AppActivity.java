/*
 * Stand-in until the apps screens land (issue 9 brings the real AppActivity, the host of
 * AppMainFragment): an empty screen that the main screen's id_jump_home_tab and a page's jumpVC
 * can open.
 */
package com.jaldevo.zqt.gov.baseapp.ui.app;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

public class AppActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
