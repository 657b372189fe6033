/*
 * Stores a user type through SPUtils and checks both UserOperation role checks against it. Type 0
 * passes only isInstaller, 1 passes only isManager, and 2 passes neither.
 */
package com.ixvizo.eu.mode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixvizo.sdk.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The role checks behind the installer-only and manager buttons read the stored user type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserOperationTest {

    /**
     * SPUtils is given the application before any put or remove, since every stored type goes
     * through it.
     */
    @Before
    public void setUp() {
        SPUtils.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Clearing the key keeps the last stored type from reaching a later test.
        SPUtils.remove(SPUtils.KEY_USER_TYPE);
    }

    @Test
    public void eachStoredTypeGrantsOnlyItsRole() {
        SPUtils.put(SPUtils.KEY_USER_TYPE, 0);
        assertTrue(UserOperation.isInstaller());
        assertFalse(UserOperation.isManager());

        SPUtils.put(SPUtils.KEY_USER_TYPE, 1);
        assertFalse(UserOperation.isInstaller());
        assertTrue(UserOperation.isManager());

        // an end user is neither
        SPUtils.put(SPUtils.KEY_USER_TYPE, 2);
        assertFalse(UserOperation.isInstaller());
        assertFalse(UserOperation.isManager());
    }
}
