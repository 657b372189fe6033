/*
 * Keeps process-wide static slots for device lists and single devices, so one screen can store
 * them and another can read them: search results, the devices of a delete, add or quit step or of
 * its failures, and upgrade targets. The two list setters first empty the previous list in place,
 * then store whatever ListUtil.sortListBySkuAndName returns for the new input. The upgrade setters
 * store the reference they are given as it is. Nothing here synchronises access, so the last
 * setter call wins.
 */
package com.ixvizo.eu.mode;

import com.ixvizo.eu.util.ListUtil;
import com.ixvizo.sdk.device.BaseControlDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceOperation implements Serializable {

    /**
     * This class neither reads nor writes this flag; because it is public and static, any caller
     * can change it.
     */
    public static boolean isHasDataDownload = false;

    private static List<BaseControlDevice> noRoomDevices;

    public static void setSearchDevices(List<BaseControlDevice> deviceList) {
        // The old list is cleared in place, so a caller still holding the list from
        // getSearchDevice sees it go empty before the field is replaced.
        if (noRoomDevices != null) {
            if (noRoomDevices.size() > 0) {
                noRoomDevices.clear();
            }
        }

        noRoomDevices = ListUtil.sortListBySkuAndName(deviceList);
    }

    public static List<BaseControlDevice> getSearchDevice() {
        return noRoomDevices;
    }

    private static BaseControlDevice delOrAddOrQuitDevice;

    public static void setDelOrAddOrQuitDevice(BaseControlDevice device) {
        if (delOrAddOrQuitDevice != null) {
            delOrAddOrQuitDevice = null;
        }
        delOrAddOrQuitDevice = device;
    }

    public static BaseControlDevice getDelOrAddOrQuitDevice() {
        return delOrAddOrQuitDevice;
    }

    private static List<BaseControlDevice> delOrAddOrQuitDevices;

    public static void setDelOrQuitOrAddFailDevice(List<?> objects) {
        // Like setSearchDevices, this empties the previous list in place before the field is
        // replaced.
        if (delOrAddOrQuitDevices != null) {
            if (delOrAddOrQuitDevices.size() > 0) {
                delOrAddOrQuitDevices.clear();
            }
        }

        List<BaseControlDevice> deviceList = new ArrayList<>();
        // Each element is cast to BaseControlDevice. Any other type throws ClassCastException
        // after the old list was already cleared, which leaves the field holding an empty list. A
        // null objects fails at size().
        for (int i = 0; i < objects.size(); i++) {
            BaseControlDevice controlDevide = (BaseControlDevice) objects.get(i);
            deviceList.add(controlDevide);
        }

        delOrAddOrQuitDevices = ListUtil.sortListBySkuAndName(deviceList);
    }

    public static List<BaseControlDevice> getDelOrQuitOrAddFailDevice() {
        return delOrAddOrQuitDevices;
    }

    private static List<BaseControlDevice> upgradeDevices;

    public static void setUpgradeDevices(List<BaseControlDevice> upgradeDeviceList) {
        // Unlike the list setters above, the list is neither sorted nor cleared, so later changes
        // the caller makes to it show through the getter.
        upgradeDevices = upgradeDeviceList;
    }

    public static List<BaseControlDevice> getUpgradeDevices() {
        return upgradeDevices;
    }

    private static BaseControlDevice upgradeDevice;

    public static void setUpgradeDevice(BaseControlDevice upDevice) {
        upgradeDevice = upDevice;
    }

    public static BaseControlDevice getUpgradeDevice() {
        return upgradeDevice;
    }

    private static BaseControlDevice singleUpgradeDevice;

    public static void setSingleUpgradeDevice(BaseControlDevice upgradeDevice) {
        singleUpgradeDevice = upgradeDevice;
    }

    public static BaseControlDevice getSingleUpgradeDevice() {
        return singleUpgradeDevice;
    }

}
