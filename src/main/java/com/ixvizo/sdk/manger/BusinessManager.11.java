package com.ixvizo.sdk.manger;
import android.content.Intent;
import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Light;
import com.ixvizo.sdk.device.SensorMotionDaylight;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用业务管理类,实现主体业务功能
 */
public class BusinessManager {
    /**
     * Failure count for the current IFTTT deletion run. It is reset only when doDeleteIfttt
     * starts, not after each device succeeds, so failures add up across the whole device list.
     */
    private int delIftttFailTimes;
    private int netType;
    /**
     * Index of the device whose rule is being deleted. It is shared by the chained callbacks, so
     * only one deletion run can be in progress at a time.
     */
    private int curDelIftttDeviceNum = 0;

    /**
     * 逐个删除设备上的IFTTT规则,单个设备失败时最多重试3次
     *
     * @param deviceList 待删除规则的设备
     * @param gpNo
     * @param ruleId     规则ID
     * @param callBack
     */
    private void doDeleteIfttt(final List<BaseControlDevice> deviceList, final short gpNo, final int ruleId, final IMsgCallBack callBack) {
        // A connected device is required before anything is sent. Without one, the callback gets
        // 903 and the current target is cleared.
        if (DeviceManager.getInstance().getConnectDevice() != null) {
            if (deviceList != null && deviceList.size() != 0) {
                // Both counters are reset here so the next run starts at the first device with no
                // failures carried over.
                delIftttFailTimes = 0;
                curDelIftttDeviceNum = 0;
                Intent intent = new Intent("progress_detail");
                // The progress text is the step format filled with the current position and the
                // total. The first of four devices gives (1, 4).
                intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), curDelIftttDeviceNum + 1, deviceList.size()));
                BroadCastManager.getInstance().sendBroadCast(intent);
                LogUtils.d("Dev", String.format(BLEApplication.getInstance().getString(R.string.step), curDelIftttDeviceNum + 1, deviceList.size()));
                // Every element is cast to Light, so any other BaseControlDevice in the list
                // throws ClassCastException.
                Light light = (Light) deviceList.get(curDelIftttDeviceNum);
                // This callback object is reused for every retry and every following device by
                // passing `this`. Success and failure therefore always act on whatever
                // curDelIftttDeviceNum points to.
                light.SEND_DEL_IFTTT(ruleId, new IMsgCallBack() {
                    @Override
                    public void onSuccess(final int succode, final String content, final List<?> objects) {
                        // The device is read again by index because the index field may have moved
                        // since the send started.
                        Light light = (Light) deviceList.get(curDelIftttDeviceNum);
                        // The local rule row for this device is removed only after the device
                        // confirms the deletion.
                        DataBaseUtil.deleteDeviceIftttByRuleIdAndDevice(ruleId, light.getShortID());
                        //规则已不在任何设备上时删除规则本身
                        if (DataBaseUtil.getBaseControlDeviceIftttByRuleId(ruleId).size() == 0) {
                            // The rule itself is deleted only once no device rows reference it, so
                            // a partially finished run leaves the rule in place.
                            DataBaseUtil.deleteIftttByRuleInstId(ruleId);
                        }
                        // The index must advance before the bounds check. Otherwise the last
                        // device would be sent again instead of finishing.
                        curDelIftttDeviceNum++;
                        if (curDelIftttDeviceNum < deviceList.size()) {
                            Intent intent = new Intent("progress_detail");
                            intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), curDelIftttDeviceNum + 1, deviceList.size()));
                            LogUtils.d("Dev", String.format(BLEApplication.getInstance().getString(R.string.step), curDelIftttDeviceNum + 1, deviceList.size()));
                            BroadCastManager.getInstance().sendBroadCast(intent);
                            try {
                                // This 320 ms pause between consecutive sends blocks the thread
                                // that delivers the callback.
                                Thread.sleep(320);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Light nextLight = (Light) deviceList.get(curDelIftttDeviceNum);
                            nextLight.SEND_DEL_IFTTT(ruleId, this);
                        } else {
                            // The target is cleared on both final success and final failure. The
                            // empty-list path does not clear it.
                            setCurrentTarget(-1);
                            callBack.onSuccess(200, null, null);
                        }
                    }

                    @Override
                    public void onFail(final int failcode, final String content, final List<?> objects) {
                        delIftttFailTimes++;
                        // With the counter starting at 0, a device that keeps failing is sent at
                        // most three times: the first send plus two retries. Because the counter
                        // is not reset between devices, later devices may get fewer tries.
                        if (delIftttFailTimes < 3) {
                            try {
                                Thread.sleep(320);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Light light = (Light) deviceList.get(curDelIftttDeviceNum);
                            light.SEND_DEL_IFTTT(ruleId, this);
                        } else {
                            setCurrentTarget(-1);
                            Light light = (Light) deviceList.get(curDelIftttDeviceNum);
                            List<BaseControlDevice> failLightList = new ArrayList<>();
                            failLightList.add(light);
                            // Code 901 reports only the device that gave up. Devices before it
                            // have already had their rows deleted, and those deletions stay.
                            callBack.onFail(901, null, failLightList);
                        }
                    }
                });
            } else {
                // An empty or null list succeeds at once, with no progress broadcast.
                callBack.onSuccess(200, null, null);
            }
        } else {
            setCurrentTarget(-1);
            callBack.onFail(903, null, null);
        }
    }


    /**
     * 带连接的组开关IFTTT
     *
     * @param enable     是否开启
     */
    public void groupEnableDisableIFTTT(final short gpNo, final int ruleInstID, final boolean enable, final IMsgCallBack callBack) {
        // The top callback is registered with target 27 before any connection check, so it is in
        // place for the scan-and-connect path.
        OPGATTAdapter.getInstance().setTopCallBack(27, callBack);
        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(27);
        //如果之前设置了网关密码，这里统一取
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        // A scan state of 1 rejects the call with 903 instead of starting another scan.
        if (OPScanAdapter.getInstance().getScanState() == 1) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else {
            // A connect state of 0 fails with 903. A state of 1 uses the existing connection. Any
            // other state reconnects first.
            if (OPGATTAdapter.getInstance().getConnectState() != 0) {
                if (OPGATTAdapter.getInstance().getConnectState() != 1) {
                    // Only this method sets the connect-state type to 2 and disconnects before
                    // rescanning. The other methods rescan without disconnecting.
                    OPGATTAdapter.getInstance().setGattConnectStateType(2);
                    OPGATTAdapter.getInstance().disConnect();
                    // The scan-and-connect call is given 5000 and 3, the same values as in every
                    // method here.
                    OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                        @Override
                        public void onSuccess(final int succode, final String content, final List<?> objects) {
                            if (DeviceManager.getInstance().getConnectDevice() != null) {
                                DeviceManager.getInstance().getConnectDevice().allGroupEnableDisableIfttt(gpNo, ruleInstID, enable);
                                if (callBack != null) {
                                    // Success is reported as soon as the command is handed to the
                                    // connected device. No reply from the lights is awaited.
                                    callBack.onSuccess(succode, content, objects);
                                }
                            } else {
                                //没连上
                                callBack.onFail(903, null, null);
                            }
                        }

                        @Override
                        public void onFail(final int failcode, final String content, final List<?> objects) {
                            if (callBack != null) {
                                callBack.onFail(failcode, content, objects);
                            }
                        }
                    }, 5000, 3);
                } else {
                    // The top callback is registered again with the current target, which this
                    // method has just set to 27.
                    OPGATTAdapter.getInstance().setTopCallBack(getInstance().getCurrentTarget(), callBack);
                    if (DeviceManager.getInstance().getConnectDevice() != null) {
                        DeviceManager.getInstance().getConnectDevice().allGroupEnableDisableIfttt(gpNo, ruleInstID, enable);
                        if (callBack != null) {
                            callBack.onSuccess(200, null, null);
                        }
                    } else {
                        callBack.onFail(903, null, null);
                    }
                }
            } else {
                if (callBack != null) {
                    callBack.onFail(903, null, null);
                }
            }
        }
    }


    /**
     * 带连接的(批量)开关
     */
    public void devicesOpenCloseOneByOne(final boolean open, final List<BaseControlDevice> devices, final IMsgCallBack callBack) {
        // Target 28 is used for both the top callback and the current target. Each public method
        // uses its own number, from 27 through 33.
        OPGATTAdapter.getInstance().setTopCallBack(28, callBack);
        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(28);
        //如果之前设置了网关密码，这里统一取
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if (OPScanAdapter.getInstance().getScanState() == 1) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else {
            if (OPGATTAdapter.getInstance().getConnectState() != 0) {
                if (OPGATTAdapter.getInstance().getConnectState() != 1) {
                    OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                        @Override
                        public void onSuccess(final int succode, final String content, final List<?> objects) {
                                // Each device is sent its command with a null callback, so success
                                // here means every command was sent, not that any device applied
                                // it.
                                for (int i = 0; i < devices.size(); i++) {
                                    BaseControlDevice device = devices.get(i);
                                    device.sendDeviceOpenClose(open ? 1 : 0, null);
                                    Intent intent = new Intent("progress_detail");
                                    intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), i + 1, devices.size()));
                                    BroadCastManager.getInstance().sendBroadCast(intent);
                                    try {
                                        // The 500 ms wait per device blocks the caller. For
                                        // example, 10 devices take about 5 s before the callback
                                        // fires.
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // callBack is not null-checked on this path, unlike the failure
                                // checks earlier in the method.
                                callBack.onSuccess(succode, content, objects);
                        }

                        @Override
                        public void onFail(final int failcode, final String content, final List<?> objects) {
                            callBack.onFail(failcode, content, objects);
                        }
                    }, 5000, 3);
                } else {
                    for (int i = 0; i < devices.size(); i++) {
                        BaseControlDevice device = devices.get(i);
                        device.sendDeviceOpenClose(open ? 1 : 0, null);
                        Intent intent = new Intent("progress_detail");
                        intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), i + 1, devices.size()));
                        BroadCastManager.getInstance().sendBroadCast(intent);
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    callBack.onSuccess(200, null, null);
                }
            } else {
                if (callBack != null) {
                    callBack.onFail(903, null, null);
                }
            }
        }
    }

    /**
     * 带连接的(批量)调光
     */
    public void devicesDimSetOneByOne(final int bright, final List<Light> devices, final IMsgCallBack callBack) {
        OPGATTAdapter.getInstance().setTopCallBack(29, callBack);
        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(29);
        //如果之前设置了网关密码，这里统一取
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if (OPScanAdapter.getInstance().getScanState() == 1) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else {
            if (OPGATTAdapter.getInstance().getConnectState() != 0) {
                if (OPGATTAdapter.getInstance().getConnectState() != 1) {
                    OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                        @Override
                        public void onSuccess(final int succode, final String content, final List<?> objects) {
                            // An empty device list skips the loop and reports success with no
                            // progress broadcast.
                            for (int i = 0; i < devices.size(); i++) {
                                Light device = devices.get(i);
                                device.SEND_BRIGHT_SET(bright, null);
                                Intent intent = new Intent("progress_detail");
                                intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), i + 1, devices.size()));
                                BroadCastManager.getInstance().sendBroadCast(intent);
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The codes from the scan-and-connect result are passed through here.
                            // The direct path reports 200 instead.
                            if (callBack != null) {
                                callBack.onSuccess(succode, content, objects);
                            }
                        }

                        @Override
                        public void onFail(final int failcode, final String content, final List<?> objects) {
                            if (callBack != null) {
                                callBack.onFail(failcode, content, objects);
                            }
                        }
                    }, 5000, 3);
                } else {
                    for (int i = 0; i < devices.size(); i++) {
                        Light device = devices.get(i);
                        device.SEND_BRIGHT_SET(bright, null);
                        Intent intent = new Intent("progress_detail");
                        intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), i + 1, devices.size()));
                        BroadCastManager.getInstance().sendBroadCast(intent);
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (callBack != null) {
                        callBack.onSuccess(200, null, null);
                    }
                }
            } else {
                if (callBack != null) {
                    callBack.onFail(903, null, null);
                }
            }
        }
    }


    /**
     * Blocks for about 15 s in total (10 s, then 5 s), so it must not run on the Android main
     * thread. Progress is reported as two steps.
     */
    public void getSensorDaylightWhenIfttt(final SensorMotionDaylight sensorMotionDaylight, final IMsgCallBack callBack) {
        LogUtils.d("Dev恒照度", " 获取照度值开始");
        Intent intent = new Intent("progress_detail");
        intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), 1, 2));
        BroadCastManager.getInstance().sendBroadCast(intent);
        try {
            // This first 10 s wait comes before any command is sent to the sensor.
            Thread.sleep(10 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The stored daylight value is set to 0 first, so any nonzero value read later can only
        // have come from a report after notify was started.
        sensorMotionDaylight.setDaylight((short) 0);
        DeviceManager.getInstance().updateBleListItem(sensorMotionDaylight);
        //开启主动上报
        sensorMotionDaylight.SEND_BEGIN_NOTIFY();
        LogUtils.d("Dev恒照度", "主动上报成功");

        // The same Intent is reused. This putExtra replaces step (1, 2) with (2, 2).
        intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), 2, 2));
        BroadCastManager.getInstance().sendBroadCast(intent);
        try {
            // This 5 s wait gives the active reports time to update the device list before it is
            // read.
            Thread.sleep(1000 * 5);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //获取从主动上报获取数据
        List<BaseControlDevice> deviceMotionSensorDaylights = DeviceManager.getInstance().getBleList(false);
        for (int i = 0; i < deviceMotionSensorDaylights.size(); i++) {
            // The sensor is matched by MAC, ignoring case. If no entry matches, neither callback
            // is ever invoked.
            if (deviceMotionSensorDaylights.get(i).getMac().equalsIgnoreCase(sensorMotionDaylight.getMac())) {
                // The matched list entry is cast to SensorMotionDaylight, so a non-sensor entry
                // with the same MAC would throw.
                short daylight = ((SensorMotionDaylight) deviceMotionSensorDaylights.get(i)).getDaylight();
                if (daylight == 0) {
                    // A value still at 0 means no report arrived during the wait, and the call
                    // fails with 916.
                    callBack.onFail(916, null, null);
                } else {
                    callBack.onSuccess(200, null, null);
                }
                break;
            }
        }
    }

    /**
     * 带连接的灯控CCT
     *
     * @param cct 色温值
     */
    public void deviceCCT(final int cct, final Light light, final IMsgCallBack callBack) {
        OPGATTAdapter.getInstance().setTopCallBack(30, callBack);
        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(30);
        //如果之前设置了网关密码，这里统一取
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if (OPScanAdapter.getInstance().getScanState() == 1) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else {
            if (OPGATTAdapter.getInstance().getConnectState() != 0) {
                if (OPGATTAdapter.getInstance().getConnectState() != 1) {
                    OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                        @Override
                        public void onSuccess(final int succode, final String content, final List<?> objects) {
                            // The CCT command carries a null callback, so success is reported
                            // without any confirmation from the light.
                            light.SEND_CCT(cct, null);
                            callBack.onSuccess(succode, content, objects);
                        }

                        @Override
                        public void onFail(final int failcode, final String content, final List<?> objects) {
                            callBack.onFail(failcode, content, objects);
                        }
                    }, 5000, 3);
                } else {
                    light.SEND_CCT(cct, null);
                    callBack.onSuccess(200, null, null);
                }
            } else {
                if (callBack != null) {
                    callBack.onFail(903, null, null);
                }
            }
        }
    }


    /**
     * 组调色温单步方法
     *
     * @param up 是否调高
     */
    public void groupDeviceCCTStep(final int groupNo, final boolean up, final IMsgCallBack callBack) {
        OPGATTAdapter.getInstance().setTopCallBack(31, callBack);
        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(31);
        //如果之前设置了网关密码，这里统一取
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if (OPScanAdapter.getInstance().getScanState() == 1) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else {
            if (OPGATTAdapter.getInstance().getConnectState() != 0) {
                if (OPGATTAdapter.getInstance().getConnectState() != 1) {
                    OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                        @Override
                        public void onSuccess(final int succode, final String content, final List<?> objects) {
                            // Raising uses 0x00 and lowering uses 0x01. The other three arguments,
                            // 50, 20 and 10, are the same for both directions.
                            if (up) {
                                // Unlike groupCCT, the connected device is not null-checked before
                                // use on this path.
                                DeviceManager.getInstance().getConnectDevice().allGroupCCTStep(groupNo, 0x00, 50, 20, 10);
                            } else {
                                DeviceManager.getInstance().getConnectDevice().allGroupCCTStep(groupNo, 0x01, 50, 20, 10);
                            }
                            callBack.onSuccess(succode, content, objects);
                        }

                        @Override
                        public void onFail(final int failcode, final String content, final List<?> objects) {
                            callBack.onFail(failcode, content, objects);
                        }
                    }, 5000, 3);
                } else {
                    if (up) {
                        DeviceManager.getInstance().getConnectDevice().allGroupCCTStep(groupNo, 0x00, 50, 20, 10);
                    } else {
                        DeviceManager.getInstance().getConnectDevice().allGroupCCTStep(groupNo, 0x01, 50, 20, 10);
                    }
                    callBack.onSuccess(200, null, null);
                }
            } else {
                if (callBack != null) {
                    callBack.onFail(903, null, null);
                }
            }
        }
    }

    /**
     * 空中调组-色温
     */
    public void groupCCT(final int gpNo, final int cct, final IMsgCallBack callBack) {
        OPGATTAdapter.getInstance().setTopCallBack(32, callBack);
        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(32);
        //如果之前设置了网关密码，这里统一取
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if (OPScanAdapter.getInstance().getScanState() == 1) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else {
            if (OPGATTAdapter.getInstance().getConnectState() != 0) {
                if (OPGATTAdapter.getInstance().getConnectState() != 1) {
                    OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                        @Override
                        public void onSuccess(final int succode, final String content, final List<?> objects) {
                            // The connected device is checked after reconnecting. If it is
                            // missing, the call fails with 903 even though the scan reported
                            // success.
                            if (DeviceManager.getInstance().getConnectDevice() != null) {
                                DeviceManager.getInstance().getConnectDevice().groupCCT(gpNo, cct);
                                if (callBack != null) {
                                    callBack.onSuccess(succode, content, objects);
                                }
                            } else {
                                //没连上
                                callBack.onFail(903, null, null);
                            }
                        }

                        @Override
                        public void onFail(final int failcode, final String content, final List<?> objects) {
                            if (callBack != null) {
                                callBack.onFail(failcode, content, objects);
                            }
                        }
                    }, 5000, 3);
                } else {
                    if (DeviceManager.getInstance().getConnectDevice() != null) {
                        DeviceManager.getInstance().getConnectDevice().groupCCT(gpNo, cct);
                        if (callBack != null) {
                            callBack.onSuccess(200, null, null);
                        }
                    } else {
                        //没连上
                        callBack.onFail(903, null, null);
                    }
                }
            } else {
                if (callBack != null) {
                    callBack.onFail(903, null, null);
                }
            }
        }
    }

    /**
     * 带连接的(批量)色温
     *
     * @param cct     目标色温值
     * @param devices 待操作的设备
     */
    public void devicesCCTSetOneByOne(final int cct, final List<Light> devices, final IMsgCallBack callBack) {
        // Target 33 is registered before the scan-state and connect-state checks, just as in the
        // other batch methods.
        OPGATTAdapter.getInstance().setTopCallBack(33, callBack);

        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(33);
        //如果之前设置了网关密码，这里统一取
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if (OPScanAdapter.getInstance().getScanState() == 1) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else {
            if (OPGATTAdapter.getInstance().getConnectState() != 0) {
                if (OPGATTAdapter.getInstance().getConnectState() != 1) {
                    OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                        @Override
                        public void onSuccess(final int succode, final String content, final List<?> objects) {
                            // Commands go out in list order, with a progress broadcast and a 500
                            // ms pause after each light.
                            for (int i = 0; i < devices.size(); i++) {
                                Light device = devices.get(i);
                                device.SEND_CCT(cct, null);
                                Intent intent = new Intent("progress_detail");
                                intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), i + 1, devices.size()));
                                BroadCastManager.getInstance().sendBroadCast(intent);
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (callBack != null) {
                                callBack.onSuccess(succode, content, objects);
                            }
                        }

                        @Override
                        public void onFail(final int failcode, final String content, final List<?> objects) {
                            if (callBack != null) {
                                callBack.onFail(failcode, content, objects);
                            }
                        }
                    }, 5000, 3);
                } else {
                    for (int i = 0; i < devices.size(); i++) {
                        Light device = devices.get(i);
                        device.SEND_CCT(cct, null);
                        Intent intent = new Intent("progress_detail");
                        intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), i + 1, devices.size()));
                        BroadCastManager.getInstance().sendBroadCast(intent);
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (callBack != null) {
                        callBack.onSuccess(200, null, null);
                    }
                }
            } else {
                if (callBack != null) {
                    callBack.onFail(903, null, null);
                }
            }
        }
    }

}
