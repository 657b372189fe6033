/*
 * Robolectric tests of an area's settings screen, reached from the project list through the area's
 * screen and its title edit button. Renaming goes through ModifyAreaNameActivity and must show up
 * both in the database and in the project list, which stays alive below. Deleting is confirmed in
 * a dialog found by the area's name; an area with a device installed is not deleted and a toast
 * explains why. MeshDriver's state is reset after every test.
 */
package com.ixvizo.eu.aty;

import static com.ixvizo.eu.MeshDriver.area;
import static com.ixvizo.eu.MeshDriver.dialogWith;
import static com.ixvizo.eu.MeshDriver.idle;
import static com.ixvizo.eu.MeshDriver.installed;
import static com.ixvizo.eu.MeshDriver.next;
import static com.ixvizo.eu.MeshDriver.row;
import static com.ixvizo.eu.MeshDriver.tap;
import static com.ixvizo.eu.MeshDriver.texts;
import static com.ixvizo.eu.MeshDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.ixvizo.eu.MeshDriver;
import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.name.ModifyAreaNameActivity;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.stubs.MeshNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** An area's settings: rename it, delete it. */
@RunWith(RobolectricTestRunner.class)
public class AreaSetActivityTest {

    @After
    public void tearDown() {
        // Clears the login, areas and nodes, so each test starts from none.
        MeshDriver.reset();
    }

    /** The project screen, then the first area, then its settings (the title's edit button) */
    private static AreaSetActivity openSettingsOfFirstArea(ProjectActivity project) {
        // Row 0 is the only area each test creates.
        row(project.findViewById(R.id.recyclerview), 0).performClick();
        AreaActivity area = next(AreaActivity.class);
        area.findViewById(R.id.title_right_btn).performClick();
        return next(AreaSetActivity.class);
    }

    @Test
    public void c7_renameAnArea() throws Exception {
        MeshDriver.logIn();
        area("Hall");
        ProjectActivity project = MeshDriver.showProject().get();
        AreaSetActivity settings = openSettingsOfFirstArea(project);

        settings.findViewById(R.id.area_set_modify_name_btn).performClick();
        ModifyAreaNameActivity rename = next(ModifyAreaNameActivity.class);
        ((EditText) rename.findViewById(R.id.create_or_modify_name_edt)).setText("Entrance hall");
        rename.findViewById(R.id.create_or_modify_complete_edt).performClick();

        // The rename screen finishing marks the save as done, so the database is read only after
        // it.
        waitUntil("renamed", 5000, rename::isFinishing);
        assertEquals("Entrance hall", DataBaseUtil.getRoomList().get(0).getAreaName());
        // The project screen is still open below the others; its list must start with the new
        // name.
        waitUntil("the list shows the new name", 5000,
                () -> texts((RecyclerView) project.findViewById(R.id.recyclerview)).startsWith("Entrance hall"));
    }

    @Test
    public void c8_deleteAnArea() throws Exception {
        MeshDriver.logIn();
        area("Hall");
        ProjectActivity project = MeshDriver.showProject().get();
        AreaSetActivity settings = openSettingsOfFirstArea(project);

        settings.findViewById(R.id.area_set_delete_area_btn).performClick();
        // The confirmation dialog is found by the area's name in its text.
        tap(dialogWith("Hall", 1000), R.id.dialog_left_btn);

        waitUntil("deleted", 5000, settings::isFinishing);
        assertTrue(DataBaseUtil.getRoomList().isEmpty());
        // its virtual panels went with it
        for (BaseControlDevice device : DataBaseUtil.getBleList()) {
            // After deletion, every stored BLE device must have no room left.
            assertFalse(device.getMac(), device.getRoom() != null);
        }
        // An empty list shows the project screen took in the deletion.
        waitUntil("the list is empty", 5000,
                () -> ((RecyclerView) project.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 0);
    }

    @Test
    public void c8_anAreaThatHoldsDevicesIsNotDeleted() throws Exception {
        MeshDriver.logIn();
        Room hall = area("Hall");
        // One relay in Hall is enough for the deletion to be refused.
        installed(MeshNode.Kind.RELAY, hall);
        ProjectActivity project = MeshDriver.showProject().get();
        AreaSetActivity settings = openSettingsOfFirstArea(project);

        settings.findViewById(R.id.area_set_delete_area_btn).performClick();
        tap(dialogWith("Hall", 1000), R.id.dialog_left_btn);
        // Runs the pending main-looper work, so the toast exists before it is read.
        idle();

        assertEquals("The area still has devices: remove them first", ShadowToast.getTextOfLatestToast());
        // The screen stays open and the one area is still stored.
        assertFalse(settings.isFinishing());
        assertEquals(1, DataBaseUtil.getRoomList().size());
    }
}
