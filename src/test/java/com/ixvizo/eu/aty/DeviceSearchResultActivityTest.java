package com.ixvizo.eu.aty;

import static com.ixvizo.eu.MeshDriver.area;
import static com.ixvizo.eu.MeshDriver.installed;
import static com.ixvizo.eu.MeshDriver.next;
import static com.ixvizo.eu.MeshDriver.texts;
import static com.ixvizo.eu.MeshDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.ixvizo.eu.MeshDriver;
import com.ixvizo.eu.R;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.stubs.MeshNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The project's devices without an area: finding lost ones, signal strength, adding, deleting, labels. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSearchResultActivityTest {

    @After
    public void tearDown() {
        MeshDriver.reset();
    }

    /** An area, then its title's "no area" badge */
    static DeviceSearchResultActivity openUnassignedDevices() {
        AreaActivity area = AreaActivityTest.openFirstArea();
        area.findViewById(R.id.title_no_room_btn).performClick();
        return next(DeviceSearchResultActivity.class);
    }

    private static String list(DeviceSearchResultActivity result) {
        return texts((RecyclerView) result.findViewById(R.id.recyclerview));
    }

    @Test
    public void d2_theProjectsUnassignedAndLostDevices() throws Exception {
        MeshDriver.logIn();
        area("Hall");
        MeshNode relay = installed(MeshNode.Kind.RELAY, null).setRssi(-70);
        MeshNode lost = MeshDriver.lost(MeshNode.Kind.CCT_LIGHT).setRssi(-40);
        DeviceSearchResultActivity result = openUnassignedDevices();

        assertTrue(list(result).contains(relay.getMac()));
        // opening the list looks for the project's devices that the app lost
        waitUntil("the lost light listed", 30000, () -> list(result).contains(lost.getMac()));
        assertNotNull(DataBaseUtil.getDeviceByMac(lost.getMac()));
        assertEquals(lost.getShortId(), DataBaseUtil.getDeviceByMac(lost.getMac()).getShortID());

        // signal strength: shown and refreshed, strongest first
        result.findViewById(R.id.checkbox_showstate_rssi).performClick();
        waitUntil("signal strengths shown", 10000, () -> list(result).contains("-40 db") && list(result).contains("-70 db"));
        // the relay is brought closer; a moment later (the list takes at most one update a
        // second) the user stops and restarts the refresh
        relay.setRssi(-30);
        Thread.sleep(1000);
        result.findViewById(R.id.check_refresh).performClick();
        MeshDriver.idle();
        result.findViewById(R.id.check_refresh).performClick();
        waitUntil("the relay now first", 10000, () -> list(result).startsWith("Relay") && list(result).contains("-30 db"));
        result.findViewById(R.id.checkbox_showstate_rssi).performClick();
    }
}
