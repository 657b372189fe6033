package com.ixvizo.sdk.manger;
import android.content.Intent;
import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IHttpCallBack;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.BridgeDevice;
import com.ixvizo.sdk.device.LightCurtainMotor;
import com.ixvizo.sdk.device.LightCurtainMotorShutter;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.SensorMotionDaylightMicrowave;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BusinessManager {
    /**
     * Index of the device currently being reset in doResetDevicesOneByOne.
     */
    private int nowOneByOneNum;
    /**
     * Devices whose reset, delete or reconnect failed during the current one-by-one run.
     */
    private ArrayList<BaseControlDevice> failDealDevices;
    /**
     * Every command method here sets this to 1 before doing anything else.
     */
    private int netType;

    public void setSensorSensibility(SensorMotionDaylightMicrowave sensorMotionDaylightMicrowave, int sensibility, IMsgCallBack callBack){
        // The top callback and the target code are set before the scan and connect checks. They
        // stay registered even when the call is refused with 903.
        OPGATTAdapter.getInstance().setTopCallBack(22, callBack);

        netType = 1;

        BusinessManager.getInstance().setCurrentTarget(22);
        // The password is reread from shared preferences under "newpwd" on every call, with an
        // empty string when nothing is stored.
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        // A scan already in progress refuses the command with 903 rather than waiting for it to
        // finish.
        if(OPScanAdapter.getInstance().getScanState() == 1){
            if(callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() == 0){
            if(callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }

        // State 0 was refused above and state 1 sends directly. Any other state first scans and
        // reconnects, then sends the command from the scan success callback.
        if(OPGATTAdapter.getInstance().getConnectState() != 1){
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    sensorMotionDaylightMicrowave.sendPirSensorSensibility(sensibility,new IMsgCallBack(){

                        @Override
                        public void onSuccess(int succode, String content, List<?> objects) {
                            callBack.onSuccess(succode, content, objects);
                        }

                        @Override
                        public void onFail(int failcode, String content, List<?> objects) {
                            // Any device failure is reported as 901 without the device's own code
                            // or content. A reconnect failure passes its code through unchanged.
                            callBack.onFail(901,null, null);
                        }
                    });
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    // Only this path and the device callbacks use callBack without a null check.
                    callBack.onFail(failcode, content, objects);
                }
            },5000,3);
        }else{
            sensorMotionDaylightMicrowave.sendPirSensorSensibility(sensibility,new IMsgCallBack(){
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    callBack.onSuccess(succode, content, objects);
                }
                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    callBack.onFail(901,null, null);
                }
            });
        }
    }

    public void querySmartDeviceParam(BaseControlDevice device, byte[] param, IMsgCallBack callBack){
        OPGATTAdapter.getInstance().setTopCallBack(34, callBack);

        netType = 1;

        BusinessManager.getInstance().setCurrentTarget(34);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if(OPScanAdapter.getInstance().getScanState() == 1){
            if(callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() == 0){
            if(callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }

        if(OPGATTAdapter.getInstance().getConnectState() != 1){

            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    // The caller's callback is handed straight to the device, so the device reply
                    // is what the caller receives.
                    device.queryAllSmartParam(param,callBack);
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    callBack.onFail(failcode, content, objects);
                }
            },5000,3);

        }else{
            device.queryAllSmartParam(param,callBack);
        }
    }

    public void resetDevicesOneByOne(List<BaseControlDevice> devices,IMsgCallBack callBack){
        OPGATTAdapter.getInstance().setTopCallBack(35, callBack);

        netType = 1;

        BusinessManager.getInstance().setCurrentTarget(35);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));

        // Every early exit clears the current target to -1, so a refused run leaves no target set.
        // The single-device methods leave their target code in place on refusal.
        if(OPScanAdapter.getInstance().getScanState() == 1){
            setCurrentTarget(-1);
            if(callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }

        // Unlike the single-device methods, any state other than 0 starts the run here. No
        // reconnect scan is made before the first device.
        if(OPGATTAdapter.getInstance().getConnectState() != 0){
            doResetDevicesOneByOne(devices,callBack);
        }else {
            setCurrentTarget(-1);
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        }
    }

    private void doResetDevicesOneByOne(List<BaseControlDevice> devices,IMsgCallBack callBack){
        // nowOneByOneNum and failDealDevices are instance fields that are reset at the start of
        // every run, so two runs that overlap on the same manager share one index and one failure
        // list.
        nowOneByOneNum = 0;
        failDealDevices = new ArrayList<>();
        // An empty list is reported as success with code 200 and the same empty list. No command
        // or refresh is sent.
        if(devices.size()==0){
            setCurrentTarget(-1);
            if(callBack != null){
                callBack.onSuccess(200,null, devices);
            }
            return;
        }

        //发指令之前刷新一下进度
        Intent intent = new Intent("progress_detail");
        // The step text is one-based. With three devices, after the first one finishes,
        // nowOneByOneNum is 1 and the text shows step 2 of 3.
        intent.putExtra("key_progress_detail",
                String.format(BLEApplication.getInstance().getString(R.string.step),nowOneByOneNum + 1,devices.size()));
        BroadCastManager.getInstance().sendBroadCast(intent);
        LogUtils.d("Jas", "all (step " + (nowOneByOneNum + 1) + " of " + devices.size() + ")");

        // The first device is sent right away without checking whether the state is 1. Only later
        // devices reconnect when the link has dropped.
        if(!(devices.get(nowOneByOneNum) instanceof Panel)) {
            devices.get(nowOneByOneNum).sendReset(0, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    LogUtils.d("Jas", devices.get(nowOneByOneNum).getMac() + " 复位成功");
                    setNextDevice();
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    LogUtils.d("Jas", devices.get(nowOneByOneNum).getMac() + " 复位失败");
                    failDealDevices.add(devices.get(nowOneByOneNum));
                    setNextDevice();
                }

                // This one callback object drives the whole chain. It passes itself as the
                // callback for every later device, so each reply advances the index by exactly one
                // until the list is used up.
                private void setNextDevice() {
                    nowOneByOneNum++;
                    if (nowOneByOneNum < devices.size()) {
                        Intent intent = new Intent("progress_detail");
                        intent.putExtra("key_progress_detail",
                                String.format(BLEApplication.getInstance().getString(R.string.step), nowOneByOneNum + 1, devices.size()));
                        BroadCastManager.getInstance().sendBroadCast(intent);
                        LogUtils.d("Jas", "all (step " + (nowOneByOneNum + 1) + " of " + devices.size() + ")");
                        // Panel devices always go through DELETE instead of sendReset, both here
                        // and for the first device. They are sent without the connection check
                        // below.
                        if (devices.get(nowOneByOneNum) instanceof Panel) {
                            devices.get(nowOneByOneNum).DELETE(this,false);
                            return;
                        }

                        if (OPGATTAdapter.getInstance().getConnectState() == 1) {
                            devices.get(nowOneByOneNum).sendReset(0, this,false);
                        } else {//尝试重连
                            // The per-device callback is kept here so that, once reconnected, the
                            // same chain resumes for the current device rather than starting over.
                            IMsgCallBack previousCallBack = this;

                            IMsgCallBack scanCallBack = new IMsgCallBack() {

                                @Override
                                public void onSuccess(int succode, String content, List<?> objects) {
                                    devices.get(nowOneByOneNum).sendReset(0,previousCallBack,false);
                                }

                                @Override
                                public void onFail(int failcode, String content, List<?> objects) {
                                    //单步失败
                                    LogUtils.d("Jas", devices.get(nowOneByOneNum).getMac() + " 复位失败");
                                    failDealDevices.add(devices.get(nowOneByOneNum));
                                    // If the reconnect fails, the current device is recorded as
                                    // failed and the chain moves to the next device instead of
                                    // stopping.
                                    setNextDevice();
                                }
                            };


                            // The reconnect callback replaces the caller's callback as the top
                            // callback under key 35 for the rest of the run. The caller's callback
                            // is reached only through the captured variable callBack in
                            // finalCheck.
                            OPGATTAdapter.getInstance().setTopCallBack(35, scanCallBack);

                            OPScanAdapter.getInstance().beginScanAndConnect(true, scanCallBack, 5000, 3);


                        }
                    } else {//做最后的刷新
                        // The refresh after the last device runs whether or not any device failed.
                        // finalCheck runs on both the success and the failure answer, so a refresh
                        // error never changes the reported result.
                        BusinessManager.getInstance().updateAllDatas(new IHttpCallBack() {
                            @Override
                            public void onSuccess(JSONObject obj, String msg) {
                                finalCheck();
                            }
                            @Override
                            public void onFail(int code, String msg) {
                                finalCheck();
                            }
                        });
                    }
                }

                private void finalCheck() {
                    try {
                        // This blocks whichever thread delivers the refresh answer for 500 ms
                        // before the result is reported.
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // With no failures, the caller gets 200 and the full input list. Otherwise it
                    // gets 901 and only the failed devices, in the order they were processed.
                    if (failDealDevices.size() == 0) {
                        LogUtils.d("Jas", "删除" + devices.size() + "个设备成功");
                        setCurrentTarget(-1);
                        if (callBack != null) {
                            callBack.onSuccess(200, null, devices);
                        }
                    } else {
                        LogUtils.d("Jas", failDealDevices.size() + "个设备删除失败");
                        setCurrentTarget(-1);
                        if (callBack != null) {
                            callBack.onFail(901, null, failDealDevices);
                        }
                    }
                }
            }, false);
        }else{
            devices.get(nowOneByOneNum).DELETE(new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    LogUtils.d("Jas", devices.get(nowOneByOneNum).getMac() + " 复位成功");
                    setNextDevice();
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    LogUtils.d("Jas", devices.get(nowOneByOneNum).getMac() + " 复位失败");
                    failDealDevices.add(devices.get(nowOneByOneNum));
                    setNextDevice();
                }

                private void setNextDevice() {
                    nowOneByOneNum++;
                    if (nowOneByOneNum < devices.size()) {
                        Intent intent = new Intent("progress_detail");
                        intent.putExtra("key_progress_detail",
                                String.format(BLEApplication.getInstance().getString(R.string.step), nowOneByOneNum + 1, devices.size()));
                        BroadCastManager.getInstance().sendBroadCast(intent);
                        LogUtils.d("Jas", "all (step " + (nowOneByOneNum + 1) + " of " + devices.size() + ")");
                        if (devices.get(nowOneByOneNum) instanceof Panel) {
                            devices.get(nowOneByOneNum).DELETE(this,false);
                            return;
                        }

                        if (OPGATTAdapter.getInstance().getConnectState() == 1) {
                            devices.get(nowOneByOneNum).sendReset(0, this,false);
                        } else {//尝试重连
                            IMsgCallBack previousCallBack = this;

                            IMsgCallBack scanCallBack = new IMsgCallBack() {

                                @Override
                                public void onSuccess(int succode, String content, List<?> objects) {
                                    devices.get(nowOneByOneNum).sendReset(0,previousCallBack,false);
                                }

                                @Override
                                public void onFail(int failcode, String content, List<?> objects) {
                                    //单步失败
                                    LogUtils.d("Jas", devices.get(nowOneByOneNum).getMac() + " 复位失败");
                                    failDealDevices.add(devices.get(nowOneByOneNum));
                                    setNextDevice();
                                }
                            };


                            OPGATTAdapter.getInstance().setTopCallBack(35, scanCallBack);

                            OPScanAdapter.getInstance().beginScanAndConnect(true, scanCallBack, 5000, 3);


                        }
                    } else {//做最后的刷新
                        BusinessManager.getInstance().updateAllDatas(new IHttpCallBack() {
                            @Override
                            public void onSuccess(JSONObject obj, String msg) {
                                finalCheck();
                            }
                            @Override
                            public void onFail(int code, String msg) {
                                finalCheck();
                            }
                        });
                    }
                }

                private void finalCheck() {
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (failDealDevices.size() == 0) {
                        LogUtils.d("Jas", "删除" + devices.size() + "个设备成功");
                        setCurrentTarget(-1);
                        if (callBack != null) {
                            callBack.onSuccess(200, null, devices);
                        }
                    } else {
                        LogUtils.d("Jas", failDealDevices.size() + "个设备删除失败");
                        setCurrentTarget(-1);
                        if (callBack != null) {
                            callBack.onFail(901, null, failDealDevices);
                        }
                    }
                }
            },false);
        }

    }

    public void refreshDevicesRssi(IMsgCallBack callBack){
        OPGATTAdapter.getInstance().setTopCallBack(36, callBack);

        netType = 1;

        BusinessManager.getInstance().setCurrentTarget(36);

        // The scan is stopped and the link is dropped before the fresh scan, so the rssi values
        // come from a new scan.
        OPScanAdapter.getInstance().stopBlescan();

        OPGATTAdapter.getInstance().disConnect();
        OPScanAdapter.getInstance().beginScanAndConnect(false, new IMsgCallBack() {
            @Override
            public void onSuccess(int succode, String content, List<?> objects) {
                // Each stored device that matches a scanned device by MAC, ignoring case, takes
                // that scan's rssi and is written back. Unmatched devices keep their old value.
                List<BaseControlDevice> bleList = DeviceManager.getInstance().getBleList(false);
                for(int i = 0; i< bleList.size();i++){
                    for(int j = 0;j<objects.size();j++){
                        // Every scan result is cast to BridgeDevice, so a result of any other type
                        // throws here.
                        BridgeDevice broad = (BridgeDevice) objects.get(j);
                        if(bleList.get(i).getMac().equalsIgnoreCase(broad.getMac())){
                            bleList.get(i).setRssi(broad.getRssi());
                            DeviceManager.getInstance().updateBleListItem(bleList.get(i));
                        }
                    }
                }
                // Success is reported with 200 and no list even when nothing matched.
                callBack.onSuccess(200, null, null);
            }

            @Override
            public void onFail(int failcode, String content, List<?> objects) {

            }
        },5000,3);


    }

    /**
     * 幕布电机控制
     * @param percent
     * @param device
     * @param callBack
     */
    public void curtainRunPercent(int percent, LightCurtainMotor device, IMsgCallBack callBack){
        OPGATTAdapter.getInstance().setTopCallBack(37, callBack);

        netType = 1;

        BusinessManager.getInstance().setCurrentTarget(37);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if(OPScanAdapter.getInstance().getScanState() == 1){
            if(callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() == 0){
            if(callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }

        if(OPGATTAdapter.getInstance().getConnectState() != 1){

            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    // Success is reported as soon as the command is issued with the scan's code.
                    // The callback is also handed to the device, which may answer it again.
                    device.sendRunPersent(percent, callBack);
                    if(callBack != null) {
                        callBack.onSuccess(succode,content,objects);
                    }
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    callBack.onFail(failcode, content, objects);
                }
            },5000,3);

        }else{
            // When already connected, success is reported with 200 right after the command is
            // issued, not after the motor replies.
            device.sendRunPersent(percent, callBack);
            if(callBack != null) {
                callBack.onSuccess(200, null, null);
            }
        }
    }
    public void curtainStop(LightCurtainMotor device, IMsgCallBack callBack){
        OPGATTAdapter.getInstance().setTopCallBack(37, callBack);

        netType = 1;

        BusinessManager.getInstance().setCurrentTarget(37);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if(OPScanAdapter.getInstance().getScanState() == 1){
            if(callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() == 0){
            if(callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }

        if(OPGATTAdapter.getInstance().getConnectState() != 1){

            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    device.sendMotorStop(callBack);
                    if(callBack != null) {
                        callBack.onSuccess(succode,content,objects);
                    }
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    callBack.onFail(failcode, content, objects);
                }
            },5000,3);

        }else{
            device.sendMotorStop(callBack);
            if(callBack != null) {
                callBack.onSuccess(200, null, null);
            }
        }
    }

    public void shutterAngle(int angle, LightCurtainMotorShutter device, IMsgCallBack callBack){
        OPGATTAdapter.getInstance().setTopCallBack(38, callBack);

        netType = 1;

        BusinessManager.getInstance().setCurrentTarget(38);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if(OPScanAdapter.getInstance().getScanState() == 1){
            if(callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() == 0){
            if(callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }

        if(OPGATTAdapter.getInstance().getConnectState() != 1){

            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    device.sendShutterAngle(angle,callBack);
                    if(callBack != null) {
                        callBack.onSuccess(succode,content,objects);
                    }
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    callBack.onFail(failcode, content, objects);
                }
            },5000,3);

        }else{
            device.sendShutterAngle(angle,callBack);
            if(callBack != null) {
                callBack.onSuccess(200, null, null);
            }
        }
    }

    /**
     * 拉力设置
     * @param force
     * @param device
     * @param callBack
     */
    public void curtainForce(int force, LightCurtainMotor device, IMsgCallBack callBack){
        OPGATTAdapter.getInstance().setTopCallBack(39, callBack);

        netType = 1;

        BusinessManager.getInstance().setCurrentTarget(39);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if(OPScanAdapter.getInstance().getScanState() == 1){
            if(callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() == 0){
            if(callBack != null){
                callBack.onFail(903,null,null);
            }
            return;
        }

        if(OPGATTAdapter.getInstance().getConnectState() != 1){

            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    device.sendDragForce(force,callBack);
                    if(callBack != null) {
                        callBack.onSuccess(succode,content,objects);
                    }
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    callBack.onFail(failcode, content, objects);
                }
            },5000,3);

        }else{
            device.sendDragForce(force,callBack);
            if(callBack != null) {
                callBack.onSuccess(200, null, null);
            }
        }
    }
}
