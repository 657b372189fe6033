package com.ixvizo.sdk.manger;

import android.content.Intent;
import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Light;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.Sensor;
import com.ixvizo.sdk.device.SensorMotionDaylight;
import com.ixvizo.sdk.model.Button;
import com.ixvizo.sdk.model.DeviceIfttt;
import com.ixvizo.sdk.model.SensorEvent;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class BusinessManager {
    /**
     * Index of the light currently being retried by unicast within needAckDevices.
     */
    private int singleRetryDeviceNum = 0;
    /**
     * Lights that acknowledged the unicast retry for the current event.
     */
    private ArrayList<BaseControlDevice> singleRetrySuccessList = new ArrayList<>();
    private int panelJoinQuitRoomFailTimes = 0;
    /**
     * Consecutive broadcast group-quit failures for the current sensor event.
     */
    private int sensorJoinQuitRoomFailTimes = 0;
    /**
     * Index into the list of sensor events with rules that are being quit one after another.
     */
    private int currentSensorEventNum = 0;

    /**
     * 传感器的加入和退出房间操作
     * 1.如果是加入房间，遍历判断此传感器事件组是否与开关和传感器所在事件组有重复，如果有则不允许此传感器加组
     * 2.如果是退出房间，先向房间内的灯发送所有设置过规则的传感器事件组的退出指令，并删除对应的规则，全部成功后，设置设备为未入组状态
     *
     * @param device   加入或退出组的传感器
     * @param isAdd    是否为加组操作
     * @param callBack 回调函数
     */
    private void joinQuitSensor(final BaseControlDevice device, final boolean isAdd, final IMsgCallBack callBack) {
        LogUtils.d("Jas", device.getMac() + " 传感器加退组: ");
        // The counter is instance state shared by all calls, so it is cleared at the start of each
        // operation.
        sensorJoinQuitRoomFailTimes = 0;
        final List<BaseControlDevice> allInRoomDevices = new ArrayList<>();
        List<BaseControlDevice> allDevices = DeviceManager.getInstance().getBleList(false);
        for (int i = 0; i < allDevices.size(); i++) {
            if (allDevices.get(i).getRoom() != null) {
                allInRoomDevices.add(allDevices.get(i));
            }
        }
        final List<BaseControlDevice> allRoomDevices = AreaManager.getInstance().getCurrentRoom().REFRESH_DATA(true, (short) 0, (short) 0);
        final List<BaseControlDevice> needAckDevices = new ArrayList<>();
        if (isAdd) {
            List<Integer> gpNos = new ArrayList<>();
            // Collects group numbers from devices in every room, not only the current one.
            for (int i = 0; i < allInRoomDevices.size(); i++) {
                if (allInRoomDevices.get(i) instanceof Panel) {
                    List<Button> buttons = ((Panel) allInRoomDevices.get(i)).getButtons();
                    for (int j = 0; j < buttons.size(); j++) {
                        gpNos.add(Integer.valueOf(buttons.get(j).getGpNo()));
                    }
                }
                if (allInRoomDevices.get(i) instanceof Sensor) {
                    List<SensorEvent> sensorEvents = ((Sensor) allInRoomDevices.get(i)).getSensorEvents();
                    for (int j = 0; j < sensorEvents.size(); j++) {
                        gpNos.add(Integer.valueOf(sensorEvents.get(j).getGpNo()));
                    }
                }
            }
            // Rejects the join with 908 if any of this sensor's event group numbers is already
            // used by a panel button or sensor event of any device that has a room. JOIN_ROOM is
            // never sent in that case.
            for (int i = 0; i < ((Sensor) device).getSensorEvents().size(); i++) {
                for (int j = 0; j < gpNos.size(); j++) {
                    if (((SensorEvent) ((Sensor) device).getSensorEvents().get(i)).getGpNo() == gpNos.get(j).intValue()) {
                        // On every outcome the current target is reset to -1 unless it is 24.
                        if (getInstance().getCurrentTarget() != 24) {
                            setCurrentTarget(-1);
                        }
                        callBack.onFail(908, null, null);
                        return;
                    }
                }
            }
            device.JOIN_ROOM(new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> maclist) {
                    LogUtils.d("Jas", "传感器加组成功");
                    if (getInstance().getCurrentTarget() != 24) {
                        setCurrentTarget(-1);
                    }
                    callBack.onSuccess(200, null, null);
                }

                @Override
                public void onFail(int failcode, String content, List<?> maclist) {
                    LogUtils.d("Jas", "传感器加组失败");
                }
            });
        } else {
            // Quitting requires a SensorMotionDaylight, and joining requires a Sensor. Any other
            // device type throws ClassCastException at the cast.
            SensorMotionDaylight sensorMotionDaylight = (SensorMotionDaylight) device;
            currentSensorEventNum = 0;
            final List<SensorEvent> hasSetIftttEvents = new ArrayList<>();//存储凡是设置过规则的传感器事件。需要挨个退出事件组，退出之后需要删除对应的规则
            List<SensorEvent> sceneEvents = sensorMotionDaylight.getSensorEvents();
            //筛选出哪些传感器事件组设置了规则
            for (int i = 0; i < sceneEvents.size(); i++) {
                int eventGpNo = sceneEvents.get(i).getGpNo();
                List<DeviceIfttt> deviceIftttsNoPanel = DataBaseUtil.getBaseControlDeviceIftttBySensorGpNo(eventGpNo);
                if (deviceIftttsNoPanel != null && deviceIftttsNoPanel.size() > 0) {
                    //设置了规则的事件
                    hasSetIftttEvents.add(sceneEvents.get(i));
                }
            }
            // Only lights in the current room are expected to acknowledge the group-quit command.
            for (int i = 0; i < allRoomDevices.size(); i++) {
                if (allRoomDevices.get(i) instanceof Light) {
                    needAckDevices.add(allRoomDevices.get(i));
                }
            }
            // With no events that have rules, no mesh command is sent and the sensor quits the
            // room directly.
            if (hasSetIftttEvents.size() > 0) {
                // Quitting event groups needs the room's lights online; otherwise the operation
                // fails with 910 before any command is sent.
                if (DeviceManager.getInstance().isRoomLightOnline(AreaManager.getInstance().getCurrentRoom().getRoomId())) {
                    LogUtils.d("Jas", "需要退出" + hasSetIftttEvents.size() + "个传感器事件组");
                    if (getInstance().getCurrentTarget() != 24) {
                        Intent intent = new Intent("progress_detail");
                        // Step numbers are 1-based. With 3 events, the first broadcast shows step
                        // 1 of 3.
                        intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), (currentSensorEventNum + 1), hasSetIftttEvents.size()));
                        BroadCastManager.getInstance().sendBroadCast(intent);
                        LogUtils.d("Jas", "(step " + (currentSensorEventNum + 1) + " of " + hasSetIftttEvents.size() + ")");
                    }
                    DeviceManager.getInstance().getConnectDevice().allGroupQuitGroup(needAckDevices, AreaManager.getInstance().getCurrentRoom().getGpNo(), hasSetIftttEvents.get(currentSensorEventNum).getGpNo(), new IMsgCallBack() {
                        public IMsgCallBack topSuccess;

                        @Override
                        public void onSuccess(int succode, String content, List<?> maclist) {
                            // Holds this callback so the next event's broadcast and every retry
                            // reuse it, keeping the retry counter and the event index in one
                            // chain.
                            topSuccess = this;
                            sensorQuitSuccess();
                        }

                        private void sensorQuitSuccess() {
                            // Resets the counter so the next event starts with a full three
                            // broadcast attempts.
                            sensorJoinQuitRoomFailTimes = 0;
                            //退组指令成功后，需要删除该传感器事件组设置的规则（规则表中的数据和ifttt表中的数据）
                            List<DeviceIfttt> baseDevcieIftttList = DataBaseUtil.getBaseControlDeviceIftttList();
                            // Drops this event's light-to-rule rows, and the rule rows themselves
                            // when a rule instance id is set, once all lights have left the group.
                            for (int i = 0; i < baseDevcieIftttList.size(); i++) {
                                if (baseDevcieIftttList.get(i).getSensorGpNo() == hasSetIftttEvents.get(currentSensorEventNum).getGpNo()) {
                                    LogUtils.d("Jas", currentSensorEventNum + " 删除灯和ifttt的关系 设备短地址：" + (int) baseDevcieIftttList.get(i).getDeviceShortId() + " 事件组：" + hasSetIftttEvents.get(currentSensorEventNum).getGpNo());
                                    DataBaseUtil.deleteBaseControlDeviceIfttt(baseDevcieIftttList.get(i));
                                    if (baseDevcieIftttList.get(i).getRuleInstID() != 0) {
                                        DataBaseUtil.deleteIftttByRuleInstIdAndSensor(baseDevcieIftttList.get(i).getRuleInstID(), baseDevcieIftttList.get(i).getSensorGpNo());
                                    }
                                }
                            }
                            // The index advances before the check, so reaching the list size means
                            // every event with rules has been quit.
                            currentSensorEventNum++;
                            if (currentSensorEventNum < hasSetIftttEvents.size()) {
                                try {
                                    // Keeps consecutive mesh commands 320 ms apart. This blocks
                                    // the calling thread.
                                    Thread.sleep(320);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // The list is rebuilt from a fresh room refresh because the
                                // unicast path removes acknowledged lights from it; each new event
                                // must again be sent to every light in the room.
                                needAckDevices.clear();
                                List<BaseControlDevice> allRoomDevices = AreaManager.getInstance().getCurrentRoom().REFRESH_DATA(true, (short) 0, (short) 0);
                                for (int i = 0; i < allRoomDevices.size(); i++) {
                                    if (allRoomDevices.get(i) instanceof Light) {
                                        needAckDevices.add(allRoomDevices.get(i));
                                    }
                                }
                                // If the connection is lost between events, the chain stops with
                                // 901. Rows already deleted for earlier events stay deleted.
                                if (DeviceManager.getInstance().getConnectDevice() == null) {
                                    if (getInstance().getCurrentTarget() != 24) {
                                        setCurrentTarget(-1);
                                    }
                                    callBack.onFail(901, null, null);
                                } else {
                                    if (getInstance().getCurrentTarget() != 24) {
                                        Intent intent = new Intent("progress_detail");
                                        intent.putExtra("key_progress_detail", String.format(BLEApplication.getInstance().getString(R.string.step), (currentSensorEventNum + 1), hasSetIftttEvents.size()));
                                        BroadCastManager.getInstance().sendBroadCast(intent);
                                        LogUtils.d("Jas", "(step " + (currentSensorEventNum + 1) + " of " + hasSetIftttEvents.size() + ")");
                                    }
                                    DeviceManager.getInstance().getConnectDevice().allGroupQuitGroup(needAckDevices, AreaManager.getInstance().getCurrentRoom().getGpNo(), hasSetIftttEvents.get(currentSensorEventNum).getGpNo(), topSuccess);
                                }
                            } else {
                                // Mesh traffic is stopped before the sensor itself quits the room.
                                // Success is reported only from the QUIT_ROOM callback.
                                if (DeviceManager.getInstance().getConnectDevice() != null) {
                                    DeviceManager.getInstance().getConnectDevice().stopMesh();
                                }
                                device.QUIT_ROOM(new IMsgCallBack() {
                                    @Override
                                    public void onSuccess(int succode, String content, List<?> maclist) {
                                        if (getInstance().getCurrentTarget() != 24) {
                                            setCurrentTarget(-1);
                                        }
                                        callBack.onSuccess(200, null, null);
                                    }

                                    @Override
                                    public void onFail(int failcode, String content, List<?> maclist) {

                                    }

                                });
                            }
                        }

                        @Override
                        public void onFail(final int failcode, String content, List<?> maclist) {
                            topSuccess = this;
                            sensorJoinQuitRoomFailTimes++;
                            // Each event gets three broadcast attempts: failures 1 and 2 resend
                            // after a pause, failure 3 goes to unicast or fails, and any higher
                            // count fails the operation.
                            if (sensorJoinQuitRoomFailTimes < 3) {
                                try {
                                    Thread.sleep(320);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                LogUtils.d("Jas", "传感器退组重试" + sensorJoinQuitRoomFailTimes + "次");
                                if (DeviceManager.getInstance().getConnectDevice() == null) {
                                    if (getInstance().getCurrentTarget() != 24) {
                                        setCurrentTarget(-1);
                                    }
                                    callBack.onFail(901, null, null);
                                } else {
                                    DeviceManager.getInstance().getConnectDevice().allGroupQuitGroup(needAckDevices, AreaManager.getInstance().getCurrentRoom().getGpNo(), hasSetIftttEvents.get(currentSensorEventNum).getGpNo(), this);
                                }
                            } else if (sensorJoinQuitRoomFailTimes == 3) {
                                // Unicast only when between 1 and the configured number of lights
                                // (default 5) are still listed. With the default, 4 lights are
                                // retried one by one, while 6 lights fail the whole operation at
                                // once.
                                if (needAckDevices.size() > 0 && needAckDevices.size() <= (int) SPUtils.get("single_retry_num_retry", 5)) {//存在未退组的设备,单播重试，并且未退组的设备数量不大于单播重试设备数量的设置值
                                    singleRetryDeviceNum = 0;
                                    singleRetrySuccessList.clear();
                                    // Unicast runs one light at a time. singleNext advances the
                                    // index on both success and failure, so one unanswered light
                                    // does not stop the others.
                                    LogUtils.d("Jas", "单播重试：" + needAckDevices.get(singleRetryDeviceNum).getMac());
                                    needAckDevices.get(singleRetryDeviceNum).sendDelGroup(hasSetIftttEvents.get(currentSensorEventNum).getGpNo(), new IMsgCallBack() {
                                        @Override
                                        public void onSuccess(int succode, String content, List<?> maclist) {
                                            singleRetrySuccessList.add(needAckDevices.get(singleRetryDeviceNum));
                                            singleNext(content);
                                        }

                                        private void singleNext(String content) {
                                            singleRetryDeviceNum++;
                                            if (singleRetryDeviceNum < needAckDevices.size()) {
                                                LogUtils.d("Jas", "单播重试：" + needAckDevices.get(singleRetryDeviceNum).getMac());
                                                needAckDevices.get(singleRetryDeviceNum).sendDelGroup(hasSetIftttEvents.get(currentSensorEventNum).getGpNo(), this);
                                            } else {
                                                // Removes every light that acknowledged the unicast,
                                                // matching MACs case-insensitively. The index steps
                                                // back after a removal so the next element is not
                                                // skipped; break stops after the first match.
                                                for (int i = 0; i < needAckDevices.size(); i++) {
                                                    for (int j = 0; j < singleRetrySuccessList.size(); j++) {
                                                        if (singleRetrySuccessList.get(j).getMac().equalsIgnoreCase(needAckDevices.get(i).getMac())) {
                                                            LogUtils.d("Jas", "设备单播重试成功：" + needAckDevices.get(i).getMac());
                                                            needAckDevices.remove(i);
                                                            i--;
                                                            break;
                                                        }
                                                    }
                                                }
                                                // If every remaining light acknowledged by unicast,
                                                // the event counts as quit and the chain moves to
                                                // the next event.
                                                if (needAckDevices.size() == 0) {
                                                    sensorQuitSuccess();
                                                } else {
                                                    panelJoinQuitRoomFailTimes = 0;
                                                    if (DeviceManager.getInstance().getConnectDevice() == null) {
                                                        if (getInstance().getCurrentTarget() != 24) {
                                                            setCurrentTarget(-1);
                                                        }
                                                        // A lost connection after unicast is reported as
                                                        // 903, while one during broadcast retries is
                                                        // reported as 901.
                                                        callBack.onFail(903, null, null);
                                                    } else {
                                                        // Lights that still did not respond are recorded as
                                                        // non-responding and returned to the caller with the
                                                        // failure.
                                                        DeviceManager.getInstance().setNoResDevices(needAckDevices);
                                                        if (getInstance().getCurrentTarget() != 24) {
                                                            setCurrentTarget(-1);
                                                        }
                                                        callBack.onFail(901, content, needAckDevices);
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFail(int failcode, String content, List<?> maclist) {
                                            singleNext(content);
                                        }
                                    });
                                } else {//不需要单播重试，直接整体组网失败
                                    sensorJoinQuitRoomFailTimes = 0;
                                    if (DeviceManager.getInstance().getConnectDevice() == null) {
                                        if (getInstance().getCurrentTarget() != 24) {
                                            setCurrentTarget(-1);
                                        }
                                        callBack.onFail(901, null, null);
                                    } else {
                                        DeviceManager.getInstance().setNoResDevices(needAckDevices);
                                        if (getInstance().getCurrentTarget() != 24) {
                                            setCurrentTarget(-1);
                                        }
                                        callBack.onFail(failcode, content, needAckDevices);
                                    }
                                }
                            } else {//整体组网失败
                                sensorJoinQuitRoomFailTimes = 0;
                                if (DeviceManager.getInstance().getConnectDevice() == null) {
                                    if (getInstance().getCurrentTarget() != 24) {
                                        setCurrentTarget(-1);
                                    }
                                    callBack.onFail(901, null, null);
                                } else {
                                    DeviceManager.getInstance().setNoResDevices(needAckDevices);
                                    if (getInstance().getCurrentTarget() != 24) {
                                        setCurrentTarget(-1);
                                    }
                                    callBack.onFail(failcode, content, needAckDevices);
                                }
                            }
                        }
                    });
                } else {
                    if (getInstance().getCurrentTarget() != 24) {
                        setCurrentTarget(-1);
                    }
                    callBack.onFail(910, null, null);
                }
            } else {
                LogUtils.d("Jas", "没有需要退出的传感器事件组");
                device.QUIT_ROOM(new IMsgCallBack() {
                    @Override
                    public void onSuccess(int succode, String content, List<?> maclist) {
                        if (getInstance().getCurrentTarget() != 24) {
                            setCurrentTarget(-1);
                        }
                        callBack.onSuccess(200, null, null);
                    }

                    @Override
                    public void onFail(int failcode, String content, List<?> maclist) {

                    }

                });
            }
        }
    }

}
