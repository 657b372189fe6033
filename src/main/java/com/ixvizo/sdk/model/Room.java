/*
 * Persists a room through ORMLite and provides the SDK's room operations: rename, create, select,
 * delete and list devices. Listing walks the in-memory foreign collection and keeps devices whose
 * room id matches. It then copies live Bluetooth status onto them from DeviceManager's list,
 * matched by MAC. REFRESH_DATA takes the AreaManager class lock and lists devices on the instance
 * AreaManager holds. Creation and deletion keep the database, AreaManager's room list and
 * DeviceManager's device list in step, adding or removing the room's three virtual panels.
 */
package com.ixvizo.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.LightOnlySwitch;
import com.ixvizo.sdk.device.PanelVirtual;
import com.ixvizo.sdk.device.PanelVirtualAPP;
import com.ixvizo.sdk.device.PanelVirtualAuto;
import com.ixvizo.sdk.device.PanelVirtualDaylight;
import com.ixvizo.sdk.manger.AreaManager;
import com.ixvizo.sdk.manger.DeviceManager;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SPUtils;
import com.ixvizo.sdk.util.SKUUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@DatabaseTable
public class Room implements Serializable {
    /**
     * Primary key; every device-to-room match in this class compares it case-insensitively.
     */
    @DatabaseField(id = true)
    private String roomId;

    @DatabaseField
    private String areaName;//房间名字

    /**
     * Assigned by AreaManager in CREATE; DELETE uses it as the key for removing IFTTT rules, and
     * CHOOSE writes it to preferences.
     */
    @DatabaseField
    private int gpNo;

    /**
     * Filled by ORMLite from the device table's room reference, or replaced by setDevices; when
     * null, both getDevices overloads return an empty list.
     */
    @ForeignCollectionField
    private Collection<BaseControlDevice> devices;//房间的设备

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public Room(String areaName) {
        this.areaName = areaName;
    }

    public Room() {
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public int getGpNo() {
        return gpNo;
    }

    public void setGpNo(int gpNo) {
        this.gpNo = gpNo;
    }

    public Collection<BaseControlDevice> getDevices() {
        return devices;
    }

    /**
     * The new name is set before saving so the save writes it, and the old name is restored if the
     * save fails. The caller sees success (200, no payload) only after AreaManager's reload
     * finishes. A reload failure is passed through unchanged.
     */
    public void MODIFY_NAME(String name, final IMsgCallBack callBack) {
        final String oldName = areaName;
        areaName = name;
        DataBaseUtil.saveRoom(this, true, new IMsgCallBack() {
            @Override
            public void onSuccess(int succode, String content, List<?> objects) {
                //需要更新对象，所以重新一遍roomList
                AreaManager.getInstance().init(new IMsgCallBack() {
                    @Override
                    public void onSuccess(int succode, String content, List<?> objects) {
                        callBack.onSuccess(200, null, null);
                    }

                    @Override
                    public void onFail(int failcode, String content, List<?> objects) {
                        callBack.onFail(failcode, content, objects);
                    }
                });

            }

            @Override
            public void onFail(int failcode, String content, List<?> objects) {
                areaName = oldName;
                callBack.onFail(failcode, content, objects);
            }
        });
    }

    /**
     * Returns every device of this room, or only those with the given class and SKU. For each
     * match, the first DeviceManager entry with the same MAC supplies online, notify, state and
     * RSSI; a device absent from that list keeps its stored values. Devices without a room are
     * skipped.
     */
    public List<BaseControlDevice> getDevices(boolean needAllDevices, short productClass, short productSku) {
        List<BaseControlDevice> deviceList = DeviceManager.getInstance().getBleList(false);
        List<BaseControlDevice> roomBleList = new ArrayList<>();

        if (devices != null) {
            LogUtils.d("Jas", getAreaName() + " 从内存获取的设备数 " + devices.size());
            Iterator<BaseControlDevice> iterator = devices.iterator();
            // For the three class/SKU pairs that the removal passes below treat as panel queries
            // (12288 is 0x3000), roomless panels are reattached first and the thread then sleeps
            // 300 ms.
            if (productClass == 12288 && productSku == 8 || productClass == 6 && productSku == 7 || productClass == 6 && productSku == 6) {
                checkNoRoomAppPanelAndVirtualPanel();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            while (iterator.hasNext()) {
                BaseControlDevice device = iterator.next();
                if (device.getRoom() != null) {
                    if (needAllDevices && device.getRoom().getRoomId().equalsIgnoreCase(roomId) ||
                            (!needAllDevices && device.getRoom().getRoomId().equalsIgnoreCase(roomId) && device.getProductClass() == productClass && device.getProductSku() == productSku)) {
                        for (int i = 0; i < deviceList.size(); i++) {
                            if (device.getMac().equalsIgnoreCase(deviceList.get(i).getMac())) {
                                device.setOnline(deviceList.get(i).isOnline());
                                device.setGetNotify(deviceList.get(i).isGetNotify());
                                device.setNotifyInfo(deviceList.get(i));
                                device.setState(deviceList.get(i).getState());
                                device.setRssi(deviceList.get(i).getRssi());
                                break;
                            }
                        }
                        roomBleList.add(device);
                    }
                }
            }

            //如果不是只查询APP面板，则去掉APP面板
            if (needAllDevices || productClass != 0x0006 || productSku != 6) {
                // Trace: with needAllDevices false, class 6 and SKU 6, this condition is false, so
                // APP panels stay. With needAllDevices true, all three passes run and no virtual
                // panel is returned. The i-- keeps the index on the element that shifted into the
                // removed slot.
                for (int i = 0; i < roomBleList.size(); i++) {
                    if (roomBleList.get(i) instanceof PanelVirtualAPP) {
                        roomBleList.remove(i);
                        i--;
                    }
                }
            }

            //如果不是只查询自动面板，则去掉自动面板
            if (needAllDevices || productClass != 0x0006 || productSku != 7) {
                for (int i = 0; i < roomBleList.size(); i++) {
                    if (roomBleList.get(i) instanceof PanelVirtualAuto) {
                        roomBleList.remove(i);
                        i--;
                    }
                }
            }

            //如果不是只查询daylight面板，则去掉daylight面板
            if (needAllDevices || productClass != 0x3000 || productSku != 8) {
                for (int i = 0; i < roomBleList.size(); i++) {
                    if (roomBleList.get(i) instanceof PanelVirtualDaylight) {
                        roomBleList.remove(i);
                        i--;
                    }
                }
            }

            LogUtils.d("Jas", getAreaName() + " 返回的设备数：" + roomBleList.size());
        }
        return roomBleList;
    }

    /**
     * Keeps devices whose class is deviceClass or a subclass and applies the same MAC-based status
     * copy; no panel types are stripped, so the class alone decides the result.
     */
    public List<BaseControlDevice> getDevices(Class<?> deviceClass) {
        List<BaseControlDevice> deviceList = DeviceManager.getInstance().getBleList(false);
        List<BaseControlDevice> roomBleList = new ArrayList<>();

        if (devices != null) {
            LogUtils.d("Jas", getAreaName() + " 从内存获取的设备数 " + devices.size());
            Iterator<BaseControlDevice> iterator = devices.iterator();
            // Roomless panels are reattached only when the requested class is PanelVirtual or a
            // subtype.
            if (PanelVirtual.class.isAssignableFrom(deviceClass)) {
                checkNoRoomAppPanelAndVirtualPanel();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            while (iterator.hasNext()) {
                BaseControlDevice device = iterator.next();
                if (device.getRoom() != null && device.getRoom().getRoomId().equalsIgnoreCase(roomId) && deviceClass.isAssignableFrom(device.getClass())) {
                    for (int i = 0; i < deviceList.size(); i++) {
                        if (device.getMac().equalsIgnoreCase(deviceList.get(i).getMac())) {
                            device.setOnline(deviceList.get(i).isOnline());
                            device.setGetNotify(deviceList.get(i).isGetNotify());
                            device.setNotifyInfo(deviceList.get(i));
                            device.setState(deviceList.get(i).getState());
                            device.setRssi(deviceList.get(i).getRssi());
                            break;
                        }
                    }

                    roomBleList.add(device);
                }
            }
            LogUtils.d("Jas", getAreaName() + " 返回的设备数：" + roomBleList.size());
        }
        return roomBleList;
    }

    /**
     * 为没有房间的虚拟面板找回房间：设备名称去掉默认名称后即为房间ID，据此从DB查找房间并保存
     */
    private void checkNoRoomAppPanelAndVirtualPanel() {
        // Passes true to getBleList, unlike the listing methods. Example: default name "VP" and
        // device name "VPk3" give room id "k3", so the device name must start with a prefix as
        // long as the default name. Panels with no stored room for that id stay roomless.
        List<BaseControlDevice> deviceList = DeviceManager.getInstance().getBleList(true);
        List<BaseControlDevice> panelList = new ArrayList<>();

        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i) instanceof PanelVirtual)
                panelList.add(deviceList.get(i));
        }

        for (int i = 0; i < panelList.size(); i++) {
            if (panelList.get(i).getRoom() == null) {
                String roomId = panelList.get(i).getDeviceName().substring(panelList.get(i).getDefaultName().length());
                Room r = DataBaseUtil.getRoomById(roomId);
                if (r != null) {
                    panelList.get(i).setRoom(r);
                    DataBaseUtil.saveBleDevice(panelList.get(i), true, null);
                }
            }
        }
    }

    /**
     * No callback is given, so a failed save is not reported.
     */
    public void saveToDb() {
        DataBaseUtil.saveRoom(this, true, null);
    }

    /**
     * Registers the room in memory and in the database, then builds APP, auto and daylight panels
     * bound to it, saving each and adding each to DeviceManager. The three panels replace the
     * device collection, so an immediate listing sees them without a reload. Success is reported
     * synchronously; the saves take no callback, so their failures never reach callBack.
     */
    public void CREATE(IMsgCallBack callBack) {
        // gpNo is set before the room is listed and saved so both carry it.
        setGpNo(AreaManager.getInstance().generateRoomGpNo());
        AreaManager.getInstance().addRoomToList(this);
        saveToDb();

        //房间创建时自动添加虚拟面板
        PanelVirtualAPP panelVirtualAPP = new PanelVirtualAPP();
        panelVirtualAPP.setRoom(this);
        DataBaseUtil.saveBleDevice(panelVirtualAPP, true, null);

        PanelVirtualAuto panelVirtualAuto = new PanelVirtualAuto();
        panelVirtualAuto.setRoom(this);
        DataBaseUtil.saveBleDevice(panelVirtualAuto, true, null);

        LogUtils.d("Jas", "PanelVirtualDaylight()3");
        PanelVirtualDaylight panelVirtualDaylight = new PanelVirtualDaylight();
        panelVirtualDaylight.setRoom(this);
        DataBaseUtil.saveBleDevice(panelVirtualDaylight, true, null);


        DeviceManager.getInstance().addBleDeviceToList(panelVirtualAPP);
        DeviceManager.getInstance().addBleDeviceToList(panelVirtualAuto);
        DeviceManager.getInstance().addBleDeviceToList(panelVirtualDaylight);


        List<BaseControlDevice> list = new ArrayList<>();
        list.add(panelVirtualAPP);
        list.add(panelVirtualAuto);
        list.add(panelVirtualDaylight);

        setDevices(list);


        LogUtils.d("Jas", "创建房间回调成功");


        callBack.onSuccess(200, null, null);
    }

    /**
     * Stores gpNo, not roomId, under room_gp_no.
     */
    public void CHOOSE() {
        AreaManager.getInstance().setCurrentRoom(this);
        SPUtils.put("room_gp_no", getGpNo());
    }

    /**
     * Resolves the room by id from AreaManager's list and lists devices on that instance, which
     * may differ from this object, e.g. after MODIFY_NAME reloads the list. The loop has no break,
     * so with duplicate ids the last one wins. An unknown id yields an empty list.
     */
    public List<BaseControlDevice> REFRESH_DATA(boolean needAllDevices, short productClass, short productSku) {
        synchronized (AreaManager.class) {

            Room currentRoom = null;
            List<Room> list = AreaManager.getInstance().getAreaList();

            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getRoomId().equalsIgnoreCase(roomId))
                    currentRoom = list.get(i);
            }


            List<BaseControlDevice> tempList;

            if (currentRoom != null) {
                tempList = currentRoom.getDevices(needAllDevices, productClass, productSku);
            } else {
                tempList = new ArrayList<>();
            }
            return tempList;
        }
    }

    /**
     * Same lookup and lock as the other overload, filtering by device class instead.
     */
    public List<BaseControlDevice> REFRESH_DATA(Class<?> deviceClass) {
        synchronized (AreaManager.class) {
            Room currentRoom = null;
            List<Room> list = AreaManager.getInstance().getAreaList();

            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getRoomId().equalsIgnoreCase(roomId))
                    currentRoom = list.get(i);
            }


            List<BaseControlDevice> tempList;

            if (currentRoom != null) {
                tempList = currentRoom.getDevices(deviceClass);
            } else {
                tempList = new ArrayList<>();
            }
            return tempList;
        }
    }

    /**
     * Deletes the room's APP, virtual and daylight panels using SKUUtil's class/SKU pairs. It then
     * deletes the gpNo-keyed IFTTT rules and the room, and removes the room from AreaManager.
     * callBack goes to initBleList, so the caller hears back once the device list is rebuilt.
     * Other room devices are not deleted here.
     */
    public void DELETE(IMsgCallBack callBack) {
        List<BaseControlDevice> deviceList = REFRESH_DATA(false, SKUUtil.CLASS_APP_PANEL, SKUUtil.SKU_APP_PANEL);
        for (int i = 0; i < deviceList.size(); i++) {
            LogUtils.d("Jas", deviceList.get(i).getRoom().getAreaName() + " 删除APP面板 " + deviceList.get(i).getMac());
            DataBaseUtil.deleteDevice(deviceList.get(i));
        }

        List<BaseControlDevice> virtualList = REFRESH_DATA(false, SKUUtil.CLASS_VIRTUAL_PANEL, SKUUtil.SKU_VIRTUAL_PANEL);
        for (int i = 0; i < virtualList.size(); i++) {
            LogUtils.d("Jas", virtualList.get(i).getRoom().getAreaName() + " 删除Virtual面板 " + virtualList.get(i).getMac());
            DataBaseUtil.deleteDevice(virtualList.get(i));
        }

        List<BaseControlDevice> daylightList = REFRESH_DATA(false, SKUUtil.CLASS_DAYLIGHT_PANEL, SKUUtil.SKU_DAYLIGHT_PANEL);
        for (int i = 0; i < daylightList.size(); i++) {
            LogUtils.d("Jas", daylightList.get(i).getRoom().getAreaName() + " 删除Daylight面板 " + daylightList.get(i).getMac());
            DataBaseUtil.deleteDevice(daylightList.get(i));
        }

        DataBaseUtil.deleteIftttByGpNo(getGpNo());
        DataBaseUtil.deleteDeviceIftttByGpNo(getGpNo());
        DataBaseUtil.deleteRoom(this);
        AreaManager.getInstance().removeRoom(this);
        DeviceManager.getInstance().initBleList(callBack);
    }

    /**
     * Replaces the in-memory collection only; nothing is written to the database.
     */
    public void setDevices(Collection<BaseControlDevice> devices) {
        this.devices = devices;
    }

    /**
     * Starts from all room devices, with virtual panels already removed, and drops each
     * LightOnlySwitch from that fresh list, leaving the room's collection untouched.
     */
    public List<BaseControlDevice> GET_SUPPORT_DAYLIGHT_DEVICES() {
        List<BaseControlDevice> deviceList = REFRESH_DATA(true, (short) 0, (short) 0);
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i) instanceof LightOnlySwitch) {
                deviceList.remove(i);
                i--;
            }
        }

        return deviceList;
    }

}
