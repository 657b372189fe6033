package com.ixvizo.eu.util;

import android.content.Context;

import com.ixvizo.eu.R;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Light;
import com.ixvizo.sdk.device.LightCurtainMotor;
import com.ixvizo.sdk.device.LightOnlySwitch;
import com.ixvizo.sdk.device.Warm;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * The device types (product class + SKU) of the current area, for group control in the scene
 * editor.
 */
public class SkuListUtil {

    /**
     * One device per product (class and SKU) in the current area, the first of each in the area's
     * device order. The device stands for its product: its class, SKU and name are shown.
     */
    public static List<BaseControlDevice> skuList() {
        List<BaseControlDevice> skus = new ArrayList<>();
        for (BaseControlDevice device : currentRoomDevices()) {
            boolean isHas = false;
            for (BaseControlDevice sku : skus) {
                if (sku.getProductClass() == device.getProductClass() && sku.getProductSku() == device.getProductSku()) {
                    isHas = true;
                    break;
                }
            }
            if (!isHas) {
                skus.add(device);
            }
        }
        return skus;
    }

    /**
     * The lights and curtain motors of skus (sensors and panels are not in a scene's actions),
     * after a first entry that stands for all of them: product class and SKU -1, named
     * R.string.all_lights.
     */
    public static List<BaseControlDevice> skuOfLightAndDefault(Context context, List<BaseControlDevice> skus) {
        List<BaseControlDevice> result = new ArrayList<>();
        BaseControlDevice all = new BaseControlDevice();
        all.setProductClass((short) -1);
        all.setProductSku((short) -1);
        all.setDeviceName(context.getString(R.string.all_lights));
        result.add(all);
        if (skus != null) {
            for (BaseControlDevice device : skus) {
                if (device instanceof Light) {
                    result.add(device);
                }
            }
        }
        return result;
    }

    /**
     * 全部灯是否都是开关类产品：true when the area has lights (curtain motors aside) and every one
     * of them only switches on and off, so there is no brightness to set.
     */
    public static boolean isAllOnlySwitchLight() {
        boolean hasLight = false;
        for (BaseControlDevice device : currentRoomDevices()) {
            if (device instanceof Light && !(device instanceof LightCurtainMotor)) {
                hasLight = true;
                if (!(device instanceof LightOnlySwitch)) {
                    return false;
                }
            }
        }
        return hasLight;
    }

    /**
     * 是否支持调节色温：true when some device of the area has an adjustable colour temperature.
     */
    public static boolean isSupportAdjustCct() {
        for (BaseControlDevice device : currentRoomDevices()) {
            if (device instanceof Warm) {
                return true;
            }
        }
        return false;
    }

    private static List<BaseControlDevice> currentRoomDevices() {
        Room room = new PublicManager().GET_CURRENT_ROOM();
        if (room == null) {
            return new ArrayList<>();
        }
        return room.REFRESH_DATA(true, (short) 0, (short) 0);
    }
}
