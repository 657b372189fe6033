package com.ixvizo.eu.aty;

import static com.ixvizo.eu.MeshDriver.area;
import static com.ixvizo.eu.MeshDriver.installed;
import static com.ixvizo.eu.MeshDriver.next;
import static com.ixvizo.eu.MeshDriver.rowShowing;
import static com.ixvizo.eu.MeshDriver.texts;
import static com.ixvizo.eu.MeshDriver.waitAdvancing;
import static com.ixvizo.eu.MeshDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.ixvizo.eu.MeshDriver;
import com.ixvizo.eu.R;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.stubs.MeshNode;
import com.ixvizo.stubs.MeshStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Devices that did not answer when a panel joined an area: the list of them, and the retry. */
@RunWith(RobolectricTestRunner.class)
public class QuitFailedActivityTest {

    @After
    public void tearDown() {
        MeshDriver.reset();
    }

    @Test
    public void d6_retryWhenADeviceDidNotAnswer() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        // the phone connects to the relay, the nearest
        MeshNode relay = installed(MeshNode.Kind.RELAY, hall).setRssi(-40);
        MeshNode light = installed(MeshNode.Kind.CCT_LIGHT, hall).setRssi(-70);
        MeshNode panel = installed(MeshNode.Kind.PANEL, null);
        DeviceSearchResultActivity result = DeviceSearchResultActivityTest.openUnassignedDevicesAndWait();

        // the hall's light is switched off at the mains; the panel joins the hall
        MeshStandIn.unpower(light);
        rowShowing(result.findViewById(R.id.recyclerview), panel.getMac()).findViewById(R.id.item_search_device_add_btn).performClick();
        // the app tries three times, then each device on its own, then lists those that did not answer
        waitAdvancing("the list of devices that did not answer", 15000,
                MeshDriver::screenStarted);
        QuitFailedActivity failed = next(QuitFailedActivity.class);
        String list = texts((RecyclerView) failed.findViewById(R.id.recyclerview));
        assertTrue(list, list.contains(light.getMac()) || list.contains(MeshDriver.device(light).getDeviceName()));
        assertNull(DataBaseUtil.getDeviceByMac(panel.getMac()).getRoom());

        // back on, and "retry"
        MeshStandIn.powerAgain(light);
        failed.findViewById(R.id.fail_right_btn).performClick();
        waitUntil("the panel in the hall", 15000, failed::isFinishing);
        assertEquals(hall.getRoomId(), DataBaseUtil.getDeviceByMac(panel.getMac()).getRoom().getRoomId());
        assertEquals(2, light.getGroups().size());
        assertEquals(2, relay.getGroups().size());
    }
}
