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
        List<MeshNode> nodes = MeshStandIn.power(MeshNode.Kind.CCT_LIGHT, MeshNode.Kind.RELAY, MeshNode.Kind.MOTION_SENSOR);
        ProjectActivity project = MeshDriver.showProject().get();
        row(project.findViewById(R.id.recyclerview), 0).performClick();
        AreaActivity area = next(AreaActivity.class);

        area.findViewById(R.id.area_add_device_btn).performClick();
        next(DeviceCreateActivity.class).findViewById(R.id.device_create_search_btn).performClick();
        DeviceSearchActivity search = next(DeviceSearchActivity.class);
        // the search runs the app's rounds in real time (5 s each)
        DeviceSearchResultActivity result = MeshDriver.next(DeviceSearchResultActivity.class, 120000);

        assertTrue(search.isFinishing());
        List<Integer> shortIds = new ArrayList<>();
        for (MeshNode node : nodes) {
            assertEquals(MeshDriver.password(), node.getPassword());
            assertEquals(MeshNode.PAIR_IN_NETWORK, node.getPairStatus());
            assertTrue(node.getShortId() >= 2 && !shortIds.contains(node.getShortId()));
            shortIds.add(node.getShortId());
            BaseControlDevice saved = DataBaseUtil.getDeviceByMac(node.getMac());
            assertNotNull(saved);
            assertEquals(node.getShortId(), saved.getShortID());
            assertNull(saved.getRoom());
        }
        String list = texts((RecyclerView) result.findViewById(R.id.recyclerview));
        assertTrue(list, list.contains("3 devices found") || texts(result.getWindow().getDecorView()).contains("3 devices found"));
        for (MeshNode node : nodes) {
            assertTrue(list, list.contains(node.getMac()));
        }
    }
}
