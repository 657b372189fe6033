/*
 * Keeps the rooms loaded from the database in one shared list, plus the room last selected, behind
 * a lazily created singleton. init reloads the list on a background thread, rebuilds each room's
 * devices through DeviceFactory from their stored fields, then reports success through the
 * optional callback. Access to the list locks on AreaManager.class. The class also picks free room
 * group numbers, hashes a six-byte array and a scene ID into group numbers, and adds the three
 * virtual panels to rooms lacking them.
 */
package com.ixvizo.sdk.manger;

import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.DeviceFactory;
import com.ixvizo.sdk.device.Light;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.PanelVirtualAPP;
import com.ixvizo.sdk.device.PanelVirtualAuto;
import com.ixvizo.sdk.device.PanelVirtualDaylight;
import com.ixvizo.sdk.device.Sensor;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.sdk.util.ByteUtil;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SPUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 区域管理器
 *
 */
public class AreaManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AreaManager areaManager;
    /**
     * getAreaList returns this list itself, not a copy, and a reload swaps in a new list instead
     * of refilling this one.
     */
    private List<Room> areaList = new ArrayList<>();
    /**
     * Only the ID is persisted, under the room_id preference key, so getCurrentRoom can restore
     * the room after a restart.
     */
    private Room currentRoom;

    public static AreaManager getInstance() {
        if (areaManager == null) {
            synchronized (AreaManager.class) {
                if (areaManager == null) {
                    areaManager = new AreaManager();
                }
            }
        }

        return areaManager;
    }

    /**
     * 管理器初始化
     */
    public void init(final IMsgCallBack callBack) {
        // init returns at once; the rooms are rebuilt later on this worker thread, and the
        // callback runs there too, not on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Locks are taken AreaManager.class first, then DeviceManager.class; code taking
                // the same two in the opposite order could deadlock with this thread.
                synchronized (AreaManager.class) {
                    synchronized (DeviceManager.class) {
                        try {
                            // The 500 ms pause happens with both locks held, so any method here
                            // that locks AreaManager.class waits at least that long.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        areaList = readAreaListFromDb();
                        //遍历所有区域,映射最新设备信息
                        for (int i = 0; i < areaList.size(); i++) {
                            Collection<BaseControlDevice> tempAreaDevices = areaList.get(i).getDevices();
                            //判断区域中的设备
                            if (tempAreaDevices != null && tempAreaDevices.size() > 0) {
                                // Devices are copied into a fresh list so entries can be replaced
                                // or removed by index without touching the collection being read.
                                Iterator<BaseControlDevice> deviceIterator = tempAreaDevices.iterator();
                                List<BaseControlDevice> areaDevices = new ArrayList<>();
                                while (deviceIterator.hasNext()) {
                                    BaseControlDevice device = deviceIterator.next();
                                    areaDevices.add(device);
                                }
                                for (int j = 0; j < areaDevices.size(); j++) {
                                    // A new typed object is built from the stored SKU and product
                                    // class, and each stored field is then copied onto it before
                                    // dealSeifBusiness runs.
                                    BaseControlDevice bleDevice = DeviceFactory.getInstance().
                                            getDevice(areaDevices.get(j).getProductSku(), areaDevices.get(j).getProductClass());
                                    bleDevice.setShortID(areaDevices.get(j).getShortID());
                                    bleDevice.setRoom(areaDevices.get(j).getRoom());
                                    bleDevice.setProductSku(areaDevices.get(j).getProductSku());
                                    bleDevice.setMac(areaDevices.get(j).getMac());
                                    bleDevice.setDeviceName(areaDevices.get(j).getDeviceName());
                                    bleDevice.setGpNo(areaDevices.get(j).getGpNo());
                                    bleDevice.setProductClass(areaDevices.get(j).getProductClass());
                                    bleDevice.setShare(areaDevices.get(j).isShare());
                                    bleDevice.setState(areaDevices.get(j).getState());
                                    bleDevice.setForgetDevice(areaDevices.get(j).isForgetDevice());
                                    bleDevice.setSwitchState(areaDevices.get(j).getSwitchState());
                                    bleDevice.setVersion(areaDevices.get(j).getVersion());
                                    bleDevice.setGetNotify(areaDevices.get(j).isGetNotify());
                                    bleDevice.setNotifyInfo(areaDevices.get(j));
                                    bleDevice.setOnline(areaDevices.get(j).isOnline());
                                    bleDevice.setRssi(areaDevices.get(j).getRssi());
                                    bleDevice.setDetailJson(areaDevices.get(j).getDetailJson());
                                    bleDevice.dealSeifBusiness();
                                    // Only Light, Panel and Sensor objects replace the stored
                                    // entry. Class 0x3000 is dropped from the room.
                                    // Anything else keeps its stored object and is logged.
                                    if (bleDevice instanceof Light || bleDevice instanceof Panel || bleDevice instanceof Sensor) {
                                        areaDevices.set(j, bleDevice);
                                    } else if (bleDevice.getProductClass() == 0x3000) {
                                        areaDevices.remove(j);
                                        // Stepping j back keeps the loop from skipping the device
                                        // that slid into index j; removing at j = 2 moves the old
                                        // index 3 to 2, which is checked next.
                                        j--;
                                    } else {
                                        LogUtils.d("Jas add_quit", bleDevice.getMac() + " 不是欧普设备");
                                    }
                                }

                                if (i < areaList.size()) {
                                    areaList.get(i).setDevices(areaDevices);
                                }
                            }
                        }

                        if (callBack != null) {
                            // Status 200 with null payloads is reported even when no rooms were
                            // found.
                            callBack.onSuccess(200, null, null);
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * 从db文件中加载所有区域信息，返回集合areaList
     */
    public List<Room> readAreaListFromDb() {

        synchronized (AreaManager.class) {
            //得到room集合
            areaList = DataBaseUtil.getRoomList();
            return areaList;
        }

    }

    /**
     * 向区域集合中添加成员
     */
    public void addRoomToList(Room room) {
        synchronized (AreaManager.class) {
            for (int i = 0; i < areaList.size(); i++) {
                // IDs compare ignoring case, so adding a room with ID a1 when A1 exists is
                // silently dropped.
                if (areaList.get(i).getRoomId().equalsIgnoreCase(room.getRoomId())) {
                    return;
                }
            }

            areaList.add(room);
        }

    }

    /**
     * 向区域结合中删除成员
     */
    public void removeRoom(Room room) {
        synchronized (AreaManager.class) {
            for (int i = 0; i < areaList.size(); i++) {
                if (areaList.get(i).getRoomId().equalsIgnoreCase(room.getRoomId())) {
                    // Only the first matching room is removed, and the device database version is
                    // refreshed only when a room was actually removed.
                    areaList.remove(i);
                    VersionManager.getInstance().refreshClientDeviceDbVersion(true);
                    break;
                }
            }
        }

    }

    /**
     * 获取所有区域
     */
    public List<Room> getAreaList() {
        synchronized (AreaManager.class) {
            // On a null list a reload starts and this thread waits up to 2000 ms; wait releases
            // the AreaManager.class lock so the reload thread can take it, and the list is
            // returned as it stands when the wait ends.
            if (areaList == null) {
                init(null);
                try {
                    AreaManager.class.wait(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return areaList;
        }

    }

    /**
     * 设置当前区域
     */
    public void setCurrentRoom(Room room) {
        // The ID is saved first so getCurrentRoom can reload the room from the database when no
        // cached object exists.
        SPUtils.put("room_id", room.getRoomId());
        currentRoom = room;
    }

    /**
     * 获取当前区域
     */
    public Room getCurrentRoom() {
        if (currentRoom != null) {
            synchronized (AreaManager.class) {
                for (int i = 0; i < areaList.size(); i++) {
                    // Prefers the list's own instance with the same ID, so callers get the room
                    // whose devices init rebuilt; without a match the cached object is returned.
                    if (currentRoom.getRoomId() != null && currentRoom.getRoomId().equalsIgnoreCase(areaList.get(i).getRoomId())) {

                        return areaList.get(i);
                    }
                }
            }

            return currentRoom;
        } else {
            currentRoom = DataBaseUtil.getRoomById((String) SPUtils.get("room_id", ""));
            return currentRoom;
        }

    }

    /**
     * 生成GPNO
     */
    public int generateRoomGpNo() {
        // Room group numbers come from 0xFE00..0xFFFE, which is 511 values. That range lies above
        // the 1..0xFDFF that ixvizoHash produces, so the two never collide. The lowest unused
        // number is returned.
        List<Integer> gpNos = new ArrayList<>();
        for (int i = 0xFE00; i <= 0xFFFE; i++) {
            gpNos.add(i);
        }

        // init only starts a background reload, and getAreaList waits only when the list is null,
        // so the scan below uses the list as it stands now.
        AreaManager.getInstance().init(null);
        List<Room> roomList = AreaManager.getInstance().getAreaList();
        for (int i = 0; i < roomList.size(); i++) {
            int gpNo = roomList.get(i).getGpNo();
            for (int j = 0; j < gpNos.size(); j++) {
                if (gpNo == gpNos.get(j)) {
                    gpNos.remove(j);
                    j--;
                }
            }
        }

        // Returns the lowest free number, e.g. 0xFE01 when only 0xFE00 is taken; with all 511
        // taken the list is empty and get(0) throws IndexOutOfBoundsException.
        return gpNos.get(0);
    }


    /**
     * 根据mac和编号计算组号，结果落在 1..0xFDFF 范围内
     */
    private long ixvizoHash(byte[] binArr, int binArrSize, byte sceneID) {
        // The hash modulo 65534, plus one, lies in 1..65534; values above 0xFDFF are lowered by
        // 0x1FF, mapping 65024..65534 onto 0xFC01..0xFDFF. A remainder of 65100 gives 65101, which
        // becomes 64590.
        return (FNVHash(binArr, binArrSize, sceneID) % 65534) + 1 > 0xFDFF ?
                ((FNVHash(binArr, binArrSize, sceneID) % 65534) + 1) - 0x1FF :
                (FNVHash(binArr, binArrSize, sceneID) % 65534) + 1;
    }

    private long FNVHash(byte[] binArr, int binArrSize, byte sceneID) {
        long fnvPrime = 2166136261L;

        // The scene ID sits at index 6 and the loop covers indexes 0..binArrSize, so the scene ID
        // is hashed only when binArrSize is 6, as genGrpNum passes.
        byte[] tempArr = new byte[7];
        System.arraycopy(binArr, 0, tempArr, 0, binArrSize);
        tempArr[6] = sceneID;

        long hash = 0;
        for (int i = 0; i < binArrSize + 1; i++) {
            // Multiply then XOR, starting from 0 and kept to 32 bits; the low 32 bits stay exact
            // even if the 64-bit product wraps.
            hash = hash * fnvPrime & 0xffffffffL;
            hash = hash ^ ByteUtil.byteToInt(tempArr[i]);
        }

        return hash;
    }


    /**
     * binArr must hold at least six bytes, copied from index 0; the result is a group number in
     * 1..0xFDFF.
     */
    public long genGrpNum(byte[] binArr, byte sceneID) {
        return ixvizoHash(binArr, 6, sceneID);
    }

    /**
     * 检测传入的设备
     */
    public void checkData(List<BaseControlDevice> devices) {
        // Per room, the devices are scanned for a PanelVirtualAPP, PanelVirtualAuto and
        // PanelVirtualDaylight in that room; each missing kind is created, given the room and
        // saved, but not added to the list passed in.
        synchronized (AreaManager.class) {
            for (int i = 0; i < areaList.size(); i++) {
                Room room = areaList.get(i);
                String roomId = room.getRoomId();
                boolean panelVirtualAPP = false;
                boolean panelVirtualAuto = false;
                boolean panelVirtualDaylight = false;
                for (int j = 0; j < devices.size(); j++) {
                    BaseControlDevice device = devices.get(j);
                    if (device.getRoom() != null) {
                        if (device.getRoom().getRoomId().equalsIgnoreCase(roomId) &&
                                device instanceof PanelVirtualAPP) {
                            panelVirtualAPP = true;
                        }

                        if (device.getRoom().getRoomId().equalsIgnoreCase(roomId) &&
                                device instanceof PanelVirtualAuto) {
                            panelVirtualAuto = true;
                        }
                        if (device.getRoom().getRoomId().equalsIgnoreCase(roomId) &&
                                device instanceof PanelVirtualDaylight) {
                            panelVirtualDaylight = true;
                        }
                    }

                }

                if (!panelVirtualAPP) {
                    PanelVirtualAPP panelVirtualAPP1 = new PanelVirtualAPP();
                    panelVirtualAPP1.setRoom(room);
                    panelVirtualAPP1.dealSeifBusiness();
                    DataBaseUtil.saveBleDevice(panelVirtualAPP1, true, null);
                }
                if (!panelVirtualAuto) {
                    PanelVirtualAuto panelVirtualAuto1 = new PanelVirtualAuto();
                    panelVirtualAuto1.setRoom(room);
                    panelVirtualAuto1.dealSeifBusiness();
                    DataBaseUtil.saveBleDevice(panelVirtualAuto1, true, null);
                }
                if (!panelVirtualDaylight) {
                    LogUtils.d("Jas", "PanelVirtualDaylight()1");
                    PanelVirtualDaylight panelVirtualDaylight1 = new PanelVirtualDaylight();
                    panelVirtualDaylight1.setRoom(room);
                    panelVirtualDaylight1.dealSeifBusiness();
                    DataBaseUtil.saveBleDevice(panelVirtualDaylight1, true, null);

                }
                if (!panelVirtualAPP || !panelVirtualDaylight || !panelVirtualAuto) {
                    // A reload starts for each room that lacked a panel, so several init threads
                    // may start; each waits for the lock this loop holds until checkData returns.
                    getInstance().init(null);
                }
            }
        }

    }
}
