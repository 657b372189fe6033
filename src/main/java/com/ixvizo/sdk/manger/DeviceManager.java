/*
 * Keeps the in-memory device lists behind a lazily created singleton. The main list (bleList) is
 * reloaded from the database by initBleList, which rebuilds each entry through DeviceFactory and
 * keeps runtime state from the previous contents. getBleList hands that list out as cloned copies.
 * Scanned bridge devices, a brief search list of devices being added and a forgotten/new-network
 * list are kept beside it, and new short network IDs come from a pool that initUnGiveNetWorkIDs
 * builds and assignShortID consumes. Methods that lock take AreaManager.class before
 * DeviceManager.class, and the current device and single-OTA MACs are persisted through SPUtils.
 */
package com.ixvizo.sdk.manger;

import android.content.Intent;

import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.BridgeDevice;
import com.ixvizo.sdk.device.DeviceFactory;
import com.ixvizo.sdk.device.Light;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.PanelVirtual;
import com.ixvizo.sdk.model.SKUTrigger;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SKUUtil;
import com.ixvizo.sdk.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceManager {
    private static final short NUM_SHORT_ID = 0xf0;
    /**
     * Main device list, keyed in practice by MAC compared case-insensitively; replaced in place by
     * the update methods and rebuilt by initBleList.
     */
    private List<BaseControlDevice> bleList = new ArrayList<>();
    /**
     * Bridge devices seen while scanning, one entry per MAC; the getter returns this live list,
     * not a copy.
     */
    private List<BridgeDevice> scanList =new ArrayList<>();
    /**
     * Devices found during a brief search before they join bleList; entries may carry a short ID
     * taken from the pool.
     */
    private List<BaseControlDevice> briefSearchList = new ArrayList<>();
    private List<BaseControlDevice> noResDevices;
    private BridgeDevice connectDevice;
    private BridgeDevice lastConnectedDevice;
    private BaseControlDevice currentDevice;
    private BaseControlDevice currentSingleOtaDevice;
    /**
     * Kept one entry per MAC by addForgetNewNetDevice; cleared by initForgetNewNetList.
     */
    private List<BaseControlDevice> forgetNewNetDeviceList = new ArrayList<>();

    private int curNetWorkID=0x01;
    /**
     * Free short IDs in the order assignShortID hands them out; empty until initUnGiveNetWorkIDs
     * fills it.
     */
    private List<Short> unGiveNetWorkIDs = new ArrayList<>();
    /** volatile: getCurrentDevice spins on it until initBleList's thread sets it */
    private volatile boolean initOK=false;
    /**
     * Volatile so the double-checked locking in getInstance never sees a partly built instance.
     */
    private static volatile DeviceManager mDeviceManger;

    private DeviceManager() {

    }

    /**
     * Locks AreaManager.class then DeviceManager.class, the same order as the other locking
     * methods, so the nested locks cannot be taken in opposite orders by two threads. Non-CL
     * devices are removed from bleList itself, not only from the result, so the filter is
     * permanent. The result holds clone() copies, and any device whose clone throws is left out
     * after its stack trace is printed.
     */
    public List<BaseControlDevice> getBleList(boolean isNeedAppPanel) {
        synchronized (AreaManager.class) {
            synchronized (DeviceManager.class) {
                //过滤非CL设备
                for (int i = 0; i < bleList.size(); i++) {
                    // Removing at i and stepping i back keeps the next element, which shifts into
                    // slot i, from being skipped.
                    if (!SKUUtil.isDeviceOfCL(bleList.get(i))) {
                        LogUtils.d("Jas", bleList.get(i).getMac() + " ===========instanceof BaseControlDevice");
                        bleList.remove(i);
                        i--;
                    }
                }
                // Without app panels, virtual panels are dropped from the copies; bleList keeps
                // them.
                if (!isNeedAppPanel) {
                    List<BaseControlDevice> returnList = new ArrayList<>();
                    for (int i = 0; i < bleList.size(); i++) {
                        try {
                            BaseControlDevice controlDevice = (BaseControlDevice) bleList.get(i).clone();
                            returnList.add(controlDevice);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                    //rm virtual panel(手机面板同步)
                    for (int i = 0; i < returnList.size(); i++) {
                        if (returnList.get(i) instanceof PanelVirtual) {
                            returnList.remove(i);
                            i--;
                        }
                    }

                    // Only logs the room of one fixed MAC, or notes it has none; the returned list
                    // is unchanged.
                    for (int i = 0; i < returnList.size(); i++) {
                        if (returnList.get(i).getMac().equalsIgnoreCase("A4C13820CA2C")) {
                            if (returnList.get(i).getRoom() != null)
                                LogUtils.d("Jas add_quit", returnList.get(i).getShortID() + " " + returnList.get(i).getMac() + " getBleList after room=" + returnList.get(i).getRoom().getAreaName());
                            else
                                LogUtils.d("Jas add_quit", returnList.get(i).getShortID() + " " + returnList.get(i).getMac() + " getBleList after no room");
                        }
                    }
                    return returnList;
                }
                // With app panels wanted, every clonable CL device is returned, virtual panels
                // included.
                List<BaseControlDevice> returnList = new ArrayList<>();
                for (int i = 0; i < bleList.size(); i++) {
                    try {
                        BaseControlDevice controlDevice = (BaseControlDevice) bleList.get(i).clone();
                        returnList.add(controlDevice);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
                return returnList;
            }
        }
    }

    /**
     * 刷新bleList
     */
    public void updateBleList(List<BaseControlDevice> changeBleList) {
        LogUtils.d("Jas add_quit", "updateBleList()");
        synchronized (AreaManager.class) {
            synchronized (DeviceManager.class) {
                for (int i = 0; i < changeBleList.size(); i++) {
                    for (int j = 0; j < bleList.size(); j++) {
                        if (changeBleList.get(i).getMac().equalsIgnoreCase(bleList.get(j).getMac())) {
                            bleList.set(j, changeBleList.get(i));
                        }
                    }
                }
            }
        }
    }


    public List<BridgeDevice> getScanList() {
        return scanList;
    }

    public void setScanList(List<BridgeDevice> scanList) {
        this.scanList = scanList;
    }

    public List<BaseControlDevice> getBriefSearchList() {
        return briefSearchList;
    }

    public void setBriefSearchList(List<BaseControlDevice> briefSearchList) {
        this.briefSearchList = briefSearchList;
    }

    public BridgeDevice getLastConnectedDevice() {
        return lastConnectedDevice;
    }

    public BridgeDevice getConnectDevice() {
        return connectDevice;
    }

    public void setConnectDevice(BridgeDevice connectDevice) {
        this.connectDevice = connectDevice;
    }

    public List<BaseControlDevice> getForgetNewNetDeviceList() {
        return forgetNewNetDeviceList;
    }

    public void setForgetNewNetDeviceList(List<BaseControlDevice> forgetNewNetDeviceList) {
        this.forgetNewNetDeviceList = forgetNewNetDeviceList;
    }

    /**
     * Saves the MAC under "device_mac" so getCurrentDevice can find the device again after
     * currentDevice is null; a null device throws before anything is stored.
     */
    public void setCurrentDevice(BaseControlDevice device) {
        SPUtils.put("device_mac", device.getMac());
        this.currentDevice = device;
    }

    /**
     * When no device is cached, this reloads bleList through initBleList and blocks the calling
     * thread in a busy loop until the worker's onSuccess sets initOK. It then picks the entry
     * whose MAC equals the saved one. The loop does not break, so with duplicate MACs the last
     * match wins, and with none, or no saved MAC, it returns null.
     */
    public BaseControlDevice getCurrentDevice() {
        if(currentDevice ==null){
            initOK=false;
            String mac = (String) SPUtils.get("device_mac", "");
            LogUtils.d("Jas","initBleList1");
            initBleList(new IMsgCallBack() {
                @Override
                public void onSuccess(int Socode, String content, List<?> data) {
                    initOK=true;
                }

                @Override
                public void onFail(int Socode, String content, List<?> data) {
                }
            });
            while(!initOK){

            }
            // Reads bleList without locks; the worker has already released them by the time initOK
            // is set.
            for (int i = 0; i < bleList.size(); i++) {
                if(mac.equalsIgnoreCase(bleList.get(i).getMac())){
                    currentDevice = bleList.get(i);
                }
            }
            // Reset so the next reload waits again instead of passing on a stale true.
            initOK=false;
            return (currentDevice);
        }
        return (currentDevice);
    }

    /**
     * Builds the short-ID pool from 2 to 0xf0 (240), drops every ID already used in bleList, and
     * rotates the pool so the ID after the highest used one comes first. Example: used IDs {2,3,5}
     * leave 4,6,7,…,240; maxShortId is 5, so 6 is at index 1 and the pool becomes 6,7,…,240,4.
     * Gaps below the maximum are handed out only after the upper range runs out.
     */
    public void initUnGiveNetWorkIDs(){
        unGiveNetWorkIDs.clear();
        for (short i = 2; i <= 0xf0; i++) {
            unGiveNetWorkIDs.add(i);
        }

        short maxShortId = 0;

        // IDs outside 2..240 are not in the pool, so they remove nothing, but they still count
        // toward the maximum.
        for (int i = 0; i < bleList.size(); i++) {
            short shortID = bleList.get(i).getShortID();
            if (shortID > maxShortId) {
                maxShortId = shortID;
            }

            for(int j=0;j<unGiveNetWorkIDs.size();j++){
                if(shortID==unGiveNetWorkIDs.get(j)){
                    unGiveNetWorkIDs.remove(j);
                    j--;
                    break;
                }
            }
        }
        // If maxShortId+1 is not in the pool, minNewId stays 0 and no rotation happens. That is
        // the case when bleList is empty (1 is never in the pool) or the maximum is 240.
        int minNewId = 0;
        for (int i = 0; i < unGiveNetWorkIDs.size(); i++) {
            if(maxShortId+1==unGiveNetWorkIDs.get(i)){
                minNewId = i;
            }
        }

        // Appends the entries before index minNewId to the tail; the i<minNewId check stops the
        // loop from copying what it just appended.
        for(int i=0;i<unGiveNetWorkIDs.size();i++){
            if(i<minNewId){
                unGiveNetWorkIDs.add(unGiveNetWorkIDs.get(i));
            }
        }

        // Drops the same number of entries from the head, completing the rotation.
        for(int i=0;i<minNewId;i++){
            unGiveNetWorkIDs.remove(0);
        }
    }

    /**
     * Takes and removes the head of the pool, so each ID is given out once per pool build.
     * initUnGiveNetWorkIDs must have run first; on an empty pool ArrayList.get(0) throws
     * IndexOutOfBoundsException.
     */
    public short assignShortID(){
        short returnID = unGiveNetWorkIDs.get(0);
        unGiveNetWorkIDs.remove(0);
        return (returnID);
    }

    public static DeviceManager getInstance() {
        if (mDeviceManger == null) {
            synchronized (DeviceManager.class) {
                if (mDeviceManger == null) {
                    mDeviceManger = new DeviceManager();
                }
            }
        }
        return mDeviceManger;
    }

    /**
     * Not synchronized. A device whose MAC is already listed replaces the old entry in its slot
     * (the log calls it a signal-strength update). A new MAC is appended and reported with a
     * "LOG_GET" broadcast whose count is the new list size.
     */
    public void addScanDeviceToList(BridgeDevice bridgeDevice) {
        LogUtils.d("Jas", "准备添加到扫描列表");
        if (scanList.size() != 0) {
            for (int i = 0; i < scanList.size(); i++) {
                if (scanList.get(i).getMac().equalsIgnoreCase(bridgeDevice.getMac())) {
                    scanList.set(i, bridgeDevice);
                    LogUtils.d("Jas", "更新信号强度: " + bridgeDevice.getMac());
                    return;
                }
            }
            scanList.add(bridgeDevice);
            LogUtils.d("Jas", "添加" + scanList.size() + "个新设备到扫描列表:" + bridgeDevice.getMac());
            Intent intentE=new Intent("LOG_GET");
            intentE.putExtra("log","添加" + scanList.size() + "个新设备到扫描列表:" + bridgeDevice.getMac());
            BroadCastManager.getInstance().sendBroadCast(intentE);

        } else {
            scanList.add(bridgeDevice);
            LogUtils.d("Jas", "添加1个新设备到扫描列表:" + bridgeDevice.getMac());
            Intent intentE=new Intent("LOG_GET");
            intentE.putExtra("log","添加1个新设备到扫描列表:" + bridgeDevice.getMac());
            BroadCastManager.getInstance().sendBroadCast(intentE);
        }
    }

    /**
     * 添加设备
     *
     * @return true:说明新设备添加成功
     */
    public boolean addBleDeviceToList(BaseControlDevice bleDevice) {

        LogUtils.d("Jas add_quit", "addBleDeviceToList()");

        synchronized (DeviceManager.class) {
            if (bleList.size() != 0) {
                for (int i = 0; i < bleList.size(); i++) {
                    if (bleList.get(i).getMac().equalsIgnoreCase(bleDevice.getMac())) {
                        LogUtils.d("Jas", bleDevice.getMac() + " 设备已存在，更新信息 ");
                        if (bleDevice.getRoom() != null) {
                            LogUtils.d("Jas", "更新设备信息房间：" + bleDevice.getRoom().getAreaName());
                        }
                        bleList.set(i, bleDevice);
                        return false;
                    }
                }
                bleList.add(bleDevice);
                LogUtils.d("Jas", "添加" + bleList.size() + "个新设备到最终列表:" + bleDevice.getMac()+" "+bleDevice.getShortID());
                Intent intentE=new Intent("LOG_GET");
                intentE.putExtra("log","添加" + bleList.size() + "个新设备到最终列表:" + bleDevice.getMac()+" "+bleDevice.getShortID());
                BroadCastManager.getInstance().sendBroadCast(intentE);
                return true;
            } else {
                LogUtils.d("Jas", "factory5");
                // Called with the device's SKU and class only when the list is empty; the returned
                // instance is not stored, and the device passed in is what gets added.
                DeviceFactory.getInstance().getDevice(bleDevice.getProductSku()
                , bleDevice.getProductClass());
                bleList.add(bleDevice);
                LogUtils.d("Jas", "列表空，添加1个新设备到最终列表:" + bleDevice.getMac()+" "+bleDevice.getShortID());
                Intent intentE=new Intent("LOG_GET");
                intentE.putExtra("log","添加1个新设备到最终列表:" + bleDevice.getMac()+" "+bleDevice.getShortID());
                BroadCastManager.getInstance().sendBroadCast(intentE);
                return true;
            }
        }
    }

    /**
     * On a MAC already in the brief list, the existing entry is kept and marked as not having its
     * short ID set. The whole brief list is then pushed into bleList through updateBleList, and
     * false is returned without storing scanDevice. A new MAC optionally gets the next pooled
     * short ID before being appended, and true is returned.
     */
    public boolean addOrUpdateBriefScanDevice(BaseControlDevice scanDevice, boolean isNeedApplyShortId) {
        LogUtils.d("Jas", "设备当前短地址: " +  scanDevice.getShortID());
        if (briefSearchList.size() != 0) {
            for (int i = 0; i < briefSearchList.size(); i++) {
                if (briefSearchList.get(i).getMac().equalsIgnoreCase(scanDevice.getMac())) {
                    briefSearchList.get(i).setShortIdSet(false);
                    DeviceManager.getInstance().updateBleList(briefSearchList);
                    return false;
                }
            }
            if (isNeedApplyShortId) {
                short shortId = DeviceManager.getInstance().assignShortID();
                scanDevice.setShortID(shortId);
            }
            briefSearchList.add(scanDevice);
            LogUtils.d("Jas", "添加" + briefSearchList.size() + "个新设备到概要搜索列表:" + scanDevice.getMac() + " 当前短地址：" + scanDevice.getShortID());
            return true;
        }
        if (isNeedApplyShortId) {
            short shortId = DeviceManager.getInstance().assignShortID();
            scanDevice.setShortID(shortId);
        }
        briefSearchList.add(scanDevice);
        LogUtils.d("Jas", "添加1个新设备到概要搜索列表:" + scanDevice.getMac() + " 当前短地址：" + scanDevice.getShortID());
        return true;
    }

    public void initScanList() {
        scanList.clear();
    }

    public void initBriefList() {
        briefSearchList.clear();
    }

    public void emptyBriefList() {
        briefSearchList.clear();
    }

    //从数据库读，存入bleList
    public void initBleList(IMsgCallBack iMsgCallBack) {
        LogUtils.d("Jas add_quit", "initBleList()");
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (AreaManager.class) {
                    synchronized (DeviceManager.class) {
                        // Snapshot of in-memory devices taken before the database replaces them;
                        // used to restore online, forget, notify and state values afterwards.
                        List<BaseControlDevice> tempBleList = new ArrayList<>();
                        for (int i = 0; i < bleList.size(); i++) {
                            tempBleList.add(bleList.get(i));
                        }

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        bleList.clear();
                        //从数据库拿到ble的设备列表
                        bleList.addAll(DataBaseUtil.getBleList());
                        // Copy of the freshly loaded list, so the rebuild loop reads the database
                        // values even as bleList slots are replaced.
                        List<BaseControlDevice> tempBleList2 = new ArrayList<>();
                        for (int i = 0; i < bleList.size(); i++) {
                            tempBleList2.add(bleList.get(i));
                        }
                        LogUtils.d("Jas", "factory6");
                        for (int i = 0; i < bleList.size(); i++) {
                            // The inner loop finds the first loaded entry with the same MAC as
                            // slot i, and the break stops after that one rebuild.
                            for (int j = 0; j < tempBleList2.size(); j++) {
                                if (bleList.get(i).getMac().equalsIgnoreCase(tempBleList2.get(j).getMac())) {
                                    BaseControlDevice device = DeviceFactory.getInstance().getDevice(tempBleList2.get(j).getProductSku()
                                    ,tempBleList2.get(j).getProductClass());
                                    if (!SKUUtil.isDeviceOfCL(device)) {
                                        device = DeviceFactory.getInstance().getDevice(tempBleList2.get(j).getProductSku()
                                        ,tempBleList2.get(j).getProductClass());
                                    }
                                    device.setShortID(tempBleList2.get(j).getShortID());
                                    device.setRoom(tempBleList2.get(j).getRoom());
                                    device.setProductSku(tempBleList2.get(j).getProductSku());
                                    device.setMac(tempBleList2.get(j).getMac());
                                    device.setDeviceName(tempBleList2.get(j).getDeviceName());
                                    device.setGpNo(tempBleList2.get(j).getGpNo());
                                    device.setProductClass(tempBleList2.get(j).getProductClass());
                                    device.setShare(tempBleList2.get(j).isShare());
                                    device.setState(tempBleList2.get(j).getState());
                                    device.setSwitchState(tempBleList2.get(j).getSwitchState());
                                    device.setVersion(tempBleList2.get(j).getVersion());
                                    device.setNew(tempBleList2.get(j).isNew());
                                    device.setRssi(tempBleList2.get(j).getRssi());
                                    // Panels are always marked online; other devices keep the
                                    // stored online flag.
                                    if (device instanceof Panel) {
                                        device.setOnline(true);
                                    } else {
                                        device.setOnline(tempBleList2.get(j).isOnline());
                                    }
                                    device.setDetailJson(tempBleList2.get(j).getDetailJson());
                                    // Lets the new instance derive its own fields from what was
                                    // just copied, such as the detail JSON, before it replaces the
                                    // loaded entry.
                                    device.dealSeifBusiness();
                                    if (i < bleList.size() && bleList.get(i).getMac().equalsIgnoreCase(device.getMac())) {
                                        // CL devices replace the loaded entry. A non-CL device
                                        // with product class 12288 is removed and i steps back to
                                        // revisit the shifted slot. Any other non-CL entry stays
                                        // as loaded from the database.
                                        if (SKUUtil.isDeviceOfCL(device)) {
                                            bleList.set(i, device);
                                        } else {
                                            if (device.getProductClass() == 12288) {
                                                bleList.remove(i);
                                                i--;
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        //恢复内存中原有的在线及通知状态
                        for (int i = 0; i < bleList.size(); i++) {
                            for (int j = 0; j < tempBleList.size(); j++) {
                                if (bleList.get(i).getMac().equalsIgnoreCase(tempBleList.get(j).getMac())) {
                                    if (bleList.get(i) instanceof Panel) {
                                        bleList.get(i).setOnline(true);
                                    } else {
                                        bleList.get(i).setOnline(tempBleList.get(j).isOnline());
                                    }
                                    bleList.get(i).setForgetDevice(tempBleList.get(j).isForgetDevice());
                                    bleList.get(i).setNotifyInfo(tempBleList.get(j));
                                    bleList.get(i).setGetNotify(tempBleList.get(j).isGetNotify());
                                    bleList.get(i).setState(tempBleList.get(j).getState());
                                    break;
                                }
                            }
                        }

                        if(iMsgCallBack!=null){
                            iMsgCallBack.onSuccess(200, null, null);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Remembers the current connection so it is still available after connectDevice is changed or
     * cleared.
     */
    public void setLastConnectDevice() {
        this.lastConnectedDevice = connectDevice;
    }

    //复制bleList到新列表
    private List<BaseControlDevice> mergeBleListToBriefList() {
        List<BaseControlDevice> returnList = new ArrayList<>();
        for (int i = 0; i < bleList.size(); i++) {
            BaseControlDevice controlDevice = bleList.get(i);
            returnList.add(controlDevice);
        }
        return returnList;
    }

    /**
     * Swaps in the given list itself, so later changes to it by the caller show up here.
     */
    public void updateBriefSearchList(List<BaseControlDevice> list) {
        this.briefSearchList = list;
    }

    @Deprecated
    public void deleteShortIdUnConfirmDeviceInBriefList() {
        for (int i = 0; i < briefSearchList.size(); i++) {
            briefSearchList.remove(i);
            i--;
        }
    }

    /**
     * Removes brief-list entries whose MAC matches, compared case-insensitively; nothing happens
     * when none matches.
     */
    public void deleteBriefDevice(BaseControlDevice controlDevice) {
        for (int i = 0; i < briefSearchList.size(); i++) {
            if (briefSearchList.get(i).getMac().equalsIgnoreCase(controlDevice.getMac())) {
                briefSearchList.remove(i);
            }
        }
    }

    /**
     * Keeps one entry per MAC: a match is replaced in its slot, otherwise the device is appended.
     */
    public void addForgetNewNetDevice(BaseControlDevice controlDevice) {
        for (int i = 0; i < forgetNewNetDeviceList.size(); i++) {
            if (controlDevice.getMac().equalsIgnoreCase(forgetNewNetDeviceList.get(i).getMac())) {
                forgetNewNetDeviceList.set(i, controlDevice);
                return;
            }
        }
        forgetNewNetDeviceList.add(controlDevice);
    }

    public void initForgetNewNetList() {
        forgetNewNetDeviceList.clear();
    }

    /**
     * 获取未分组的设备
     */
    public List<BaseControlDevice> getNoRoomBleList() {
        List<BaseControlDevice> returnNoRoomList;
        synchronized (AreaManager.class) {
            synchronized (DeviceManager.class) {
                returnNoRoomList = new ArrayList<>();
                List<BaseControlDevice> allList = new ArrayList<>();
                allList.addAll(getBleList(false));
                for (int i = 0; i < allList.size(); i++) {
                    allList.get(i).setNew(false);
                    if (allList.get(i).getRoom() == null) {
                        returnNoRoomList.add(allList.get(i));
                    }
                }
            }
        }
        return (returnNoRoomList);
    }

    /**
     * Matches by short ID rather than MAC and removes only the first match; locks only
     * DeviceManager.class.
     */
    public void removeBleDevice(BaseControlDevice device) {
        synchronized (DeviceManager.class) {
            for (int i = 0; i < bleList.size(); i++) {
                if (bleList.get(i).getShortID() == device.getShortID()) {
                    bleList.remove(i);
                    break;
                }
            }
        }
    }

    public void setNoResDevices(List<BaseControlDevice> noResDevices) {
        this.noResDevices = noResDevices;
    }

    public List<BaseControlDevice> getNoResDevices() {
        return noResDevices;
    }

    /**
     * Reads bleList directly, without locks or the CL filter, and returns the live entry for the
     * first matching short ID, or null.
     */
    public BaseControlDevice getDeviceByShortId(short shortId) {
        for (int i = 0; i < bleList.size(); i++) {
            if (shortId == bleList.get(i).getShortID()) {
                return (bleList.get(i));
            }
        }
        return (null);
    }

    /**
     * 判断房间灯光全在线
     */
    public boolean isRoomLightOnline(String roomId) {
        List<BaseControlDevice> allOriginBleDevices = getBleList(false);
        for (int i = 0; i < allOriginBleDevices.size(); i++) {
            if (allOriginBleDevices.get(i).getRoom() != null) {
                if (allOriginBleDevices.get(i).getRoom().getRoomId().equalsIgnoreCase(roomId)) {
                    if (allOriginBleDevices.get(i) instanceof Light) {
                        if (!allOriginBleDevices.get(i).isOnline()) {
                            return (false);
                        }
                    }
                }
            }
        }
        return (true);
    }

    /**
     * First copies online flags from the current list onto the given devices by MAC, which changes
     * the caller's objects. Devices not found keep their own flag. It returns false if any Light
     * among them is offline, and true for an empty list or one with no lights.
     */
    public boolean isLightOnline(List<BaseControlDevice> devices) {
        List<BaseControlDevice> tempBleList = getBleList(false);
        //用bleList中的在线状态刷新传入的设备
        for (int i = 0; i < devices.size(); i++) {
            for (int j = 0; j < tempBleList.size(); j++) {
                if (devices.get(i).getMac().equalsIgnoreCase(tempBleList.get(j).getMac())) {
                    devices.get(i).setOnline(tempBleList.get(j).isOnline());
                }
            }
        }
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i) instanceof Light) {
                if (!devices.get(i).isOnline()) {
                    return false;
                }
            }
        }
        return (true);
    }

    /**
     * Replaces every bleList entry with the same MAC by the given object; a device not already
     * listed is not added.
     */
    public void updateBleListItem(BaseControlDevice device) {
        LogUtils.d("Jas add_quit", "updateBleListItem()");
        synchronized (AreaManager.class) {
            synchronized (DeviceManager.class) {
                for (int i = 0; i < bleList.size(); i++) {
                    if (bleList.get(i).getMac().equalsIgnoreCase(device.getMac())) {
                        bleList.set(i, device);
                    }
                }
            }
        }
    }

    /**
     * Compares against the version in the SKU trigger stored for this device. For example, version
     * 5 against trigger 5 is latest, and 4 against 5 is not; with no trigger stored the answer is
     * false.
     */
    public boolean isDeviceVersionLatest(BaseControlDevice device) {
        SKUTrigger trigger = DataBaseUtil.getSkuTrigger(device);
        if (trigger == null)
            return false;
        if (device.getVersion() >= trigger.getVersion()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Persists only the MAC under "single_ota_mac"; getCurrentSingleOtaDeviceMac reads it back.
     */
    public void setCurrentSingleOtaDeviceMac(BaseControlDevice currentSingleOtaDevice) {
        SPUtils.put("single_ota_mac", currentSingleOtaDevice.getMac());
    }

    /**
     * Returns the saved MAC, or the empty default when none was ever stored.
     */
    public String getCurrentSingleOtaDeviceMac() {
        String currentSingleOtaMac = (String) SPUtils.get("single_ota_mac", "");
        return (currentSingleOtaMac);
    }
}
