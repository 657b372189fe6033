/*
 * Tests the project's area list against MeshStandIn nodes: listing and connecting, the two-failure
 * location hint, all-on and all-off, on and off for a single area, and the rules for new areas.
 * Most tests log in through MeshDriver, build areas and installed nodes, show ProjectActivity,
 * wait for the mesh connection, then click and poll the nodes' state. The mesh state and the
 * database are shared through MeshDriver, so tearDown resets them after each test.
 */
package com.ixvizo.eu.fragment;

import static com.ixvizo.eu.MeshDriver.area;
import static com.ixvizo.eu.MeshDriver.dialogWith;
import static com.ixvizo.eu.MeshDriver.idle;
import static com.ixvizo.eu.MeshDriver.installed;
import static com.ixvizo.eu.MeshDriver.next;
import static com.ixvizo.eu.MeshDriver.row;
import static com.ixvizo.eu.MeshDriver.texts;
import static com.ixvizo.eu.MeshDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.ixvizo.eu.MeshDriver;
import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.ProjectActivity;
import com.ixvizo.eu.aty.name.CreateAreaActivity;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.manger.OPGATTAdapter;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.stubs.MeshNode;
import com.ixvizo.stubs.MeshStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The project's area list: areas, the mesh connection, all on/off, one area on/off, new areas. */
@RunWith(RobolectricTestRunner.class)
public class AreaFragmentTest {

    @After
    public void tearDown() {
        // Without this, nodes and areas from one test would still be on the mesh in the next.
        MeshDriver.reset();
    }

    /**
     * Connected means both that MeshStandIn has a node linked and that the app's adapter reports
     * STATE_CONNECTED; either one alone can be true during setup.
     */
    private static boolean connected() {
        return MeshStandIn.connectedNode() != null
                && OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED;
    }

    @Test
    public void c1_seeTheAreasAndConnectToTheProjectsMesh() throws Exception {
        // Logging in comes first, since area() and installed() add to the logged-in project.
        MeshDriver.logIn();
        Room kitchen = area("Kitchen");
        area("Hall");
        MeshNode light = installed(MeshNode.Kind.CCT_LIGHT, kitchen);

        ProjectActivity project = MeshDriver.showProject().get();

        RecyclerView list = project.findViewById(R.id.recyclerview);
        // Rows follow the order the areas were made; startsWith allows the row to show more text
        // after the name.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(texts(row(list, 0)).startsWith("Kitchen"));
        assertTrue(texts(row(list, 1)).startsWith("Hall"));
        // the project has devices, so the screen connects to its mesh with the project password
        waitUntil("connected to the mesh", 15000, AreaFragmentTest::connected);
        // The light is the project's only node, so it is the one the phone must connect to.
        assertEquals(light, MeshStandIn.connectedNode());
    }

    @Test
    public void c1_twoNoBroadcastFailuresBringTheLocationHint() throws Exception {
        MeshDriver.logIn();
        // The project has a device but it is unpowered, so no broadcast ever reaches the phone and
        // each connection try fails with 919.
        MeshStandIn.unpower(installed(MeshNode.Kind.CCT_LIGHT, area("Hall")));
        // the phone's location service is off
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With location off, the second failure is expected to add the hint to turn location on.
        shadowOf(location).setLocationEnabled(false);

        ActivityController<ProjectActivity> project = MeshDriver.showProject();
        // The left button closes the first failure's dialog so the next one can be told apart from
        // it.
        MeshDriver.tap(dialogWith("No Bluetooth device in reach (919)", 15000), R.id.dialog_left_btn);
        // the user comes back to the screen: a second try, a second "no broadcast"
        project.pause().resume();
        dialogWith("No Bluetooth device in reach (919)", 15000);
        // The short wait is enough because the hint should appear together with the second 919
        // dialog.
        dialogWith("please turn it on", 1000);
    }

    @Test
    public void c2_allLightsOfTheMeshOnAndOff() throws Exception {
        MeshDriver.logIn();
        MeshNode light = installed(MeshNode.Kind.CCT_LIGHT, area("Hall"));
        // The relay has no area, yet all-on and all-off must still switch it, which shows that
        // these buttons act on the whole mesh and not area by area.
        MeshNode relay = installed(MeshNode.Kind.RELAY, null);
        ProjectActivity project = MeshDriver.showProject().get();
        waitUntil("connected to the mesh", 15000, AreaFragmentTest::connected);

        project.findViewById(R.id.control_all_on_btn).performClick();
        waitUntil("every node on", 5000, () -> light.isOn() && relay.isOn());
        project.findViewById(R.id.control_all_off_btn).performClick();
        waitUntil("every node off", 5000, () -> !light.isOn() && !relay.isOn());
    }

    @Test
    public void c3_oneAreaOnAndOffFromTheList() throws Exception {
        MeshDriver.logIn();
        MeshNode hall = installed(MeshNode.Kind.CCT_LIGHT, area("Hall"));
        MeshNode kitchen = installed(MeshNode.Kind.RELAY, area("Kitchen"));
        ProjectActivity project = MeshDriver.showProject().get();
        waitUntil("connected to the mesh", 15000, AreaFragmentTest::connected);
        RecyclerView list = project.findViewById(R.id.recyclerview);

        // Row 0 is Hall and row 1 is Kitchen; each on/off button must switch only its own area's
        // node, which the checks on the other node confirm.
        row(list, 0).findViewById(R.id.item_area_on_btn).performClick();
        waitUntil("the hall's light on", 5000, hall::isOn);
        assertFalse(kitchen.isOn());
        row(list, 1).findViewById(R.id.item_area_on_btn).performClick();
        waitUntil("the kitchen's relay on", 5000, kitchen::isOn);
        row(list, 0).findViewById(R.id.item_area_off_btn).performClick();
        waitUntil("the hall's light off", 5000, () -> !hall.isOn());
        assertTrue(kitchen.isOn());
    }

    @Test
    public void c4_createAnArea() throws Exception {
        // openProject gives a project with no areas, so after the create step exactly one row is
        // expected.
        ProjectActivity project = MeshDriver.openProject();

        project.findViewById(R.id.area_add_area_btn).performClick();
        CreateAreaActivity create = next(CreateAreaActivity.class);
        ((EditText) create.findViewById(R.id.create_or_modify_name_edt)).setText("Meeting room");
        create.findViewById(R.id.create_or_modify_complete_edt).performClick();

        // The create screen finishes first; the list is checked only after that, because it
        // refreshes when the activity closes.
        waitUntil("the new area listed", 5000, create::isFinishing);
        RecyclerView list = project.findViewById(R.id.recyclerview);
        waitUntil("the new area listed", 5000, () -> list.getAdapter().getItemCount() == 1);
        assertTrue(texts(row(list, 0)).startsWith("Meeting room"));
        Room room = DataBaseUtil.getRoomList().get(0);
        assertEquals("Meeting room", room.getAreaName());
        // with its three virtual panels: app (class 6, SKU 6), automatic (6, 7), daylight (0x3000, 8)
        StringBuilder panels = new StringBuilder();
        for (BaseControlDevice device : DataBaseUtil.getBleList()) {
            // Room ids are compared with equals, since getRoomId() returns an object here and ==
            // would compare references.
            if (room.getRoomId().equals(device.getRoom().getRoomId())) {
                panels.append(Integer.toHexString(device.getProductClass())).append('/').append(device.getProductSku()).append(' ');
            }
        }
        // Each panel adds "class/SKU " with a trailing space, so the expected text ends in a space
        // and depends on the order getBleList returns them.
        assertEquals("6/6 6/7 3000/8 ", panels.toString());
    }

    @Test
    public void c4_areaNamesAreAtMost25CharactersAndUnique() throws Exception {
        MeshDriver.logIn();
        area("Hall");
        ProjectActivity project = MeshDriver.showProject().get();

        project.findViewById(R.id.area_add_area_btn).performClick();
        CreateAreaActivity create = next(CreateAreaActivity.class);
        EditText name = create.findViewById(R.id.create_or_modify_name_edt);
        // The 28-character text is cut to its first 25 characters by the field, giving "An area
        // name of thirty ch".
        name.setText("An area name of thirty chars");
        assertEquals("An area name of thirty ch", name.getText().toString());
        // "HALL" against the existing "Hall" checks that names are compared without regard to
        // case.
        name.setText("HALL");
        create.findViewById(R.id.create_or_modify_complete_edt).performClick();
        // Runs pending tasks so the refusal toast is posted before it is read.
        idle();
        assertEquals("This area name already exists", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        // The refused name adds no room; "Hall" stays the only one.
        assertEquals(1, DataBaseUtil.getRoomList().size());
    }

    @Test
    public void c4_aProjectHasAtMostTwentyAreas() throws Exception {
        MeshDriver.logIn();
        // Twenty areas fill the project, so the add button's next tap must be refused.
        for (int i = 1; i <= 20; i++) {
            area("Area " + i);
        }
        ProjectActivity project = MeshDriver.showProject().get();

        project.findViewById(R.id.area_add_area_btn).performClick();
        dialogWith("A project can have at most 20 areas", 1000);
        // Besides the dialog, no activity may start, so the create screen never opens.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
