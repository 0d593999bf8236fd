/*
 * Base for screens that put one fragment into the fl_container slot of a shared layout. onCreate
 * reuses a fragment the manager already holds there, or else adds the subclass's newFragment.
 * onBackPressed calls dealBack instead of the default, and activity results are forwarded to the
 * fragment.
 */
package com.jaldevo.lib.container.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jaldevo.lib.base.BaseDistActivity;
import com.jaldevo.lib.container.R;

/**
 * A screen that hosts one container fragment: back presses and activity results go to it.
 */
public abstract class ContainerHostActivity<F extends Fragment> extends BaseDistActivity {

    protected F fragment;

    /** The fragment this screen shows. */
    protected abstract F newFragment();

    /** The fragment's own back handling. */
    protected abstract void dealBack();

    @Override
    public int layoutID() {
        return R.layout.activity_container_h5;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the manager has already restored the fragment, so looking it up first
        // avoids adding a second copy.
        fragment = (F) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (fragment == null) {
            fragment = newFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        dealBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
