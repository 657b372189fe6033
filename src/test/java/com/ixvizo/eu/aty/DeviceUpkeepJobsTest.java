/*
 * Covers a device's details screen, opened from the device's row in an area or from the title's
 * right button on the device's own page. The tests rename, reset settings, delete, and check which
 * of the four buttons each role sees. Several helpers come from DeviceControlJobsTest. Deleting is
 * checked in three places: the node's password and groups, the local database record, and the
 * device list of the cloud's first project. One test moves the main looper's clock in 200 ms steps
 * so the SDK's command timeouts can run out. The role test changes the saved user type and puts it
 * back to 0 in a finally block.
 */
package com.ixvizo.eu.aty;

import static com.ixvizo.eu.MeshDriver.area;
import static com.ixvizo.eu.MeshDriver.dialogWith;
import static com.ixvizo.eu.MeshDriver.installed;
import static com.ixvizo.eu.MeshDriver.next;
import static com.ixvizo.eu.MeshDriver.texts;
import static com.ixvizo.eu.MeshDriver.waitUntil;
import static com.ixvizo.eu.aty.DeviceControlJobsTest.listed;
import static com.ixvizo.eu.aty.DeviceControlJobsTest.open;
import static com.ixvizo.eu.aty.DeviceControlJobsTest.openArea;
import static com.ixvizo.eu.aty.DeviceControlJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvizo.eu.AppDriver;
import com.ixvizo.eu.MeshDriver;
import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.name.ModifyDeviceNameActivity;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.manger.OPGATTAdapter;
import com.ixvizo.sdk.manger.OPScanAdapter;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.sdk.util.SPUtils;
import com.ixvizo.stubs.CloudServer;
import com.ixvizo.stubs.MeshNode;
import com.ixvizo.stubs.MeshStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** A device's upkeep from its details screen: rename, reset its settings, delete it (F jobs). */
@RunWith(RobolectricTestRunner.class)
public class DeviceUpkeepJobsTest {

    @After
    public void tearDown() {
        MeshDriver.reset();
    }

    /** The details screen of a device, from its row in the area (a plain light's row opens it). */
    private static DeviceSetActivity details(AreaActivity area, MeshNode node) {
        return open(area, node, DeviceSetActivity.class);
    }

    /** The upload of the project's devices, as the cloud keeps it */
    private static boolean uploaded(MeshNode node) {
        // Only the first project on the server is searched, and MACs are compared ignoring case.
        for (CloudServer.Device d : CloudServer.projects().get(0).devices) {
            if (d.mac.equalsIgnoreCase(node.getMac())) {
                return true;
            }
        }
        return false;
    }

    /** Waits while the app's clock runs on: the SDK's command timeouts run on it. */
    private static void waitWithTime(String what, BooleanSupplier condition) {
        // The 15000 ms limit is real time; the condition is checked before each step, so a
        // condition that is already true returns at once.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("still waiting for: " + what, System.currentTimeMillis() < end);
            // Each pass runs what falls due in the next 200 ms of looper time, then sleeps 20 ms
            // of real time; within 15 s that is at most 750 passes, so up to 150 s of app time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void f1_renameADevice() throws Exception {
        MeshDriver.logIn();
        MeshNode lamp = installed(MeshNode.Kind.DOWN_LIGHT, area("Hall"));
        // The area counts as ready once the lamp's row shows it online, so the details screen acts
        // on a device that answers.
        AreaActivity area = openArea(a -> listed(a, lamp).isOnline());
        DeviceSetActivity details = details(area, lamp);
        tap(details, R.id.device_modify_name_btn);
        ModifyDeviceNameActivity rename = next(ModifyDeviceNameActivity.class);
        ((EditText) rename.findViewById(R.id.create_or_modify_name_edt)).setText("Desk lamp");
        tap(rename, R.id.create_or_modify_complete_edt);

        // The rename screen finishing marks the name as saved.
        waitUntil("the new name kept", 5000, rename::isFinishing);
        assertEquals("Desk lamp", DataBaseUtil.getDeviceByMac(lamp.getMac()).getDeviceName());
        // The open details screen updates its title in place, as well as the saved name.
        assertEquals("Desk lamp", ((TextView) details.findViewById(R.id.title_text)).getText().toString());
        waitUntil("the area lists the new name", 5000, () -> texts((RecyclerView) area.findViewById(R.id.recyclerview)).contains("Desk lamp"));
    }

    @Test
    public void f2_resetADevicesSettings() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        MeshNode lamp = installed(MeshNode.Kind.DOWN_LIGHT, hall);
        AreaActivity area = openArea(a -> listed(a, lamp).isOnline());
        DeviceSetActivity details = details(area, lamp);
        tap(details, R.id.device_reset_setting_btn);
        // dialogWith matches the given text within the message, and the left button confirms.
        MeshDriver.tap(dialogWith("reset the settings of", 1000), R.id.dialog_left_btn);

        waitUntil("the settings reset", 10000, details::isFinishing);
        // Reset clears the node's groups and the saved room but keeps the project password and the
        // database record, unlike delete.
        assertTrue(lamp.getGroups().isEmpty());
        assertEquals(MeshDriver.password(), lamp.getPassword());
        assertNull(DataBaseUtil.getDeviceByMac(lamp.getMac()).getRoom());
    }

    @Test
    public void f3_deleteDevicesFromTheProject() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        MeshNode lamp = installed(MeshNode.Kind.DOWN_LIGHT, hall);
        MeshNode sensor = installed(MeshNode.Kind.MOTION_SENSOR, hall);
        MeshNode panel = installed(MeshNode.Kind.PANEL, hall);
        MeshNode relay = installed(MeshNode.Kind.RELAY, hall);
        // the relay joined the area after the panel: it is in the group of the panel's keys
        int keys = ((Panel) MeshDriver.device(panel)).getCommandButtons().get(0).getGpNo();
        relay.joinGroup(keys);
        // Both the lamp and the sensor must show online before any delete starts.
        AreaActivity area = openArea(a -> listed(a, lamp).isOnline() && listed(a, sensor).isOnline());

        // a light: reset to the factory, dropped, the project uploaded
        delete(area, lamp, DeviceSetActivity.class);
        assertEquals(MeshNode.FACTORY_PASSWORD, lamp.getPassword());
        assertNull(DataBaseUtil.getDeviceByMac(lamp.getMac()));
        // The lamp is gone from the upload while the sensor, not yet deleted, is still there.
        assertFalse(uploaded(lamp));
        assertTrue(uploaded(sensor));

        // a sensor in an area: it leaves the area's group, then is reset and dropped
        delete(area, sensor, SensorSettingActivity.class);
        assertEquals(MeshNode.FACTORY_PASSWORD, sensor.getPassword());
        assertNull(DataBaseUtil.getDeviceByMac(sensor.getMac()));
        assertFalse(uploaded(sensor));

        // a panel in an area: the area's lights leave its keys' group, then it is dropped
        delete(area, panel, PanelActivity.class);
        // Deleting the panel takes the relay out of the keys' group, and the relay itself stays in
        // the upload.
        assertFalse(relay.getGroups().contains(keys));
        assertNull(DataBaseUtil.getDeviceByMac(panel.getMac()));
        assertFalse(uploaded(panel));
        assertTrue(uploaded(relay));
    }

    @Test
    public void f3_aDeviceThatDoesNotAnswerIsDeletedAnyway() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        // The next line checks that the phone is linked through the relay, so switching the lamp
        // off does not cut the phone's link.
        MeshNode lamp = installed(MeshNode.Kind.DOWN_LIGHT, hall).setRssi(-75);
        MeshNode relay = installed(MeshNode.Kind.RELAY, hall);
        AreaActivity area = openArea(a -> listed(a, lamp).isOnline());
        assertEquals(relay, MeshStandIn.connectedNode());
        DeviceSetActivity details = details(area, lamp);
        // the lamp is switched off at the wall
        MeshStandIn.unpower(lamp);
        tap(details, R.id.device_del_device_btn);
        MeshDriver.tap(dialogWith("delete the device", 1000), R.id.dialog_left_btn);

        // waitWithTime is used because the offer only comes once the SDK's command timeout, kept
        // on the app's clock, runs out.
        waitWithTime("the offer to delete anyway", () -> AppDriver.dialogShowing("Delete anyway") != null);
        MeshDriver.tap(dialogWith("Delete anyway", 1000), R.id.dialog_left_btn);
        waitUntil("the lamp dropped", 10000, details::isFinishing);
        assertNull(DataBaseUtil.getDeviceByMac(lamp.getMac()));
        // Even without an answer from the lamp, it is dropped from the database and from the
        // upload.
        assertFalse(uploaded(lamp));
    }

    @Test
    public void theDetailsButtonsFollowTheRoleAndTheDevice() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        MeshNode lamp = installed(MeshNode.Kind.DOWN_LIGHT, hall);
        MeshNode panel = installed(MeshNode.Kind.PANEL, hall);
        MeshNode relay = installed(MeshNode.Kind.RELAY, hall);
        MeshNode pir = installed(MeshNode.Kind.MOTION_SENSOR, hall);
        AreaActivity area = openArea(a -> listed(a, lamp).isOnline());

        // the installer: rename, reset, delete; parameters only for devices that have them
        assertButtons(details(area, lamp), true, true, true, false);
        // A panel's details show no reset button.
        assertButtons(detailsBehind(area, panel, PanelActivity.class), true, false, true, false);
        assertButtons(detailsBehind(area, relay, ElectricRelayActivity.class), true, true, true, false);
        assertButtons(detailsBehind(area, pir, SensorSettingActivity.class), true, true, true, true);
        // a manager renames only
        SPUtils.put(SPUtils.KEY_USER_TYPE, 1);
        try {
            assertButtons(details(area, lamp), true, false, false, false);
            assertButtons(detailsBehind(area, pir, SensorSettingActivity.class), true, false, false, true);
        } finally {
            SPUtils.put(SPUtils.KEY_USER_TYPE, 0);
        }
    }

    private static DeviceSetActivity detailsBehind(AreaActivity area, MeshNode node, Class<? extends android.app.Activity> page) {
        // The title's right button on the device's own page opens its details.
        tap(open(area, node, page), R.id.title_right_btn);
        return next(DeviceSetActivity.class);
    }

    private static void assertButtons(DeviceSetActivity details, boolean rename, boolean reset, boolean delete, boolean params) {
        assertEquals(rename, details.findViewById(R.id.device_modify_name_btn).isShown());
        assertEquals(reset, details.findViewById(R.id.device_reset_setting_btn).isShown());
        assertEquals(delete, details.findViewById(R.id.device_del_device_btn).isShown());
        assertEquals(params, details.findViewById(R.id.device_param_setting_btn).isShown());
        // Each check finishes its details screen, so the next one opens from the area again.
        details.finish();
    }

    /** From the device's screen (its details, or the gear on its own page): delete, yes. */
    private static void delete(AreaActivity area, MeshNode node, Class<? extends android.app.Activity> screen) {
        android.app.Activity page = open(area, node, screen);
        // the page has loaded (the phone is not busy linking to the mesh)
        waitUntil("the page loaded", 15000, () -> MeshDriver.dialog() == null
                && OPScanAdapter.getInstance().getScanState() != 1
                && OPGATTAdapter.getInstance().getConnectState() != OPGATTAdapter.STATE_CONNECTING);
        // A plain light's row opens straight to its details; other pages reach a separate details
        // screen through their title button.
        DeviceSetActivity details = page instanceof DeviceSetActivity ? (DeviceSetActivity) page : null;
        if (details == null) {
            tap(page, R.id.title_right_btn);
            details = next(DeviceSetActivity.class);
        }
        tap(details, R.id.device_del_device_btn);
        MeshDriver.tap(dialogWith("delete the device", 1000), R.id.dialog_left_btn);
        DeviceSetActivity shown = details;
        waitUntil("the device deleted", 15000, shown::isFinishing);
        // The page under the details is finished too, so the next delete starts from the area
        // screen.
        page.finish();
        MeshDriver.idle();
    }
}
