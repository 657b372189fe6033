package com.ixvizo.eu.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.sdk.device.BaseControlDevice;

/**
 * Fills the status area of a relay / smart-switch screen from the device's last report.
 */
public class DeviceStateUtil {

    /**
     * 同步设备状态：power (W) and total energy (kWh) as last reported; the status from the high
     * nibble of the device state (0x00 OK, 0x10 fault, 0x20 end of life, 0x30 lamp failure, any
     * other value OK, as on the device settings screen) with its prompt line; the grey cover over
     * the area while the device is offline. A null view is skipped.
     */
    public static void sysnDeviceState(Context context, BaseControlDevice device, TextView powerTxt, TextView totalEnergyTxt,
                                       TextView statusPromptTxt, View greyView, TextView statusTxt) {
        if (context == null || device == null) {
            return;
        }
        if (powerTxt != null) {
            powerTxt.setText(String.format(context.getString(R.string.relay_power_value), formatValue(device.getInstantaneousPower())));
        }
        if (totalEnergyTxt != null) {
            totalEnergyTxt.setText(String.format(context.getString(R.string.relay_energy_value), formatValue(device.getEnergy())));
        }

        int statusRes;
        int promptRes = -1;
        boolean isNormal = false;
        switch (device.getState() & 0xf0) {
            case 0x10:
                //故障
                statusRes = R.string.relay_status_fault;
                promptRes = R.string.ct_status_fault_prompt;
                break;
            case 0x20:
                //寿命到期
                statusRes = R.string.relay_status_end_of_life;
                promptRes = R.string.relay_status_end_of_life_prompt;
                break;
            case 0x30:
                //灯具故障
                statusRes = R.string.error_lightfailure;
                promptRes = R.string.error_lightfailure_detail;
                break;
            default:
                //正常
                statusRes = R.string.relay_status_ok;
                isNormal = true;
                break;
        }
        if (statusTxt != null) {
            statusTxt.setText(statusRes);
            statusTxt.setTextColor(context.getResources().getColor(isNormal ? R.color.blue_light : R.color.red_light));
        }
        if (statusPromptTxt != null) {
            if (promptRes != -1) {
                statusPromptTxt.setText(promptRes);
                statusPromptTxt.setVisibility(View.VISIBLE);
            } else {
                statusPromptTxt.setVisibility(View.GONE);
            }
        }
        if (greyView != null) {
            greyView.setVisibility(device.isOnline() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * One decimal, as the device reports tenths: 12.3, and 12 for 12.0.
     */
    private static String formatValue(float value) {
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        return String.format(java.util.Locale.ENGLISH, "%.1f", value);
    }
}
