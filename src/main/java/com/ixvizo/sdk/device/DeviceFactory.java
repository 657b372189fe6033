/*
 * Lazily builds one shared factory that turns a device's sku code into a new device object of the
 * matching subclass; two sku codes also need the cls code. Callers get the factory from
 * getInstance and then call getDevice once per device. Each call returns a fresh instance rather
 * than a cached one. Any code the switch does not list yields a plain BaseControlDevice, so
 * getDevice never returns null.
 */
package com.ixvizo.sdk.device;

public class DeviceFactory {

    public static DeviceFactory deviceFactory;

    public static DeviceFactory getInstance() {
        // The null check is repeated under the class lock, so a thread that waited on the lock
        // does not create a second factory.
        if (deviceFactory == null) {
            synchronized (DeviceFactory.class) {
                if (deviceFactory == null) {
                    deviceFactory = new DeviceFactory();
                }
            }
        }
        return deviceFactory;
    }

    public BaseControlDevice getDevice(short sku, short cls) {

        synchronized (DeviceFactory.class) {
            // Several codes share one subclass. For example, 0x0000, 0x0105 and 0x0501 all give
            // LightBleDownTown, and SensorMotionDaylight comes from both 0x0102 and 0x0201 with
            // cls 0x0200.
            switch (sku) {
                case 0x0000:
                case 0x0105:
                case 0x0501:
                    return new LightBleDownTown();
                case 0x0001:
                    return new LightCurtainMotorOpenClose();
                case 0x0002:
                    return new LightCurtainMotorShutter();
                case 0x0003:
                    return new LightCurtainMotorRoller();
                case 0x0006:
                    return new PanelVirtualAPP();
                case 0x0007:
                    return new PanelVirtualAuto();
                case 0x0008:
                    return new PanelVirtualDaylight();
                case 0x0102:
                    return new SensorMotionDaylight();
                case 0x0302:
                    return new SensorMotionDaylightMicrowave();
                case 0x0303:
                    return new SensorMotionDaylightTOF();
                case 0x0304:
                    return new SensorDaylightCO2();
                case 0x0306:
                    return new PanelEuScene2Keys();
                case 0x0307:
                    return new PanelEuScene4Keys();
                case 0x0308:
                    return new PanelEuScene6Keys();
                case 0x0502:
                case 0x0509:
                    return new LightBlePanel();
                case 0x0503:
                case 0x0513:
                    return new LightCommercialMin1();
                case 0x0504:
                    return new LightCommercialMin10();
                case 0x0505:
                    return new LightOnlySwitchCommercialSwitch();
                case 0x0506:
                    return new LightZenith();
                case 0x0507:
                    return new LightLima();
                case 0x0508:
                case 0x0518:
                    return new LightCTControlBox();
                case 0x050A:
                    return new LightBleHighbay();
                case 0x050B:
                    return new LightBleWaterProof();
                case 0x050F:
                    return new LightBleSpot();
                case 0x0510:
                    return new LightBlePlatformSpotLight();
                // This sku alone does not fix the type, so cls picks it: cls 0x0200 gives
                // PanelEuScene, 0x0300 gives SensorDaylightPM25, and any other cls falls back to
                // BaseControlDevice.
                case 0x0301:
                    switch (cls) {
                        case 0x0200:
                            return new PanelEuScene();
                        case 0x0300:
                            return new SensorDaylightPM25();
                        default:
                            return new BaseControlDevice();
                    }
                // Same pattern for 0x0201: cls 0x0011 gives LightTrackControlBox, cls 0x0200 gives
                // SensorMotionDaylight, and any other cls gives the base class.
                case 0x0201:
                    switch (cls) {
                        case 0x0011:
                            return new LightTrackControlBox();
                        case 0x0200:
                            return new SensorMotionDaylight();
                        default:
                            return new BaseControlDevice();
                    }
                default:
                    return new BaseControlDevice();
            }
        }
    }
}
