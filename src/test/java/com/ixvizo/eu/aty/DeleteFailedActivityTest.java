/*
 * Robolectric test of deleting a panel when a light in its area stops answering: the app shows
 * DeleteFailedActivity listing that light and keeps the panel stored until "delete anyway" is
 * pressed. The light is first seen online through a pull to refresh, then unpowered while the
 * settings screen is open. After the left button of the failure screen, the panel leaves the
 * database and both the failure and settings screens finish. MeshDriver's state is reset after the
 * test.
 */
package com.ixvizo.eu.aty;

import static com.ixvizo.eu.MeshDriver.area;
import static com.ixvizo.eu.MeshDriver.dialogWith;
import static com.ixvizo.eu.MeshDriver.installed;
import static com.ixvizo.eu.MeshDriver.next;
import static com.ixvizo.eu.MeshDriver.rowShowing;
import static com.ixvizo.eu.MeshDriver.tap;
import static com.ixvizo.eu.MeshDriver.texts;
import static com.ixvizo.eu.MeshDriver.waitAdvancing;
import static com.ixvizo.eu.MeshDriver.waitUntil;
import static org.junit.Assert.assertNotNull;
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

/** Deleting a panel whose area's lights do not all answer: the list of them, and "delete anyway". */
@RunWith(RobolectricTestRunner.class)
public class DeleteFailedActivityTest {

    @After
    public void tearDown() {
        // Clears the login, areas and nodes set up by the test.
        MeshDriver.reset();
    }

    @Test
    public void d6_deleteAPanelAnywayWhenItCannotLeaveItsArea() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        // the phone connects to the relay, the nearest
        installed(MeshNode.Kind.RELAY, hall).setRssi(-40);
        // With the relay at -40 and the light at -70, the relay is the node the phone links to, so
        // unpowering the light later does not drop the link.
        MeshNode light = installed(MeshNode.Kind.CCT_LIGHT, hall).setRssi(-70);
        MeshNode panel = installed(MeshNode.Kind.PANEL, hall);
        AreaActivity area = AreaActivityTest.openFirstArea();
        // the lights' state, so that the app knows them on line
        AreaActivityTest.pullToRefresh(area);
        // The light must be known online first; otherwise its silence during the deletion would
        // not be a failure.
        waitUntil("the light's state", 5000, () -> MeshDriver.device(light).isOnline());

        // the panel's settings: "delete"; the light is switched off at the mains meanwhile
        rowShowing(area.findViewById(R.id.recyclerview), panel.getMac()).findViewById(R.id.item_device_top_layout).performClick();
        next(PanelActivity.class).findViewById(R.id.title_right_btn).performClick();
        DeviceSetActivity settings = next(DeviceSetActivity.class);
        // The light is unpowered only after the settings screen is open and before the delete, so
        // it misses only the deletion's messages.
        MeshStandIn.unpower(light);
        settings.findViewById(R.id.device_del_device_btn).performClick();
        tap(dialogWith("delete the device", 1000), R.id.dialog_left_btn);
        // Up to 15 s for the next screen to start.
        waitAdvancing("the list of devices that did not answer", 15000, MeshDriver::screenStarted);
        DeleteFailedActivity failed = next(DeleteFailedActivity.class);
        String list = texts((RecyclerView) failed.findViewById(R.id.recyclerview));
        assertTrue(list, list.contains(MeshDriver.device(light).getDeviceName()));
        // The panel stays stored while the failure screen is open.
        assertNotNull(DataBaseUtil.getDeviceByMac(panel.getMac()));

        failed.findViewById(R.id.fail_left_btn).performClick();
        waitUntil("the panel deleted", 15000, () -> DataBaseUtil.getDeviceByMac(panel.getMac()) == null);
        // Both the failure screen and the settings screen must finish once the panel is gone.
        waitUntil("its screens closed", 15000, () -> failed.isFinishing() && settings.isFinishing());
    }
}
