/*
 * Fills the widgets of a device row or header from a BLE device model. The long deviceAdapter
 * overload does all the work: it writes the SKU, label, signal strength, name and MAC or default
 * name, then a status text, a fault badge and an icon. The status text reflects on/off or motion,
 * the badge is decoded from the device state byte, and the icon is picked from the concrete device
 * class plus its online, brightness or on/off state. The three shorter overloads forward to it
 * with nulls and fixed flags, so a layout only supplies the views it has. skuControlAdapter is
 * separate and sets a static icon and name for a control page header. No state is kept between
 * calls; each call reads the device getters and writes the views.
 */
package com.ixvizo.eu.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.sdk.bleinterface.IMethod_Light;
import com.ixvizo.sdk.bleinterface.IMethod_NoMotion;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Light;
import com.ixvizo.sdk.device.LightBleDownTown;
import com.ixvizo.sdk.device.LightBleHighbay;
import com.ixvizo.sdk.device.LightBlePanel;
import com.ixvizo.sdk.device.LightBlePlatformSpotLight;
import com.ixvizo.sdk.device.LightBleSpot;
import com.ixvizo.sdk.device.LightBleWaterProof;
import com.ixvizo.sdk.device.LightCTControlBox;
import com.ixvizo.sdk.device.LightCommercialMin1;
import com.ixvizo.sdk.device.LightCommercialMin10;
import com.ixvizo.sdk.device.LightCurtainMotor;
import com.ixvizo.sdk.device.LightCurtainMotorOpenClose;
import com.ixvizo.sdk.device.LightCurtainMotorRoller;
import com.ixvizo.sdk.device.LightCurtainMotorShutter;
import com.ixvizo.sdk.device.LightLima;
import com.ixvizo.sdk.device.LightOnlySwitch;
import com.ixvizo.sdk.device.LightOnlySwitchCommercialSwitch;
import com.ixvizo.sdk.device.LightTrackControlBox;
import com.ixvizo.sdk.device.LightZenith;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.PanelEuScene;
import com.ixvizo.sdk.device.PanelEuScene2Keys;
import com.ixvizo.sdk.device.PanelEuScene4Keys;
import com.ixvizo.sdk.device.PanelEuScene6Keys;
import com.ixvizo.sdk.device.SensorDaylightCO2;
import com.ixvizo.sdk.device.SensorDaylightPM25;
import com.ixvizo.sdk.device.SensorMotionDaylight;
import com.ixvizo.sdk.device.SensorMotionDaylightMicrowave;
import com.ixvizo.sdk.device.SensorMotionDaylightTOF;

/**
 * Holds no fields, so one instance can serve any number of rows. In every method the order of the
 * instanceof tests decides which branch a device takes, because the first matching type wins.
 */
public class DeviceAdapterUtil {

    /**
     * 适配设备绑定，分组中的图标和连接状态显示工具类
     *
     * @param txWindowSkuMac showMac为true时显示MAC地址，否则显示默认名称
     */
    public void deviceAdapter(Context context, BaseControlDevice bd, ImageView iv, TextView txWindowSkuMac,
                              TextView txWindowName, TextView stateTxt, final LinearLayout brightLayout, boolean showMac, ImageView itemiverror, TextView itemtvrssi, boolean Rssistate, TextView labeltxt, TextView skutxt) {
        // The SKU is shown as "SKU:" followed by SkuTransform.mergeClassSku of the product class
        // and SKU, and only when the caller supplied that view.
        if (null != skutxt) {
            skutxt.setText("SKU:" + SkuTransform.mergeClassSku(bd.getProductClass(), bd.getProductSku()));
        }
        // A null or empty label falls back to the localized R.string.label_text, so the view never
        // shows blank.
        if (labeltxt != null) {
            String label = bd.getLabel();
            labeltxt.setText(label == null || label.equals("") ? context.getString(R.string.label_text): label);
        }

        // The text is written even when Rssistate hides the view, so showing it later needs no new
        // data; for example, an RSSI of -60 gives "-60 db".
        if (null != itemtvrssi) {
            itemtvrssi.setText(String.valueOf(bd.getRssi()) + " db");
            itemtvrssi.setVisibility(Rssistate ? View.VISIBLE : View.GONE);
        }
        if (null != txWindowName) {
            txWindowName.setText(bd.getDeviceName());
        }
        // txWindowSkuMac has no null check, so every caller must pass a real view; each overload
        // below forwards its skuMac argument here. showMac also decides further down whether icons
        // show live online state.
        if (showMac) {
            txWindowSkuMac.setText(bd.getMac());
        } else {
            txWindowSkuMac.setText(bd.getDefaultName());
        }
        // The extra layout is visible only when the device is an instance of SensorMotionDaylight;
        // every other device hides it.
        if (null != brightLayout) {
            if (bd instanceof SensorMotionDaylight) {
                brightLayout.setVisibility(View.VISIBLE);
            } else {
                brightLayout.setVisibility(View.GONE);
            }
        }
        // Curtain motors are tested before Light, so a curtain motor that is also a Light never
        // shows an on/off text.
        if (null != stateTxt) {
            if (bd instanceof LightCurtainMotor) {
                stateTxt.setVisibility(View.GONE);
            } else if (bd instanceof Light) {
                Light light = (Light) bd;
                // An offline light hides the status text instead of showing a stale on or off
                // value.
                if (light.isOnline()) {
                    stateTxt.setVisibility(View.VISIBLE);
                    int bright = light.getBright();
                    // Brightness decides on or off. A bright of 0 or less gives "off" and a
                    // disabled view, while a bright of 30 gives "on" and an enabled view.
                    if (bright > 0) {
                        stateTxt.setText(context.getString(R.string.on));
                        stateTxt.setEnabled(true);
                    } else {
                        stateTxt.setText(context.getString(R.string.off));
                        stateTxt.setEnabled(false);
                    }
                    // For an on/off-only switch, the onOff value overwrites the result just set
                    // from brightness. A switch reporting bright 0 but onOff 1 therefore ends up
                    // showing "on".
                    if (light instanceof LightOnlySwitch) {
                        LightOnlySwitch lightt = (LightOnlySwitch) light;
                        int onOff = lightt.getOnOff();
                        if (onOff > 0) {
                            stateTxt.setText(context.getString(R.string.on));
                            stateTxt.setEnabled(true);
                        } else {
                            stateTxt.setText(context.getString(R.string.off));
                            stateTxt.setEnabled(false);
                        }
                    }
                } else {
                    stateTxt.setVisibility(View.GONE);
                }
            } else if (bd instanceof IMethod_NoMotion) {
                stateTxt.setVisibility(View.GONE);
            } else if (bd instanceof SensorMotionDaylight) {
                SensorMotionDaylight motionDaylight = (SensorMotionDaylight) bd;
                if (motionDaylight.isOnline()) {
                    stateTxt.setVisibility(View.VISIBLE);
                    // An online motion sensor shows "motion" and enables the view while isPeopleIn
                    // is true; otherwise it shows "none" and disables the view.
                    if (motionDaylight.isPeopleIn()) {
                        stateTxt.setText(context.getString(R.string.motion));
                        stateTxt.setEnabled(true);
                    } else {
                        stateTxt.setText(context.getString(R.string.none));
                        stateTxt.setEnabled(false);
                    }
                } else {
                    stateTxt.setVisibility(View.GONE);
                }
            } else {
                stateTxt.setVisibility(View.GONE);
            }
        }
        // The badge mostly reads only the high nibble of getState(), so the low four bits never
        // change the choice. For example, a state of 0x35 masks to 0x30, which for a Panel shows
        // the low battery image.
        if (null != itemiverror) {
            if (bd instanceof Panel) {
                if ((bd.getState() & 0xf0) == 0x30) {
                    itemiverror.setImageResource(R.drawable.low_battery);
                    itemiverror.setVisibility(View.VISIBLE);
                } else {
                    itemiverror.setVisibility(View.GONE);
                }
            } else if (bd instanceof Light) {
                // Curtain motors are tested before the generic light codes because for them 0x50
                // means a blocked motor. For example, a state of 0x52 masks to 0x50 and shows
                // motor_block, while 0x1X shows the fault icon.
                if (bd instanceof LightCurtainMotor) {
                    if ((bd.getState() & 0xf0) == 0x50) {
                        itemiverror.setImageResource(R.drawable.motor_block);
                        itemiverror.setVisibility(View.VISIBLE);
                    } else if ((bd.getState() & 0xf0) == 0x10) {
                        itemiverror.setImageResource(R.drawable.fault_icon);
                        itemiverror.setVisibility(View.VISIBLE);
                    } else {
                        itemiverror.setVisibility(View.GONE);
                    }
                } else if (bd instanceof LightOnlySwitchCommercialSwitch) {
                    if ((bd.getState() & 0xf0) == 0x50) {
                        itemiverror.setImageResource(R.drawable.over_power_icon);
                        itemiverror.setVisibility(View.VISIBLE);
                    } else if ((bd.getState() & 0xf0) == 0x10) {
                        itemiverror.setImageResource(R.drawable.fault_icon);
                        itemiverror.setVisibility(View.VISIBLE);
                    } else if ((bd.getState() & 0xf0) == 0x20) {
                        itemiverror.setImageResource(R.drawable.relay_end_icon);
                        itemiverror.setVisibility(View.VISIBLE);
                    } else {
                        itemiverror.setVisibility(View.GONE);
                    }
                } else if (bd instanceof LightCTControlBox) {
                    // The CT control box compares the whole state value, not a nibble. 251 shows
                    // relay end and 254 shows a fault, and any other value defers to
                    // isStateNormal. Both 251 (0xFB) and 254 (0xFE) mask to 0xF0, so the nibble
                    // tests used for other lights would not separate them.
                    if (bd.getState() == 251) {
                        itemiverror.setImageResource(R.drawable.relay_end_icon);
                        itemiverror.setVisibility(View.VISIBLE);
                    } else if (bd.getState() == 254) {
                        itemiverror.setImageResource(R.drawable.fault_icon);
                        itemiverror.setVisibility(View.VISIBLE);
                    } else {
                        LightCTControlBox lightCTControlBox = (LightCTControlBox) bd;
                        if (!lightCTControlBox.isStateNormal()) {
                            itemiverror.setImageResource(R.drawable.fault_icon);
                            itemiverror.setVisibility(View.VISIBLE);
                        } else {
                            itemiverror.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // The remaining lights map nibble 0x10 to fault, 0x20 to relay end and 0x30 to
                    // light_close. For example, a state of 0x23 shows relay_end_icon, and a state
                    // of 0x00 hides the badge.
                    if ((bd.getState() & 0xf0) == 0x10) {
                        itemiverror.setImageResource(R.drawable.fault_icon);
                        itemiverror.setVisibility(View.VISIBLE);
                    } else if ((bd.getState() & 0xf0) == 0x20) {
                        itemiverror.setImageResource(R.drawable.relay_end_icon);
                        itemiverror.setVisibility(View.VISIBLE);
                    } else if ((bd.getState() & 0xf0) == 0x30) {
                        itemiverror.setImageResource(R.drawable.light_close);
                        itemiverror.setVisibility(View.VISIBLE);
                    } else {
                        itemiverror.setVisibility(View.GONE);
                    }
                }
            } else {
                // A device that is neither a Panel nor a Light never shows a badge.
                itemiverror.setVisibility(View.GONE);
            }
        }

        // The icon selection starts here. Each branch below sets iv, which has no null check, so
        // callers must always pass it.
        if (bd instanceof LightCurtainMotor) {
            if (bd instanceof LightCurtainMotorShutter) {
                iv.setImageDrawable(ContextCompat.getDrawable(context, bd.isOnline() ? R.drawable.motor_shutter_online : R.drawable.motor_shutter_offline));
            } else if (bd instanceof LightCurtainMotorOpenClose) {
                iv.setImageDrawable(ContextCompat.getDrawable(context, bd.isOnline() ? R.drawable.motor_openclose_online : R.drawable.motor_openclose_offline));
            } else if (bd instanceof LightCurtainMotorRoller) {
                iv.setImageDrawable(ContextCompat.getDrawable(context, bd.isOnline() ? R.drawable.motor_roller_online : R.drawable.motor_roller_offline));
            }
            // A device with a pending notification gets the twinkle animation. Only the Panel
            // branch below also calls clearAnimation when there is no notification.
            if (bd.isGetNotify()) {
                AnimUtil.setImgTwinkle(iv);
            }
        } else if (bd instanceof Panel) {
            // The key-count panel types are tested before the generic PanelEuScene. Any of them
            // that is also a PanelEuScene therefore gets its own 2-, 4- or 6-key image, and only
            // the rest get the eight-key image.
            if (bd instanceof PanelEuScene2Keys) {
                iv.setImageDrawable(ContextCompat.getDrawable(context, bd.isOnline() ? R.drawable.panel_scene_two_online : R.drawable.panel_scene_two_outline));
            } else if (bd instanceof PanelEuScene4Keys) {
                iv.setImageDrawable(ContextCompat.getDrawable(context, bd.isOnline() ? R.drawable.panel_scene_four_online : R.drawable.panel_scene_four_outline));
            } else if (bd instanceof PanelEuScene6Keys) {
                iv.setImageDrawable(ContextCompat.getDrawable(context, bd.isOnline() ? R.drawable.panel_scene_six_online : R.drawable.panel_scene_six_outline));
            } else if (bd instanceof PanelEuScene) {
                iv.setImageDrawable(ContextCompat.getDrawable(context, bd.isOnline() ? R.drawable.panel_scene_eight_online : R.drawable.panel_scene_eight_outline));
            }
            if (bd.isGetNotify()) {
                AnimUtil.setImgTwinkle(iv);
            } else {
                iv.clearAnimation();
            }
        } else if (bd instanceof SensorDaylightCO2) {
            if (showMac) {
                SensorDaylightCO2 sensorDaylightCO2 = (SensorDaylightCO2) bd;
                if (sensorDaylightCO2.isOnline()) {
                    iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_co2));
                } else {
                    iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_co2_off));
                }
            } else {
                iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_co2));
            }
        } else if (bd instanceof SensorDaylightPM25) {
            if (showMac) {
                SensorDaylightPM25 sensorDaylightPM25 = (SensorDaylightPM25) bd;
                if (sensorDaylightPM25.isOnline()) {
                    iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_pm25));
                } else {
                    iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_pm25_off));
                }
            } else {
                iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_pm25));
            }
        } else if (bd instanceof SensorMotionDaylightTOF) {
            if (showMac) {
                SensorMotionDaylightTOF sensorMotionDaylightTOF = (SensorMotionDaylightTOF) bd;
                if (sensorMotionDaylightTOF.isOnline()) {
                    iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_tof));
                } else {
                    iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_tof_off));
                }
            } else {
                iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_tof));
            }
            if (bd.isGetNotify()) {
                AnimUtil.setImgTwinkle(iv);
            }
        } else if (bd instanceof SensorMotionDaylightMicrowave) {
            if (showMac) {
                SensorMotionDaylightMicrowave sensorMotionDaylightMicrowave = (SensorMotionDaylightMicrowave) bd;
                if (sensorMotionDaylightMicrowave.isOnline()) {
                    iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_microwave));
                } else {
                    iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_microwave_off));
                }
            } else {
                iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_microwave));
            }
            if (bd.isGetNotify()) {
                AnimUtil.setImgTwinkle(iv);
            }
        } else if (bd instanceof SensorMotionDaylight) {
            if (showMac) {
                SensorMotionDaylight sensorMotionDaylight = (SensorMotionDaylight) bd;
                if (sensorMotionDaylight.isOnline()) {
                    iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_sensor));
                } else {
                    iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_sensor_off));
                }
            } else {
                iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_sensor));
            }
            if (bd.isGetNotify()) {
                AnimUtil.setImgTwinkle(iv);
            }
        } else if (bd instanceof Light) {
            // Brightness is read once and shared by every light branch below. The switch branch
            // uses onOff instead.
            Light l = (Light) bd;
            int bright = l.getBright();
            if (l instanceof LightBleDownTown) {
                // A light with showMac has three possible images: online with bright > 0 shows the
                // plain image, online with bright 0 shows the _off image, and offline shows the
                // _offline image. Without showMac the plain image is always shown.
                if (showMac) {
                    if (l.isOnline()) {
                        if (bright > 0) {
                            iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_td));
                        } else {
                            iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_td_off));
                        }
                    } else {
                        iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_td_offline));
                    }
                } else {
                    iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_td));
                }
            } else if (l instanceof LightBlePanel) {
                if (showMac) {
                    if (l.isOnline()) {
                        if (bright > 0) {
                            iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_mbd));
                        } else {
                            iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_mbd_off));
                        }
                    } else {
                        iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_mbd_offline));
                    }
                } else {
                    iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_mbd));
                }
            } else if (l instanceof LightCommercialMin1 || l instanceof LightCommercialMin10) {
                if (showMac) {
                    if (l.isOnline()) {
                        if (bright > 0) {
                            iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_lamp));
                        } else {
                            iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_lamp_off));
                        }
                    } else {
                        iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_lamp_offline));
                    }
                } else {
                    iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_lamp));
                }
            } else if (l instanceof LightCTControlBox) {
                if (showMac) {
                    if (l.isOnline()) {
                        if (bright > 0) {
                            iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_ct));
                        } else {
                            iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_ct_off));
                        }
                    } else {
                        iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_ct_offline));
                    }
                } else {
                    iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_ct));
                }
            } else if (l instanceof LightTrackControlBox) {
                if (showMac) {
                    if (l.isOnline()) {
                        if (bright > 0) {
                            iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_track));
                        } else {
                            iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_track_off));
                        }
                    } else {
                        iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_track_offline));
                    }
                } else {
                    iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_track));
                }
            } else if (l instanceof LightOnlySwitch) {
                // Switches are judged by onOff, not brightness. Only the commercial switch sets an
                // image here, so for other LightOnlySwitch types this call leaves iv as it was.
                // The same holds for a Light that matches none of the listed subclasses.
                LightOnlySwitch lightOnlySwitch = (LightOnlySwitch) l;
                int onOff = lightOnlySwitch.getOnOff();
                if (l instanceof LightOnlySwitchCommercialSwitch) {
                    if (showMac) {
                        if (l.isOnline()) {
                            // With an onOff of 1 an online switch shows switch_on, with 0 it shows
                            // switch_off, and an offline switch shows switch_offline whatever its
                            // onOff value.
                            if (onOff > 0) {
                                iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_switch_on));
                            } else {
                                iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_switch_off));
                            }
                        } else {
                            iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_switch_offline));
                        }
                    } else {
                        iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_switch_on));
                    }
                }
            } else if (l instanceof LightLima) {
                if (showMac) {
                    if (l.isOnline()) {
                        if (bright > 0) {
                            iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_lima));
                        } else {
                            iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_lima_off));
                        }
                    } else {
                        iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_lima_offline));
                    }
                } else {
                    iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_lima));
                }
            } else if (l instanceof LightZenith) {
                if (showMac) {
                    if (l.isOnline()) {
                        if (bright > 0) {
                            iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_zenith));
                        } else {
                            iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_zenith_off));
                        }
                    } else {
                        iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_zenith_offline));
                    }
                } else {
                    iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_zenith));
                }
            } else if (l instanceof LightBleHighbay) {
                if (showMac) {
                    if (l.isOnline()) {
                        if (bright > 0) {
                            iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_highbay));
                        } else {
                            iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_highbay_off));
                        }
                    } else {
                        iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_highbay_offline));
                    }
                } else {
                    iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_highbay));
                }
            } else if (l instanceof LightBleWaterProof) {
                if (showMac) {
                    if (l.isOnline()) {
                        if (bright > 0) {
                            iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_waterproof));
                        } else {
                            iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_waterproof_off));
                        }
                    } else {
                        iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_waterproof_offline));
                    }
                } else {
                    iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_waterproof));
                }
            } else if (l instanceof LightBleSpot || l instanceof LightBlePlatformSpotLight) {
                if (showMac) {
                    if (l.isOnline()) {
                        if (bright > 0) {
                            iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_blespot));
                        } else {
                            iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_blespot_off));
                        }
                    } else {
                        iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_blespot_offline));
                    }
                } else {
                    iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_blespot));
                }
            }
        } else {
            // Devices of any other type follow the opposite rule. With showMac they always show
            // device_light_on; without it they show device_light_off when online and
            // device_light_offline when not.
            if (showMac) {
                iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_light_on));
            } else {
                if (bd.isOnline()) {
                    iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_light_off));
                } else {
                    iv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.device_light_offline));
                }
            }
        }
    }

    /**
     * This overload shows no SKU, and it passes a null RSSI view so no signal strength is written.
     * The caller still controls the MAC-or-name choice, the status text, the extra layout and the
     * badge.
     */
    public void deviceAdapter(Context context, BaseControlDevice bd, ImageView iv, TextView skuMac,
                              TextView txWindowName, TextView stateTxt, LinearLayout aLayout, boolean showmac, ImageView itemiverror, TextView labeltxt) {
        // Passing Rssistate as false has no effect here because the RSSI view is also null.
        deviceAdapter(context, bd, iv, skuMac, txWindowName, stateTxt, aLayout, showmac, itemiverror, null, false, labeltxt, null);
    }

    /**
     * This overload is for rows with only an icon, a MAC or name view, a name and a badge. showMac
     * is fixed to true, so the MAC is shown and icons follow the live online state; status text,
     * layout, label and SKU are skipped.
     */
    public void deviceAdapter(Context context, BaseControlDevice bd, ImageView iv, TextView skuMac, TextView txWindowName, ImageView itemiverror) {
        deviceAdapter(context, bd, iv, skuMac, txWindowName, null, null, true, itemiverror, null, false, null, null);
    }

    /**
     * This overload is for rows with only an icon and text. showMac is fixed to false, so the
     * default name and static icons are shown, and only the SKU line is added.
     */
    public void deviceAdapter(Context context, BaseControlDevice bd, ImageView iv, TextView skuMac, TextView skutxt) {
        deviceAdapter(context, bd, iv, skuMac, null, null, null, false, null, null, false, null, skutxt);
    }

    /**
     * 设备控制页设备图标名称适配方法
     */
    public void skuControlAdapter(TextView skuName, ImageView skuIcon, BaseControlDevice bd) {
        // Devices implementing IMethod_Light get their default name and a fixed image chosen by
        // type, with no online or brightness state. Every other device gets the generic
        // all_control_icon and its device name instead.
        if (bd instanceof IMethod_Light) {
            skuName.setText(bd.getDefaultName());
            if (bd instanceof LightBleDownTown) {
                skuIcon.setImageResource(R.drawable.device_td);
            } else if (bd instanceof LightBlePanel) {
                skuIcon.setImageResource(R.drawable.device_mbd);
            } else if (bd instanceof LightCommercialMin1 || bd instanceof LightCommercialMin10) {
                skuIcon.setImageResource(R.drawable.device_lamp);
            } else if (bd instanceof LightOnlySwitch) {
                // Only the commercial switch sets an icon here, so other on/off switches keep
                // whatever image skuIcon already had.
                if (bd instanceof LightOnlySwitchCommercialSwitch) {
                    skuIcon.setImageResource(R.drawable.device_switch_on);
                }
            } else if (bd instanceof LightLima) {
                skuIcon.setImageResource(R.drawable.device_lima);
            } else if (bd instanceof LightZenith) {
                skuIcon.setImageResource(R.drawable.device_zenith);
            } else if (bd instanceof LightCTControlBox) {
                skuIcon.setImageResource(R.drawable.device_ct);
            } else if (bd instanceof LightTrackControlBox) {
                skuIcon.setImageResource(R.drawable.device_track);
            } else if (bd instanceof LightBleHighbay) {
                skuIcon.setImageResource(R.drawable.device_highbay);
            } else if (bd instanceof LightBleWaterProof) {
                skuIcon.setImageResource(R.drawable.device_waterproof);
            } else if (bd instanceof LightCurtainMotorShutter) {
                skuIcon.setImageResource(R.drawable.motor_shutter_online);
            } else if (bd instanceof LightCurtainMotorOpenClose) {
                skuIcon.setImageResource(R.drawable.motor_openclose_online);
            } else if (bd instanceof LightCurtainMotorRoller) {
                skuIcon.setImageResource(R.drawable.motor_roller_online);
            } else if (bd instanceof LightBleSpot || bd instanceof LightBlePlatformSpotLight) {
                skuIcon.setImageResource(R.drawable.device_blespot);
            }
        } else {
            // Devices that do not implement IMethod_Light show their device name rather than the
            // default name used above.
            skuIcon.setImageResource(R.drawable.all_control_icon);
            skuName.setText(bd.getDeviceName());
        }
    }

}
