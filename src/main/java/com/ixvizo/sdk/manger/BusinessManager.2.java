package com.ixvizo.sdk.manger;

import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Light;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.Sensor;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SPUtils;
import com.ixvizo.sdk.vo.AddQuitGroupParm;
import java.util.List;

/**
 * Entry point for group, OTA and connect requests over the BLE link. Each public method follows
 * the same order: register the callback, record the target and the stored password, refuse while a
 * scan or GATT connect is already running, scan and connect if there is no link, and otherwise act
 * on the connected device at once.
 */
public class BusinessManager {

    private int netType;
    private int currentPanelNum = 0;
    private int currentButtonNo = 0;
    private AddQuitGroupParm lastAddDelGroupParm = new AddQuitGroupParm();

    public void groupDim(final int gpNo, final int bright, final IMsgCallBack callBack){
        // The callback is registered as target 8's top callback before the busy checks, so it is
        // replaced even when the call is refused with 903.
        OPGATTAdapter.getInstance().setTopCallBack(8, callBack);
        netType = 1;
        getInstance().setCurrentTarget(8);
        getInstance().setPsd((String)SPUtils.get("newpwd", ""));
        // Scan state 1 means a scan is running. Connect state 0 means a GATT connect is in
        // progress, and 1 means connected. Both busy cases fail with 903 rather than queueing the
        // request.
        if(OPScanAdapter.getInstance().getScanState() == 1){
            //正在scanning
            if(callBack != null){
                callBack.onFail(903, null, null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() == 0){
            //gatt正在连接
            if(callBack != null){
                callBack.onFail(903, null, null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() != 1){
            // On connect, the dim command is sent to the newly connected device and the scanner's
            // success code is forwarded. If no device ends up connected, the result is 903.
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    if(DeviceManager.getInstance().getConnectDevice() != null) {
                        DeviceManager.getInstance().getConnectDevice().allGroupDim(gpNo, bright);
                        if(callBack != null){
                            callBack.onSuccess(succode, content, objects);
                        }
                    }else if(callBack != null){
                        callBack.onFail(903, null, null);
                    }
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    if(callBack != null){
                        callBack.onFail(failcode, content, objects);
                    }
                }
            }, 5000, 3);
            return;
        }
        // The already-connected path reports 200 once the command has been handed to the device.
        if(DeviceManager.getInstance().getConnectDevice() != null) {
            DeviceManager.getInstance().getConnectDevice().allGroupDim(gpNo, bright);
            if(callBack != null){
                callBack.onSuccess(200, null, null);
            }
        }else if(callBack != null){
            callBack.onFail(903, null, null);
        }
    }

    public void otaSingleDevice(String mac, final short cls, final short sku, final IMsgCallBack callBack){
        int scantime = 5000;
        int moreDevice = 3;
        // The callback is keyed by whatever target is already current; this method does not set
        // its own target.
        OPGATTAdapter.getInstance().setTopCallBack(getInstance().getCurrentTarget(), callBack);
        netType = 1;
        getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        // A non-null mac pins the scan to that exact device (mac, cls, sku). It allows 10000 ms
        // for the scan with a device limit of 1 instead of 5000 and 3. It also drops the current
        // link so the new connection is made to the pinned device. The pin is set before the busy
        // checks, so it stays on the scanner even when this call returns 903.
        if(mac != null){
            LogUtils.d("Jas","准备固定mac连接");
            OPScanAdapter.getInstance().isConirmMac(true);
            OPScanAdapter.getInstance().setConfirmConnectMac(mac);
            OPScanAdapter.getInstance().setConfirmConnectCls(cls);
            OPScanAdapter.getInstance().setConfirmConnectSku(sku);
            scantime = 10000;
            moreDevice = 1;
            OPGATTAdapter.getInstance().setGattConnectStateType(2);
            OPGATTAdapter.getInstance().disConnect();
        }else{
            LogUtils.d("Jas","任意mac连接");
            OPScanAdapter.getInstance().isConirmMac(false);
        }
        // Business 12 is recorded before the busy checks and stays set even if the call is
        // refused.
        getInstance().setCurrentBusiness(12);
        if(OPScanAdapter.getInstance().getScanState() == 1){
            LogUtils.d("Jas","正在scanning");
            if(callBack != null){
                callBack.onFail(903, null, null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() == 0){
            LogUtils.d("Jas","gatt正在连接");
            if(callBack != null){
                callBack.onFail(903, null, null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() != 1){
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    if(DeviceManager.getInstance().getConnectDevice() != null) {
                        DeviceManager.getInstance().getConnectDevice().otaSingleDevice(cls, sku, callBack);
                    }else if(callBack != null){
                        callBack.onFail(903, null, null);
                    }
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    if(callBack != null){
                        callBack.onFail(failcode, content, objects);
                    }
                }
            }, scantime, moreDevice);
            return;
        }
        if(DeviceManager.getInstance().getConnectDevice() != null) {
            DeviceManager.getInstance().getConnectDevice().otaSingleDevice(cls, sku, callBack);
            // Only this already-connected path also registers the callback as the business
            // callback.
            OPGATTAdapter.getInstance().setBusinessCallBack(callBack);
        }else if(callBack != null){
            callBack.onFail(903, null, null);
        }
    }

    public void groupOnOff(int roomGpNo, boolean on, final IMsgCallBack callBack){
        OPGATTAdapter.getInstance().setTopCallBack(5, callBack);
        netType = 1;
        getInstance().setCurrentTarget(5);
        getInstance().setPsd((String)SPUtils.get("newpwd", ""));
        if(OPScanAdapter.getInstance().getScanState() == 1){
            LogUtils.d("Jas","正在scanning");
            if(callBack != null){
                callBack.onFail(903, null, null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() == 0){
            LogUtils.d("Jas","gatt正在连接");
            if(callBack != null){
                callBack.onFail(903, null, null);
            }
            return;
        }
        // Same flow as groupDim, but it sends on/off for the room group under target 5.
        if(OPGATTAdapter.getInstance().getConnectState() != 1){
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    if(DeviceManager.getInstance().getConnectDevice() != null) {
                        DeviceManager.getInstance().getConnectDevice().allGroupOnOff(roomGpNo, on);
                        if(callBack != null){
                            callBack.onSuccess(succode, content, objects);
                        }
                    }else if(callBack != null){
                        callBack.onFail(903, null, null);
                    }
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    if(callBack != null){
                        callBack.onFail(failcode, content, objects);
                    }
                }
            }, 5000, 3);
            return;
        }
        if(DeviceManager.getInstance().getConnectDevice() != null) {
            DeviceManager.getInstance().getConnectDevice().allGroupOnOff(roomGpNo, on);
            if(callBack != null){
                callBack.onSuccess(200, null, null);
            }
        }else if(callBack != null){
            callBack.onFail(903, null, null);
        }
    }

    public void connectDeviceDetail(final IMsgCallBack callBack, boolean refreshBusinessCallBack, int target){
        if(refreshBusinessCallBack == true){
            OPGATTAdapter.getInstance().setTopCallBack(4, callBack);
        }
        netType = 1;
        getInstance().setCurrentTarget(target);
        getInstance().setPsd((String)SPUtils.get("newpwd", ""));
        if(OPScanAdapter.getInstance().getScanState() == 1){
            //正在scanning
            if(callBack != null){
                LogUtils.d("Jas","3");
                callBack.onFail(903, null, null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() == 0){
            //gatt正在连接
            if(callBack != null){
                LogUtils.d("Jas","2");
                callBack.onFail(903, null, null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() != 1){
            // With refresh, the scanner's result is wrapped so that success always reports 200.
            // Without it, the caller's callback goes to the scanner directly and receives the
            // scanner's own codes.
            if(refreshBusinessCallBack == true){
                OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                    @Override
                    public void onSuccess(int succode, String content, List<?> objects) {
                        if(callBack != null){
                            callBack.onSuccess(200, null, null);
                        }
                    }

                    @Override
                    public void onFail(int failcode, String content, List<?> objects) {
                        if(callBack != null){
                            LogUtils.d("Jas","1 ");
                            callBack.onFail(failcode, content, objects);
                        }
                    }
                }, 5000, 3);
            }else {
                OPScanAdapter.getInstance().beginScanAndConnect(true, callBack, 5000, 3);
            }
            return;
        }

        if(callBack != null){
            callBack.onSuccess(200, null, null);
        }
    }

    public void connectNewNet(final IMsgCallBack callBack, boolean refreshBusinessCallBack){
        if(callBack != null && refreshBusinessCallBack == true) {
            OPGATTAdapter.getInstance().setTopCallBack(1, callBack);
        }
        netType = 1;
        getInstance().setCurrentTarget(1);
        getInstance().setPsd((String)SPUtils.get("newpwd", ""));
        if(OPScanAdapter.getInstance().getScanState() == 1){
            //正在scanning
            if(callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() == 0){
            //gatt正在连接
            if(callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() != 1){
            if(refreshBusinessCallBack == true) {
                // Every connect failure is reported as 903, but the scanner's content and objects
                // are passed on.
                OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                    @Override
                    public void onSuccess(int succode, String content, List<?> objects) {
                        if(callBack != null) {
                            callBack.onSuccess(200, null, null);
                        }
                    }

                    @Override
                    public void onFail(int failcode, String content, List<?> objects) {
                        if(callBack != null) {
                            callBack.onFail(903, content, objects);
                        }
                    }
                }, 5000, 3);
            }else{
                OPScanAdapter.getInstance().beginScanAndConnect(true, callBack, 5000, 3);
            }
            return;
        }
        if(callBack != null) {
            callBack.onSuccess(200, null, null);
        }
    }

    public void addDelGroup(final BaseControlDevice device, final boolean joinGroup, final int gpNo, final int isWindow, final IMsgCallBack callBack){
        // The request is kept as the last add/delete parameters before any checks, so it is
        // recorded even when the call fails.
        lastAddDelGroupParm.setDevice(device);
        lastAddDelGroupParm.setJoinGroup(joinGroup);
        lastAddDelGroupParm.setGpNo(gpNo);
        lastAddDelGroupParm.setIsWindow(isWindow);
        netType = 1;
        // Target 24 is never overwritten here. While it is set, the join/quit target is not
        // recorded and no top callback is registered.
        if(getInstance().getCurrentTarget() != 24) {
            if (joinGroup){
                getInstance().setCurrentTarget(6);
            }else{
                getInstance().setCurrentTarget(20);
            }
        }
        if(getInstance().getCurrentTarget() != 24)
            OPGATTAdapter.getInstance().setTopCallBack(getInstance().getCurrentTarget(), callBack);
        getInstance().setPsd((String)SPUtils.get("newpwd", ""));
        // The panel and button counters start from zero for each new request.
        currentPanelNum = 0;
        currentButtonNo = 0;
        // already in the current room: nothing to send
        if(joinGroup == true && device.getRoom() != null && device.getRoom().getGpNo() == AreaManager.getInstance().getCurrentRoom().getGpNo()){
            // The target is cleared only when it is not 24, so a pending target 24 survives an
            // early success.
            if(getInstance().getCurrentTarget() != 24)
                setCurrentTarget(-1);
            if(callBack != null) {
                callBack.onSuccess(200, null, null);
            }
            return;
        }
        // Joining a sensor returns before the scan and connect checks, so this path can run while
        // a scan or connect is in progress.
        if(device instanceof Sensor && joinGroup == true){
            joinQuitSensor(device, joinGroup, callBack);
            return;
        }
        if(OPScanAdapter.getInstance().getScanState() == 1){
            //正在scanning
            setCurrentTarget(-1);
            if(callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() == 0){
            //gatt正在连接
            setCurrentTarget(-1);
            if(callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if(OPGATTAdapter.getInstance().getConnectState() == 1 && getInstance().getCurrentTarget() != 2) {
            if (device instanceof Panel) {
                joinQuitPanel(device, joinGroup, isWindow, callBack);
            }else if(device instanceof Sensor){
                joinQuitSensor(device, joinGroup, callBack);
            }else {
                joinQuitLight(joinGroup, device, isWindow, gpNo, callBack);
            }
        }else {
            // This branch covers both "not connected" and "target is 2". The current link is
            // dropped first so that the scan starts from a clean state.
            OPGATTAdapter.getInstance().setGattConnectStateType(2);
            OPGATTAdapter.getInstance().disConnect();
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    // Here a device that is no Panel, Sensor or Light triggers no action and the
                    // callback is never invoked. The connected branch above treats any other type
                    // as a light.
                    if (device instanceof Panel) {
                        joinQuitPanel(device, joinGroup, isWindow, callBack);
                    }else if(device instanceof Sensor){
                        joinQuitSensor(device, joinGroup, callBack);
                    } else if(device instanceof  Light){
                        joinQuitLight(joinGroup, device, isWindow, gpNo, callBack);
                    }
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    // A failed connect clears the target in every case, including target 24.
                    setCurrentTarget(-1);
                    if(callBack != null) {
                        callBack.onFail(failcode, content, objects);
                    }
                }
            }, 5000, 3);
        }
    }
}
