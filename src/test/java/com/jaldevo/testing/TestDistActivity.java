package com.jaldevo.testing;

import com.jaldevo.lib.base.BaseDistActivity;
import com.jaldevo.lib.base.R;

/** A bare Dist screen for the base library's tests. */
public class TestDistActivity extends BaseDistActivity {

    @Override
    public int layoutID() {
        return R.layout.pb;
    }
}
