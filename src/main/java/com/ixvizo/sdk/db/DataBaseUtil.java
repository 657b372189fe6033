/*
 * Stores and reads the SDK's local data through static methods over one DatabaseHelper. The data
 * covers BLE devices, rooms, users, projects, shares, managers, SKU triggers and two kinds of rule
 * rows (Ifttt and DeviceIfttt). Every method except init and getDatabase fetches a cached DAO from
 * the helper and runs ORMLite calls. A SQLException is caught and its stack trace printed, so read
 * methods return an empty list, null or 0 instead of throwing. Several saves build the row id from
 * the entity's own fields before createOrUpdate, so a save with the same key values overwrites the
 * earlier row. Many device, room and rule writes first call
 * VersionManager.refreshClientDeviceDbVersion.
 */
package com.ixvizo.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.manger.VersionManager;
import com.ixvizo.sdk.model.Button;
import com.ixvizo.sdk.model.DeviceIfttt;
import com.ixvizo.sdk.model.Ifttt;
import com.ixvizo.sdk.model.Manager;
import com.ixvizo.sdk.model.Project;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.sdk.model.SKUTrigger;
import com.ixvizo.sdk.model.Share;
import com.ixvizo.sdk.model.User;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SPUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DataBaseUtil {

    /**
     * Set only by init and passed on to the helper; nothing else in this class reads it.
     */
    private static Context mContext;
    /**
     * Shared by every method and null until init runs, so any call made before init throws a
     * NullPointerException that the SQLException handlers do not catch.
     */
    private static DatabaseHelper dataHelper;


    /**
     * Each call builds a new DatabaseHelper and replaces the earlier one, so the DAOs cached by
     * the old helper stop being used.
     */
    public static void init(Context context) {
        mContext = context;
        dataHelper = new DatabaseHelper(mContext);
    }

    /**
     * Opening the writable database lets the helper run onCreate when the file is new, or
     * onUpgrade when the file is at a lower version.
     */
    public static SQLiteDatabase getDatabase() {
        return dataHelper.getWritableDatabase();

    }

    public static void saveSkuTrigger(SKUTrigger skuTrigger) {
        try {
            // The key is the product class followed by the SKU with no separator: class 3 and SKU
            // 12 give "312". getSkuTrigger builds the same string from a device to find the row.
            skuTrigger.setId(skuTrigger.getProClass() + "" + skuTrigger.getProSku());
            dataHelper.getSkuTriggerDao().createOrUpdate(skuTrigger);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public static void saveBleDevice(BaseControlDevice baseControlDevice,boolean needUpadateVersion, IMsgCallBack callBack) {
        // The version is refreshed before the write, so the refresh happens even when
        // createOrUpdate fails.
        VersionManager.getInstance().refreshClientDeviceDbVersion(needUpadateVersion);
        try {
            dataHelper.getBleDeviceDao().createOrUpdate(baseControlDevice);
            if (callBack!=null){
                // Success is reported with code 200 only after the write. On a SQLException the
                // callback is not called.
                callBack.onSuccess(200,null,null);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static List<BaseControlDevice> getBleList() {
        List<BaseControlDevice> baseControlDevices = new ArrayList<>();
        try {
            // On a SQLException the empty list created above is returned, not null.
            baseControlDevices = dataHelper.getBleDeviceDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return baseControlDevices;
    }


    public static void saveRoom(Room room,boolean needUpadateVersion, IMsgCallBack callBack) {
        LogUtils.d("Jas","存储房间 ");
        VersionManager.getInstance().refreshClientDeviceDbVersion(needUpadateVersion);
        // Unless the stored user_type is 2 (an unset type reads as 0), the room id is rebuilt as
        // the stored opcode followed by gpNo. For example, opcode "A1" and gpNo 5 give "A15", and
        // with no opcode stored the id is just "5". For type 2, the id already on the room is
        // kept.
        if ((int) SPUtils.get("user_type", 0) != 2) {
            room.setRoomId(SPUtils.get("opcode", "") + "" + room.getGpNo());
        }
        try {
            dataHelper.getRoomDao().createOrUpdate(room);
            if (callBack!=null){
                callBack.onSuccess(200,null,null);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // Unlike the other saves here, a failed write reaches the callback as onFail, with
            // code 0 and the exception message.
            if (callBack!=null){
                callBack.onFail(0,e.getMessage(),null);
            }
        }
    }

    public static List<Room> getRoomList() {
        List<Room> groups = new ArrayList<>();
        try {
            groups = dataHelper.getRoomDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return groups;
    }

    public static Room getRoomById(String roomId) {
        Room room = null;
        try {
            // Returns null both when no room has this id and when the query throws.
            room = dataHelper.getRoomDao().queryForId(roomId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return room;
    }


    public static void deleteRoom(Room room) {
        // The refresh always passes true here. It runs before the delete, so it happens even if
        // the delete fails.
        VersionManager.getInstance().refreshClientDeviceDbVersion(true);
        try {
            dataHelper.getRoomDao().delete(room);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void saveUser(User user) {
        try {
            dataHelper.getUserDao().createOrUpdate(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public static List<Project> getProjectList() {
        List<Project> projects = new ArrayList<>();
        try {
            projects = dataHelper.getProjectDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return projects;
    }


    public static void saveProject(Project project) {
        try {
            dataHelper.getProjectDao().createOrUpdate(project);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void saveShare(Share share) {
        try {
            dataHelper.getShareDao().createOrUpdate(share);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static List<Share> getShareList() {
        List<Share> shares = new ArrayList<>();
        try {
            shares = dataHelper.getShareDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return shares;
    }


    public static void deleteShare(Share share) {
        try {
            dataHelper.getShareDao().delete(share);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }


    public static void deleteAllDevices(boolean deleteAppPanle) {
        try {
            // Loads every device and can drop class 6 rows from the in-memory list before deleting
            // the rest in one call. Rows dropped from the list stay in the table.
            List<BaseControlDevice> baseControlDeviceList = dataHelper.getBleDeviceDao().queryForAll();
            if (!deleteAppPanle) {
                for (int i = 0; i < baseControlDeviceList.size(); i++) {
                    if (baseControlDeviceList.get(i).getProductClass() == 6) {
                        baseControlDeviceList.remove(i);
                        // Stepping i back after remove re-checks the element that shifted into
                        // this index. Classes [6, 6, 3] become [3]; without the step back the
                        // second 6 would be skipped and deleted.
                        i--;
                    }
                }
            }
            dataHelper.getBleDeviceDao().delete(baseControlDeviceList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void deleteAllRooms() {
        try {
            List<Room> rooms = dataHelper.getRoomDao().queryForAll();
            dataHelper.getRoomDao().delete(rooms);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public static void deleteAllProjects() {
        try {
            List<Project> projects = dataHelper.getProjectDao().queryForAll();
            dataHelper.getProjectDao().delete(projects);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }


    public static void deleteUserInfo() {
        try {
            List<User> user = dataHelper.getUserDao().queryForAll();
            dataHelper.getUserDao().delete(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public static void deleteDevice(BaseControlDevice baseControlDevice) {
        try {
            // The version is refreshed before the lookup, even when no row matches.
            VersionManager.getInstance().refreshClientDeviceDbVersion(true);
            // Matches on the mac column with queryForEq. Only the first match is deleted, and an
            // empty result deletes nothing.
            List<BaseControlDevice> list = dataHelper.getBleDeviceDao().queryForEq("mac", baseControlDevice.getMac());
            if (list != null && list.size() > 0) {
                BaseControlDevice temp = list.get(0);
                dataHelper.getBleDeviceDao().delete(temp);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //=======================ifttt==========================

    public static void saveIfttt(Ifttt ifttt, boolean needUpadateVersion,IMsgCallBack callBack) {
        // The id is ruleInstID, groupNo and sensorGpNo joined as text with "_" between them. A
        // save with the same three values overwrites the earlier row. A ruleInstID of 0 is only
        // logged, and the row is still stored.
        LogUtils.d("Jas","存储Ifttt");
        VersionManager.getInstance().refreshClientDeviceDbVersion(needUpadateVersion);
        if (ifttt.getRuleInstID() == 0) {
            LogUtils.d("Jas", "=================================== ruleInstID = 0 =======================================");
        }
        try {
            // For example, rule 15, group 2 and sensor 7 give the id "15_2_7".
            ifttt.setId(ifttt.getRuleInstID() + "_" + ifttt.getGroupNo() + "_" + ifttt.getSensorGpNo());
            ifttt.setJsonIfttt();
            LogUtils.d("Jas","存储的ifttt   id:"+ifttt.getId()+"   ruleId:"+ ifttt.getRuleInstID()+"   SensorGpNo:"+ifttt.getSensorGpNo()+" "+ifttt.getJsonIfttt());

            dataHelper.getIftttDao().createOrUpdate(ifttt);

            if (callBack!=null){
                callBack.onSuccess(200,null,null);
            }
        } catch (SQLException e) {
            // A failed write is only printed, and the callback is not told.
            e.printStackTrace();
        }
    }

    /**
     * The id joins six fields as text with "_" between them, so a row differing in any of them is
     * stored as a new row.
     * onUpgrade re-saves rows through here, which rebuilds each id.
     */
    public static void saveBaseControlDeviceIfttt(DeviceIfttt baseControlDeviceIfttt,boolean needUpadateVersion, IMsgCallBack callBack) {
        LogUtils.d("Jas","存储DeviceIfttt");
        // onUpgrade calls this with false and no callback. The refresh runs before the write in
        // either case.
        VersionManager.getInstance().refreshClientDeviceDbVersion(needUpadateVersion);
        try {
            // For example, short id 3, gpNo 1, rule 15, sensor 7, msgType 2 and content 0 give
            // "3_1_15_7_2_0".
            baseControlDeviceIfttt.setId(baseControlDeviceIfttt.getDeviceShortId() + "_" + baseControlDeviceIfttt.getGpNo()
                    + "_" + baseControlDeviceIfttt.getRuleInstID() + "_" + baseControlDeviceIfttt.getSensorGpNo() +
                    "_" + baseControlDeviceIfttt.getMsgType() + "_" + baseControlDeviceIfttt.getContent());
            dataHelper.getBaseControlDeviceIftttDao().createOrUpdate(baseControlDeviceIfttt);
            if (callBack!=null){
                callBack.onSuccess(200,null,null);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static List<DeviceIfttt> getBaseControlDeviceIftttList() {
        // Stays null if the query throws. onUpgrade relies on that null to leave the table alone.
        List<DeviceIfttt> baseControlDeviceIftttList = null;
        try {
            baseControlDeviceIftttList = dataHelper.getBaseControlDeviceIftttDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return baseControlDeviceIftttList;
    }

    public static void deleteBaseControlDeviceIfttt(DeviceIfttt baseControlDeviceIfttt) {
        // Always refreshes with true, before the delete runs.
        VersionManager.getInstance().refreshClientDeviceDbVersion(true);
        try {
            dataHelper.getBaseControlDeviceIftttDao().delete(baseControlDeviceIfttt);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void deleteAllIfttts() {
        try {
            List<Ifttt> iftttList = dataHelper.getIftttDao().queryForAll();
            List<Ifttt> tempList = new ArrayList<>();
            for (int i = 0; i < iftttList.size(); i++) {
                tempList.add(iftttList.get(i));
                // A batch is flushed when i is a multiple of 800 or the last index. So 2,000 rows
                // are deleted in batches of 1, 800, 800 and 399, and an empty table deletes
                // nothing.
                if (i % 800 == 0 || i == iftttList.size() - 1) {
                    dataHelper.getIftttDao().delete(tempList);
                    tempList.clear();
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void deleteAllBaseControlDeviceIfttts() {
        try {
            List<DeviceIfttt> deviceIftttList = dataHelper.getBaseControlDeviceIftttDao().queryForAll();
            List<DeviceIfttt> tempList = new ArrayList<>();
            for (int i = 0; i < deviceIftttList.size(); i++) {
                tempList.add(deviceIftttList.get(i));
                // Uses the same batching as deleteAllIfttts: a flush at index 0, at every 800th
                // index and at the last index.
                if (i % 800 == 0 || i == deviceIftttList.size() - 1) {
                    dataHelper.getBaseControlDeviceIftttDao().delete(tempList);
                    tempList.clear();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static List<DeviceIfttt> getBaseControlDeviceIftttByDevice(BaseControlDevice device) {
        List<DeviceIfttt> deviceIfttts = null;
        try {
            // Returns null when the query throws, and an empty list when the device has no rows.
            deviceIfttts = dataHelper.getBaseControlDeviceIftttDao().queryForEq("deviceShortId", device.getShortID());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return deviceIfttts;
    }

    public static List<Ifttt> getIftttList() {
        List<Ifttt> iftttList = null;
        try {
            iftttList = dataHelper.getIftttDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return iftttList;
    }

    public static SKUTrigger getSkuTrigger(BaseControlDevice baseControlDevice) {
        SKUTrigger skuTrigger = null;
        try {
            // Builds the key the way saveSkuTrigger does, from productClass and productSku with no
            // separator. Returns null when nothing matches or the query fails.
            skuTrigger = dataHelper.getSkuTriggerDao().queryForId(baseControlDevice.getProductClass() + "" + baseControlDevice.getProductSku());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return skuTrigger;
    }

    public static void deleteDeviceIftttByDevice(BaseControlDevice device) {
        List<DeviceIfttt> deviceIfttts = getBaseControlDeviceIftttByDevice(device);

        try {
            List<DeviceIfttt> deletedDevicesIftttList = deviceIfttts;
            // The device's rows are deleted first, so the count below sees only rows that other
            // devices still hold for each rule.
            dataHelper.getBaseControlDeviceIftttDao().delete(deletedDevicesIftttList);
            for (int j = 0; j < deletedDevicesIftttList.size(); j++) {
                // Rule id 0 is skipped. For any other rule with no DeviceIfttt rows left, its
                // Ifttt rows are removed too. For example, if this device had rows under rules 4
                // and 9 and only rule 4 is still used elsewhere, only rule 9's Ifttt rows go. A
                // rule that appears twice is checked twice, and the second delete finds nothing.
                if (deletedDevicesIftttList.get(j).getRuleInstID() != 0) {
                    List<DeviceIfttt> list = getBaseControlDeviceIftttByRuleId(deletedDevicesIftttList.get(j).getRuleInstID());
                    if (list.size() == 0) {
                        deleteIftttByRuleInstId(deletedDevicesIftttList.get(j).getRuleInstID());
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void deleteDeviceIftttByGpNo(int gpNo) {
        try {
            // Removes every device rule row with this gpNo, across all devices. The matching Ifttt
            // rows are left to deleteIftttByGpNo.
            List<DeviceIfttt> deviceIfttts = dataHelper.getBaseControlDeviceIftttDao().queryForEq("gpNo", gpNo);
            dataHelper.getBaseControlDeviceIftttDao().delete(deviceIfttts);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void deleteDeviceIftttByRuleIdAndDevice(int ruleInstId, short deviceShortId) {
        try {
            // Both conditions must hold, so other devices' rows for the same rule remain.
            List<DeviceIfttt> deviceIfttts = dataHelper.getBaseControlDeviceIftttDao().queryBuilder()
                    .where().eq("deviceShortId", deviceShortId).and().eq("ruleInstID", ruleInstId).query();
            dataHelper.getBaseControlDeviceIftttDao().delete(deviceIfttts);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void deleteIftttByRuleInstId(int ruleInstId) {
        try {
            // Removes every Ifttt row of the rule whatever its group or sensor, unlike
            // deleteIftttByRuleInstIdAndSensor.
            List<Ifttt> iftttList = dataHelper.getIftttDao().queryBuilder().where()
                    .eq("ruleInstID", ruleInstId).query();
            dataHelper.getIftttDao().delete(iftttList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void deleteIftttByGpNo(int gpNo) {
        try {
            // Matches the groupNo column, the field that forms the middle part of the id in
            // saveIfttt.
            List<Ifttt> iftttList = dataHelper.getIftttDao().queryBuilder().where()
                    .eq("groupNo", gpNo).query();
            dataHelper.getIftttDao().delete(iftttList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void deleteIftttByRuleInstIdAndSensor(int ruleInstId, int sensorGpNo) {
        try {
            List<Ifttt> iftttList = dataHelper.getIftttDao().queryBuilder().where()
                    .eq("ruleInstID", ruleInstId).and().eq("sensorGpNo", sensorGpNo).query();
            dataHelper.getIftttDao().delete(iftttList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static List<DeviceIfttt> getBaseControlDeviceIftttByGpNo(int sceneGpNum) {
        List<DeviceIfttt> baseControlDeviceIfttts = null;
        try {
            // Filters on gpNo only, so rows from every device and rule in that group come back.
            baseControlDeviceIfttts = dataHelper.getBaseControlDeviceIftttDao().queryForEq("gpNo", sceneGpNum);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return baseControlDeviceIfttts;
    }

    public static List<DeviceIfttt> getBaseControlDeviceIftttByButton(Button button) {
        List<DeviceIfttt> deviceIfttts = null;
        try {
            // A row matches only when its gpNo, msgType and content all equal the button's. These
            // are three of the six fields in the DeviceIfttt id.
            deviceIfttts = dataHelper.getBaseControlDeviceIftttDao().queryBuilder().where().eq("gpNo", button.getGpNo())
                    .and().eq("msgType", button.getMsgType()).and().eq("content", button.getContent()).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return deviceIfttts;
    }

    public static List<DeviceIfttt> getBaseControlDeviceIftttBySensorGpNo(int sensorGpNo) {
        List<DeviceIfttt> deviceIfttts = null;
        try {
            deviceIfttts = dataHelper.getBaseControlDeviceIftttDao().queryForEq("sensorGpNo", sensorGpNo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return deviceIfttts;
    }

    public static BaseControlDevice getDeviceByMac(String mac) {
        BaseControlDevice baseControlDeviceMac = null;
        try {
            // Passes the MAC to queryForId, while deleteDevice filters the mac column with
            // queryForEq. Returns null when nothing matches or the query fails.
            baseControlDeviceMac = dataHelper.getBleDeviceDao().queryForId(mac);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return baseControlDeviceMac;
    }

    public static void deleteAllShares() {
        try {
            List<Share> shareList = dataHelper.getShareDao().queryForAll();
            dataHelper.getShareDao().delete(shareList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void deleteAllManagers() {
        try {
            List<Manager> managerList = dataHelper.getManagerDao().queryForAll();
            dataHelper.getManagerDao().delete(managerList);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public static void createOrUpdateManager(Manager manager) {
        try {
            dataHelper.getManagerDao().createOrUpdate(manager);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static int queryManagerNum() {
        int num = 0;
        try {
            // Counts by loading all manager rows. Returns 0 if either query throws.
            if (dataHelper.getManagerDao().queryForAll() != null) {
                num = dataHelper.getManagerDao().queryForAll().size();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return num;

    }

    public static void deleteManager(Manager manager) {
        try {
            dataHelper.getManagerDao().delete(manager);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public static void deleteDeviceIftttByButtonAndDevice(BaseControlDevice baseControlDevice, Button button) {
        try {
            // Adds deviceShortId to the button match used by getBaseControlDeviceIftttByButton, so
            // only this device's rows for that button are deleted.
            List<DeviceIfttt> deviceIfttts = dataHelper.getBaseControlDeviceIftttDao().queryBuilder().
                    where().eq("gpNo", button.getGpNo()).and().eq("deviceShortId", baseControlDevice.getShortID())
                    .and().eq("msgType", button.getMsgType()).and().eq("content", button.getContent()).query();
            dataHelper.getBaseControlDeviceIftttDao().delete(deviceIfttts);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static List<DeviceIfttt> getBaseControlDeviceIftttByRuleId(int ruleInstID) {
        List<DeviceIfttt> deviceIfttt = null;
        try {
            // deleteDeviceIftttByDevice uses this to check whether any device still refers to a
            // rule. Returns null if the query throws.
            deviceIfttt = dataHelper.getBaseControlDeviceIftttDao().queryForEq("ruleInstID", ruleInstID);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return deviceIfttt;
    }

    public static List<Ifttt> getIftttByRuleInstId(int ruleInstID) {
        List<Ifttt> iftttList = null;
        try {
            // Uses the same filter as deleteIftttByRuleInstId but returns the rows instead of
            // deleting them. Returns null if the query throws.
            iftttList = dataHelper.getIftttDao().queryBuilder().where().eq("ruleInstID", ruleInstID).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return iftttList;
    }
}
