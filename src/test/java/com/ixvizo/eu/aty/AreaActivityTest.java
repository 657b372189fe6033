/*
 * Robolectric tests that drive one area's screen through its views. Each test logs in, creates
 * areas and installs mesh nodes through MeshDriver, reaches the area with openFirstArea, then
 * clicks views and waits until the nodes, the database rows or the list text show the result.
 * MeshStandIn's nodes are what the tests read and change to check the mesh side. The static
 * helpers openFirstArea and pullToRefresh are package-visible and are reused by BackgroundJobsTest
 * and DeleteFailedActivityTest. MeshDriver's state is reset after every test.
 */
package com.ixvizo.eu.aty;

import static com.ixvizo.eu.MeshDriver.area;
import static com.ixvizo.eu.MeshDriver.dialogWith;
import static com.ixvizo.eu.MeshDriver.installed;
import static com.ixvizo.eu.MeshDriver.next;
import static com.ixvizo.eu.MeshDriver.row;
import static com.ixvizo.eu.MeshDriver.tap;
import static com.ixvizo.eu.MeshDriver.texts;
import static com.ixvizo.eu.MeshDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixvizo.eu.MeshDriver;
import com.ixvizo.eu.R;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.manger.OPGATTAdapter;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.stubs.MeshNode;
import com.ixvizo.stubs.MeshStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** One area's screen: its devices and their state, group control, identify, removing devices. */
@RunWith(RobolectricTestRunner.class)
public class AreaActivityTest {

    /**
     * Runs after every test, so the areas, nodes and login of one test are not seen by the next.
     */
    @After
    public void tearDown() {
        MeshDriver.reset();
    }

    /**
     * The project screen; once it has tried to connect to the mesh (connected when a node
     * answers), the user opens the first area of the list.
     */
    static AreaActivity openFirstArea() {
        // get() on the controller that showProject returns gives the live ProjectActivity whose
        // list is clicked below.
        ProjectActivity project = MeshDriver.showProject().get();
        // With no node installed, the connection attempt ends in a dialog that must be answered
        // within 15 s before the list is used.
        if (MeshStandIn.nodes().isEmpty()) {
            tap(dialogWith("No Bluetooth device in reach", 15000), R.id.dialog_left_btn);
        } else {
            // Both sides must agree before going on: a node holds the link and the app's GATT
            // adapter reports STATE_CONNECTED, so the commands sent later by the tests reach the
            // nodes.
            waitUntil("connected to the mesh", 15000, () -> MeshStandIn.connectedNode() != null
                    && OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED);
        }
        // Row 0 is the first area of the project list; next returns the AreaActivity that this
        // click starts.
        row(project.findViewById(R.id.recyclerview), 0).performClick();
        return next(AreaActivity.class);
    }

    static void pullToRefresh(AreaActivity area) {
        SwipeRefreshLayout swipe = area.findViewById(R.id.swiperefreshlayout);
        // The listener sits in SwipeRefreshLayout's private field mListener and is read by
        // reflection; calling onRefresh runs the refresh without a touch gesture.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");
        listener.onRefresh();
    }

    private static String rowTexts(AreaActivity area, int position) {
        return texts(row(area.findViewById(R.id.recyclerview), position));
    }

    @Test
    public void c5_openAnAreaToSeeItsDevicesLiveStateRefreshedOnPull() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        // Three devices in Hall, so the header must read "Devices: 3" as soon as the screen opens.
        installed(MeshNode.Kind.CCT_LIGHT, hall);
        MeshNode motion = installed(MeshNode.Kind.MOTION_SENSOR, hall).setReadings(true, 250, 0, 0, 0);
        installed(MeshNode.Kind.DAYLIGHT_SENSOR, hall).setReadings(false, 480, 226, 41, 650);
        AreaActivity area = openFirstArea();
        assertTrue(texts(area.getWindow().getDecorView()).contains("Devices: 3"));

        pullToRefresh(area);
        // Readings appear only after a pull; the daylight sensor's 480 and 650 come back as "Lux:
        // 480" and "CO2: 650 ppm", and the wait is on the latter.
        waitUntil("the sensors' readings shown", 5000, () -> texts((RecyclerView) area.findViewById(R.id.recyclerview)).contains("CO2: 650 ppm"));
        String list = texts((RecyclerView) area.findViewById(R.id.recyclerview));
        assertTrue(list, list.contains("Lux: 480"));
        assertTrue(list, list.contains("Motion"));
        assertTrue(list, list.contains("Off"));

        // the room empties: the next pull shows it
        motion.setReadings(false, 20, 0, 0, 0);
        pullToRefresh(area);
        waitUntil("the motion sensor's new state", 5000, () -> texts((RecyclerView) area.findViewById(R.id.recyclerview)).contains("None"));
    }

    @Test
    public void c6_groupControlOfAnArea() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        MeshNode light = installed(MeshNode.Kind.CCT_LIGHT, hall);
        MeshNode other = installed(MeshNode.Kind.CCT_LIGHT, area("Kitchen"));
        AreaActivity area = openFirstArea();

        // All-on reaches only Hall's lights; the Kitchen light must stay off.
        area.findViewById(R.id.control_all_on_btn).performClick();
        waitUntil("the area's light on", 5000, light::isOn);
        assertFalse(other.isOn());

        // the control panel: dimmer, brighter, warmer, cooler, each a step for the whole area
        area.findViewById(R.id.rl_controlall).performClick();
        // The control panel is a PopupWindow held in AreaActivity's field controlPopupWindow; its
        // content view holds the four step buttons.
        View panel = ((android.widget.PopupWindow) ReflectionHelpers.getField(area, "controlPopupWindow")).getContentView();
        panel.findViewById(R.id.easily_control_reduce_bright_btn).performClick();
        // Each step is traced from the light's start: dimmer takes its level to 50, brighter back
        // to 100, warmer its CCT to 3500, cooler back to 4000.
        waitUntil("dimmer", 5000, () -> light.getLevel() == 50);
        panel.findViewById(R.id.easily_control_add_bright_btn).performClick();
        waitUntil("brighter", 5000, () -> light.getLevel() == 100);
        panel.findViewById(R.id.easily_control_all_warm).performClick();
        waitUntil("warmer", 5000, () -> light.getCct() == 3500);
        panel.findViewById(R.id.easily_control_all_cool).performClick();
        waitUntil("cooler", 5000, () -> light.getCct() == 4000);
        // The Kitchen light, never addressed, keeps 100 and 4000, the same values the Hall light
        // returns to after the steps.
        assertEquals(100, other.getLevel());
        assertEquals(4000, other.getCct());

        area.findViewById(R.id.control_all_off_btn).performClick();
        waitUntil("the area's light off", 5000, () -> !light.isOn());
    }

    @Test
    public void d5_aPanelOnOlderFirmwareIsNotRemovedBeforeAnUpgrade() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        installed(MeshNode.Kind.CCT_LIGHT, hall);
        // This panel is installed with an extra argument; pressing its remove button must show the
        // upgrade dialog instead of removing it.
        MeshNode panel = installed(MeshNode.Kind.PANEL, hall, 0x0FFF);
        AreaActivity area = openFirstArea();

        // The row is found by the panel's MAC, as the order of rows is not fixed here.
        MeshDriver.rowShowing(area.findViewById(R.id.recyclerview), panel.getMac()).findViewById(R.id.item_device_quit_btn).performClick();
        tap(dialogWith("Please upgrade the device before use", 1000), R.id.dialog_left_btn);
        next(UpgradeListActivity.class);
        // The panel's stored room is still Hall after the upgrade detour.
        assertEquals(hall.getRoomId(), DataBaseUtil.getDeviceByMac(panel.getMac()).getRoom().getRoomId());
    }

    /** In the label dialog: a plan, a room of it, then a label of its scenes, and "save" */
    private static void chooseLabel(String plan, String room, String label) {
        // The dialog is found by the plan's name in its text; the same RecyclerView then shows
        // plan, room and label in turn, each click going one level down.
        android.app.Dialog dialog = dialogWith(plan, 1000);
        RecyclerView choices = dialog.findViewById(R.id.recyclerview);
        MeshDriver.rowShowing(choices, plan).performClick();
        MeshDriver.rowShowing(choices, room).performClick();
        MeshDriver.rowShowing(choices, label).performClick();
        dialog.findViewById(R.id.btn_save).performClick();
        MeshDriver.idle();
    }

    @Test
    public void d8_giveDevicesALabelFromTheTemplates() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        MeshNode light = installed(MeshNode.Kind.CCT_LIGHT, hall);
        MeshNode relay = installed(MeshNode.Kind.RELAY, hall);
        AreaActivity area = openFirstArea();
        RecyclerView list = area.findViewById(R.id.recyclerview);

        // one device: its row's label
        MeshDriver.rowShowing(list, light.getMac()).findViewById(R.id.item_device_label).performClick();
        chooseLabel("Home", "Living room", "Down light");
        waitUntil("the light labelled", 5000, () -> "Down light".equals(MeshDriver.device(light).getLabel()));
        // The chosen label is stored with its code and is also written into the device's stored
        // detail JSON.
        assertEquals("p1r1l1", MeshDriver.device(light).getLabelCode());
        assertTrue(DataBaseUtil.getDeviceByMac(light.getMac()).getDetailJson().contains("Down light"));

        // many: the selected devices, then "label"
        MeshDriver.rowShowing(list, light.getMac()).findViewById(R.id.item_device_top_layout).performLongClick();
        MeshDriver.rowShowing(list, relay.getMac()).findViewById(R.id.ll_view).performClick();
        area.findViewById(R.id.btn_lable).performClick();
        chooseLabel("Office", "Meeting room", "Panel light");
        waitUntil("both labelled", 5000, () -> "Panel light".equals(MeshDriver.device(light).getLabel())
                && "Panel light".equals(MeshDriver.device(relay).getLabel()));
        // Both devices must carry the new label before the rows are checked for its text.
        waitUntil("the rows show it", 5000, () -> texts(list).contains("Panel light"));
    }

    @Test
    public void d4_identifyADevice() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        MeshNode light = installed(MeshNode.Kind.CCT_LIGHT, hall);
        installed(MeshNode.Kind.PANEL, hall);
        AreaActivity area = openFirstArea();
        RecyclerView list = area.findViewById(R.id.recyclerview);

        // the panel (SKU 0x0307) is listed first: it shows how to press its keys instead of blinking
        row(list, 0).findViewById(R.id.item_device_identify_btn).performClick();
        tap(dialogWith("Press the panel keys as shown", 1000), R.id.instruction_left_btn);

        row(list, 1).findViewById(R.id.item_device_identify_btn).performClick();
        // The light at row 1 counts one identify after its button is pressed.
        waitUntil("the light blinks", 5000, () -> light.getIdentifyCount() == 1);
    }

    @Test
    public void d5_removeDevicesFromAnArea() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        MeshNode light = installed(MeshNode.Kind.CCT_LIGHT, hall);
        MeshNode relay = installed(MeshNode.Kind.RELAY, hall);
        AreaActivity area = openFirstArea();
        RecyclerView list = area.findViewById(R.id.recyclerview);

        // one device: its row's remove button
        row(list, 0).findViewById(R.id.item_device_quit_btn).performClick();
        tap(dialogWith("Remove the device from the area?", 1000), R.id.dialog_left_btn);
        // Removal waits on the mesh, so the header is given up to 10 s to drop to "Devices: 1".
        waitUntil("one device left", 10000, () -> texts(area.getWindow().getDecorView()).contains("Devices: 1"));
        assertFalse(relay.getGroups().contains(hall.getGpNo()));
        assertNull(DataBaseUtil.getDeviceByMac(relay.getMac()).getRoom());

        // the selected devices: long press, then "remove"
        row(list, 0).findViewById(R.id.item_device_top_layout).performLongClick();
        area.findViewById(R.id.btn_remove_area).performClick();
        tap(dialogWith("Remove the selected devices from the area?", 1000), R.id.dialog_left_btn);
        // The result dialog counts the devices removed, here 1, and names the area.
        dialogWith("1 devices were removed from Hall", 10000);
        assertTrue(light.getGroups().isEmpty());
        assertNull(DataBaseUtil.getDeviceByMac(light.getMac()).getRoom());
    }
}
