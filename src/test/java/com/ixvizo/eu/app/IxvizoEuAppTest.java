package com.ixvizo.eu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.util.SPUtils;
import com.renvinix.znlib.common.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Android's start of the app: the manifest's Application is created and sets up what every screen uses. */
@RunWith(RobolectricTestRunner.class)
public class IxvizoEuAppTest {

    @Test
    public void startUpCompletesAndLeavesItsServicesInPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof IxvizoEuApp);
        assertSame(app, IxvizoEuApp.getInstance());
        assertSame(app, BLEApplication.getInstance());

        // preferences, with the timing settings written at every start
        assertNotNull(BLEApplication.getSPU());
        assertEquals(20000, SPUtils.get("tl_back_more_100", 0));
        // Bluetooth adapter and language (Robolectric's locale is English)
        assertNotNull(BLEApplication.BLEadapter);
        assertEquals("0", BLEApplication.language);
        // the ORMLite tables exist and answer a query
        assertTrue(DataBaseUtil.getProjectList().isEmpty());

        // the disk cache, with a key shaped like BaseHelper's (Base64: '/', '+', '=', newline)
        JSONObject reply = new JSONObject("{\"head\":{\"status\":1},\"body\":{}}");
        MyApplication.mCache.put("q1/+w==\n", reply, 180);
        assertEquals(1, MyApplication.mCache.getAsJSONObject("q1/+w==\n").getJSONObject("head").getInt("status"));
        // an entry whose lifetime has passed is a miss
        MyApplication.mCache.put("expired", reply, -1);
        assertNull(MyApplication.mCache.getAsJSONObject("expired"));
    }
}
