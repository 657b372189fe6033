/*
 * Sorts device lists in place with Collections.sort and returns the same list reference, so a
 * caller holding the argument sees the new order too. Two methods order devices by RSSI and one
 * orders them by MAC string.
 */
package com.ixvizo.sdk.util.business;

import com.ixvizo.sdk.device.BaseBLEDevice;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.BridgeDevice;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListUtil {

    /**
     * 按信号强度排序bridgeDevice
     */
    public static List<BridgeDevice> sortListByRssi(List<BridgeDevice> allBridgeList) {
        // The comparator is typed on BaseBLEDevice, which lets it sort BridgeDevice items. For
        // negative readings the higher value goes first: lhs -40 against rhs -70 gives -1, so the
        // -40 device sorts ahead of the -70 one, and equal readings give 0.
        Collections.sort(allBridgeList, new Comparator<BaseBLEDevice>() {
            @Override
            public int compare(BaseBLEDevice lhs, BaseBLEDevice rhs) {
                return (lhs.getRssi() > rhs.getRssi() && lhs.getRssi() < 0) ? -1
                        : (lhs.getRssi() == rhs.getRssi() ? 0 : 1);

            }
        });
        return allBridgeList;
    }

    /**
     * 控制设备按信号强度排序
     */
    public static List<BaseControlDevice> sortDeviceListByRssi(List<BaseControlDevice> controlDevices) {
        // Uses the same RSSI comparison as sortListByRssi, here on control devices.
        Collections.sort(controlDevices, new Comparator<BaseBLEDevice>() {
            @Override
            public int compare(BaseBLEDevice lhs, BaseBLEDevice rhs) {
                return (lhs.getRssi() > rhs.getRssi() && lhs.getRssi() < 0) ? -1
                        : (lhs.getRssi() == rhs.getRssi() ? 0 : 1);

            }
        });
        return controlDevices;
    }

    /**
     * 控制设备按MAC地址排序
     */
    public static List<BaseControlDevice> sortListByMac(List<BaseControlDevice> controlDevices) {
        Collections.sort(controlDevices, new Comparator<BaseControlDevice>() {
            @Override
            public int compare(BaseControlDevice lhs, BaseControlDevice rhs) {
                // Orders by the String.compareTo result of the MACs, ascending: "A1" against "B2"
                // compares negative and gives -1, so "A1" comes first.
                return (lhs.getMac().compareTo(rhs.getMac())>0)?1:-1;
            }
        });
        return controlDevices;
    }
}
