/*
 * Runs as a background service that reschedules itself every 5 seconds through AlarmManager,
 * retrying removal of devices queued in a static pending list and periodically clearing stored
 * ifttt records once no matching panels or sensors remain. Callers queue devices with
 * addToNeedDeleteList on the instance from getInstance; since the list and context are static, the
 * service instance the system starts sees the same queue. startDeleteSevice must run first,
 * because it stores the context that circle uses to reach the alarm service. A run counter travels
 * in the intent's "times" extra, so the every-tenth-run checks keep counting across runs.
 */
package com.ixvizo.sdk.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.Light;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.PanelEuScene;
import com.ixvizo.sdk.device.Sensor;
import com.ixvizo.sdk.manger.BroadCastManager;
import com.ixvizo.sdk.manger.BusinessManager;
import com.ixvizo.sdk.manger.DeviceManager;
import com.ixvizo.sdk.manger.OPGATTAdapter;
import com.ixvizo.sdk.manger.PublicManager;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.sdk.util.SPUtils;
import com.ixvizo.sdk.util.SKUUtil;

import java.util.ArrayList;
import java.util.List;

public class DeleteDeviceService extends IntentService {
    /**
     * Run counter restored from the intent on each run; checkEmptyIfttt and checkEmptyIftttDevice
     * act only when it is a multiple of 10, which is about every 50 seconds at the 5-second
     * interval.
     */
    private int times;

    public static DeleteDeviceService getInstance() {
        if (service == null) {
            synchronized (DeleteDeviceService.class) {
                if (service == null) {
                    service = new DeleteDeviceService();
                }
            }
        }
        return service;
    }

    public DeleteDeviceService() {
        super("DeleteDeviceService");
    }

    private static DeleteDeviceService service;
    /**
     * Devices awaiting a retried delete, keyed by MAC compared case-insensitively; entries leave
     * only through removeDeviceFromList.
     */
    private static List<BaseControlDevice> needDeleteDeviceList = new ArrayList<>();

    private static Context mContext;

    public static void startDeleteSevice(Context context) {
        Intent intent = new Intent(context, DeleteDeviceService.class);
        // The context is stored before startService so circle, running later on the worker thread,
        // can reach AlarmManager.
        mContext = context;
        mContext.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            times = intent.getIntExtra("times", 0);
            times++;
            // Resetting at Integer.MAX_VALUE keeps the counter from overflowing to a negative
            // value, which would throw off the modulo-10 checks.
            if (times == Integer.MAX_VALUE) {
                times = 0;
            }
            //检查删除是失败的设备，并重新删除
            if (BusinessManager.getInstance().getCurrentTarget() != 2) {//SDK不检查
                checkResetDeleteDevice();
                checkEmptyIftttDevice();
                checkEmptyIfttt();
            }
            // Rescheduling runs whatever the target, so the 5-second loop continues even when the
            // checks are skipped.
            circle(intent);
        }
    }

    /**
     * 检查面板or传感器是否已经没有ifttt，如果是，就区数据库删除全部
     */
    private void checkEmptyIfttt() {
        // Only when the list holds neither a PanelEuScene nor a Sensor are all ifttt records
        // deleted; one of either is enough to keep them.
        if (new PublicManager().GET_CUR_USER().getLevel() != 2 && times % 10 == 0) {
            List<BaseControlDevice> all = DeviceManager.getInstance().getBleList(true);
            List<BaseControlDevice> listPanelOrOnOffSensor = new ArrayList<>();
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i) instanceof PanelEuScene || all.get(i) instanceof Sensor) {
                    listPanelOrOnOffSensor.add(all.get(i));
                }
            }
            if (listPanelOrOnOffSensor.size() == 0) {
                DataBaseUtil.deleteAllIfttts();
            }
        }
    }

    /**
     * 检查是否还存在场景面板，没有的话删除全部设备ifttt
     */
    private void checkEmptyIftttDevice() {
        // Narrower than checkEmptyIfttt: only PanelEuScene devices count, and only the
        // device-level ifttt records are deleted.
        if (new PublicManager().GET_CUR_USER().getLevel() != 2 && times % 10 == 0) {
            List<BaseControlDevice> all = DeviceManager.getInstance().getBleList(true);
            List<BaseControlDevice> listPanel = new ArrayList<>();
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i) instanceof PanelEuScene) {
                    listPanel.add(all.get(i));
                }
            }
            if (listPanel.size() == 0) {
                DataBaseUtil.deleteAllBaseControlDeviceIfttts();
            }
        }
    }

    /**
     * 检查app操作面板是否存在没有空间的设备
     */
    private void checkNoRoomAppPanel() {
        if (new PublicManager().GET_CUR_USER().getLevel() != 2) {//不检查SDK
            List<BaseControlDevice> all = DeviceManager.getInstance().getBleList(true);
            List<BaseControlDevice> listAppPanel = new ArrayList<>();
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).getProductClass() == SKUUtil.CLASS_APP_PANEL && all.get(i).getProductSku() == SKUUtil.SKU_APP_PANEL) {
                    listAppPanel.add(all.get(i));
                }
            }
            for (int i = 0; i < listAppPanel.size(); i++) {
                if (listAppPanel.get(i).getRoom() == null) {
                    // The room id is the device name after the "appPanel" prefix and the stored
                    // opcode; for example, with a 4-character opcode the id starts at index 12 of
                    // the name.
                    String roomId = listAppPanel.get(i).getDeviceName().substring(("appPanel".length() + ((String) SPUtils.get("opcode", "")).length()));
                    Room room = DataBaseUtil.getRoomById(roomId);
                    if (room != null) {//如果有这个房间
                        listAppPanel.get(i).setRoom(room);
                        // The device is saved only when its room is found; an unknown room id
                        // leaves it roomless for a later pass.
                        DataBaseUtil.saveBleDevice(listAppPanel.get(i), false, null);
                    }
                }
            }
        }
    }

    private void checkResetDeleteDevice() {
        if (new PublicManager().GET_CUR_USER().getLevel() != 2) {//sdk不检查
            /*已连接且设备不是当前设备时，对列表中删除失败的设备重新删除*/
            for (int i = 0; i < needDeleteDeviceList.size(); i++) {
                BaseControlDevice device = needDeleteDeviceList.get(i);
                // A retry needs a GATT connection and must not target the currently connected
                // device, compared by MAC ignoring case; otherwise the device stays queued for the
                // next run.
                if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED
                        && (DeviceManager.getInstance().getCurrentDevice() == null || (DeviceManager.getInstance().getCurrentDevice() != null && !DeviceManager.getInstance().getCurrentDevice().getMac().equalsIgnoreCase(device.getMac())))) {
                    if (device instanceof Light) {
                        device.DELETE(new IMsgCallBack() {
                            @Override
                            public void onSuccess(int succode, String content, List<?> objects) {
                                // Success and failure both dequeue the device, so each queued
                                // device gets one retry once the connection conditions are met.
                                removeDeviceFromList(device);
                            }

                            @Override
                            public void onFail(int failcode, String content, List<?> objects) {
                                removeDeviceFromList(device);
                            }
                        }, true);
                    } else if (device instanceof Sensor || device instanceof Panel) {
                        if (device.getRoom() == null) {
                            device.DELETE(new IMsgCallBack() {
                                @Override
                                public void onSuccess(int succode, String content, List<?> objects) {
                                    removeDeviceFromList(device);
                                }

                                @Override
                                public void onFail(int failcode, String content, List<?> objects) {
                                    removeDeviceFromList(device);
                                }
                            }, true);
                        } else {
                            // A sensor or panel still assigned to a room is first taken out of
                            // that room's group, and the delete then follows whether or not the
                            // group call succeeds.
                            BusinessManager.getInstance().addDelGroup(device, false, device.getRoom().getGpNo(), 0, new IMsgCallBack() {
                                @Override
                                public void onSuccess(int succode, String content, List<?> objects) {
                                    device.DELETE(new IMsgCallBack() {
                                        @Override
                                        public void onSuccess(int succode, String content, List<?> objects) {
                                            removeDeviceFromList(device);
                                        }

                                        @Override
                                        public void onFail(int failcode, String content, List<?> objects) {
                                            removeDeviceFromList(device);
                                        }
                                    }, true);
                                }

                                @Override
                                public void onFail(int failcode, String content, List<?> objects) {
                                    device.DELETE(new IMsgCallBack() {
                                        @Override
                                        public void onSuccess(int succode, String content, List<?> objects) {
                                            removeDeviceFromList(device);
                                        }

                                        @Override
                                        public void onFail(int failcode, String content, List<?> objects) {
                                            removeDeviceFromList(device);
                                        }
                                    }, true);
                                }
                            });
                        }
                    }
                    // The broadcast goes out for every device that passed the connection check,
                    // including types that match none of the branches above.
                    Intent intent = new Intent("NOTIFY");
                    BroadCastManager.getInstance().sendBroadCast(intent);
                }
            }
        }
    }

    private void removeDeviceFromList(BaseControlDevice device) {
        for (int j = 0; j < needDeleteDeviceList.size(); j++) {
            // Matching is by MAC ignoring case, the same rule addToNeedDeleteList uses to reject
            // duplicates.
            if (needDeleteDeviceList.get(j).getMac().equalsIgnoreCase(device.getMac())) {
                needDeleteDeviceList.remove(j);
            }
        }
    }

    /**
     * 5s一检查删除
     *
     * @param intent
     */
    private void circle(Intent intent) {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);
        intent.putExtra("times", times);
        // FLAG_UPDATE_CURRENT swaps the updated "times" extra into the existing pending intent, so
        // the next run resumes the count.
        PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        final long now = SystemClock.elapsedRealtime();
        // ELAPSED_REALTIME counts from boot and does not wake the device; the first run is 5
        // seconds out, then every 5 seconds, and each run replaces the same alarm.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, now + 5 * 1000, 5 * 1000, pendingIntent);
    }

    public void addToNeedDeleteList(BaseControlDevice baseControlDevice) {
        // A device whose MAC is already queued, ignoring case, is skipped, so the first queued
        // object for that MAC is kept.
        for (int i = 0; i < needDeleteDeviceList.size(); i++) {
            if (needDeleteDeviceList.get(i).getMac().equalsIgnoreCase(baseControlDevice.getMac())) {
                return;
            }
        }
        needDeleteDeviceList.add(baseControlDevice);
    }
}
