package com.jaldevo.lib.container.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.jaldevo.lib.base.BaseActivity;
import com.jaldevo.lib.container.R;
import com.jaldevo.lib.container.fragment.ContainerH5V1Fragment;

/**
 * The non-Dist (V1) H5 page that ContainerUtil opens (mini-apps, device.util.openUrl, jumpVC). It
 * hosts ContainerH5V1Fragment, which reads the H5_URL extra; ContainerActivity reads NAME, ID, TYPE,
 * LEVEL and ENV. Back presses and activity results go to the fragment.
 */
public class ContainerH5V1Activity extends BaseActivity {

    protected ContainerH5V1Fragment fragment;

    @Override
    public int layoutID() {
        return R.layout.activity_container_h5;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = (ContainerH5V1Fragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (fragment == null) {
            fragment = new ContainerH5V1Fragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        fragment.dealBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
