/*
 * Builds small device and room lists, runs them through the ListUtil sorts, and compares the
 * resulting order, read as space-separated MACs or as room ids.
 */
package com.ixvizo.eu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.model.Room;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The orders the device and area lists are shown in. */
public class ListUtilTest {

    /**
     * Every device gets the same product class, so only online state, SKU, MAC and label differ
     * between them.
     */
    private static BaseControlDevice device(String mac, boolean online, int sku, String label) {
        BaseControlDevice d = new BaseControlDevice();
        d.setMac(mac);
        d.setOnline(online);
        d.setProductClass((short) 0x16);
        d.setProductSku((short) sku);
        d.setLabelCode(label);
        return d;
    }

    private static String macs(List<BaseControlDevice> devices) {
        StringBuilder sb = new StringBuilder();
        for (BaseControlDevice d : devices) {
            sb.append(d.getMac()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void searchResultsListOnlineFirstThenBySkuThenByMac() {
        List<BaseControlDevice> list = new ArrayList<>(Arrays.asList(
                device("A3", false, 0x0501, "0"), device("A2", true, 0x0502, "0"),
                device("A1", true, 0x0502, "0"), device("A4", true, 0x0501, "0")));
        // The sort works in place and returns the list it was given. A2, A1 and A4 are online and
        // lead the offline A3; A4's SKU 0x0501 comes before 0x0502; A1 and A2 then fall to MAC
        // order.
        assertSame(list, ListUtil.sortListByOnlineAndSkuAndMac(list));
        assertEquals("A4 A1 A2 A3", macs(list));
    }

    @Test
    public void devicesOfOneLabelBecomeAdjacent() {
        List<BaseControlDevice> list = new ArrayList<>(Arrays.asList(
                device("B1", true, 1, "L2"), device("B2", true, 1, "L1"), device("B3", true, 1, "L2")));
        // L1 sorts ahead of L2, so B2 moves to the front and the two L2 devices keep B1 before B3.
        ListUtil.sortDeviceListByLabel(list);
        assertEquals("B2 B1 B3", macs(list));
    }

    @Test
    public void areasFollowTheGroupNumberInTheirId() {
        List<Room> rooms = new ArrayList<>();
        for (String id : new String[]{"op10", "op2", "op1"}) {
            Room r = new Room();
            r.setRoomId(id);
            rooms.add(r);
        }
        // The digits after the letters are compared as a number, whereas plain string order would
        // put op10 between op1 and op2.
        ListUtil.sortListByRoomId(rooms);
        assertEquals("op1", rooms.get(0).getRoomId());
        assertEquals("op2", rooms.get(1).getRoomId());
        assertEquals("op10", rooms.get(2).getRoomId());
    }
}
