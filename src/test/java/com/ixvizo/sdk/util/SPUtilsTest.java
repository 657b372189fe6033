/*
 * Runs SPUtils under Robolectric with a plain Application and checks two things. Each value put
 * comes back in the type of the default handed to get. A key that is absent, or that was put and
 * then removed, yields that default, and contains follows the key.
 */
package com.ixvizo.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's preferences: each kind of value is stored and read back through SPUtils. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SPUtilsTest {

    @Before
    public void setUp() {
        // init must run before clear and before any put or get, since both tests call SPUtils only
        // after this method.
        SPUtils.init(RuntimeEnvironment.getApplication());
        // Clearing before each test keeps the first assertion of
        // missingKeysGiveTheDefaultAndRemoveForgets from seeing a KEY_OPCODE left by another test.
        SPUtils.clear();
    }

    @Test
    public void storesAndReadsBackEachKind() {
        SPUtils.put(SPUtils.KEY_TOKEN, "abc");
        SPUtils.put(SPUtils.KEY_USER_TYPE, 2);
        SPUtils.put(SPUtils.KEY_USER_AGREE_AUTHORIZE, true);
        SPUtils.put("f", 1.5f);
        // 12345678901 is beyond the int range, so reading it back unchanged with a 0L default
        // shows it was kept as a long and not cut to an int.
        SPUtils.put(SPUtils.KEY_NOTIFY_COST_TIME, 12345678901L);
        // A StringBuilder is none of the other kinds; the assertion below expects its toString
        // text back when read with a String default.
        SPUtils.put("other", new StringBuilder("as text"));

        assertEquals("abc", SPUtils.get(SPUtils.KEY_TOKEN, ""));
        assertEquals(2, SPUtils.get(SPUtils.KEY_USER_TYPE, 0));
        assertEquals(true, SPUtils.get(SPUtils.KEY_USER_AGREE_AUTHORIZE, false));
        // The cast picks the float overload of assertEquals; a zero delta works because 1.5 is
        // exact in binary.
        assertEquals(1.5f, (Float) SPUtils.get("f", 0f), 0f);
        assertEquals(12345678901L, SPUtils.get(SPUtils.KEY_NOTIFY_COST_TIME, 0L));
        assertEquals("as text", SPUtils.get("other", ""));
        // a default of no known type gives null even for a stored key
        assertNull(SPUtils.get(SPUtils.KEY_TOKEN, null));
    }

    @Test
    public void missingKeysGiveTheDefaultAndRemoveForgets() {
        assertEquals("none", SPUtils.get(SPUtils.KEY_OPCODE, "none"));
        SPUtils.put(SPUtils.KEY_OPCODE, "42");
        assertTrue(SPUtils.contains(SPUtils.KEY_OPCODE));
        // After removal, get must fall back to the default again, as the last assertion checks.
        SPUtils.remove(SPUtils.KEY_OPCODE);
        assertFalse(SPUtils.contains(SPUtils.KEY_OPCODE));
        assertEquals("none", SPUtils.get(SPUtils.KEY_OPCODE, "none"));
    }
}
