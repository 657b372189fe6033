package com.ixvizo.sdk.manger;

import android.annotation.TargetApi;
import android.content.Intent;
import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Light;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.PanelEuScene;
import com.ixvizo.sdk.model.Button;
import com.ixvizo.sdk.model.DeviceIfttt;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the BLE business flows: the old-network scan, adding a light to or removing it from a
 * room, and group or on/off commands on the new network. The retry counter and the panel and
 * button cursors are fields of this instance and are advanced from asynchronous callbacks, so only
 * one join flow should run at a time or their values interleave.
 */
public class BusinessManager {
    /**
     * Public and not final, so it can be replaced at runtime. startBleScan reads it on every call.
     */
    public static String PSD_DEFAULT = "0G4V";

    private int lightJoinQuitGroupRetryTimes;

    /**
     * Set to 0 by startBleScan and to 1 by the new-network commands.
     */
    private int netType;//0表示老网，1表示新网

    private int currentPanelNum = 0;
    private int currentButtonNo = 0;

    /**
     * Join adds the light to the room group, then to one button group per panel in the current
     * room, one command per acknowledgement, and ends with JOIN_ROOM. Quit resets the device and
     * ends with QUIT_ROOM. callBack is reached only on final success or after the last retry
     * fails.
     */
    private void joinQuitLight(boolean join, BaseControlDevice baseControlDevice, final int shortID, final int roomNo, final IMsgCallBack callBack) {
        final BaseControlDevice device = baseControlDevice;
        if (join) {
            // In mode 1, or for a device that is not forgotten, the light joins directly.
            // Otherwise it is reset first.
            if (BLEApplication.mode == 1 || !device.isForgetDevice()) {
                LogUtils.d("Jas", "老设备，直接加入房间");
                final List<BaseControlDevice> allRoomPanels = AreaManager.getInstance().getCurrentRoom().REFRESH_DATA(PanelEuScene.class);
                // When the current target is 24, progress broadcasts are skipped and the target is
                // left unchanged at the end. For any other target it is cleared to -1 once the
                // flow finishes.
                if (BusinessManager.getInstance().getCurrentTarget() != 24) {
                    Intent intent = new Intent("progress_detail");
                    // There is one step for the room group plus one per panel. For example, 3
                    // panels give "step 1 of 4" here, then steps 2, 3 and 4 of 4 as each panel is
                    // handled.
                    intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), 1, allRoomPanels.size() * 1 + 1));
                    LogUtils.d("Jas", "(step " + 1 + " of " + (allRoomPanels.size() * 1 + 1) + ")");
                    BroadCastManager.getInstance().sendBroadCast(intent);
                }
                device.sendAddGroup(roomNo, shortID, new IMsgCallBack() {

                    @Override
                    public void onSuccess(int succode, String content, List<?> objects) {
                        lightJoinQuitGroupRetryTimes = 0;
                        try {
                            // Blocks this callback thread for 320 ms before the next group command
                            // is sent.
                            Thread.sleep(320);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (currentPanelNum < allRoomPanels.size()) {
                            Panel panel = (Panel) allRoomPanels.get(currentPanelNum);
                            List<Button> buttons = panel.getCommandButtons();
                            // Only the first command button of each panel is used. After its add
                            // is sent, currentButtonNo becomes 1, so the next acknowledgement
                            // takes the else branch. A panel with no command buttons makes get(0)
                            // throw.
                            if (currentButtonNo < 1) {
                                Button button = buttons.get(currentButtonNo);
                                if (BusinessManager.getInstance().getCurrentTarget() != 24) {
                                    Intent intent = new Intent("progress_detail");
                                    // For panel index p this gives step p + 2, which stays within
                                    // the total of panels + 1.
                                    intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), currentButtonNo + 1 + currentPanelNum * 1 + 1, allRoomPanels.size() * 1 + 1));
                                    BroadCastManager.getInstance().sendBroadCast(intent);
                                    LogUtils.d("Jas", "(step " + (currentButtonNo + 1 + currentPanelNum * 1 + 1) + " of " + (allRoomPanels.size() * 1 + 1) + ")");
                                }
                                device.sendAddGroup(button.getGpNo(), shortID, this);
                                if (currentButtonNo > 0) {
                                    Button buttonLast = buttons.get(currentButtonNo - 1);
                                    BLEApplication.getOPThreadPool().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            DeviceIfttt deviceIfttt = new DeviceIfttt();
                                            deviceIfttt.setDeviceShortId(device.getShortID());
                                            deviceIfttt.setGpNo(buttonLast.getGpNo());
                                            LogUtils.d("Jas", "保存灯和ifttt关系 设备短地址：" + (int) device.getShortID() + " 按键组：" + buttonLast.getGpNo());
                                            DataBaseUtil.saveBaseControlDeviceIfttt(deviceIfttt, true, null);
                                        }
                                    });

                                }
                                currentButtonNo++;
                            } else {
                                // This branch runs on the acknowledgement of a panel group add, so
                                // the row linking the light to that button group is saved only
                                // after the device accepted the add. The write goes to the OP
                                // thread pool so the database work does not block this callback.
                                final Button buttonLast = buttons.get(currentButtonNo - 1);
                                BLEApplication.getOPThreadPool().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        DeviceIfttt deviceIfttt = new DeviceIfttt();
                                        deviceIfttt.setDeviceShortId(device.getShortID());
                                        deviceIfttt.setGpNo(buttonLast.getGpNo());
                                        LogUtils.d("Jas", "保存灯和ifttt关系 设备短地址：" + (int) device.getShortID() + " 按键组：" + buttonLast.getGpNo());
                                        DataBaseUtil.saveBaseControlDeviceIfttt(deviceIfttt, true, null);
                                    }
                                });

                                currentButtonNo = 0;
                                currentPanelNum++;
                                // Moves to the next panel at once by re-entering this callback,
                                // without waiting for a device reply. When no panels remain, the
                                // re-entry sends JOIN_ROOM instead.
                                onSuccess(200, null, null);
                            }
                        } else {
                            // Sent only after every panel has been handled. callBack gets its
                            // success from this acknowledgement.
                            device.JOIN_ROOM(new IMsgCallBack() {
                                @Override
                                public void onSuccess(int succode, String content, List<?> objects) {
                                    if (BusinessManager.getInstance().getCurrentTarget() != 24) {
                                        BusinessManager.this.setCurrentTarget(-1);
                                    }
                                    callBack.onSuccess(200, null, null);
                                }

                                @Override
                                public void onFail(int failcode, String content, List<?> objects) {
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(int failcode, String content, List<?> objects) {
                        lightJoinQuitGroupRetryTimes++;
                        // Three attempts in all: the first send plus two retries. Every retry
                        // re-sends the room group add, and a success resets the counter to 0.
                        if (lightJoinQuitGroupRetryTimes < 3) {
                            device.sendAddGroup(roomNo, shortID, this);
                        } else {
                            lightJoinQuitGroupRetryTimes = 0;
                            if (BusinessManager.getInstance().getCurrentTarget() != 24) {
                                BusinessManager.this.setCurrentTarget(-1);
                            }

                            callBack.onFail(failcode, content, objects);
                        }
                    }
                });
            } else {
                LogUtils.d("Jas", "遗漏设备，需要先复位");
                // The join walk (room group, then panels, then JOIN_ROOM) starts only after this
                // reset is acknowledged.
                device.sendReset(3, new IMsgCallBack() {
                    // This counter belongs to the callback instance, so each reset flow starts
                    // from 0, separate from the shared join retry counter.
                    public int setResetRetryTimes;

                    @Override
                    public void onSuccess(int succode, String content, List<?> objects) {
                        setResetRetryTimes = 0;
                        LogUtils.d("Jas", "设置复位成功，开始加入新组 短地址：" + (int) device.getShortID());
                        final List<BaseControlDevice> allRoomPanels = AreaManager.getInstance().getCurrentRoom().REFRESH_DATA(PanelEuScene.class);
                        if (BusinessManager.getInstance().getCurrentTarget() != 24) {
                            Intent intent = new Intent("progress_detail");
                            intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), 1, allRoomPanels.size() * 1 + 1));
                            LogUtils.d("Jas", "(step " + 1 + " of " + (allRoomPanels.size() * 1 + 1) + ")");
                            BroadCastManager.getInstance().sendBroadCast(intent);
                        }
                        // The shared counter is cleared before the group walk, since an earlier
                        // flow may have left it non-zero.
                        lightJoinQuitGroupRetryTimes = 0;
                        device.sendAddGroup(roomNo, shortID, new IMsgCallBack() {

                            @Override
                            public void onSuccess(int succode, String content, List<?> objects) {
                                lightJoinQuitGroupRetryTimes = 0;
                                try {
                                    Thread.sleep(320);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (currentPanelNum < allRoomPanels.size()) {
                                    Panel panel = (Panel) allRoomPanels.get(currentPanelNum);
                                    List<Button> buttons = panel.getCommandButtons();
                                    if (currentButtonNo < 1) {
                                        Button button = buttons.get(currentButtonNo);
                                        if (BusinessManager.getInstance().getCurrentTarget() != 24) {
                                            Intent intent = new Intent("progress_detail");
                                            intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), currentButtonNo + 1 + currentPanelNum * 1 + 1, allRoomPanels.size() * 1 + 1));
                                            BroadCastManager.getInstance().sendBroadCast(intent);
                                            LogUtils.d("Jas", "(step " + (currentButtonNo + 1 + currentPanelNum * 1 + 1) + " of " + (allRoomPanels.size() * 1 + 1) + ")");
                                        }
                                        device.sendAddGroup(button.getGpNo(), shortID, this);
                                        if (currentButtonNo > 0) {
                                            Button buttonLast = buttons.get(currentButtonNo - 1);
                                            BLEApplication.getOPThreadPool().execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    DeviceIfttt deviceIfttt = new DeviceIfttt();
                                                    deviceIfttt.setDeviceShortId(device.getShortID());
                                                    deviceIfttt.setGpNo(buttonLast.getGpNo());
                                                    LogUtils.d("Jas", "保存灯和ifttt关系 设备短地址：" + (int) device.getShortID() + " 按键组：" + buttonLast.getGpNo());
                                                    DataBaseUtil.saveBaseControlDeviceIfttt(deviceIfttt, true, null);
                                                }
                                            });

                                        }
                                        currentButtonNo++;
                                    } else {
                                        final Button buttonLast = buttons.get(currentButtonNo - 1);
                                        BLEApplication.getOPThreadPool().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                DeviceIfttt deviceIfttt = new DeviceIfttt();
                                                deviceIfttt.setDeviceShortId(device.getShortID());
                                                deviceIfttt.setGpNo(buttonLast.getGpNo());
                                                LogUtils.d("Jas", "保存灯和ifttt关系 设备短地址：" + (int) device.getShortID() + " 按键组：" + buttonLast.getGpNo());
                                                DataBaseUtil.saveBaseControlDeviceIfttt(deviceIfttt, true, null);
                                            }
                                        });

                                        currentButtonNo = 0;
                                        currentPanelNum++;
                                        onSuccess(200, null, null);
                                    }
                                } else {
                                    device.JOIN_ROOM(new IMsgCallBack() {
                                        @Override
                                        public void onSuccess(int succode, String content, List<?> objects) {
                                            if (BusinessManager.getInstance().getCurrentTarget() != 24) {
                                                BusinessManager.this.setCurrentTarget(-1);
                                            }
                                            callBack.onSuccess(200, null, null);
                                        }

                                        @Override
                                        public void onFail(int failcode, String content, List<?> objects) {
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFail(int failcode, String content, List<?> objects) {
                                lightJoinQuitGroupRetryTimes++;
                                if (lightJoinQuitGroupRetryTimes < 3) {
                                    device.sendAddGroup(roomNo, shortID, this);
                                } else {
                                    if (BusinessManager.getInstance().getCurrentTarget() != 24) {
                                        BusinessManager.this.setCurrentTarget(-1);
                                    }
                                    callBack.onFail(failcode, content, objects);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(int failcode, String content, List<?> objects) {
                        setResetRetryTimes++;
                        // Same three-attempt limit as the group add. Each retry repeats the reset
                        // with the same arguments.
                        if (setResetRetryTimes < 3) {
                            device.sendReset(3, this, true);
                        } else {
                            setResetRetryTimes = 0;
                            if (BusinessManager.getInstance().getCurrentTarget() != 24) {
                                BusinessManager.this.setCurrentTarget(-1);
                            }

                            callBack.onFail(failcode, content, objects);
                        }
                    }
                }, true);
            }
        } else {
            device.sendReset(1, new IMsgCallBack() {
                public int setResetRetryTimes;

                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    setResetRetryTimes = 0;
                    LogUtils.d("Jas", "设置复位成功，删除设备所有的ifttt 短地址：" + (int) device.getShortID());
                    // The local ifttt rows are deleted as soon as the reset is acknowledged and
                    // before QUIT_ROOM is sent, so they are gone even if QUIT_ROOM never
                    // completes.
                    DataBaseUtil.deleteDeviceIftttByDevice(device);
                    device.QUIT_ROOM(new IMsgCallBack() {
                        @Override
                        public void onSuccess(int succode, String content, List<?> objects) {
                            if (BusinessManager.getInstance().getCurrentTarget() != 24) {
                                BusinessManager.this.setCurrentTarget(-1);
                            }
                            callBack.onSuccess(200, null, null);
                        }

                        @Override
                        public void onFail(int failcode, String content, List<?> objects) {
                        }
                    });
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    setResetRetryTimes++;
                    if (setResetRetryTimes < 3) {
                        device.sendReset(1, this, true);
                    } else {
                        setResetRetryTimes = 0;
                        if (BusinessManager.getInstance().getCurrentTarget() != 24) {
                            BusinessManager.this.setCurrentTarget(-1);
                        }
                        callBack.onFail(failcode, content, objects);
                    }
                }
            }, true);
        }
    }

    /**
     * Old-network scan: sets netType 0, target 2 and the default password, then drops any current
     * connection before scanning. With refreshBusinessCallBack, topCallBack is registered for
     * target 2, and a successful login is followed by a brief search that reports to it, while a
     * failed scan clears the target and business to -1. Without the flag, topCallBack receives the
     * scan result directly and no brief search runs.
     */
    @TargetApi(18)
    public void startBleScan(final IMsgCallBack topCallBack, boolean refreshBusinessCallBack) {
        if (refreshBusinessCallBack) {
            OPGATTAdapter.getInstance().setTopCallBack(2, topCallBack);
        }
        netType = 0;
        BusinessManager.getInstance().setCurrentTarget(2);
        LogUtils.d("Jas", "老网密码：" + BusinessManager.PSD_DEFAULT);
        // Set before disconnecting and rescanning so that the following login uses this password.
        BusinessManager.getInstance().setPsd(BusinessManager.PSD_DEFAULT);
        OPGATTAdapter.getInstance().setGattConnectStateType(2);
        OPGATTAdapter.getInstance().disConnect();
        if (refreshBusinessCallBack) {
            OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    LogUtils.d("Jas", "扫描后登录成功，开始概要搜索");
                    Intent intentB = new Intent("LOG_GET");
                    intentB.putExtra("log", ("扫描后登录成功，开始概要搜索"));
                    BroadCastManager.getInstance().sendBroadCast(intentB);
                    DeviceManager.getInstance().getConnectDevice().briefSearch(topCallBack);
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    BusinessManager.getInstance().setCurrentTarget(-1);
                    BusinessManager.getInstance().setCurrentBusiness(-1);
                    topCallBack.onFail(failcode, content, objects);
                }
            }, 5000, 3);
        } else {
            OPScanAdapter.getInstance().beginScanAndConnect(true, topCallBack, 5000, 3);
        }
    }

    /**
     * Group command on the new network. If scanning (scan state 1) or disconnected (connect state
     * 0), it fails with 903. If connected (1), it sends at once. In any other connect state it
     * scans and connects first. commandDirectly takes no callback, so onSuccess means the command
     * was handed over, not that a device replied.
     */
    public void groupCommandDirectly(final int gpNo, final byte[] msgTypeByte, final byte[] commandByte, final IMsgCallBack callBack) {
        OPGATTAdapter.getInstance().setTopCallBack(12, callBack);
        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(12);
        if (OPScanAdapter.getInstance().getScanState() != 1) {
            // The stored new-network password is applied only when no scan is running.
            BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));
            if (OPGATTAdapter.getInstance().getConnectState() == 1) {
                if (DeviceManager.getInstance().getConnectDevice() != null) {
                    DeviceManager.getInstance().getConnectDevice().commandDirectly(gpNo, msgTypeByte, commandByte);
                    if (callBack != null) {
                        callBack.onSuccess(200, null, null);
                    }
                } else {
                    callBack.onFail(903, null, null);
                }
            } else if (OPGATTAdapter.getInstance().getConnectState() == 0) {
                if (callBack != null) {
                    callBack.onFail(903, null, null);
                }
            } else {
                OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                    @Override
                    public void onSuccess(int succode, String content, List<?> objects) {
                        if (DeviceManager.getInstance().getConnectDevice() != null) {
                            DeviceManager.getInstance().getConnectDevice().commandDirectly(gpNo, msgTypeByte, commandByte);
                            if (callBack != null) {
                                callBack.onSuccess(succode, content, objects);
                            }
                        } else {
                            callBack.onFail(903, null, null);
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
        } else {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        }
    }

    /**
     * Builds the scene from the Light devices of the room only and sends it under the room's group
     * number with btScene.
     */
    private void setSceneAndSetIfttt(final Room currentRoom, final int modelNum, final int btGpNo, final int btScene, final IMsgCallBack callBack) {
        List<BaseControlDevice> baseControlDevices = new ArrayList<>();
        List<BaseControlDevice> devices = currentRoom.REFRESH_DATA(true, (short) 0, (short) 0);
        for (int k = 0; k < devices.size(); k++) {
            if (devices.get(k) instanceof Light) {
                baseControlDevices.add(devices.get(k));
            }
        }
        final List<BaseControlDevice> finalBaseControlDevices = new ArrayList<>();
        finalBaseControlDevices.addAll(baseControlDevices);
        DeviceManager.getInstance().getConnectDevice().addUpdateScene(baseControlDevices, (short) currentRoom.getGpNo(), btScene, new IMsgCallBack() {
            @Override
            public void onSuccess(int succode, String content, List<?> objects) {
            }

            @Override
            public void onFail(int failcode, String content, List<?> objects) {

            }
        });
    }

    /**
     * Sends on (1) or off (0) on the new network, with the same state handling as
     * groupCommandDirectly, except that the password is applied even while scanning. Success is
     * reported once the command is sent, without a device reply.
     */
    public void deviceOpenClose(final boolean open, final BaseControlDevice baseControlDevice, final IMsgCallBack callBack) {
        final BaseControlDevice device = baseControlDevice;
        OPGATTAdapter.getInstance().setTopCallBack(14, callBack);
        netType = 1;
        BusinessManager.getInstance().setCurrentTarget(14);
        BusinessManager.getInstance().setPsd((String) SPUtils.get("newpwd", ""));

        if (OPScanAdapter.getInstance().getScanState() != 1) {
            if (OPGATTAdapter.getInstance().getConnectState() == 1) {
                if (open) {
                    device.sendDeviceOpenClose(1, null);
                } else {
                    device.sendDeviceOpenClose(0, null);
                }
                callBack.onSuccess(200, null, null);
            } else if (OPGATTAdapter.getInstance().getConnectState() == 0) {
                if (callBack != null) {
                    callBack.onFail(903, null, null);
                }
            } else {
                OPScanAdapter.getInstance().beginScanAndConnect(true, new IMsgCallBack() {
                    @Override
                    public void onSuccess(int succode, String content, List<?> objects) {
                        if (open) {
                            device.sendDeviceOpenClose(1, null);
                        } else {
                            device.sendDeviceOpenClose(0, null);
                        }
                        callBack.onSuccess(succode, content, objects);
                    }

                    @Override
                    public void onFail(int failcode, String content, List<?> objects) {
                        callBack.onFail(failcode, content, objects);
                    }
                }, 5000, 3);
            }
        } else {
            if (callBack != null) {
                callBack.onFail(903, null, null);
            }
        }
    }
}
