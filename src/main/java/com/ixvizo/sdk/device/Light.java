/*
 * Shared behaviour for dimmable lights. The SEND methods send brightness, RGB and colour
 * temperature commands to the device as small byte bodies through FastPacketUtil, while bright and
 * cct hold the local view of the light. That view is refreshed from device notifications, copied
 * from another light object, or filled from a scene parameter. DELETE removes the device locally,
 * then runs a chain of asynchronous steps (area reload, BLE list reload, rule cleanup, full data
 * update) before answering the caller once.
 */
package com.ixvizo.sdk.device;

import com.ixvizo.sdk.bleinterface.IHttpCallBack;
import com.ixvizo.sdk.bleinterface.IMethod_Light;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.manger.AreaManager;
import com.ixvizo.sdk.manger.BusinessManager;
import com.ixvizo.sdk.manger.DeviceManager;
import com.ixvizo.sdk.model.SceneModule;
import com.ixvizo.sdk.util.ByteUtil;
import com.ixvizo.sdk.util.FastPacketUtil;
import com.ixvizo.sdk.util.LogUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 文件名：Light
 */

public abstract class Light extends BaseControlDevice implements IMethod_Light {

    public static final short STATE_NORMAL = (short) 0x00;//正常
    public static final short STATE_FAULT = (short) 0x10;//故障
    public static final short STATE_LIFE_END = (short) 0x20;//超寿
    public static final short STATE_LIGHT_FAULT = (short) 0x30;//灯具异常

    protected boolean fadeEnable;//开启渐变
    protected int fadeChangeTime;//渐变延时
    /**
     * Written from byte 7 of a notify body, and on a 0 to 255 scale by updateParam; a value of 0
     * makes getIftttSettingCct report 0xFFFF.
     */
    protected int bright;//调光
    protected int cct;//色温

    public boolean isFadeEnable() {
        return fadeEnable;
    }

    public void setFadeEnable(boolean fadeEnable) {
        this.fadeEnable = fadeEnable;
    }

    public int getFadeChangeTime() {
        return fadeChangeTime;
    }

    public void setFadeChangeTime(int fadeChangeTime) {
        this.fadeChangeTime = fadeChangeTime;
    }

    public int getBright() {
        return bright;
    }

    public void setBright(int bright) {
        this.bright = bright;
    }

    public int getCct() {
        return cct;
    }

    public void setCct(int cct) {
        this.cct = cct;
    }

    @Override
    public void SEND_BRIGHT_SET(int data, IMsgCallBack callBack) {
        LogUtils.d("Jas", "开始亮度设置" + data);
        // The body is one byte, the first byte that short8ToByte returns for the value, sent as
        // command 787.
        byte[] body = new byte[1];
        byte[] bright = ByteUtil.short8ToByte((short) data);

        System.arraycopy(bright, 0, body, 0, 1);
        FastPacketUtil.FastData(this, (short) 787, body, 3000, null);

        return;
    }

    @Override
    public void SEND_BRIGHT_STEP(int controlType, int stepNum, int stepTime, int bright, IMsgCallBack callBack) {
        LogUtils.d("Jas", "开始步长调节亮度" + controlType + " " + stepNum + " " + stepTime + " " + bright);
        // Body layout: byte 0 is the control type, byte 1 the step count, bytes 2 and 3 the step
        // time, and bytes 4 and 5 the target brightness; sent as command 789.
        byte[] body = new byte[6];
        System.arraycopy(ByteUtil.short8ToByte((short) controlType), 0, body, 0, 1);
        System.arraycopy(ByteUtil.short8ToByte((short) stepNum), 0, body, 1, 1);
        System.arraycopy(ByteUtil.shortToByte((short) stepTime), 0, body, 2, 2);
        System.arraycopy(ByteUtil.shortToByte((short) bright), 0, body, 4, 2);
        FastPacketUtil.FastData(this, (short) 789, body, 3000, null);
        return;
    }

    @Override
    public void SEND_RGB_SET(int r, int g, int b, IMsgCallBack callBack) {
        LogUtils.d("Jas", "开始调节RGB " + (short) r + " " + (short) g + " " + (short) b);
        // Three one-byte channels in red, green, blue order, sent as command 791.
        byte[] body = new byte[3];
        System.arraycopy(ByteUtil.short8ToByte((short) r), 0, body, 0, 1);
        System.arraycopy(ByteUtil.short8ToByte((short) g), 0, body, 1, 1);
        System.arraycopy(ByteUtil.short8ToByte((short) b), 0, body, 2, 1);
        FastPacketUtil.FastData(this, (short) 791, body, 3000, null);
        return;
    }

    @Override
    public void SEND_RGB_STEP(int controlType, int stepNumRGB, int stepTimeRGB, int toRed, int toGreen, int toBlue, IMsgCallBack callBack) {
        LogUtils.d("Jas", "开始步长调节RGB " + (short) controlType + " " + (short) stepNumRGB + " " + (short) stepTimeRGB + " " + (short) toRed + " " + (short) toGreen + " " + (short) toBlue);
        // Six one-byte fields; unlike the brightness and colour temperature step commands, the
        // step time here gets one byte rather than two.
        byte[] body = new byte[6];
        System.arraycopy(ByteUtil.short8ToByte((short) controlType), 0, body, 0, 1);
        System.arraycopy(ByteUtil.short8ToByte((short) stepNumRGB), 0, body, 1, 1);
        System.arraycopy(ByteUtil.short8ToByte((short) stepTimeRGB), 0, body, 2, 1);
        System.arraycopy(ByteUtil.short8ToByte((short) toRed), 0, body, 3, 1);
        System.arraycopy(ByteUtil.short8ToByte((short) toGreen), 0, body, 4, 1);
        System.arraycopy(ByteUtil.short8ToByte((short) toBlue), 0, body, 5, 1);
        FastPacketUtil.FastData(this, (short) 793, body, 3000, null);
        return;
    }

    @Override
    public void SEND_CCT(int data, IMsgCallBack callBack) {
        LogUtils.d("Jas", "开始调节色温: " + data);
        // Colour temperature goes out as the two bytes from shortToByte, as command 795.
        byte[] body = new byte[2];
        byte[] cct = ByteUtil.shortToByte((short) data);
        System.arraycopy(cct, 0, body, 0, 2);
        FastPacketUtil.FastData(this, (short) 795, body, 3000, null);
        return;
    }

    @Override
    public void SEND_CCT_STEP(int ctrlTypeCct, int stepNumCct, int stepTimeCct, int cct, IMsgCallBack callBack) {
        LogUtils.d("Jas", "开始步长调节色温: " + (short) ctrlTypeCct + " " + (short) stepNumCct + " " + stepTimeCct + " " + cct);
        // Same six-byte layout as SEND_BRIGHT_STEP, with the target colour temperature in bytes 4
        // and 5, but sent as command 904.
        byte[] body = new byte[6];
        System.arraycopy(ByteUtil.short8ToByte((short) ctrlTypeCct), 0, body, 0, 1);
        System.arraycopy(ByteUtil.short8ToByte((short) stepNumCct), 0, body, 1, 1);
        System.arraycopy(ByteUtil.shortToByte((short) stepTimeCct), 0, body, 2, 2);
        System.arraycopy(ByteUtil.shortToByte((short) cct), 0, body, 4, 2);
        FastPacketUtil.FastData(this, (short) 904, body, 3000, null);
        return;
    }


    @Override
    public void processNotify(final byte[] body) {
        // The base class handles the body first. Only a body longer than seven bytes updates
        // brightness, from byte 7, so a null or shorter body leaves bright as it was.
        super.processNotify(body);
        if (body != null && body.length > 7) {
            bright = ByteUtil.byteToShort(body[7]);
        }
    }

    @Override
    public void DELETE(IMsgCallBack callBack, boolean updateToCloud) {

        // The database row and the DeviceManager entry are removed before the pause and the
        // reloads below.
        DataBaseUtil.deleteDevice(Light.this);
        DeviceManager.getInstance().removeBleDevice(Light.this);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        // Each step starts only from the previous step's onSuccess; a failure in the area or BLE
        // list reload goes straight to the caller and ends the chain.
        AreaManager.getInstance().init(new IMsgCallBack() {
            @Override
            public void onSuccess(int succode, String content, List<?> objects) {
                DeviceManager.getInstance().initBleList(new IMsgCallBack() {
                    @Override
                    public void onSuccess(int succode, String content, List<?> objects) {

                        // Rules tied to this device are removed from the database after the BLE
                        // list reload and before the full data update.
                        DataBaseUtil.deleteDeviceIftttByDevice(Light.this);
                        //do update service
                        BusinessManager.getInstance().updateAllDatas(new IHttpCallBack() {
                            @Override
                            public void onSuccess(JSONObject obj, String msg) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // On this path the caller gets code 200 with no content, after a
                                // further 500 ms pause.
                                callBack.onSuccess(200, null, null);
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Only codes 104 and 131 reach the caller as failures; any other
                                // update failure is reported as success 200. The local delete
                                // above is not undone in either case.
                                if (code == 104 || code == 131)
                                    callBack.onFail(code, null, null);
                                else
                                    callBack.onSuccess(200, null, null);
                            }
                        });
                    }

                    @Override
                    public void onFail(int failcode, String content, List<?> objects) {
                        callBack.onFail(failcode, content, objects);
                    }
                });
            }

            @Override
            public void onFail(int failcode, String content, List<?> objects) {
                callBack.onFail(failcode, content, objects);
            }
        });
    }

    @Override
    public void setNotifyInfo(BaseControlDevice myLightRef) {
        // After the base copy, a Light reference also supplies its brightness; cct is not copied
        // here, unlike in keepUserInput.
        super.setNotifyInfo(myLightRef);
        if (myLightRef instanceof Light) {
            this.bright = ((Light) myLightRef).getBright();
        }
    }

    public void SEND_DEL_IFTTT(int ruleId, IMsgCallBack callBack) {
        LogUtils.d("Jas", getMac() + " 单播删除IFTTT: " + ruleId);
        // The rule id is converted by intToByte and sent as command 563, with the caller's
        // callback passed on to FastData.
        byte[] body = ByteUtil.intToByte(ruleId);
        FastPacketUtil.FastData(this, (short) 563, body, 3000, callBack);
    }

    @Override
    public void keepUserInput(BaseControlDevice sourceDevice) {
        // Keeps both brightness and colour temperature when the source is a Light; other device
        // types only get the base copy.
        super.keepUserInput(sourceDevice);
        if (sourceDevice instanceof Light) {
            setBright(((Light) sourceDevice).getBright());
            setCct(((Light) sourceDevice).getCct());
        }
    }

    /**
     * A light with bright 0 reports 0xFFFF instead of its stored colour temperature. For example,
     * bright 0 with cct 4000 gives 65535, and bright 10 gives 4000.
     */
    public int getIftttSettingCct() {
        if (bright == 0)
            return 0xFFFF;
        return cct;
    }

    @Override
    public void updateParam(SceneModule.ModuleLableParam param) {
        // Scene brightness is treated as a percentage and scaled to 0 to 255 with integer
        // division: 50 gives 50*255/100 = 127, and 100 gives 255. Colour temperature is stored
        // unchanged.
        setBright(param.getBright() * 255 / 100);
        setCct(param.getColorTemp());
    }
}
