/*
 * Exercises the screen that lists the project's devices with no area, reached from an area's "no
 * area" title badge. On opening, the screen also looks for devices on the project's network that
 * the app has no record of. Helpers open the screen, wait for its loading dialog to close, tap a
 * row's add button, and compare a device's saved room with an area's room id. The tests cover
 * adding one, selected, or all devices, together with the group changes on the nodes. They also
 * cover a panel with an older firmware value being held back, deleting selected devices back to
 * factory state, signal strength and its ordering, and a lost device with short id 200.
 */
package com.ixvizo.eu.aty;

import static com.ixvizo.eu.MeshDriver.area;
import static com.ixvizo.eu.MeshDriver.installed;
import static com.ixvizo.eu.MeshDriver.dialogWith;
import static com.ixvizo.eu.MeshDriver.next;
import static com.ixvizo.eu.MeshDriver.rowShowing;
import static com.ixvizo.eu.MeshDriver.tap;
import static com.ixvizo.eu.MeshDriver.texts;
import static com.ixvizo.eu.MeshDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

/** The project's devices without an area: finding lost ones, signal strength, adding, deleting, labels. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSearchResultActivityTest {

    @After
    public void tearDown() {
        MeshDriver.reset();
    }

    /** An area, then its title's "no area" badge */
    static DeviceSearchResultActivity openUnassignedDevices() {
        // Relies on AreaActivityTest.openFirstArea, so the caller must have logged in and made an
        // area first.
        AreaActivity area = AreaActivityTest.openFirstArea();
        area.findViewById(R.id.title_no_room_btn).performClick();
        return next(DeviceSearchResultActivity.class);
    }

    private static String list(DeviceSearchResultActivity result) {
        // The list's text comes back as one String, which callers check with contains or
        // startsWith.
        return texts((RecyclerView) result.findViewById(R.id.recyclerview));
    }

    /** The search result once its look for lost devices is over (its loading dialog gone) */
    static DeviceSearchResultActivity openUnassignedDevicesAndWait() {
        DeviceSearchResultActivity result = openUnassignedDevices();
        // The loading dialog being gone marks the end of the look for lost devices; tests that tap
        // rows start only after it.
        waitUntil("the look for lost devices over", 30000, () -> MeshDriver.dialog() == null);
        return result;
    }

    private static void tapAdd(DeviceSearchResultActivity result, MeshNode node) {
        // The row is found by the MAC it shows, then its own add button is tapped, and the click's
        // work runs before the caller waits.
        rowShowing(result.findViewById(R.id.recyclerview), node.getMac()).findViewById(R.id.item_search_device_add_btn).performClick();
        MeshDriver.idle();
    }

    private static boolean inArea(MeshNode node, Room area) {
        // The saved device is read afresh on each call, so a waitUntil sees the room once the app
        // writes it; no room gives false.
        Room room = DataBaseUtil.getDeviceByMac(node.getMac()).getRoom();
        // Rooms are matched by room id, not by object identity.
        return room != null && room.getRoomId().equals(area.getRoomId());
    }

    @Test
    public void d3_addDevicesToTheArea() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        // Installing with a null room gives a project device without an area, so it shows on this
        // screen.
        MeshNode light = installed(MeshNode.Kind.CCT_LIGHT, null);
        MeshNode panel = installed(MeshNode.Kind.PANEL, null);
        MeshNode relay = installed(MeshNode.Kind.RELAY, null);
        MeshNode sensor = installed(MeshNode.Kind.MOTION_SENSOR, null);
        MeshNode curtain = installed(MeshNode.Kind.CURTAIN, null);
        DeviceSearchResultActivity result = openUnassignedDevicesAndWait();
        RecyclerView list = result.findViewById(R.id.recyclerview);

        // one light: its row's "add"
        tapAdd(result, light);
        waitUntil("the light in the hall", 10000, () -> inArea(light, hall));
        // Besides the saved room, the node itself must carry the area's group number.
        assertTrue(light.getGroups().contains(hall.getGpNo()));

        // a panel: the area's lights take its keys' group
        tapAdd(result, panel);
        waitUntil("the panel in the hall", 10000, () -> inArea(panel, hall));
        // Adding the panel puts the light already in Hall into the panel keys' group too, taking
        // the light from 1 group to 2.
        waitUntil("the light in the panel's key group", 5000, () -> light.getGroups().size() == 2);

        // the selected ones: a long press, another row, "add"
        rowShowing(list, relay.getMac()).findViewById(R.id.item_search_device_top_layout).performLongClick();
        rowShowing(list, sensor.getMac()).findViewById(R.id.ll).performClick();
        result.findViewById(R.id.search_result_add_btn).performClick();
        dialogWith("2 devices were added to Hall", 15000);
        assertTrue(inArea(relay, hall) && inArea(sensor, hall));
        assertTrue(relay.getGroups().contains(hall.getGpNo()));
        tap(MeshDriver.dialog(), R.id.dialog_left_btn);

        // all the rest: "add all"
        result.findViewById(R.id.search_result_add_all_btn).performClick();
        // Only the curtain is still unassigned, so "add all" reports 1 device.
        dialogWith("1 devices were added to Hall", 15000);
        assertTrue(inArea(curtain, hall));
        assertTrue(curtain.getGroups().contains(hall.getGpNo()));
    }

    @Test
    public void d3_aPanelOnOlderFirmwareIsNotAddedBeforeAnUpgrade() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        installed(MeshNode.Kind.CCT_LIGHT, hall);
        // The third argument sets the panel's firmware value, which the test name marks as older.
        MeshNode panel = installed(MeshNode.Kind.PANEL, null, 0x0FFF);
        DeviceSearchResultActivity result = openUnassignedDevicesAndWait();

        tapAdd(result, panel);
        // The upgrade prompt must show within 1000 ms, and its left button leads to the upgrade
        // list.
        tap(dialogWith("Please upgrade the device before use", 1000), R.id.dialog_left_btn);
        next(UpgradeListActivity.class);
        // The panel is left unchanged: still no room in the database and no groups on the node.
        assertNull(DataBaseUtil.getDeviceByMac(panel.getMac()).getRoom());
        assertEquals(0, panel.getGroups().size());
    }

    @Test
    public void d7_deleteTheSelectedUnassignedDevices() throws Exception {
        MeshDriver.logIn();
        area("Hall");
        MeshNode light = installed(MeshNode.Kind.CCT_LIGHT, null);
        MeshNode relay = installed(MeshNode.Kind.RELAY, null);
        MeshNode kept = installed(MeshNode.Kind.CURTAIN, null);
        DeviceSearchResultActivity result = openUnassignedDevicesAndWait();
        RecyclerView list = result.findViewById(R.id.recyclerview);

        rowShowing(list, light.getMac()).findViewById(R.id.item_search_device_top_layout).performLongClick();
        rowShowing(list, relay.getMac()).findViewById(R.id.ll).performClick();
        result.findViewById(R.id.btn_delete).performClick();
        // The left button confirms the deletion.
        tap(dialogWith("Delete the selected devices?", 1000), R.id.dialog_left_btn);

        dialogWith("2 devices were deleted", 20000);
        // Each deleted node is back to factory state: factory password, short id 0, no database
        // record, and no row in the list.
        for (MeshNode node : new MeshNode[]{light, relay}) {
            assertEquals(MeshNode.FACTORY_PASSWORD, node.getPassword());
            assertEquals(0, node.getShortId());
            assertNull(DataBaseUtil.getDeviceByMac(node.getMac()));
            assertTrue(!list(result).contains(node.getMac()));
        }
        // The curtain was not selected, so it keeps the project password and its row.
        assertEquals(MeshDriver.password(), kept.getPassword());
        assertTrue(list(result).contains(kept.getMac()));
    }

    @Test
    public void d2_theProjectsUnassignedAndLostDevices() throws Exception {
        MeshDriver.logIn();
        area("Hall");
        // setRssi returns the node, so the strength is set as it is made; the relay's -70 is
        // weaker than the lost light's -40.
        MeshNode relay = installed(MeshNode.Kind.RELAY, null).setRssi(-70);
        MeshNode lost = MeshDriver.lost(MeshNode.Kind.CCT_LIGHT).setRssi(-40);
        DeviceSearchResultActivity result = openUnassignedDevices();

        // The unassigned relay is listed at once, before the look for lost devices ends.
        assertTrue(list(result).contains(relay.getMac()));
        // opening the list looks for the project's devices that the app lost
        waitUntil("the lost light listed", 30000, () -> list(result).contains(lost.getMac()));
        assertNotNull(DataBaseUtil.getDeviceByMac(lost.getMac()));
        // The found light is saved with the short id the node reports.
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
        // At -30 the relay is now stronger than the light's -40, so with strongest first the list
        // text must begin with the relay's row.
        waitUntil("the relay now first", 10000, () -> list(result).startsWith("Relay") && list(result).contains("-30 db"));
        result.findViewById(R.id.checkbox_showstate_rssi).performClick();
    }

    @Test
    public void d2_aLostDeviceWithAShortIdAbove127IsFound() throws Exception {
        MeshDriver.logIn();
        area("Hall");
        installed(MeshNode.Kind.RELAY, null);
        // on the project's network, unknown to the app, short id 200 (its summary report byte is negative)
        MeshNode lost = MeshStandIn.power(MeshNode.Kind.CCT_LIGHT).joinNetwork(MeshDriver.password(), 200);
        DeviceSearchResultActivity result = openUnassignedDevices();

        waitUntil("the lost light listed", 30000, () -> list(result).contains(lost.getMac()));
        // Read as a signed byte, 200 would be -56; the saved short id must still be 200.
        assertEquals(200, DataBaseUtil.getDeviceByMac(lost.getMac()).getShortID());
    }
}
