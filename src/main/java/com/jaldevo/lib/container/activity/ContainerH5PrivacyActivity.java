/*
 * Hosts a ContainerH5PrivacyFragment through ContainerHostActivity; back presses reach dealBack,
 * which passes them to the fragment's back handling.
 */
package com.jaldevo.lib.container.activity;

import com.jaldevo.lib.container.fragment.ContainerH5PrivacyFragment;

/**
 * The privacy-policy page (ContainerUtilDist.openPrivacyH5).
 */
public class ContainerH5PrivacyActivity extends ContainerHostActivity<ContainerH5PrivacyFragment> {

    @Override
    protected ContainerH5PrivacyFragment newFragment() {
        return new ContainerH5PrivacyFragment();
    }

    @Override
    protected void dealBack() {
        fragment.dealBack();
    }
}
