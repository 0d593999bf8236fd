/*
 * Hosts a ContailnerH5LeaseFragment through ContainerHostActivity's shared layout and hands every
 * back press to that fragment's own dealBack.
 */
package com.jaldevo.lib.container.activity;

import com.jaldevo.lib.container.fragment.ContailnerH5LeaseFragment;

/**
 * The lease H5 package (ContainerUtilDist.hasZip for "lease").
 */
public class ContailerH5LeaseActivity extends ContainerHostActivity<ContailnerH5LeaseFragment> {

    @Override
    protected ContailnerH5LeaseFragment newFragment() {
        return new ContailnerH5LeaseFragment();
    }

    @Override
    protected void dealBack() {
        fragment.dealBack();
    }
}
