package com.ixvizo.eu.util;

import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.model.Room;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List checks and the orders the device and area lists are shown in. The sorts reorder the given
 * list in place (stable) and return that same list.
 */
public class ListUtil {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }

    public static boolean isNotEmpty(List<?> list) {
        return !isEmpty(list);
    }

    /**
     * 按SKU和名称排序：devices of one product (SKU, then product class) together, by name inside a
     * product, ignoring case.
     */
    public static List<BaseControlDevice> sortListBySkuAndName(List<BaseControlDevice> devices) {
        if (isEmpty(devices)) {
            return devices;
        }
        Collections.sort(devices, new Comparator<BaseControlDevice>() {
            @Override
            public int compare(BaseControlDevice lhs, BaseControlDevice rhs) {
                int result = compareSku(lhs, rhs);
                if (result != 0) {
                    return result;
                }
                return nullToEmpty(lhs.getDeviceName()).compareToIgnoreCase(nullToEmpty(rhs.getDeviceName()));
            }
        });
        return devices;
    }

    /**
     * 按标签排序：devices with the same label code end up next to each other, ordered by label code.
     */
    public static List<BaseControlDevice> sortDeviceListByLabel(List<BaseControlDevice> devices) {
        if (isEmpty(devices)) {
            return devices;
        }
        Collections.sort(devices, new Comparator<BaseControlDevice>() {
            @Override
            public int compare(BaseControlDevice lhs, BaseControlDevice rhs) {
                return nullToEmpty(lhs.getLabelCode()).compareTo(nullToEmpty(rhs.getLabelCode()));
            }
        });
        return devices;
    }

    /**
     * 按信号强度排序, the SDK's order (strongest first).
     */
    public static List<BaseControlDevice> sortDeviceListByRssi(List<BaseControlDevice> devices) {
        if (isEmpty(devices)) {
            return devices;
        }
        return com.ixvizo.sdk.util.business.ListUtil.sortDeviceListByRssi(devices);
    }

    /**
     * 按在线状态、SKU、MAC排序：online devices first; then by product (SKU, then product class);
     * then by MAC address, ignoring case.
     */
    public static List<BaseControlDevice> sortListByOnlineAndSkuAndMac(List<BaseControlDevice> devices) {
        if (isEmpty(devices)) {
            return devices;
        }
        Collections.sort(devices, new Comparator<BaseControlDevice>() {
            @Override
            public int compare(BaseControlDevice lhs, BaseControlDevice rhs) {
                if (lhs.isOnline() != rhs.isOnline()) {
                    return lhs.isOnline() ? -1 : 1;
                }
                int result = compareSku(lhs, rhs);
                if (result != 0) {
                    return result;
                }
                return nullToEmpty(lhs.getMac()).compareToIgnoreCase(nullToEmpty(rhs.getMac()));
            }
        });
        return devices;
    }

    /**
     * 按房间ID排序. A room id is the project code followed by the room's group number, so a
     * shorter id comes first and ids of equal length compare as text: the areas of a project are
     * listed in the order they were created ("op2" before "op10").
     */
    public static List<Room> sortListByRoomId(List<Room> rooms) {
        if (isEmpty(rooms)) {
            return rooms;
        }
        Collections.sort(rooms, new Comparator<Room>() {
            @Override
            public int compare(Room lhs, Room rhs) {
                String l = nullToEmpty(lhs.getRoomId());
                String r = nullToEmpty(rhs.getRoomId());
                if (l.length() != r.length()) {
                    return l.length() < r.length() ? -1 : 1;
                }
                return l.compareTo(r);
            }
        });
        return rooms;
    }

    private static int compareSku(BaseControlDevice lhs, BaseControlDevice rhs) {
        int l = lhs.getProductSku() & 0xFFFF;
        int r = rhs.getProductSku() & 0xFFFF;
        if (l != r) {
            return l < r ? -1 : 1;
        }
        l = lhs.getProductClass() & 0xFFFF;
        r = rhs.getProductClass() & 0xFFFF;
        return l < r ? -1 : (l == r ? 0 : 1);
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
