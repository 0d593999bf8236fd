/*
 * Checks the native version decision through TestDistActivity. Given build info no newer than the
 * app, checkNaVersion creates the H5 dialog only when its boolean argument is true.
 */
package com.jaldevo.lib.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.jaldevo.lib.base.util.AppDistSPManager;
import com.jaldevo.testing.TestDistActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The native version decision: with no newer build the H5 check runs only when asked for. */
@RunWith(RobolectricTestRunner.class)
public class BaseDistActivityTest {

    private TestDistActivity activity;
    private final JSONObject olderBuild = new JSONObject();

    @Before
    public void setUp() throws Exception {
        // The agreement flag is saved before the activity is built, so setup already sees it set.
        AppDistSPManager.saveValue("isAgreeYS", "1");
        activity = Robolectric.setupActivity(TestDistActivity.class);
        // Build code "0" and version "0.9.0", with forceUpdate "0", describe a build both tests
        // expect to be treated as not newer.
        olderBuild.put("buildCode", "0").put("buildVersion", "0.9.0")
                .put("forceUpdate", "0").put("updateConfig", "");
    }

    @Test
    public void noNewerBuildChecksTheH5PackageWhenAskedTo() throws Exception {
        activity.checkNaVersion(olderBuild, true);
        assertNotNull(activity.h5AlertDialog);
    }

    @Test
    public void noNewerBuildLeavesTheH5PackageAloneOtherwise() throws Exception {
        activity.checkNaVersion(olderBuild, false);
        assertNull(activity.h5AlertDialog);
    }
}
