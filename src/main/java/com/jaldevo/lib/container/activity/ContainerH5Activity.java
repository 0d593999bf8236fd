/*
 * Hosts a ContainerH5Fragment through ContainerHostActivity, which creates it once and routes back
 * presses to the fragment's dealBack.
 */
package com.jaldevo.lib.container.activity;

import com.jaldevo.lib.container.fragment.ContainerH5Fragment;

/**
 * The general H5 page (ContainerUtilDist.openDefaultH5, the log viewer).
 */
public class ContainerH5Activity extends ContainerHostActivity<ContainerH5Fragment> {

    @Override
    protected ContainerH5Fragment newFragment() {
        return new ContainerH5Fragment();
    }

    @Override
    protected void dealBack() {
        fragment.dealBack();
    }
}
