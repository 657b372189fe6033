/*
 * Holds the class (group type) and SKU codes of each device kind as 16-bit constants, and
 * identifies device kinds from them. Class values are heavily shared across products, so isPanel
 * and isSensor only accept an exact class-and-SKU pair from a fixed list rather than either value
 * alone. isDeviceOfCL classifies an already-built device object by its runtime type instead of by
 * codes. getStringClassSKu turns a pair into a hex string key for map lookups.
 */
package com.ixvizo.sdk.util;

import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Light;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.Sensor;

/**
 * sku 辅助
 */
public class SKUUtil {

    /**
     * 分组类型
     */
    public static final short CLASS_VIRTUAL_DEVICE = 0x3000;

    /**
     * 自定义category和sku
     */
    public static final short SKU_VIRTUAL_PANEL = 0x0007;
    /**
     * CLASS_VIRTUAL_PANEL has the same value 0x0006 as CLASS_APP_PANEL, so only the SKU (0x0007
     * versus 0x0006) tells these two apart.
     */
    public static final short CLASS_VIRTUAL_PANEL = 0x0006;
    public static final short SKU_DAYLIGHT_PANEL = 0x0008;
    /**
     * CLASS_DAYLIGHT_PANEL equals CLASS_VIRTUAL_DEVICE (0x3000), so this class value alone does
     * not identify a daylight panel.
     */
    public static final short CLASS_DAYLIGHT_PANEL = 0x3000;

    /**
     * panel
     */
    public static final short SKU_APP_PANEL = 0x0006;
    public static final short CLASS_APP_PANEL = 0x0006;

    /**
     * 灯
     */
    public static final short SKU_BLE_DOWN_LIGHT = 0x0501;//筒射灯
    public static final short SKU_BLE_PANEL_LIGHT = 0x0502;
    public static final short SKU_BLE_COMMERCIAL_MIN_1_LIGHT =0x0503;//商用筒灯
    public static final short SKU_BLE_PANEL_LIGHT_2ND =0x0509;
    public static final short SKU_BLE_COMMERCIAL_MIN_1_LIGHT_II =0x0513;//商用筒灯
    public static final short SKU_BLE_COMMERCIAL_MIN_10_LIGHT=0x0504;//商用10筒灯
    public static final short SKU_BLE_COMMERCIAL_SWITCH = 0x0505;//商用开关
    public static final short SKU_BLE_ZENITH_LIGHT = 0x0506;//景观天顶灯
    public static final short SKU_BLE_LIMA_LIGHT = 0x0507;//利马筒灯
    public static final short SKU_BLE_CCT_CONTROL_BOX = 0x0508;//色温控制盒
    public static final short SKU_BLE_CCT_CONTROL_BOX_II = 0x0518;//色温控制盒
    public static final short SKU_BLE_HIGHBAY_LIGHT = 0x050a;
    public static final short SKU_BLE_WATERPROOF_LIGHT = 0x050b;//灯
    public static final short SKU_BLE_PLATFORM_SPOT_LIGHT = 0x0510;//云台射灯
    public static final short SKU_BLE_SPOT_LIGHT = 0x050f;//射灯


    /**
     * 组类型
     */
    public static final short CLASS_BLE_DOWN_LIGHT = 0x0016;
    /**
     * Most light classes share 0x0016, and the MIN_1 and MIN_10 commercial lights share 0x0011
     * with the track light control box, so the SKU is what identifies a light product.
     */
    public static final short CLASS_BLE_HIGHBAY_LIGHT = 0x0016;
    public static final short CLASS_BLE_PANEL_LIGHT = 0x0016;
    public static final short CLASS_BLE_COMMERCIAL_MIN_1_LIGHT = 0x0011;
    public static final short CLASS_BLE_COMMERCIAL_MIN_1_LIGHT_II = 0x0016;
    public static final short CLASS_BLE_COMMERCIAL_MIN_10_LIGHT = 0x0011;
    public static final short CLASS_BLE_ZENITH_LIGHT = 0x0016;
    public static final short CLASS_BLE_LIMA_LIGHT = 0x0016;
    public static final short CLASS_BLE_CCT_CONTROL_BOX = 0x0016;
    public static final short CLASS_BLE_CCT_CONTROL_BOX_II = 0x0016;//色温控制盒
    public static final short CLASS_BLE_WATERPROOF_LIGHT = 0x0016;
    public static final short CLASS_BLE_PLATFORM_SPOT_LIGHT = 0x0016;//云台射灯
    public static final short CLASS_BLE_SPOT_LIGHT = 0x0016;//射灯

    /**
     * 开关
     */
    public static final short CLASS_BLE_COMMERCIAL_SWITCH = 0x0010;

    /**
     * 窗帘电机
     */
    public static final short SKU_BLE_CURTAIN_MOTOR_OPEN_CLOSE = 0x0001;
    public static final short SKU_BLE_CURTAIN_MOTOR_SHUTTER = 0x0002;
    public static final short SKU_BLE_CURTAIN_MOTOR_ROLLER = 0x0003;
    /**
     * All three curtain motor variants share class 0x0021 and differ only by SKU.
     */
    public static final short CLASS_BLE_CURTAIN_MOTOR_OPEN_CLOSE = 0X0021;
    public static final short CLASS_BLE_CURTAIN_MOTOR_SHUTTER = 0x0021;
    public static final short CLASS_BLE_CURTAIN_MOTOR_ROLLER = 0x0021;


    /**
     * panel
     */
    public static final short SKU_BLE_PANEL = 0x0301;
    public static final short SKU_BLE_PANEL_2KEY = 0x0306;
    public static final short SKU_BLE_PANEL_4KEY = 0x0307;
    public static final short SKU_BLE_PANEL_6KEY = 0x0308;
    /**
     * All four panel variants use class 0x0200, which is also CLASS_BLE_PIR_DAYLIGHT_SENSOR, so
     * isPanel and isSensor must check the SKU to separate them.
     */
    public static final short CLASS_BLE_PANEL = 0x0200;
    public static final short CLASS_BLE_PANEL_2KEY = 0x0200;
    public static final short CLASS_BLE_PANEL_4KEY = 0x0200;
    public static final short CLASS_BLE_PANEL_6KEY = 0x0200;

    /**
     * sensor
     */
    public static final short SKU_BLE_PIR_DAYLIGHT_SENSOR = 0x0201;
    public static final short CLASS_BLE_PIR_DAYLIGHT_SENSOR = 0x0200;

    /**
     * SKU 0x0301 is also SKU_BLE_PANEL; only the class differs (0x0300 here, 0x0200 for the
     * panel).
     */
    public static final short SKU_BLE_PIR_DAYLIGHT_SENSOR_PM25 = 0x0301;
    public static final short CLASS_BLE_PIR_DAYLIGHT_SENSOR_PM25 = 0x0300;
    /**
     * SKU 0x0201 is also SKU_BLE_PIR_DAYLIGHT_SENSOR; the class 0x0011 versus 0x0200 keeps them
     * apart.
     */
    public static final short SKU_BLE_TRACK_LIGHT_CONTROL_BOX = 0x0201;
    public static final short CLASS_BLE_TRACK_LIGHT_CONTROL_BOX = 0x0011;

    public static final short SKU_BLE_PIR_DAYLIGHT_SENSOR_MICROWAVE = 0x0302;
    public static final short CLASS_BLE_PIR_DAYLIGHT_SENSOR_MICROWAVE = 0x0300;
    public static final short SKU_BLE_PIR_DAYLIGHT_SENSOR_CO2 = 0x0304;
    public static final short CLASS_BLE_PIR_DAYLIGHT_SENSOR_CO2 = 0x0300;
    public static final short SKU_BLE_PIR_DAYLIGHT_SENSOR_TOF = 0x0303;
    public static final short CLASS_BLE_PIR_DAYLIGHT_SENSOR_TOF = 0x0300;


    /**
     * 获取class和sku的String类型,用于遍历Map,查找名字
     */
    public static String getStringClassSKu(short CLass, short SKu) {
        // Each short is widened to int and written in lowercase hex with no padding or separator.
        // For example, class 0x0016 and SKU 0x0501 give "16" + "501" = "16501". A negative short
        // (0x8000 or above) sign-extends and yields eight digits starting with "ffff".
        return Integer.toHexString(CLass) + Integer.toHexString(SKu);
    }


    /**
     * Returns true only for Light, Panel or Sensor instances (or their subclasses); a null device
     * fails every instanceof test and returns false.
     */
    public static boolean isDeviceOfCL(BaseControlDevice device) {
        return device instanceof Light
                || device instanceof Panel
                || device instanceof Sensor;
    }

    /**
     * 是否是面板
     *
     * @param classes class
     * @param sku     sku
     * @return true if it is a panel, else false
     */
    public static boolean isPanel(short classes, short sku) {
        // True only for one of the four listed class/SKU pairs. For example, (0x0200, 0x0307) is
        // the 4-key panel and returns true. (0x0300, 0x0301) returns false even though 0x0301 is a
        // panel SKU, and isSensor matches it as the PM2.5 sensor instead.
        return  (classes == SKUUtil.CLASS_BLE_PANEL && sku == SKUUtil.SKU_BLE_PANEL) ||
                (classes == SKUUtil.CLASS_BLE_PANEL_2KEY && sku == SKUUtil.SKU_BLE_PANEL_2KEY) ||
                (classes == SKUUtil.CLASS_BLE_PANEL_4KEY && sku == SKUUtil.SKU_BLE_PANEL_4KEY) ||
                (classes == SKUUtil.CLASS_BLE_PANEL_6KEY && sku == SKUUtil.SKU_BLE_PANEL_6KEY);
    }

    /**
     * 是否是传感器
     *
     * @param classes class
     * @param sku     sku
     * @return true if it is a sensor, else false.
     */
    public static boolean isSensor(short classes, short sku) {
        // Matches five exact pairs. For example, (0x0200, 0x0201) returns true, while (0x0011,
        // 0x0201), the track light control box code with the same SKU, returns false because its
        // class differs.
        return (classes == CLASS_BLE_PIR_DAYLIGHT_SENSOR && sku == SKU_BLE_PIR_DAYLIGHT_SENSOR) ||
                (classes == CLASS_BLE_PIR_DAYLIGHT_SENSOR_MICROWAVE && sku == SKU_BLE_PIR_DAYLIGHT_SENSOR_MICROWAVE) ||
                (classes == CLASS_BLE_PIR_DAYLIGHT_SENSOR_CO2 && sku == SKU_BLE_PIR_DAYLIGHT_SENSOR_CO2) ||
                (classes == CLASS_BLE_PIR_DAYLIGHT_SENSOR_TOF && sku == SKU_BLE_PIR_DAYLIGHT_SENSOR_TOF) ||
                (classes == SKUUtil.CLASS_BLE_PIR_DAYLIGHT_SENSOR_PM25 && sku == SKUUtil.SKU_BLE_PIR_DAYLIGHT_SENSOR_PM25);
    }
}
