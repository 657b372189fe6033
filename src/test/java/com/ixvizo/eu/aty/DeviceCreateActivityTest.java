/*
 * Robolectric tests of the restore button on the add-devices screen, reached from the first area.
 * When every node answers, each one must end up back at its factory password, short id, pair
 * status and empty groups, and off the local database, while the area stays. When a node is
 * unpowered, the "Clear anyway" dialog and a confirmation remove the areas and devices from the
 * database instead. Both paths end with the add-devices screen finishing.
 */
package com.ixvizo.eu.aty;

import static com.ixvizo.eu.MeshDriver.area;
import static com.ixvizo.eu.MeshDriver.dialogWith;
import static com.ixvizo.eu.MeshDriver.installed;
import static com.ixvizo.eu.MeshDriver.next;
import static com.ixvizo.eu.MeshDriver.tap;
import static com.ixvizo.eu.MeshDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

/** "Add devices" screen: restoring the whole mesh, or clearing the project's devices anyway. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCreateActivityTest {

    /**
     * MeshDriver is reset after each test so that nodes installed in one test do not reach the
     * next.
     */
    @After
    public void tearDown() {
        MeshDriver.reset();
    }

    private static DeviceCreateActivity openAddDevices() {
        // Opens the first area, taps its add-device button and returns the DeviceCreateActivity
        // that opens.
        AreaActivityTest.openFirstArea().findViewById(R.id.area_add_device_btn).performClick();
        return next(DeviceCreateActivity.class);
    }

    @Test
    public void d9_restoreTheWholeMesh() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        MeshNode light = installed(MeshNode.Kind.CCT_LIGHT, hall);
        // The relay is installed with a null room, so the restore must also cover a device that
        // belongs to no area.
        MeshNode relay = installed(MeshNode.Kind.RELAY, null);
        DeviceCreateActivity create = openAddDevices();

        create.findViewById(R.id.device_create_restore_btn).performClick();
        tap(dialogWith("restore every device of this project", 1000), R.id.dialog_left_btn);
        // The result dialog gets up to 20000 ms to appear, against 1000 ms for the first prompt.
        tap(dialogWith("All devices are back to their factory settings", 20000), R.id.dialog_left_btn);

        for (MeshNode node : new MeshNode[]{light, relay}) {
            assertNull(DataBaseUtil.getDeviceByMac(node.getMac()));
            assertEquals(MeshNode.FACTORY_PASSWORD, node.getPassword());
            assertEquals(0, node.getShortId());
            assertEquals(MeshNode.PAIR_WINDOW, node.getPairStatus());
            assertTrue(node.getGroups().isEmpty());
        }
        // Only the devices are removed: the one area created above is still listed.
        assertEquals(1, DataBaseUtil.getRoomList().size());
        assertTrue(create.isFinishing());
    }

    @Test
    public void d9_clearAllDevicesWhenTheMeshCannotBeRestored() throws Exception {
        MeshDriver.logIn();
        MeshNode light = installed(MeshNode.Kind.CCT_LIGHT, area("Hall"));
        // The unpowered light cannot answer, so the restore ends at the "Clear anyway" dialog,
        // which is followed by an "Are you sure" confirmation.
        MeshStandIn.unpower(light);
        DeviceCreateActivity create = openAddDevices();

        create.findViewById(R.id.device_create_restore_btn).performClick();
        tap(dialogWith("restore every device of this project", 1000), R.id.dialog_left_btn);
        tap(dialogWith("Clear anyway", 20000), R.id.dialog_left_btn);
        tap(dialogWith("Are you sure", 1000), R.id.dialog_left_btn);

        // Clearing empties the room list too, unlike a successful restore.
        waitUntil("areas and devices cleared", 5000, () -> DataBaseUtil.getRoomList().isEmpty() && DataBaseUtil.getDeviceByMac(light.getMac()) == null);
        assertTrue(create.isFinishing());
    }
}
