/*
 * Checks JXApplication's version-change flag. It starts set on a first run and is cleared once
 * loadCachedVersion finds the stored version equal to the running one. It is set again after the
 * stored value is replaced with a different version.
 */
package com.pelrono.dratanix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.util.AppInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JXApplicationTest {

    @Test
    public void theVersionCountsAsChangedOnFirstRunAndAfterAnUpdateOnly() {
        JXApplication app = (JXApplication) RuntimeEnvironment.getApplication();
        // A fresh Robolectric application has no stored version yet, so the static check reports a
        // change.
        assertTrue(JXApplication.isAppVersionChanged());

        app.loadCachedVersion();
        assertFalse(app.appVersionChanged);

        // The stored version sits in the private preferences named by the package prefix plus
        // partialInfoSpKey. Writing 0.9 there mimics an older install, so the test relies on the
        // build's version not being 0.9. commit, not apply, makes the write land before
        // loadCachedVersion reads it.
        app.getSharedPreferences(AppInfoUtils.getPackagePrefix(app) + app.partialInfoSpKey, Context.MODE_PRIVATE)
                .edit().putString(app.appVersionKey, "0.9").commit();
        app.loadCachedVersion();
        assertTrue(app.appVersionChanged);
    }
}
