package com.ixvizo.sdk.manger;

import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Light;
import com.ixvizo.sdk.model.TriggerActionIfttt;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SPUtils;
import com.ixvizo.sdk.vo.SaveSceneParam;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责一些业务逻辑
 */

public class BusinessManager {
    private int netType;

    /**
     * Index into needAckDevices for the current unicast retry. It is a field, so it is shared by
     * all calls, and each new retry run resets it to 0.
     */
    private int singleRetryDeviceNum = 0;//单播重试mac时的序号

    //SaveSceneParam类用来临时存放场景的信息：所属组、场景号、回调
    private SaveSceneParam lastSaveSceneParam = new SaveSceneParam();

    /**
     * Devices that acknowledged a unicast retry. It is cleared when a run starts and read once the
     * index passes the last device.
     */
    private ArrayList<BaseControlDevice> singleRetrySuccessList = new ArrayList<>();//单播重试成功的列表

    /**
     * Steps a light's brightness up or down. It fails with 903 while a scan is running or when the
     * connection state is 0. In state 1 it sends at once. In any other state it scans and connects
     * first, then sends.
     */
    public void deviceDimStep(final boolean up, final Light light, final IMsgCallBack callBack) {
        // The callback is registered under 15 and the current target is set to 15. The two ids
        // match in each method, for example 16 for deviceDimSet, 17 for scenes and 13 for Ifttt.
        OPGATTAdapter.getInstance().setTopCallBack(15, callBack);

        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(15);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd",""));

        if (OPScanAdapter.getInstance().getScanState() == 1) {
            //正在扫描时不能直连
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else {
            //已连接时直接发送指令，没连接设备会扫描然后进行连接
            if (OPGATTAdapter.getInstance().getConnectState() == 0) {
                if (callBack != null) {
                    callBack.onFail(903, null, null);
                }
            } else {
                if (OPGATTAdapter.getInstance().getConnectState() == 1) {
                    // The first argument picks the direction: 0 when up is true, 1 otherwise. The
                    // other arguments are the same for both directions.
                    if (up) {
                        light.SEND_BRIGHT_STEP(0, 50, 20, 1, null);
                    } else {
                        light.SEND_BRIGHT_STEP(1, 50, 20, 1, null);
                    }
                    // Success 200 is reported right after sending. The send gets a null callback,
                    // so no acknowledgement from the light is waited for.
                    if (callBack != null) {
                        callBack.onSuccess(200, null, null);
                    }
                } else {
                    // The two arguments 5000 and 3 are the same in every scan-and-connect call in
                    // this class.
                    OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                        @Override
                        public void onSuccess(int succode, String msg, List<?> ts) {
                            // After a scan-connect, the step is sent and the scan's own success
                            // code, message and list are passed on instead of 200.
                            if (up) {
                                light.SEND_BRIGHT_STEP(0, 50, 20, 1, null);
                            } else {
                                light.SEND_BRIGHT_STEP(1, 50, 20, 1, null);
                            }
                            if (callBack != null) {
                                callBack.onSuccess(succode, msg, ts);
                            }
                        }

                        @Override
                        public void onFail(int failcode, String msg, List<?> ts) {
                            if (callBack != null) {
                                callBack.onFail(failcode, msg, ts);
                            }
                        }
                    }, 5000, 3);
                }
            }
        }
    }

    /**
     * Sets a light to an absolute brightness. It uses the same scan-state and connect-state gating
     * as deviceDimStep, and the bright value is passed through unchecked.
     */
    public void deviceDimSet(final int bright, final Light light, final IMsgCallBack callBack) {
        OPGATTAdapter.getInstance().setTopCallBack(16, callBack);

        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(16);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd",""));

        if (OPScanAdapter.getInstance().getScanState() == 1) {
            //正在扫描时不能直连
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else {
            //已连接时直接发送指令，没连接设备会扫描然后进行连接
            if (OPGATTAdapter.getInstance().getConnectState() == 0) {
                if (callBack != null) {
                    callBack.onFail(903, null, null);
                }
            } else {
                if (OPGATTAdapter.getInstance().getConnectState() == 1) {
                    // As with the step command, success 200 follows the send without waiting for
                    // any reply.
                    light.SEND_BRIGHT_SET(bright, null);
                    if (callBack != null) {
                        callBack.onSuccess(200, null, null);
                    }
                } else {
                    OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                        @Override
                        public void onSuccess(int succode, String msg, List<?> ts) {

                            // The success code passed on here is the scan-connect result, not 200.
                            light.SEND_BRIGHT_SET(bright, null);
                            if (callBack != null) {
                                callBack.onSuccess(succode, msg, ts);
                            }
                        }

                        @Override
                        public void onFail(int failcode, String msg, List<?> ts) {
                            if (callBack != null) {
                                callBack.onFail(failcode, msg, ts);
                            }
                        }
                    }, 5000, 3);
                }
            }
        }
    }

    /**
     * Saves scene number `scene` to every Light in the current room, using group number roomGpNo.
     * It sends one group command, resends it twice on failure, then may retry each device by
     * unicast. Every exit, success or failure, resets the current target to -1.
     */
    public void setGroupDeviceSetScene(final int roomGpNo, final int scene, final IMsgCallBack callBack) {
        // The parameters are recorded before any check runs, so they are kept even when the call
        // fails at once.
        lastSaveSceneParam.setGpNo(roomGpNo);
        lastSaveSceneParam.setScene(scene);
        lastSaveSceneParam.setCallBack(callBack);

        netType = 1;
        OPGATTAdapter.getInstance().setTopCallBack(17, callBack);
        BusinessManager.getInstance().setCurrentTarget(17);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd",""));

        final List<BaseControlDevice> needAckDevices = new ArrayList<>();
        if (OPScanAdapter.getInstance().getScanState() == 1) {
            //正在扫描时不能直连
            setCurrentTarget(-1);
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else {
            //已连接时直接发送指令，没连接设备会扫描然后进行连接
            if (OPGATTAdapter.getInstance().getConnectState() == 0) {
                setCurrentTarget(-1);
                if (callBack != null) {
                    callBack.onFail(903, null, null);
                }
            } else {
                if (OPGATTAdapter.getInstance().getConnectState() == 1) {
                    //判断当前灯是否在线
                    if (!DeviceManager.getInstance().isRoomLightOnline(AreaManager.getInstance().getCurrentRoom().getRoomId())) {
                        setCurrentTarget(-1);
                        callBack.onFail(910, null, null);
                        return;
                    }
                    // Only Light instances from the room refresh are expected to acknowledge.
                    // Other device types are left out of the list.
                    List<BaseControlDevice> allDevices = AreaManager.getInstance().getCurrentRoom().REFRESH_DATA(true, (short) 0, (short) 0);
                    for (int k = 0; k < allDevices.size(); k++) {
                        if (allDevices.get(k) instanceof Light) {
                            needAckDevices.add(allDevices.get(k));
                        }
                    }
                    final List<BaseControlDevice> finalNeedAckDevices = new ArrayList<>();
                    finalNeedAckDevices.addAll(needAckDevices);

                    // needAckDevices is the same list object for the group sends and the unicast
                    // retry. Devices removed after unicast success are no longer in the list that
                    // gets reported.
                    DeviceManager.getInstance().getConnectDevice().allGroupSaveScene(needAckDevices, roomGpNo, scene, new IMsgCallBack() {
                        public int setGroupDeviceSceneFailTimes = 0;

                        @Override
                        public void onSuccess(final int succode, final String msg, final List<?> ts) {
                            // On group success the mesh is stopped, but only while a connected
                            // device still exists. The target is cleared before the caller is
                            // notified.
                            if (DeviceManager.getInstance().getConnectDevice() != null) {
                                DeviceManager.getInstance().getConnectDevice().stopMesh();
                            }
                            setCurrentTarget(-1);
                            callBack.onSuccess(succode, msg, ts);
                        }

                        @Override
                        public void onFail(final int failcode, String msg, final List<?> ts) {
                            try {
                                // Sleeps 320 ms on the calling thread before the failure is
                                // counted and anything is resent. An interrupt is only printed,
                                // and the retry goes ahead anyway.
                                Thread.sleep(320);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // The counter lives in this anonymous callback, so each call starts
                            // from 0. Failures 1 and 2 resend the group save, failure 3 picks
                            // unicast retry or a report, and any later count falls to the final
                            // report branch.
                            setGroupDeviceSceneFailTimes++;

                            if (setGroupDeviceSceneFailTimes < 3) {
                                //再发1次
                                if (DeviceManager.getInstance().getConnectDevice() == null) {
                                    setCurrentTarget(-1);
                                    callBack.onFail(903, null, null);
                                } else {
                                    // The resend passes this same callback, so the failure counter
                                    // carries across attempts.
                                    DeviceManager.getInstance().getConnectDevice().allGroupSaveScene(needAckDevices, roomGpNo, scene, this);
                                }
                            } else if (setGroupDeviceSceneFailTimes == 3) {
                                //设备数不超过单播重试上限时逐个单播重试
                                if (needAckDevices.size() > 0 && needAckDevices.size() <= (int) SPUtils.get("single_retry_num_retry", 5)) {
                                    singleRetryDeviceNum = 0;
                                    singleRetrySuccessList.clear();
                                    LogUtils.d("SceneRetry", "单播重试：" + needAckDevices.get(singleRetryDeviceNum).getMac());
                                    needAckDevices.get(singleRetryDeviceNum).sendAddUpdateScene(scene, new IMsgCallBack() {
                                        @Override
                                        public void onSuccess(int succode, final String msg, final List<?> ts) {
                                            // This must run before singleNext, which increments
                                            // the index. Otherwise the wrong device would be
                                            // recorded as successful.
                                            singleRetrySuccessList.add(needAckDevices.get(singleRetryDeviceNum));
                                            singleNext(msg);
                                        }

                                        @Override
                                        public void onFail(int failcode, String msg, final List<?> ts) {
                                            singleNext(msg);
                                        }

                                        private void singleNext(String msg) {
                                            // Devices are retried one at a time. Each reply,
                                            // success or failure, moves the shared index on and
                                            // sends to the next device, so no two unicast sends
                                            // overlap. Once the index passes the list end, the
                                            // results are reconciled.
                                            singleRetryDeviceNum++;
                                            if (singleRetryDeviceNum < needAckDevices.size()) {
                                                LogUtils.d("SceneRetry", "单播重试：" + needAckDevices.get(singleRetryDeviceNum).getMac());
                                                needAckDevices.get(singleRetryDeviceNum).sendAddUpdateScene(scene, this);
                                            } else {
                                                //去掉单播成功的设备
                                                for (int i = 0; i < needAckDevices.size(); i++) {
                                                    for (int j = 0; j < singleRetrySuccessList.size(); j++) {
                                                        if (singleRetrySuccessList.get(j).getMac().equalsIgnoreCase(needAckDevices.get(i).getMac())) {
                                                            LogUtils.d("SceneRetry", "设备单播重试成功：" + needAckDevices.get(i).getMac());
                                                            // The i-- keeps the index on the element that slides
                                                            // into slot i after the removal, so no device is
                                                            // skipped. Matching is by MAC, ignoring case.
                                                            needAckDevices.remove((i--));
                                                            break;
                                                        }
                                                    }
                                                }

                                                // If every device answered the unicast retry, the
                                                // mesh is stopped and success is reported with 200.
                                                // Any devices left over are stored as non-responders
                                                // and reported with 901.
                                                if (needAckDevices.size() == 0) {
                                                    if (DeviceManager.getInstance().getConnectDevice() != null) {
                                                        DeviceManager.getInstance().getConnectDevice().stopMesh();
                                                    }
                                                    setCurrentTarget(-1);
                                                    callBack.onSuccess(200, msg, null);
                                                } else {
                                                    // The counter is reset before reporting, so the same
                                                    // callback object can start again from 0 if it is
                                                    // ever called back.
                                                    setGroupDeviceSceneFailTimes = 0;
                                                    //提示最后没回应的设备
                                                    if (DeviceManager.getInstance().getConnectDevice() == null) {
                                                        setCurrentTarget(-1);
                                                        callBack.onFail(903, null, null);
                                                    } else {
                                                        // The remaining devices are stored as the
                                                        // no-response list before the caller is told, so
                                                        // they can be read from inside onFail.
                                                        DeviceManager.getInstance().setNoResDevices(needAckDevices);
                                                        setCurrentTarget(-1);
                                                        callBack.onFail(901, msg, needAckDevices);
                                                    }
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    // This also covers an empty device list. With no connected
                                    // device, 901 is reported without a list. Otherwise the group
                                    // save's own fail code is passed on with the devices that did
                                    // not answer.
                                    setGroupDeviceSceneFailTimes = 0;
                                    if (DeviceManager.getInstance().getConnectDevice() == null) {
                                        setCurrentTarget(-1);
                                        callBack.onFail(901, null, null);
                                    } else {
                                        //提示最后没回应的设备
                                        DeviceManager.getInstance().setNoResDevices(needAckDevices);
                                        setCurrentTarget(-1);
                                        callBack.onFail(failcode, msg, needAckDevices);
                                    }
                                }
                            } else {
                                setGroupDeviceSceneFailTimes = 0;
                                //提示最后没回应的设备
                                DeviceManager.getInstance().setNoResDevices(needAckDevices);
                                setCurrentTarget(-1);
                                callBack.onFail(failcode, msg, needAckDevices);
                            }
                        }
                    });
                } else {
                    OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                        @Override
                        public void onSuccess(final int succode, final String msg, List<?> ts) {

                            // This repeats the connected-path flow once scan-and-connect succeeds.
                            // The online check, device collection and retry rules are the same.
                            // The one difference is the success code on a full unicast recovery,
                            // noted below.
                            if (DeviceManager.getInstance().isRoomLightOnline(AreaManager.getInstance().getCurrentRoom().getRoomId())) {
                                List<BaseControlDevice> allDevices = AreaManager.getInstance().getCurrentRoom().REFRESH_DATA(true, (short) 0, (short) 0);
                                for (int k = 0; k < allDevices.size(); k++) {
                                    if (allDevices.get(k) instanceof Light) {
                                        needAckDevices.add(allDevices.get(k));
                                    }
                                }
                                final List<BaseControlDevice> finalNeedAckDevices = new ArrayList<>();
                                finalNeedAckDevices.addAll(needAckDevices);
                                DeviceManager.getInstance().getConnectDevice().allGroupSaveScene(needAckDevices, roomGpNo, scene, new IMsgCallBack() {
                                    public int setGroupDeviceSceneFailTimes = 0;

                                    @Override
                                    public void onSuccess(final int succode, final String msg, final List<?> ts) {
                                        if (DeviceManager.getInstance().getConnectDevice() != null) {
                                            DeviceManager.getInstance().getConnectDevice().stopMesh();
                                        }
                                        setCurrentTarget(-1);
                                        callBack.onSuccess(succode, msg, ts);
                                    }

                                    @Override
                                    public void onFail(final int failcode, String msg, final List<?> ts) {
                                        try {
                                            Thread.sleep(320);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                        setGroupDeviceSceneFailTimes++;

                                        if (setGroupDeviceSceneFailTimes < 3) {
                                            //再发1次
                                            if (DeviceManager.getInstance().getConnectDevice() == null) {
                                                setCurrentTarget(-1);
                                                callBack.onFail(903, null, null);
                                            } else {
                                                DeviceManager.getInstance().getConnectDevice().allGroupSaveScene(needAckDevices, roomGpNo, scene, this);
                                            }
                                        } else if (setGroupDeviceSceneFailTimes == 3) {
                                            //设备数不超过单播重试上限时逐个单播重试
                                            if (needAckDevices.size() > 0 && needAckDevices.size() <= (int) SPUtils.get("single_retry_num_retry", 5)) {
                                                singleRetryDeviceNum = 0;
                                                singleRetrySuccessList.clear();
                                                LogUtils.d("SceneRetry", "单播重试：" + needAckDevices.get(singleRetryDeviceNum).getMac());
                                                needAckDevices.get(singleRetryDeviceNum).sendAddUpdateScene(scene, new IMsgCallBack() {
                                                    @Override
                                                    public void onSuccess(int succode, final String msg, final List<?> ts) {
                                                        singleRetrySuccessList.add(needAckDevices.get(singleRetryDeviceNum));
                                                        singleNext(msg);
                                                    }

                                                    @Override
                                                    public void onFail(int failcode, String msg, final List<?> ts) {
                                                        singleNext(msg);
                                                    }

                                                    private void singleNext(String msg) {
                                                        singleRetryDeviceNum++;
                                                        if (singleRetryDeviceNum < needAckDevices.size()) {
                                                            LogUtils.d("SceneRetry", "单播重试：" + needAckDevices.get(singleRetryDeviceNum).getMac());
                                                            needAckDevices.get(singleRetryDeviceNum).sendAddUpdateScene(scene, this);
                                                        } else {
                                                            //去掉单播成功的设备
                                                            for (int i = 0; i < needAckDevices.size(); i++) {
                                                                for (int j = 0; j < singleRetrySuccessList.size(); j++) {
                                                                    if (singleRetrySuccessList.get(j).getMac().equalsIgnoreCase(needAckDevices.get(i).getMac())) {
                                                                        LogUtils.d("SceneRetry", "设备单播重试成功：" + needAckDevices.get(i).getMac());
                                                                        needAckDevices.remove((i--));
                                                                        break;
                                                                    }
                                                                }
                                                            }

                                                            if (needAckDevices.size() == 0) {
                                                                if (DeviceManager.getInstance().getConnectDevice() != null) {
                                                                    DeviceManager.getInstance().getConnectDevice().stopMesh();
                                                                }
                                                                setCurrentTarget(-1);
                                                                //成功码沿用扫描连接成功时的返回码
                                                                callBack.onSuccess(succode, msg, null);
                                                            } else {
                                                                setGroupDeviceSceneFailTimes = 0;
                                                                //提示最后没回应的设备
                                                                if (DeviceManager.getInstance().getConnectDevice() == null) {
                                                                    setCurrentTarget(-1);
                                                                    callBack.onFail(903, null, null);
                                                                } else {
                                                                    DeviceManager.getInstance().setNoResDevices(needAckDevices);
                                                                    setCurrentTarget(-1);
                                                                    callBack.onFail(901, msg, needAckDevices);
                                                                }
                                                            }
                                                        }
                                                    }
                                                });
                                            } else {
                                                setGroupDeviceSceneFailTimes = 0;
                                                if (DeviceManager.getInstance().getConnectDevice() == null) {
                                                    setCurrentTarget(-1);
                                                    callBack.onFail(901, null, null);
                                                } else {
                                                    //提示最后没回应的设备
                                                    DeviceManager.getInstance().setNoResDevices(needAckDevices);
                                                    setCurrentTarget(-1);
                                                    callBack.onFail(failcode, msg, needAckDevices);
                                                }
                                            }
                                        } else {
                                            setGroupDeviceSceneFailTimes = 0;
                                            //提示最后没回应的设备
                                            DeviceManager.getInstance().setNoResDevices(needAckDevices);
                                            setCurrentTarget(-1);
                                            callBack.onFail(failcode, msg, needAckDevices);
                                        }
                                    }
                                });
                            } else {
                                setCurrentTarget(-1);
                                callBack.onFail(910, null, null);
                            }
                        }

                        @Override
                        public void onFail(int failcode, String msg, List<?> ts) {
                            // A scan-and-connect failure clears the target and passes its code and
                            // data through unchanged.
                            setCurrentTarget(-1);
                            callBack.onFail(failcode, msg, ts);
                        }
                    }, 5000, 3);
                }
            }
        }
    }

    /**
     * 动作设备在线时下发Ifttt
     *
     * @param triggerActionIfttt 要下发的Ifttt
     * @param callBack
     */
    public void sendIftttToDevice(final TriggerActionIfttt triggerActionIfttt, final IMsgCallBack callBack) {
        // Uses the same gating as the dim methods, with target 13. Ifttt is written only when
        // isLightOnline reports true for the action devices; otherwise it fails with 910.
        OPGATTAdapter.getInstance().setTopCallBack(13, callBack);
        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(13);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd",""));

        if (OPScanAdapter.getInstance().getScanState() == 1) {
            //正在扫描时不能直连
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        } else {
            //已连接时直接发送指令，没连接设备会扫描然后进行连接
            if (OPGATTAdapter.getInstance().getConnectState() == 0) {
                if (callBack != null) {
                    callBack.onFail(903, null, null);
                }
            } else {
                //如果已经连上了
                if (OPGATTAdapter.getInstance().getConnectState() == 1) {
                    // This check runs again after a scan-connect, because the online state may
                    // differ once connected.
                    if (DeviceManager.getInstance().isLightOnline(triggerActionIfttt.getActionDevices())) {
                        setIfttt(triggerActionIfttt, callBack);
                    } else {
                        callBack.onFail(910, null, null);
                    }
                } else {
                    OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                        @Override
                        public void onSuccess(int succode, String msg, List<?> ts) {
                            if (DeviceManager.getInstance().isLightOnline(triggerActionIfttt.getActionDevices())) {
                                setIfttt(triggerActionIfttt, callBack);
                            } else {
                                callBack.onFail(910, null, null);
                            }
                        }

                        @Override
                        public void onFail(int failcode, String msg, List<?> ts) {
                            // Only the scan-connect failure is guarded against a null callBack
                            // here. The 910 paths above call it directly.
                            if (callBack != null) {
                                callBack.onFail(failcode, msg, ts);
                            }
                        }
                    }, 5000, 3);
                }
            }
        }
    }

}
