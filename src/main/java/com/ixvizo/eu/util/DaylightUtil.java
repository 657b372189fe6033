/*
 * Holds, in static fields shared across screens, a list of selected devices and a chosen daylight
 * sensor. The light subset is extracted from that device list on demand. The chosen sensor
 * defaults to the first SensorMotionDaylight in the current room. Helpers list the sensors of the
 * current room, fetched again on every call.
 */
package com.ixvizo.eu.util;

import com.ixvizo.sdk.bleinterface.IMethod_NoMotion;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Light;
import com.ixvizo.sdk.device.Sensor;
import com.ixvizo.sdk.device.SensorMotionDaylight;
import com.ixvizo.sdk.manger.PublicManager;

import java.util.ArrayList;
import java.util.List;

public class DaylightUtil {
    /**
     * Callers fill this list directly; getChooseLightsByDevices reads it.
     */
    public static List<BaseControlDevice> devices = new ArrayList<>();
    public static boolean isAllChoose;
    private static List<Light> lights = new ArrayList<>();
    private static SensorMotionDaylight chooseSensor;

    /**
     * This always returns the same static list, refilled each time, so a list returned earlier
     * changes too. For example, devices [Light, Sensor, Light] gives two lights.
     */
    public static List<Light> getChooseLightsByDevices() {
        if (lights.size() > 0) {
            lights.clear();
        }
        for (BaseControlDevice bd : devices) {
            if (bd instanceof Light) {
                lights.add((Light) bd);
            }
        }
        return lights;
    }


    public static SensorMotionDaylight getChooseSensor() {
        if (chooseSensor == null) {
            // The first call picks the first SensorMotionDaylight in the current room. If there is
            // none, this returns null.
            for (BaseControlDevice device : obtainAllSensor()) {
                if (device instanceof SensorMotionDaylight) {
                    chooseSensor = (SensorMotionDaylight) device;
                    break;
                }
            }
        }
        // Once a sensor is found or set, it is kept until setChooseSensor replaces it; a null
        // result leaves the search to be repeated on the next call.
        return chooseSensor;
    }

    public static void setChooseSensor(SensorMotionDaylight sensor) {
        chooseSensor = sensor;
    }

    public static List<BaseControlDevice> obtainAllSensor() {
        List<BaseControlDevice> sensors = new ArrayList<>();
        // Each call fetches the current room's device list again with the same fixed arguments.
        List<BaseControlDevice> devices = new PublicManager().GET_CURRENT_ROOM().REFRESH_DATA(true, (short) (0x00), (short) (0x00));
        for (BaseControlDevice device : devices) {
            if (device instanceof Sensor) {
                sensors.add(device);
            }
        }
        return sensors;
    }

    public static List<BaseControlDevice> obtainCanMotionSensor() {
        List<BaseControlDevice> sensors = new ArrayList<>();
        List<BaseControlDevice> devices = new PublicManager().GET_CURRENT_ROOM().REFRESH_DATA(true, (short) (0x00), (short) (0x00));
        for (BaseControlDevice device : devices) {
            if (device instanceof Sensor) {
                // Sensors implementing IMethod_NoMotion are left out, so only motion-capable
                // sensors are returned.
                if (!(device instanceof IMethod_NoMotion)) {
                    sensors.add(device);
                }
            }
        }
        return sensors;
    }
}
