package com.ixvizo.sdk.manger;
import android.content.Intent;

import com.google.gson.Gson;
import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IMethod_GradualChange;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.LightCurtainMotor;
import com.ixvizo.sdk.device.LightCurtainMotorShutter;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SPUtils;
import java.util.List;

/**
 * Runs BLE operations on one or many devices. Each send first checks scan and connection state,
 * then either sends directly or connects and then sends, and reports through an IMsgCallBack.
 */
public class BusinessManager {

    /**
     * Each operation here sets this to 1 before checking scan or connection state.
     */
    private int netType;

    /**
     * 批量窗帘马达调整百分比
     */
    public void curtainRunPercentOneByOne(final List<LightCurtainMotor> curtainMotors, final int runPersent, final IMsgCallBack callBack) {
        // The top callback and current target 40 are registered before any state check, so
        // isAllowProcessData sees target 40 even when the call fails immediately.
        OPGATTAdapter.getInstance().setTopCallBack(40, callBack);
        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(40);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        // A scan in progress (state 1) fails fast with 903. The callback, target and password set
        // above stay in place even on this early return.
        if (OPScanAdapter.getInstance().getScanState() == 1) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == 0) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        // State 1 sends at once. Any state other than 0 or 1 first runs scan-and-connect with
        // arguments 5000 and 3, then sends the same batch.
        if (OPGATTAdapter.getInstance().getConnectState() == 1) {
            for (int i = 0; i < curtainMotors.size(); i++) {
                // Each motor gets a null callback, so per-device results are never seen. The
                // success after the loop only means every command was issued.
                curtainMotors.get(i).sendRunPersent(runPersent, null);
                Intent intent = new Intent("progress_detail");
                // Progress uses a 1-based index and the total. For example, the second of five
                // motors formats the step string with 2 and 5.
                intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), i + 1, curtainMotors.size()));
                BroadCastManager.getInstance().sendBroadCast(intent);
                try {
                    // Motors are sent 500 ms apart on the calling thread, so 10 motors block it
                    // for about 5 s. An interrupt is only logged and the loop goes on.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (callBack != null) {
                callBack.onSuccess(200, null, null);
            }
        } else {
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    for (int i = 0; i < curtainMotors.size(); i++) {
                        curtainMotors.get(i).sendRunPersent(runPersent, null);
                        Intent intent = new Intent("progress_detail");
                        intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), i + 1, curtainMotors.size()));
                        BroadCastManager.getInstance().sendBroadCast(intent);
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (callBack != null) {
                        // After a reconnect, success forwards the connect call's code and content
                        // instead of 200.
                        callBack.onSuccess(succode, content, objects);
                    }
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    if (callBack != null) {
                        callBack.onFail(failcode, content, objects);
                    }
                }
            }, 5000, 3);
        }
    }

    /**
     * 批量shutter设置开启角度
     */
    public void curtainShutterAngleOneByOne(final List<LightCurtainMotorShutter> shutterMotors, final int shutterAngle, final IMsgCallBack callBack) {
        OPGATTAdapter.getInstance().setTopCallBack(41, callBack);
        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(41);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if (OPScanAdapter.getInstance().getScanState() == 1) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == 0) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == 1) {
            for (int i = 0; i < shutterMotors.size(); i++) {
                shutterMotors.get(i).sendShutterAngle(shutterAngle, null);
                Intent intent = new Intent("progress_detail");
                intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), i + 1, shutterMotors.size()));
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
        } else {
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    for (int i = 0; i < shutterMotors.size(); i++) {
                        shutterMotors.get(i).sendShutterAngle(shutterAngle, null);
                        Intent intent = new Intent("progress_detail");
                        intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), i + 1, shutterMotors.size()));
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
                public void onFail(int failcode, String content, List<?> objects) {
                    if (callBack != null) {
                        callBack.onFail(failcode, content, objects);
                    }
                }
            }, 5000, 3);
        }
    }

    /**
     * 发送打开关闭延迟切换功能
     */
    public void sendGradualChangeEnable(BaseControlDevice device, final boolean enable, final IMsgCallBack callBack) {
        // The device must implement IMethod_GradualChange, or this cast throws ClassCastException
        // before any callback is registered.
        final IMethod_GradualChange gradualChange = (IMethod_GradualChange) device;
        OPGATTAdapter.getInstance().setTopCallBack(42, callBack);
        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(42);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if (OPScanAdapter.getInstance().getScanState() == 1) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == 0) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == 1) {
            gradualChange.sendGradualChangeEnable(enable, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    // Unlike the batch methods, callBack is dereferenced without a null check
                    // here, so callers must pass one.
                    callBack.onSuccess(succode, content, objects);
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    // Any device-level failure is reported as 901, and the device's own code and
                    // content are dropped.
                    callBack.onFail(901, null, null);
                }
            });
        } else {
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    gradualChange.sendGradualChangeEnable(enable, new IMsgCallBack() {
                        @Override
                        public void onSuccess(int succode, String content, List<?> objects) {
                            callBack.onSuccess(succode, content, objects);
                        }

                        @Override
                        public void onFail(int failcode, String content, List<?> objects) {
                            callBack.onFail(901, null, null);
                        }
                    });
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    // A connection failure forwards the scan-and-connect failure code and content
                    // unchanged.
                    callBack.onFail(failcode, content, objects);
                }
            }, 5000, 3);
        }
    }

    /**
     * 发送修改延迟调亮时间
     */
    public void sendGradualChangeTime(BaseControlDevice device, final int time, final IMsgCallBack callBack) {
        final IMethod_GradualChange gradualChange = (IMethod_GradualChange) device;
        OPGATTAdapter.getInstance().setTopCallBack(41, callBack);
        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(41);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
        if (OPScanAdapter.getInstance().getScanState() == 1) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == 0) {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
            return;
        }
        if (OPGATTAdapter.getInstance().getConnectState() == 1) {
            gradualChange.sendGradualChangeTime(time, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    callBack.onSuccess(succode, content, objects);
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    callBack.onFail(901, null, null);
                }
            });
        } else {
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    gradualChange.sendGradualChangeTime(time, new IMsgCallBack() {
                        @Override
                        public void onSuccess(int succode, String content, List<?> objects) {
                            callBack.onSuccess(succode, content, objects);
                        }

                        @Override
                        public void onFail(int failcode, String content, List<?> objects) {
                            callBack.onFail(901, null, null);
                        }
                    });
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    callBack.onFail(failcode, content, objects);
                }
            }, 5000, 3);
        }
    }

    /**
     * 批量修改灯具标签
     */
    public void listModifyLabel(List<BaseControlDevice> deviceList, String newLabel, String newLabelCode, String roomId, String planId, final IMsgCallBack callBack) {
        // With an empty list nothing is saved, but the device and area lists are still reloaded.
        for (int i = 0; i < deviceList.size(); i++) {
            deviceList.get(i).setLabel(newLabel);
            deviceList.get(i).setLabelCode(newLabelCode);
            deviceList.get(i).setModuleRoomCode(roomId);
            deviceList.get(i).setModulePlanCode(planId);
            BaseControlDevice tB = null;
            try {
                // The detail JSON is built from a clone, so clearing detailJson on tB does not
                // touch the stored device. Nulling tB's detailJson keeps the previous JSON from
                // nesting inside the new one.
                tB = (BaseControlDevice) deviceList.get(i).clone();
                if (tB.getRoom() != null) {
                    LogUtils.d("Jas", tB.getMac() + " room:" + tB.getRoom().getAreaName());
                    // The room's device list is cleared before serialising so it is left out of
                    // the JSON.
                    tB.getRoom().setDevices(null);
                }
                tB.setDetailJson(null);
                deviceList.get(i).setDetailJson(new Gson().toJson(tB));
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            DataBaseUtil.saveBleDevice(deviceList.get(i), true, null);
        }
        // Reloading starts only after every device is saved. Areas are initialised only after the
        // device list loads, and callBack is reached only through AreaManager.
        DeviceManager.getInstance().initBleList(new IMsgCallBack() {
            @Override
            public void onSuccess(int succode, String content, List<?> objects) {
                AreaManager.getInstance().init(callBack);
            }

            // A reload failure is ignored, so callBack is never invoked in that case.
            @Override
            public void onFail(int failcode, String content, List<?> objects) {

            }
        });
    }

    /**
     * Returns false while the current target is one of the listed codes, and true for every other
     * target, including 40, 41 and 42 set in this class.
     */
    public boolean isAllowProcessData() {
        boolean isAllow = BusinessManager.getInstance().getCurrentTarget() != 2 &&
                BusinessManager.getInstance().getCurrentTarget() != 0 &&
                BusinessManager.getInstance().getCurrentTarget() != 7 &&
                BusinessManager.getInstance().getCurrentTarget() != 13 &&
                BusinessManager.getInstance().getCurrentTarget() != 24 &&
                BusinessManager.getInstance().getCurrentTarget() != 6 &&
                BusinessManager.getInstance().getCurrentTarget() != 20 &&
                BusinessManager.getInstance().getCurrentTarget() != 17 &&
                BusinessManager.getInstance().getCurrentTarget() != 35 &&
                BusinessManager.getInstance().getCurrentTarget() != 10 &&
                BusinessManager.getInstance().getCurrentTarget() != 11;
        return isAllow;
    }
}
