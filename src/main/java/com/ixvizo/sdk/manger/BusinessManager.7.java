package com.ixvizo.sdk.manger;
import android.content.Intent;
import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Light;
import com.ixvizo.sdk.device.LightCurtainMotor;
import com.ixvizo.sdk.device.LightCurtainMotorShutter;
import com.ixvizo.sdk.device.PanelVirtual;
import com.ixvizo.sdk.device.Sensor;
import com.ixvizo.sdk.model.ButtonDaylight;
import com.ixvizo.sdk.model.DeviceIfttt;
import com.ixvizo.sdk.model.Ifttt;
import com.ixvizo.sdk.model.IftttDaylight;
import com.ixvizo.sdk.model.IftttMotion;
import com.ixvizo.sdk.model.IftttMotionCutrain;
import com.ixvizo.sdk.model.SensorEvent;
import com.ixvizo.sdk.model.TriggerActionIfttt;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state of one IFTTT rule push, which walks the action devices one at a time through a
 * callback chain. Only one push can run at a time, because a second one would overwrite the index
 * and the failure count.
 */
public class BusinessManager {

    private Ifttt curDeviceIfttt;
    private int netType;
    /**
     * Counts failed sends in a row for the current device. It is reset to 0 whenever the push
     * moves to another device.
     */
    private int setIftttFailTImes;

    /**
     * Index into both getIfttts() and getActionDevices(). The lists are read in step, so the Ifttt
     * at index i is sent to the device at index i.
     */
    private int curSetIftttDeviceNum = 0;


    /**
     * Sends the rule to each action device in turn, saves the rows of each device that confirms,
     * and calls callBack once at the very end.
     */
    private void setIfttt(TriggerActionIfttt triggerActionIfttt, IMsgCallBack callBack) {
        setIftttFailTImes = 0;
        curSetIftttDeviceNum = 0;
        // Throws if getIfttts() is empty, since nothing checks the list before reading index 0.
        curDeviceIfttt = (Ifttt) triggerActionIfttt.getIfttts().get(curSetIftttDeviceNum);
        // Any Ifttt that is not an IftttMotionCutrain needs a Light at the same index, or the cast
        // fails.
        if (curDeviceIfttt instanceof IftttMotionCutrain) {
            ((IftttMotionCutrain) curDeviceIfttt).setRunPercent(((LightCurtainMotor) triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum)).getIftttSettingPercent());
        } else
            curDeviceIfttt.setBright(((Light) triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum)).getBright());
        curDeviceIfttt.setDelayTime(triggerActionIfttt.getDelayParam());
        curDeviceIfttt.setDoId(triggerActionIfttt.getIftttDoId());
        curDeviceIfttt.setGroupNo(triggerActionIfttt.getButton().getGpNo());
        curDeviceIfttt.setMsgId(triggerActionIfttt.getButton().getMsgType());
        curDeviceIfttt.setPara(triggerActionIfttt.getButton().getContent());
        curDeviceIfttt.setRuleTmp1ID(triggerActionIfttt.getRuleTmpId());//规则模版
        curDeviceIfttt.setRuleAttr(triggerActionIfttt.getRuleAttr());//规则属性标识
        //如果属于恒照度传感器，需要个性化设置
        if (curDeviceIfttt instanceof IftttDaylight) {
            LogUtils.d("Jas", "设置的是恒照度传感器");
            ((IftttDaylight) curDeviceIfttt).setDaylightMode(triggerActionIfttt.getDaylightMode());
            ((IftttDaylight) curDeviceIfttt).setSensorThreshold(triggerActionIfttt.getThresHold());
        }
        //如果属于无人传感器，需要个性化设置
        if (curDeviceIfttt instanceof IftttMotion) {
            LogUtils.d("Jas", "设置的是无人调亮度");
            ((IftttMotion) curDeviceIfttt).setNoBodyDim(triggerActionIfttt.getNoBodyDim());
            ((IftttMotion) curDeviceIfttt).setNoBodyOffDelayTime(triggerActionIfttt.getNoBodyOffDelayTime());
            ((IftttMotion) curDeviceIfttt).setCct(((Light) triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum)).getIftttSettingCct());
            ((IftttMotion) curDeviceIfttt).setNoBodyCct(triggerActionIfttt.getNoBodyCct());
        }
        //如果属于电机无人传感器，需要个性化设置
        if (curDeviceIfttt instanceof IftttMotionCutrain) {
            LogUtils.d("Jas", "设置的是电机无人状态");
            ((IftttMotionCutrain) curDeviceIfttt).setNoBodyRunPercent(triggerActionIfttt.getNoBodyRunPercent());//设置百分比
            ((IftttMotionCutrain) curDeviceIfttt).setNoBodyOffDelayTime(255);//关闭延时固定为255
            if (triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum) instanceof LightCurtainMotorShutter) {
                ((IftttMotionCutrain) curDeviceIfttt).setShutterAngel(((LightCurtainMotorShutter) triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum)).getIftttSettingAngel());//设置的角度
                ((IftttMotionCutrain) curDeviceIfttt).setNoBodyShutterAngel(triggerActionIfttt.getNoBodyShutterAngle());//无人状态角度
            }
        }
        //添加触发的传感器设备
        if (triggerActionIfttt.getTriggerDevices() != null && triggerActionIfttt.getTriggerDevices().size() > 0) {
            // Holds one group number per trigger sensor, in getTriggerDevices() order. Each Sensor
            // must have at least one event, and only event 0 is used.
            int[] sensorGpNos = new int[triggerActionIfttt.getTriggerDevices().size()];
            for (int i = 0; i < triggerActionIfttt.getTriggerDevices().size(); i++) {
                SensorEvent sensorEvent = (SensorEvent) ((Sensor) triggerActionIfttt.getTriggerDevices().get(i)).getSensorEvents().get(0);//获取的是第一个触发的事件
                sensorGpNos[i] = sensorEvent.getGpNo();
            }
            curDeviceIfttt.setSensorGpNos(sensorGpNos);
            curDeviceIfttt.setSensorNum(sensorGpNos.length);
        }
        // Called after all the setters above, so the message is built from the final field values.
        curDeviceIfttt.saveToByteMsg();
        LogUtils.d("Jas", "第" + curSetIftttDeviceNum + "个设备设定");
        Intent intent = new Intent("progress_detail");
        // The step text is 1-based: index 0 of 3 devices shows step 1 of 3.
        intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), curSetIftttDeviceNum + 1, triggerActionIfttt.getActionDevices().size()));
        LogUtils.d("Jas", "(step " + (curSetIftttDeviceNum + 1) + " of " + triggerActionIfttt.getActionDevices().size() + ")");
        BroadCastManager.getInstance().sendBroadCast(intent);
        LogUtils.d("Jas", "ruleId = " + curDeviceIfttt.getRuleInstID());
        // Shared by every device in this run, because nextDevice passes the same callback on. It
        // collects the devices that failed all three attempts.
        final List<BaseControlDevice> failDevices = new ArrayList<>();
        ((BaseControlDevice) triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum)).sendIftttSetting(curDeviceIfttt, new IMsgCallBack() {
            @Override
            public void onSuccess(int succode, String content, List<?> objects) {
                // Old rows are removed only after the device confirms, so a device that fails
                // keeps its earlier stored rule.
                DataBaseUtil.deleteDeviceIftttByButtonAndDevice((BaseControlDevice) triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum), triggerActionIfttt.getButton());//存储一次新的，先删除原来的
                //查找原来的ifttt列表与devicelogic列表
                List<DeviceIfttt> deviceIftttList = DataBaseUtil.getBaseControlDeviceIftttByRuleId(curDeviceIfttt.getRuleInstID());
                // The rule row is deleted only when no device link refers to its id any more.
                if (deviceIftttList.size() == 0) {
                    DataBaseUtil.deleteIftttByRuleInstId(curDeviceIfttt.getRuleInstID());//若设备没有使用了，则删除原来的规则
                }
                try {
                    // Blocks the thread delivering this callback for 320 ms before the writes and
                    // the next send.
                    Thread.sleep(320);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Saves one Ifttt row per sensor group number. setSensorGpNo comes before
                // setJsonIfttt so that each save sees that sensor's number.
                if (curDeviceIfttt.getSensorGpNos() != null && curDeviceIfttt.getSensorGpNos().length > 0) {
                    for (int i = 0; i < curDeviceIfttt.getSensorGpNos().length; i++) {
                        curDeviceIfttt.setSensorGpNo(curDeviceIfttt.getSensorGpNos()[i]);
                        //保存ifttts
                        curDeviceIfttt.setJsonIfttt();
                        DataBaseUtil.saveIfttt(curDeviceIfttt, true, null);
                    }
                } else {
                    //保存单线的ifttt
                    curDeviceIfttt.setJsonIfttt();
                    DataBaseUtil.saveIfttt(curDeviceIfttt, true, null);
                }
                // The link rows mirror the Ifttt rows above: one per sensor, or a single row with
                // no sensor number.
                if (curDeviceIfttt.getSensorGpNos() != null && curDeviceIfttt.getSensorGpNos().length > 0) {
                    for (int i = 0; i < curDeviceIfttt.getSensorGpNos().length; i++) {
                        DeviceIfttt deviceIfttt = new DeviceIfttt();
                        deviceIfttt.setDeviceShortId(((BaseControlDevice) triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum)).getShortID());
                        deviceIfttt.setGpNo(curDeviceIfttt.getGroupNo());
                        deviceIfttt.setRuleInstID(curDeviceIfttt.getRuleInstID());//规则表
                        deviceIfttt.setSensorGpNo(curDeviceIfttt.getSensorGpNos()[i]);
                        deviceIfttt.setMsgType(triggerActionIfttt.getButton().getMsgType());
                        deviceIfttt.setContent(triggerActionIfttt.getButton().getContent());
                        DataBaseUtil.saveBaseControlDeviceIfttt(deviceIfttt, true, null);
                    }
                } else {
                    DeviceIfttt deviceIfttt = new DeviceIfttt();
                    deviceIfttt.setDeviceShortId(((BaseControlDevice) triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum)).getShortID());
                    deviceIfttt.setGpNo(curDeviceIfttt.getGroupNo());
                    deviceIfttt.setRuleInstID(curDeviceIfttt.getRuleInstID());//规则表
                    deviceIfttt.setMsgType(triggerActionIfttt.getButton().getMsgType());
                    deviceIfttt.setContent(triggerActionIfttt.getButton().getContent());
                    DataBaseUtil.saveBaseControlDeviceIfttt(deviceIfttt, true, null);
                }
                nextDevice();
            }

            // Resets the failure count, then either prepares and sends the next Ifttt with this
            // same callback, or finishes the run.
            private void nextDevice() {
                setIftttFailTImes = 0;
                // Stops after index size()-1, so getIfttts() must have at least as many entries as
                // getActionDevices().
                if (curSetIftttDeviceNum < triggerActionIfttt.getActionDevices().size() - 1) {
                    curSetIftttDeviceNum++;
                    curDeviceIfttt = (Ifttt) triggerActionIfttt.getIfttts().get(curSetIftttDeviceNum);
                    // This is the same preparation as in setIfttt, so a change to one copy must be
                    // made in the other.
                    if (curDeviceIfttt instanceof IftttMotionCutrain) {
                        ((IftttMotionCutrain) curDeviceIfttt).setRunPercent(((LightCurtainMotor) triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum)).getIftttSettingPercent());
                    } else
                        curDeviceIfttt.setBright(((Light) triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum)).getBright());
                    curDeviceIfttt.setDelayTime(triggerActionIfttt.getDelayParam());
                    curDeviceIfttt.setDoId(triggerActionIfttt.getIftttDoId());
                    curDeviceIfttt.setGroupNo(triggerActionIfttt.getButton().getGpNo());
                    curDeviceIfttt.setMsgId(triggerActionIfttt.getButton().getMsgType());
                    curDeviceIfttt.setPara(triggerActionIfttt.getButton().getContent());
                    curDeviceIfttt.setRuleTmp1ID(triggerActionIfttt.getRuleTmpId());//规则模版
                    curDeviceIfttt.setRuleAttr(triggerActionIfttt.getRuleAttr());//规则属性标识
                    //如果属于恒照度传感器，需要个性化设置
                    if (curDeviceIfttt instanceof IftttDaylight) {
                        LogUtils.d("Jas", "设置的是恒照度传感器");
                        ((IftttDaylight) curDeviceIfttt).setDaylightMode(triggerActionIfttt.getDaylightMode());
                        ((IftttDaylight) curDeviceIfttt).setSensorThreshold(triggerActionIfttt.getThresHold());
                    }
                    //如果属于无人传感器，需要个性化设置
                    if (curDeviceIfttt instanceof IftttMotion) {
                        LogUtils.d("Jas", "设置的是无人调亮度");
                        ((IftttMotion) curDeviceIfttt).setNoBodyDim(triggerActionIfttt.getNoBodyDim());
                        ((IftttMotion) curDeviceIfttt).setNoBodyOffDelayTime(triggerActionIfttt.getNoBodyOffDelayTime());
                        ((IftttMotion) curDeviceIfttt).setCct(((Light) triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum)).getIftttSettingCct());
                        ((IftttMotion) curDeviceIfttt).setNoBodyCct(triggerActionIfttt.getNoBodyCct());
                    }
                    //如果属于电机无人传感器，需要个性化设置
                    if (curDeviceIfttt instanceof IftttMotionCutrain) {
                        LogUtils.d("Jas", "设置的是电机无人状态");
                        ((IftttMotionCutrain) curDeviceIfttt).setNoBodyRunPercent(triggerActionIfttt.getNoBodyRunPercent());//设置百分比
                        ((IftttMotionCutrain) curDeviceIfttt).setNoBodyOffDelayTime(255);//关闭延时固定为255
                        if (triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum) instanceof LightCurtainMotorShutter) {
                            ((IftttMotionCutrain) curDeviceIfttt).setShutterAngel(((LightCurtainMotorShutter) triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum)).getIftttSettingAngel());//设置的角度
                            ((IftttMotionCutrain) curDeviceIfttt).setNoBodyShutterAngel(triggerActionIfttt.getNoBodyShutterAngle());//无人状态角度
                        }
                    }
                    //添加触发的传感器设备
                    if (triggerActionIfttt.getTriggerDevices() != null && triggerActionIfttt.getTriggerDevices().size() > 0) {
                        int[] sensorGpNos = new int[triggerActionIfttt.getTriggerDevices().size()];
                        for (int i = 0; i < triggerActionIfttt.getTriggerDevices().size(); i++) {
                            SensorEvent sensorEvent = (SensorEvent) ((Sensor) triggerActionIfttt.getTriggerDevices().get(i)).getSensorEvents().get(0);//获取的是第一个触发的事件
                            sensorGpNos[i] = sensorEvent.getGpNo();
                        }
                        curDeviceIfttt.setSensorGpNos(sensorGpNos);
                        curDeviceIfttt.setSensorNum(sensorGpNos.length);
                    }
                    curDeviceIfttt.saveToByteMsg();
                    LogUtils.d("Jas", "第" + curSetIftttDeviceNum + "个设备设定");
                    Intent intent = new Intent("progress_detail");
                    intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), curSetIftttDeviceNum + 1, triggerActionIfttt.getActionDevices().size()));
                    BroadCastManager.getInstance().sendBroadCast(intent);
                    LogUtils.d("Jas", "(step " + (curSetIftttDeviceNum + 1) + " of " + triggerActionIfttt.getActionDevices().size() + ")");
                    LogUtils.d("Jas", "ruleId = " + curDeviceIfttt.getRuleInstID());
                    ((BaseControlDevice) triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum)).sendIftttSetting(curDeviceIfttt, this);
                } else {
                    // All buttons of the current panel take the rule id of the first Ifttt. The
                    // current device must be a PanelVirtual whose buttons are all ButtonDaylight.
                    if (triggerActionIfttt.getButton() instanceof ButtonDaylight) {
                        PanelVirtual curPanel = (PanelVirtual) DeviceManager.getInstance().getCurrentDevice();
                        for (int i = 0; i < curPanel.getButtons().size(); i++) { //更新面板各按键的RuleInstID
                            ButtonDaylight curButton = (ButtonDaylight) curPanel.getButtons().get(i);
                            curButton.setRuleInstID(((Ifttt) triggerActionIfttt.getIfttts().get(0)).getRuleInstID());
                        }
                    }
                    try {
                        // Waits 5 s on the callback thread before reporting the result.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Reports 200 only if every device succeeded. Otherwise it reports 901 with
                    // the failed devices, even when others succeeded.
                    if (failDevices.size() == 0) {
                        if (DeviceManager.getInstance().getConnectDevice() != null) {
                            DeviceManager.getInstance().getConnectDevice().allDeviceNotify();
                        }
                        callBack.onSuccess(200, null, null);
                    } else {
                        callBack.onFail(901, null, failDevices);
                    }
                }
            }

            @Override
            public void onFail(int failcode, String content, List<?> objects) {
                try {
                    Thread.sleep(320);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Allows three attempts in all: failures 1 and 2 resend, and the third gives up.
                setIftttFailTImes++;
                if (setIftttFailTImes < 3) {
                    LogUtils.d("Jas", "重试第" + curSetIftttDeviceNum + "个设定ifttt");
                    ((BaseControlDevice) triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum)).sendIftttSetting(curDeviceIfttt, this);
                } else {
                    // Reset so that the next device starts its own count.
                    setIftttFailTImes = 0;
                    LogUtils.d("Jas", "失败设备：" + ((BaseControlDevice) triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum)).getMac());
                    failDevices.add(triggerActionIfttt.getActionDevices().get(curSetIftttDeviceNum));
                    nextDevice();
                }
            }
        });
    }


    /**
     * Calls a scene on all groups through the connected device, reconnecting first when the link
     * is not in state 1. callBack may be null, and every use is guarded.
     */
    public void allGroupCallScene(final int gpNo, final int scene, final IMsgCallBack callBack) {
        // Registered before any early return, so it stays set under 18 even when 903 is reported.
        OPGATTAdapter.getInstance().setTopCallBack(18, callBack);
        netType = 1;
        getInstance().setCurrentTarget(18);
        getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        // An active scan (state 1) ends the call at once with 903.
        if (OPScanAdapter.getInstance().getScanState() == 1) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        // Connect state 0 also ends the call with 903, without trying to reconnect.
        if (OPGATTAdapter.getInstance().getConnectState() == 0) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        // Any state other than 1 forces a disconnect and a fresh scan and connect before the
        // command is sent.
        if (OPGATTAdapter.getInstance().getConnectState() != 1) {
            OPGATTAdapter.getInstance().setGattConnectStateType(2);
            OPGATTAdapter.getInstance().disConnect();
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int code, String content, List<?> objects) {
                    // Success here only means the link is back. The command is sent now, and the
                    // call fails with 903 if no device is connected.
                    if (DeviceManager.getInstance().getConnectDevice() != null) {
                        DeviceManager.getInstance().getConnectDevice().allGroupCallScene(gpNo, scene);
                        if (callBack != null) {
                            callBack.onSuccess(code, content, objects);
                        }
                    } else if (callBack != null) {
                        callBack.onFail(903, null, null);
                    }
                }

                @Override
                public void onFail(int code, String content, List<?> objects) {
                    if (callBack != null) {
                        callBack.onFail(code, content, objects);
                    }
                }
            }, 5000, 3);
        } else {
            // Registers callBack again under the current target, which was just set to 18.
            OPGATTAdapter.getInstance().setTopCallBack(getInstance().getCurrentTarget(), callBack);
            if (DeviceManager.getInstance().getConnectDevice() != null) {
                DeviceManager.getInstance().getConnectDevice().allGroupCallScene(gpNo, scene);
                // Reported as soon as the command is handed to the device, with no reply awaited.
                if (callBack != null) {
                    callBack.onSuccess(200, null, null);
                }
            } else if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        }
    }

}
