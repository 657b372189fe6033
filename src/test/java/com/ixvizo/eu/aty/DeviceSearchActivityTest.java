/*
 * Drives the add-device flow from the project screen, through an area's add and search buttons, to
 * the search result, then checks the MeshNode objects and the database. The first test checks that
 * each powered node gets the project password, is paired in the network, gets a distinct short id
 * of at least 2, and is saved with no room. The second test runs two searches in one project. It
 * checks the names on the result rows, and that "add all" leaves every node from both searches
 * with a non-empty saved name. MeshDriver.reset runs after every test, so each test starts by
 * logging in and making its own areas.
 */
package com.ixvizo.eu.aty;

import static com.ixvizo.eu.MeshDriver.area;
import static com.ixvizo.eu.MeshDriver.next;
import static com.ixvizo.eu.MeshDriver.row;
import static com.ixvizo.eu.MeshDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixvizo.eu.MeshDriver;
import com.ixvizo.eu.R;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.stubs.MeshNode;
import com.ixvizo.stubs.MeshStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Adding factory-new devices: the search provisions them into the project's mesh. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSearchActivityTest {

    @After
    public void tearDown() {
        MeshDriver.reset();
    }

    @Test
    public void d1_searchForNewDevicesAndProvisionThem() throws Exception {
        MeshDriver.logIn();
        area("Hall");
        // These three kinds are what the "3 devices found" check below counts.
        List<MeshNode> nodes = MeshStandIn.power(MeshNode.Kind.CCT_LIGHT, MeshNode.Kind.RELAY, MeshNode.Kind.MOTION_SENSOR);
        ProjectActivity project = MeshDriver.showProject().get();
        // Only Hall has been made, so row 0 of the project's list is taken as Hall's row.
        row(project.findViewById(R.id.recyclerview), 0).performClick();
        AreaActivity area = next(AreaActivity.class);

        area.findViewById(R.id.area_add_device_btn).performClick();
        next(DeviceCreateActivity.class).findViewById(R.id.device_create_search_btn).performClick();
        DeviceSearchActivity search = next(DeviceSearchActivity.class);
        // the search runs the app's rounds in real time (5 s each)
        DeviceSearchResultActivity result = MeshDriver.next(DeviceSearchResultActivity.class, 120000);

        // By the time the result screen is up, the search screen must already be finishing rather
        // than staying under the result.
        assertTrue(search.isFinishing());
        List<Integer> shortIds = new ArrayList<>();
        for (MeshNode node : nodes) {
            assertEquals(MeshDriver.password(), node.getPassword());
            assertEquals(MeshNode.PAIR_IN_NETWORK, node.getPairStatus());
            // Short ids must be at least 2 and unique across the nodes; the list collects each id,
            // so ids 2, 3, 2 would fail on the third node.
            assertTrue(node.getShortId() >= 2 && !shortIds.contains(node.getShortId()));
            shortIds.add(node.getShortId());
            BaseControlDevice saved = DataBaseUtil.getDeviceByMac(node.getMac());
            assertNotNull(saved);
            assertEquals(node.getShortId(), saved.getShortID());
            // Devices found by the search are saved with no room, although the search was started
            // from Hall's screen.
            assertNull(saved.getRoom());
        }
        String list = texts((RecyclerView) result.findViewById(R.id.recyclerview));
        // The count text may be in the list or elsewhere in the window, so either place passes;
        // the list text is the failure message.
        assertTrue(list, list.contains("3 devices found") || texts(result.getWindow().getDecorView()).contains("3 devices found"));
        for (MeshNode node : nodes) {
            assertTrue(list, list.contains(node.getMac()));
        }
    }

    /** From the project screen: the area's "add devices", then "search", until its result shows. */
    private static DeviceSearchResultActivity searchIn(ProjectActivity project, String areaName) {
        // The area's row is found by the name it shows rather than by position, so this works when
        // the project has several areas.
        MeshDriver.rowShowing(project.findViewById(R.id.recyclerview), areaName).performClick();
        AreaActivity area = next(AreaActivity.class);
        area.findViewById(R.id.area_add_device_btn).performClick();
        next(DeviceCreateActivity.class).findViewById(R.id.device_create_search_btn).performClick();
        next(DeviceSearchActivity.class);
        // The 120000 ms limit covers the search's real-time rounds, as in the first test.
        return MeshDriver.next(DeviceSearchResultActivity.class, 120000);
    }

    /** The names on the search result's rows, sorted */
    private static List<String> names(DeviceSearchResultActivity result) {
        RecyclerView list = result.findViewById(R.id.recyclerview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.item_search_device_name_txt)).getText().toString());
        }
        // Sorting with null uses the Strings' natural order, so rows can come in any order;
        // duplicates are kept, so how many rows share a name is checked as well.
        names.sort(null);
        return names;
    }

    @Test
    public void d1_aSecondSearchInTheProjectShowsAndSavesItsDevicesNames() throws Exception {
        MeshDriver.logIn();
        area("Hall");
        area("Store");
        // Copied into an ArrayList so the nodes powered later can be added to it.
        List<MeshNode> nodes = new ArrayList<>(MeshStandIn.power(MeshNode.Kind.CCT_LIGHT, MeshNode.Kind.DAYLIGHT_SENSOR));
        ProjectActivity project = MeshDriver.showProject().get();
        // The first search starts from Store, and its result lists the two nodes powered just
        // above.
        DeviceSearchResultActivity result = searchIn(project, "Store");
        assertEquals(Arrays.asList("CO2 sensor", "CT control box"), names(result));
        // back at once, while the result's look for lost devices still waits for its replies
        result.onBackPressed();
        // The back press is handled before more nodes are powered.
        MeshDriver.idle();

        nodes.addAll(MeshStandIn.power(MeshNode.Kind.CCT_LIGHT, MeshNode.Kind.CCT_LIGHT,
                MeshNode.Kind.PANEL, MeshNode.Kind.MOTION_SENSOR, MeshNode.Kind.MOTION_SENSOR));
        // The second search, from Hall, lists seven names: the two left unassigned by the first
        // search plus the five just powered.
        result = searchIn(project, "Hall");
        assertEquals(Arrays.asList("CO2 sensor", "CT control box", "CT control box", "CT control box",
                "Sensor", "Sensor", "Smart switch, 4 keys"), names(result));
        result.findViewById(R.id.search_result_add_all_btn).performClick();
        // The message counts all seven, so the first search's two devices are added to Hall too.
        MeshDriver.dialogWith("7 devices were added to Hall", 30000);
        // Every node from both searches must have a saved, non-empty name, including those whose
        // result screen was left at once.
        for (MeshNode node : nodes) {
            String name = DataBaseUtil.getDeviceByMac(node.getMac()).getDeviceName();
            assertTrue(node.getMac() + ": " + name, name != null && !name.isEmpty());
        }
    }
}
