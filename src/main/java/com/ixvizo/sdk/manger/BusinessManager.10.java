package com.ixvizo.sdk.manger;

import android.content.Intent;
import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.SensorMotionDaylight;
import com.ixvizo.sdk.model.Button;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs business actions such as group brightness steps, button clicks, sensor delay settings,
 * device notifications, adding or removing devices in groups, and deleting rules, each
 * gated on scan and connection state.
 */
public class BusinessManager {
    /**
     * Index into the device list of the running addRemoveDevices batch. It also drives the
     * progress step text.
     */
    private int nowOneByOneNum;
    /**
     * Devices whose add or remove failed in the running batch. The list is handed to the caller as
     * the failure data.
     */
    private ArrayList<BaseControlDevice> failDealDevices;
    private int netType;

    /**
     * Steps the brightness of every device in group groupNo. Up sends direction 0x00 and down
     * sends 0x01, with the other step arguments fixed. Success is reported right after the command
     * is sent, not on a device reply. callBack must be non-null once the call gets past the state
     * checks.
     */
    public void groupDeviceDimStep(final int groupNo, final boolean up, final IMsgCallBack callBack){
        // These registrations run before the state checks, so even a rejected call replaces the
        // registered top callback and the current target.
        OPGATTAdapter.getInstance().setTopCallBack(15,callBack);
        netType=1;
        getInstance().setCurrentTarget(15);
        getInstance().setPsd((String) SPUtils.get("newpwd",""));
        // A scan already in progress is not waited for; the call fails at once with 903.
        if (OPScanAdapter.getInstance().getScanState()==1){
            if (callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == 0){
            if (callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        // Only connect state 1 sends directly. Any other non-zero state first runs
        // beginScanAndConnect and sends from its success callback, and a scan failure is passed
        // through unchanged.
        if (OPGATTAdapter.getInstance().getConnectState() != 1){
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> subCodeData) {
                    if (up){
                        DeviceManager.getInstance().getConnectDevice().allGroupBrightStep(groupNo,0x00,50,20,1);
                    }else{
                        DeviceManager.getInstance().getConnectDevice().allGroupBrightStep(groupNo,0x01,50,20,1);
                    }
                    callBack.onSuccess(succode,content,subCodeData);
                }

                @Override
                public void onFail(int failcode, String content, List<?> subCodeData) {
                    callBack.onFail(failcode,content,subCodeData);
                }
            },5000,3);
            return;
        }
        if (up){
            DeviceManager.getInstance().getConnectDevice().allGroupBrightStep(groupNo,0x00,50,20,1);
        }else{
            DeviceManager.getInstance().getConnectDevice().allGroupBrightStep(groupNo,0x01,50,20,1);
        }
        callBack.onSuccess(200,null,null);
    }

    /**
     * Sends a click for the given panel button, reconnecting first if needed. Success is reported
     * once the click is issued, and callBack must be non-null on that path.
     */
    public void panelButtonClick(final Button button,final IMsgCallBack callBack){
        OPGATTAdapter.getInstance().setTopCallBack(21,callBack);
        netType=1;
        getInstance().setCurrentTarget(21);
        getInstance().setPsd((String) SPUtils.get("newpwd",""));
        // A scan already in progress is not waited for; the call fails at once with 903.
        if (OPScanAdapter.getInstance().getScanState()==1){
            if (callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == 0){
            if (callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() != 1){
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> subCodeData) {
                    button.BUTTON_CLICK();
                    callBack.onSuccess(succode,content,subCodeData);
                }

                @Override
                public void onFail(int failcode, String content, List<?> subCodeData) {
                    callBack.onFail(failcode,content,subCodeData);
                }
            },5000,3);
            return;
        }
        button.BUTTON_CLICK();
        callBack.onSuccess(200,null,null);
    }

    /**
     * Writes a PIR delay time to the sensor. Sensor success is forwarded unchanged, but any sensor
     * failure is reported as 901 with content and data dropped.
     */
    public void setPirSensorDelayTime(final SensorMotionDaylight sensorMotionDaylight, final int delayTime, final IMsgCallBack callBack){
        OPGATTAdapter.getInstance().setTopCallBack(22,callBack);
        netType=1;
        getInstance().setCurrentTarget(22);
        getInstance().setPsd((String) SPUtils.get("newpwd",""));
        // A scan already in progress is not waited for; the call fails at once with 903.
        if (OPScanAdapter.getInstance().getScanState()==1){
            if (callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == 0){
            if (callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() != 1){
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> subCodeData) {
                    sensorMotionDaylight.sendPirSensorDelayTime(0x00,delayTime,new IMsgCallBack(){
                        @Override
                        public void onSuccess(int succode, String content, List<?> subCodeData) {
                            callBack.onSuccess(succode,content,subCodeData);
                        }

                        @Override
                        public void onFail(int failcode, String content, List<?> subCodeData) {
                            callBack.onFail(901,null,null);
                        }
                    });
                }

                @Override
                public void onFail(int failcode, String content, List<?> subCodeData) {
                    callBack.onFail(failcode,content,subCodeData);
                }
            },5000,3);
            return;
        }
        sensorMotionDaylight.sendPirSensorDelayTime(0x00,delayTime,new IMsgCallBack(){
            @Override
            public void onSuccess(int succode, String content, List<?> subCodeData) {
                callBack.onSuccess(succode,content,subCodeData);
            }

            @Override
            public void onFail(int failcode, String content, List<?> subCodeData) {
                callBack.onFail(901,null,null);
            }
        });
    }

    /**
     * Sends a notify to all devices through the connected device. callBack may be null here
     * because every use of it is guarded. Fails with 903 when no device is connected.
     */
    public void allDeviceNotify(final IMsgCallBack callBack){
        if (callBack != null){
            OPGATTAdapter.getInstance().setTopCallBack(23,callBack);
        }
        netType=1;
        getInstance().setCurrentTarget(23);
        getInstance().setPsd((String) SPUtils.get("newpwd",""));
        if (OPScanAdapter.getInstance().getScanState()==1){
            if (callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == 0){
            if (callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() != 1){
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> subCodeData) {
                    // After a reconnect, success is reported as soon as the notify is sent, with
                    // no 20-second wait. It carries the scan result's code, content and data.
                    if (DeviceManager.getInstance().getConnectDevice() != null) {
                        DeviceManager.getInstance().getConnectDevice().allDeviceNotify();
                        if (callBack != null){
                            callBack.onSuccess(succode,content,subCodeData);
                        }
                    }else {
                        if (callBack != null){
                            callBack.onFail(903,null,null);
                        }
                    }

                }

                @Override
                public void onFail(int failcode, String content, List<?> subCodeData) {
                    if (callBack != null){
                        callBack.onFail(failcode,content,subCodeData);
                    }
                }
            },5000,3);
            return;
        }
        if (DeviceManager.getInstance().getConnectDevice() != null) {
            DeviceManager.getInstance().getConnectDevice().allDeviceNotify();
            //20秒后当前目标仍为通知指令，则回调成功
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(20*1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Success is reported only if no other call has changed the current target
                    // during the 20 seconds. Otherwise this call reports neither success nor
                    // failure. When the callback does fire, it runs on this worker thread, not on
                    // the caller's.
                    if (getInstance().getCurrentTarget() == 23){
                        if (callBack != null) {
                            callBack.onSuccess(200, null, null);
                        }
                    }
                }
            }).start();
        }else {
            if (callBack != null){
                callBack.onFail(903,null,null);
            }
        }

    }

    /**
     * Works like allDeviceNotify but sends the begin-notify to one device. A connected device must
     * exist even though the command is sent through the given device.
     */
    public void singleDeviceNotify(final BaseControlDevice device, final IMsgCallBack callBack){
        if (callBack != null){
            OPGATTAdapter.getInstance().setTopCallBack(23,callBack);
        }
        netType=1;
        getInstance().setCurrentTarget(23);
        getInstance().setPsd((String) SPUtils.get("newpwd",""));
        if (OPScanAdapter.getInstance().getScanState()==1){
            if (callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == 0){
            if (callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() != 1){
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> subCodeData) {
                    if (DeviceManager.getInstance().getConnectDevice() != null) {
                        device.SEND_BEGIN_NOTIFY();
                        if (callBack != null){
                            callBack.onSuccess(succode,content,subCodeData);
                        }
                    }else {
                        if (callBack != null){
                            callBack.onFail(903,null,null);
                        }
                    }

                }

                @Override
                public void onFail(int failcode, String content, List<?> subCodeData) {
                    if (callBack != null){
                        callBack.onFail(failcode,content,subCodeData);
                    }
                }
            },5000,3);
            return;
        }
        if (DeviceManager.getInstance().getConnectDevice() != null) {
            device.SEND_BEGIN_NOTIFY();
            //20秒后当前目标仍为通知指令，则回调成功
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(20*1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Same rule as the all-device notify. A target change within the 20 seconds
                    // means no callback at all, and any callback comes from this worker thread.
                    if (getInstance().getCurrentTarget() == 23){
                        if (callBack != null) {
                            callBack.onSuccess(200, null, null);
                        }
                    }
                }
            }).start();
        }else {
            if (callBack != null){
                callBack.onFail(903,null,null);
            }
        }

    }

    /**
     * Adds (join true) or removes (join false) each listed device to or from group gpNo, one
     * device at a time. The batch index and failure list are instance fields, so only one batch
     * may run per instance; a second call resets them under the first. Every terminal path resets
     * the current target to -1 before calling back.
     */
    public void addRemoveDevices(final List<BaseControlDevice> devices,
                                 final int gpNo, final boolean join,final IMsgCallBack callBack){
        OPGATTAdapter.getInstance().setTopCallBack(24,callBack);
        this.netType=1;
        getInstance().setCurrentTarget(24);
        getInstance().setPsd((String) SPUtils.get("newpwd",""));
        // The current target is cleared here, unlike in the non-batch methods, so a rejected batch
        // leaves no target set.
        if (OPScanAdapter.getInstance().getScanState()==1){
            setCurrentTarget(-1);
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == 0){
            setCurrentTarget(-1);
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() != 1){
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> subCodeData) {
                    if (DeviceManager.getInstance().getConnectDevice() != null) {
                        nowOneByOneNum = 0;
                        failDealDevices = new ArrayList<>();
                        Intent intent = new Intent("progress_detail");
                        // The step shown is one-based: index 0 of a three-device list shows step 1
                        // of 3.
                        intent.putExtra("key_progress_detail",String.format(BLEApplication.getInstance().getString(R.string.step),nowOneByOneNum+1,devices.size()));
                        BroadCastManager.getInstance().sendBroadCast(intent);
                        LogUtils.d("Jas","all (step "+(nowOneByOneNum+1)+" of "+devices.size()+")");
                        // An empty list ends here with success and the same empty list, and
                        // addDelGroup is never called.
                        if (devices.size() == 0){
                            setCurrentTarget(-1);
                            callBack.onSuccess(200, null, devices);
                            return;
                        }
                        addDelGroup(devices.get(nowOneByOneNum),join,gpNo,0,new IMsgCallBack() {
                            @Override
                            public void onSuccess(int succode, String content, List<?> subCodeData) {
                                setNextDevice();
                            }

                            @Override
                            public void onFail(int failcode, String content, List<?> subCodeData) {
                                // The failed device must be recorded before setNextDevice
                                // increments the index, or the following device would be listed
                                // instead.
                                failDealDevices.add(devices.get(nowOneByOneNum));
                                setNextDevice();
                            }

                            // Passing this back to addDelGroup makes one callback object drive the
                            // whole batch, so devices are handled strictly one after another,
                            // never in parallel. Example with three devices where the second
                            // fails: steps 1, 2 and 3 are broadcast, the failure list ends as
                            // [second], and the caller gets onFail(901, null, [second]).
                            private void setNextDevice(){
                                nowOneByOneNum++;
                                if (nowOneByOneNum < devices.size()){
                                    Intent intent = new Intent("progress_detail");
                                    intent.putExtra("key_progress_detail",String.format(BLEApplication.getInstance().getString(R.string.step),nowOneByOneNum+1,devices.size()));
                                    BroadCastManager.getInstance().sendBroadCast(intent);
                                    LogUtils.d("Jas","all (step "+(nowOneByOneNum+1)+" of "+devices.size()+")");
                                    addDelGroup(devices.get(nowOneByOneNum),join,gpNo,0,this);
                                }else {
                                    if (failDealDevices.size() == 0){
                                        LogUtils.d("Jas","添加/移除"+devices.size()+"个设备到房间成功");
                                        setCurrentTarget(-1);
                                        callBack.onSuccess(200, null, devices);
                                    }else {
                                        LogUtils.d("Jas",failDealDevices.size()+"个设备添加/移除到房间失败");
                                        setCurrentTarget(-1);
                                        callBack.onFail(901, null,failDealDevices);
                                    }
                                }
                            }
                        });
                    }else {
                        setCurrentTarget(-1);
                        if (callBack != null) {
                            callBack.onFail(903, null, null);
                        }
                    }

                }

                @Override
                public void onFail(int failcode, String content, List<?> subCodeData) {
                    setCurrentTarget(-1);
                    if (callBack != null) {
                        callBack.onFail(failcode, content, subCodeData);
                    }
                }
            },5000,3);
            return;
        }
        if (DeviceManager.getInstance().getConnectDevice() != null) {
            nowOneByOneNum = 0;
            failDealDevices = new ArrayList<>();
            Intent intent = new Intent("progress_detail");
            intent.putExtra("key_progress_detail",String.format(BLEApplication.getInstance().getString(R.string.step),nowOneByOneNum+1,devices.size()));
            BroadCastManager.getInstance().sendBroadCast(intent);
            LogUtils.d("Jas","all (step "+(nowOneByOneNum+1)+" of "+devices.size()+")");
            // An empty list ends here with success and the same empty list, and addDelGroup is
            // never called.
            if (devices.size() == 0){
                setCurrentTarget(-1);
                callBack.onSuccess(200, null, devices);
                return;
            }
            addDelGroup(devices.get(nowOneByOneNum),join,gpNo,0,new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> subCodeData) {
                    setNextDevice();
                }

                @Override
                public void onFail(int failcode, String content, List<?> subCodeData) {
                    // The failed device must be recorded before setNextDevice increments the
                    // index, or the following device would be listed instead.
                    failDealDevices.add(devices.get(nowOneByOneNum));
                    setNextDevice();
                }

                private void setNextDevice(){
                    nowOneByOneNum++;
                    if (nowOneByOneNum < devices.size()){
                        Intent intent = new Intent("progress_detail");
                        intent.putExtra("key_progress_detail",String.format(BLEApplication.getInstance().getString(R.string.step),nowOneByOneNum+1,devices.size()));
                        BroadCastManager.getInstance().sendBroadCast(intent);
                        LogUtils.d("Jas","all (step "+(nowOneByOneNum+1)+" of "+devices.size()+")");
                        addDelGroup(devices.get(nowOneByOneNum),join,gpNo,0,this);
                    }else {
                        if (failDealDevices.size() == 0){
                            LogUtils.d("Jas","添加/移除"+devices.size()+"个设备到房间成功");
                            setCurrentTarget(-1);
                            callBack.onSuccess(200, null, devices);
                        }else {
                            LogUtils.d("Jas",failDealDevices.size()+"个设备添加/移除到房间失败");
                            setCurrentTarget(-1);
                            callBack.onFail(901, null,failDealDevices);

                        }
                    }
                }
            });
        }else {
            setCurrentTarget(-1);
            callBack.onFail(903,null,null);
        }
    }

    /**
     * Reads the delay time from the sensor. Sensor failures are reported as 901. When already
     * connected, a missing connected device gives 903.
     */
    public void readSensorDelayTime(final SensorMotionDaylight sensor, final IMsgCallBack callBack){
        OPGATTAdapter.getInstance().setTopCallBack(25,callBack);
        this.netType=1;
        getInstance().setCurrentTarget(25);
        getInstance().setPsd((String) SPUtils.get("newpwd",""));
        if (OPScanAdapter.getInstance().getScanState()==1){
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == 0){
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() != 1){
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> subCodeData) {
                    sensor.sendReadDelayTime(new IMsgCallBack(){
                        @Override
                        public void onSuccess(int succode, String content, List<?> subCodeData) {
                            callBack.onSuccess(succode,content,subCodeData);
                        }

                        @Override
                        public void onFail(int failcode, String content, List<?> subCodeData) {
                            callBack.onFail(901, null, null);
                        }
                    });
                }

                @Override
                public void onFail(int failcode, String content, List<?> subCodeData) {
                    if (callBack != null) {
                        callBack.onFail(failcode, content, subCodeData);
                    }
                }
            },5000,3);
            return;
        }
        // Only this direct path checks for a connected device before reading; the reconnect path
        // reads straight away.
        if (DeviceManager.getInstance().getConnectDevice() != null) {
            sensor.sendReadDelayTime(new IMsgCallBack(){
                @Override
                public void onSuccess(int succode, String content, List<?> subCodeData) {
                    callBack.onSuccess(succode,content,subCodeData);
                }

                @Override
                public void onFail(int failcode, String content, List<?> subCodeData) {
                    callBack.onFail(901, null, null);
                }
            });
        }else {
            callBack.onFail(903,null,null);
        }

    }

    /**
     * Deletes rule ruleId for the given devices in group gpNo, and only proceeds when the lights
     * are online.
     */
    public void deleteIfttt(final List<BaseControlDevice> devices, final short gpNo, final int ruleId, final IMsgCallBack callBack){
        OPGATTAdapter.getInstance().setTopCallBack(26,callBack);
        this.netType=1;
        getInstance().setCurrentTarget(26);
        getInstance().setPsd((String) SPUtils.get("newpwd",""));
        if (OPScanAdapter.getInstance().getScanState()==1){
            setCurrentTarget(-1);
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == 0){
            setCurrentTarget(-1);
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() != 1){
            // Unlike the other methods, this path sets the connect state type to 2 and drops the
            // existing link before scanning, so the delete runs on a new connection.
            OPGATTAdapter.getInstance().setGattConnectStateType(2);
            OPGATTAdapter.getInstance().disConnect();
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> subCodeData) {
                    // If the lights are not reported online, the delete is not attempted and the
                    // call fails with 910.
                    if (DeviceManager.getInstance().isLightOnline(devices)){
                        doDeleteIfttt(devices,gpNo,ruleId,callBack);
                    }else {
                        callBack.onFail(910,null,null);
                    }
                }

                @Override
                public void onFail(int failcode, String content, List<?> subCodeData) {
                    setCurrentTarget(-1);
                    if (callBack != null) {
                        callBack.onFail(failcode, content, subCodeData);
                    }
                }
            },5000,3);
            return;
        }else {
            // Re-registers the callback under the current target, which is 26 unless another call
            // changed it after the start of this method.
            OPGATTAdapter.getInstance().setTopCallBack(getInstance().getCurrentTarget(),callBack);
            if (DeviceManager.getInstance().isLightOnline(devices)){
                doDeleteIfttt(devices,gpNo,ruleId,callBack);
            }else {
                callBack.onFail(910,null,null);
            }
        }

    }

}
