/*
 * Decodes byte packets from the Bluetooth mesh layer and turns them into device-list updates,
 * database saves and callbacks. ProcessBLEPacket handles network broadcasts itself and passes
 * every other message type to ProcessDevPacket. ProcessDevPacket resolves the transaction in byte
 * 5, answers its callback, updates sensor readings or registers a newly discovered device.
 * processNotifyPacket merges device notifications with the stored device list, and
 * processBriefScanPacket handles OTA progress, brief-search reports and per-device
 * acknowledgements for transactions that wait on several devices. Each report handler pushes the
 * shared notify_end_time preference forward and calls activityNotify, which runs one background
 * thread that sends a single NOTIFY broadcast once reports stop arriving.
 */
package com.ixvizo.sdk.manger;

import android.content.Intent;
import android.util.Log;

import com.ixvizo.sdk.bleinterface.IMethod_LE;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.device.BaseBLEDevice;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.BridgeDevice;
import com.ixvizo.sdk.device.DeviceFactory;
import com.ixvizo.sdk.device.Panel;
import com.ixvizo.sdk.device.Sensor;
import com.ixvizo.sdk.device.SensorDaylightCO2;
import com.ixvizo.sdk.device.SensorDaylightPM25;
import com.ixvizo.sdk.device.SensorMotionDaylight;
import com.ixvizo.sdk.model.TransItem;
import com.ixvizo.sdk.util.ByteUtil;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SKUUtil;
import com.ixvizo.sdk.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：处理底层发送过来的报文
 */
public class BLEReceiver {

    /**
     * Singleton instance; volatile so the double-checked locking in getInstance hands other
     * threads a fully constructed object.
     */
    private static volatile BLEReceiver mBleReceiver;
    /**
     * Room-filtered discovery list built in processBriefScanPacket's 0x42 branch and read by the
     * area-reload callback there when that callback runs; the 0x0226 branch of ProcessDevPacket
     * uses its own local list of the same name and leaves this field untouched.
     */
    private List<BaseControlDevice> resultDevices;
    /**
     * Static gate shared by the OTA ticker thread and otaTimeTask: set true when mesh OTA progress
     * reaches 98, and set false at progress 100 or when the timeout check fires, which ends the
     * ticking loop and stops further checks.
     */
    private static boolean otaTimeTaskCanRun;
    /**
     * Count of one-second ticks since progress 98, reset to 0 there; when it reaches 300, about
     * 300 seconds after 98 was reported, otaTimeTask runs the version check unless progress 100
     * cleared the gate first.
     */
    private int ota99checkTimes;

    /**
     * Private so that every caller goes through getInstance.
     */
    private BLEReceiver() {

    }

    /**
     * The notify thread writes both flags; activityNotify sets and reads isNotifyThreadRunning.
     */
    private boolean isNotifyThreadRunning = false;
    /**
     * Cleared by the notify thread right after it broadcasts, which ends its wait loop; the thread
     * sets it back to true before exiting so the next waiter starts in the waiting state.
     */
    private boolean allowReceiveNotify = true;


    /**
     * The unlocked null test avoids taking the class lock on every call; the second test inside
     * the lock stops two threads that both saw null from creating two instances.
     */
    public static BLEReceiver getInstance() {
        if (mBleReceiver == null) {
            synchronized (BLEReceiver.class) {
                if (mBleReceiver == null) {
                    mBleReceiver = new BLEReceiver();
                }
            }
        }
        return mBleReceiver;
    }



    /**
     * 功能描述：消息分发，处理返回的报文，并把结果并反馈给应用层
     */
    public void ProcessBLEPacket(byte[] b) {
        // Packets shorter than 11 bytes are dropped before the message type at offset 9 is read,
        // and before the class lock is taken.
        if (b == null || b.length < 11) {
            LogUtils.d("BleRx", "报文长度不足");
            return;
        }
        // The whole dispatch runs under the BLEReceiver.class lock, including ProcessDevPacket and
        // the multi-second sleeps in its OTA branch, so packets arriving through this entry point
        // are handled one at a time.
        synchronized (BLEReceiver.class) {
            short msgtype = ByteUtil.byteToShort(b, 9);
            switch (msgtype) {
                case 0x0202://组网广播
                    // The MAC occupies bytes 11 to 16, so 11 + 6 = 17 bytes must be present before
                    // the copy.
                    if (b.length < 17) {
                        LogUtils.d("BleRx", "报文长度不足: " + b.length);
                        break;
                    }
                    byte[] mac = new byte[6];
                    System.arraycopy(b, 11, mac, 0, 6);
                    String macHex = ByteUtil.byteToHexStringNoBlank(mac);
                    // The short address comes from the start of the packet, the same place
                    // ProcessDevPacket reads it for sensor reports.
                    short shortId = ByteUtil.byteToShort(b, 0);
                    // Broadcasts only feed the brief-scan list while the current business is 1;
                    // otherwise they are read and discarded.
                    if (BusinessManager.getInstance().getCurrentBusiness() == 1) {
                        BaseControlDevice device = new BaseControlDevice();
                        device.setMac(macHex);
                        device.setShortID(shortId);
                        DeviceManager.getInstance().addOrUpdateBriefScanDevice(device, true);
                    }
                    break;
                default:
                    // Every other type, known or not, goes through the transaction lookup in
                    // ProcessDevPacket.
                    ProcessDevPacket(msgtype, b);
                    break;
            }
        }


    }
    
    /**
     * 方法描述：处理需要实时回复ack的数据
     * @param msgtype 消息类型
     * @param b 原始报文
     */
    public void ProcessDevPacket(short msgtype, byte[] b) {
        // Only the transaction byte at index 5 is needed at this point; each case checks its own
        // minimum length with tooShort.
        if (b == null || b.length < 6) {
            LogUtils.d("BleRx", "报文长度不足");
            return;
        }
        // The signed byte is widened directly, so a transaction byte of 0x85 becomes -123, and the
        // TransManger calls below receive that signed value.
        int trans = b[5];
        // Device and callback are read first, then the transaction's runnable and item are
        // removed, before any case runs and whatever the message type.
        TransManger.FindItem(trans);
        BaseBLEDevice dev = TransManger.FindDevice(trans);
        IMsgCallBack callBack = TransManger.FindNeedCallback(trans);
        TransManger.RemoveRunnable(trans);
        TransManger.RemoveItem(trans);
        short result;
        switch (msgtype) {

            // OTA acknowledgement: a result byte of 0 at offset 11 means success. Success blocks
            // the calling thread for 320 ms, and for 320 + 5000 + 5000 = 10320 ms when the
            // connected bridge is itself the device being upgraded.
            case 0x00AC://OTA的ACK
                if (tooShort(b, 12, callBack)) {
                    break;
                }
                LogUtils.d("BleRx","收到OTA的ACK");
                result = ByteUtil.byteToShort(b[11]);
                if (result == 0) {
                    try {
                        Thread.sleep(320);


                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    LogUtils.d("BleRx","操作成功");
                    OPGATTAdapter.getInstance().setOTATransSuccess(true);

                    // The connected bridge's class and SKU are compared with those OTAMaganer is
                    // currently upgrading; only a match leads to the delayed disconnect.
                    BridgeDevice connectDevice = DeviceManager.getInstance().getConnectDevice();

                    if (connectDevice != null) {
                        LogUtils.d("BleRx", "device cls=" + (int) connectDevice.getCls() + " sku=" + (int) connectDevice.getSku());
                        LogUtils.d("BleRx", "manager cls=" + (int) OTAMaganer.getInstance().getCurCls() + " sku=" + (int) OTAMaganer.getInstance().getCurSku());

                        if (connectDevice.getCls() == OTAMaganer.getInstance().getCurCls()
                                && connectDevice.getSku() == OTAMaganer.getInstance().getCurSku()) {
                            Log.d("BleRx", "连接的设备需要升级，过5秒断开连接");
                            // Connect state type 2 is set before and after the five-second wait.
                            // The bridge is then asked to break its GATT link and the adapter
                            // disconnects; the empty callback ignores how gattBreak turns out.
                            OPGATTAdapter.getInstance().setGattConnectStateType(2);
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            OPGATTAdapter.getInstance().setGattConnectStateType(2);
                            //断开连接
                            DeviceManager.getInstance().getConnectDevice().gattBreak(new IMsgCallBack() {
                                @Override
                                public void onSuccess(int succode, String content, List<?> objects) {

                                }

                                @Override
                                public void onFail(int failcode, String content, List<?> objects) {

                                }
                            });
                            OPGATTAdapter.getInstance().disConnect();

                            // A second five-second wait follows the disconnect before the mesh or
                            // single OTA follow-up below runs.
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.d("BleRx", "连接的设备不需要升级");
                        }
                    } else {
                        //异常情况下，强制断开
                        Log.d("BleRx", "连接对象为空，强制断开");
                        // With no connected device the adapter is forced to state 2 and
                        // disconnected at once, without the waits.
                        OPGATTAdapter.getInstance().setGattConnectStateType(2);
                        OPGATTAdapter.getInstance().disConnect();
                    }


                    // Under target 10 the flow continues with meshOta and under target 11 with
                    // checkSingleOtaResult, both reporting to the adapter's top callback; under
                    // other targets the acknowledgement ends here.
                    if (BusinessManager.getInstance().getCurrentTarget() == 10) {
                        LogUtils.d("BleRx", "meshOTA ");
                        BusinessManager.getInstance().meshOta(OPGATTAdapter.getInstance().getTopCallBack(), true);
                    }
                    if (BusinessManager.getInstance().getCurrentTarget() == 11) {
                        LogUtils.d("BleRx", "singleOTA ");
                        BusinessManager.getInstance().checkSingleOtaResult(OPGATTAdapter.getInstance().getTopCallBack(), true);

                    }

                } else {
                    LogUtils.d("BleRx","操作失败");
                    // On failure the OTA thread flag is cleared and the top callback gets 912
                    // under target 10 and 911 under any other target.
                    OPGATTAdapter.getInstance().setOtaThreadCanRun(false);
                    OPGATTAdapter.getInstance().getTopCallBack().onFail(BusinessManager.getInstance().getCurrentTarget() == 10 ? 912 : 911, null, null);

                }

                break;
            case 0x0206:
            case 0x0208:
            case 0x020E:
            case 0x0228:
            case 0x022E:
            case 0x0234:
            case 0x030A:
            case 0x030C:
            case 0x0321:
            case 0x039B:
            case 0x0504:
            case 0x0506:
            case 0x0667:
                // These message types share one reply shape: a result byte of 0 at offset 11 maps
                // to onSuccess(200), and any other value goes to onFail unchanged, so a result of
                // 3 arrives as failcode 3.
                if (tooShort(b, 12, callBack)) {
                    break;
                }
                result = ByteUtil.byteToShort(b[11]);
                if (result == 0) {//成功

                    LogUtils.d("BleRx","操作成功");
                    // The callback may be absent, in which case the outcome is only logged.
                    if (callBack != null) {
                        LogUtils.d("BleRx","操作成功 回调");
                        callBack.onSuccess(200, null, null);
                    } else {
                        LogUtils.d("BleRx","操作成功 回调已删除");
                    }

                } else {

                    LogUtils.d("BleRx","操作失败");
                    if (callBack != null) {
                        LogUtils.d("BleRx","操作失败 回调");
                        callBack.onFail(result, null, null);
                    } else {
                        LogUtils.d("BleRx","操作失败 回调已删除");
                    }
                }

                break;
            case 0x0213://查询名称
                // The name is six bytes at offsets 11 to 16, hence the 17-byte minimum, and is
                // passed as the success content.
                if (tooShort(b, 17, callBack)) {
                    break;
                }
                String stringCall = ByteUtil.byteToString(b, 11, 6);
                LogUtils.d("BleRx","查询名称成功: " + stringCall);
                if (callBack != null) {
                    callBack.onSuccess(200, stringCall, null);
                }
                break;
            case 0x0226:
                // Device discovery reply: class at 11-12, SKU at 13-14 and version at 15-16, so 17
                // bytes are required.
                if (tooShort(b, 17, callBack)) {
                    break;
                }
                // Without a callback the reply is dropped completely, so the device is neither
                // created nor saved.
                if (callBack != null) {

                    short shortId2 = ByteUtil.byteToShort(b, 0);
                    // The reply is only accepted when the transaction's device is a
                    // BaseControlDevice whose short address equals the one in the reply's first
                    // bytes; either mismatch fails the callback with 901.
                    if (dev instanceof BaseControlDevice) {
                        BaseControlDevice temp = (BaseControlDevice) dev;
                        if (shortId2 == temp.getShortID()) {
                            //产品的Class
                            byte[] productClassByte = new byte[2];
                            System.arraycopy(b, 11, productClassByte, 0, 2);
                            short productClass = ByteUtil.byteToShort(productClassByte, 0);

                            //产品的SKU
                            int POS_PRODUCT_SKU = 11 + 2;//13
                            byte[] productSkuByte = new byte[2];
                            System.arraycopy(b, POS_PRODUCT_SKU, productSkuByte, 0, 2);
                            short productSku = ByteUtil.byteToShort(productSkuByte, 0);

                            //版本
                            int POS_VERSION = POS_PRODUCT_SKU + 2;//15
                            byte[] versionByte = new byte[2];
                            System.arraycopy(b, POS_VERSION, versionByte, 0, 2);
                            short version = ByteUtil.byteToShort(versionByte, 0);

                            //设备品牌
                            int POS_VENDOR_ID = 7;
                            short vendorId = ByteUtil.byteToShort(b, POS_VENDOR_ID);

                            List<BaseControlDevice> briefList = DeviceManager.getInstance().getBriefSearchList();
                            String mac = null;
                            // The loop does not break, so if several brief-scan entries share this
                            // short address the last one's MAC is used.
                            for (int i = 0; i < briefList.size(); i++) {
                                if (briefList.get(i).getShortID() == shortId2) {
                                    mac = briefList.get(i).getMac();
                                }
                            }

                            //如果收到设备短地址找不到对应的mac地址，返回错误
                            if (mac != null) {
                                LogUtils.d("BleRx","获取到设备：" + mac + " " + shortId2);
                            } else {
                                LogUtils.d("BleRx","设备mac未找到：" + shortId2);
                                callBack.onFail(901, null, null);
                                break;
                            }
                            LogUtils.d("BleRx","factory2");

                            // DeviceFactory builds the concrete device from SKU and class; a
                            // device that SKUUtil.isDeviceOfCL rejects fails with 901 before
                            // anything is saved.
                            BaseControlDevice device = DeviceFactory.getInstance().getDevice(productSku, productClass);

                            if (!SKUUtil.isDeviceOfCL(device)) {
                                LogUtils.d("BleRx","设备不是商照设备");
                                callBack.onFail(901, null, null);
                                break;
                            }

                            device.setProductClass(productClass);
                            device.setProductSku(productSku);
                            device.setVersion(version);


                            //如果找到这个设备的离线缓存，从离线缓存里面拿到房间
                            List<BaseControlDevice> blelist = DeviceManager.getInstance().getBleList(false);
                            for (int i = 0; i < blelist.size(); i++) {
                                if (shortId2 == blelist.get(i).getShortID()) {
                                    if (blelist.get(i).getRoom() != null) {
                                        device.setRoom(blelist.get(i).getRoom());
                                        device.setOnline(blelist.get(i).isOnline());
                                        device.setNotifyInfo(blelist.get(i));
                                    }
                                }
                            }


                            //找到的设备mac地址不在本地列表内，则标记为遗忘设备
                            if (BusinessManager.getInstance().getCurrentTarget() == 0) {
                                boolean isLocalList = false;
                                for (int i = 0; i < blelist.size(); i++) {
                                    if (mac.equalsIgnoreCase(blelist.get(i).getMac())) {
                                        isLocalList = true;
                                    }
                                }
                                if (!isLocalList) {
                                    device.setForgetDevice(true);
                                } else device.setForgetDevice(false);
                            }

                            device.setShortID(shortId2);
                            device.setMac(mac);
                            boolean isInList = false;
                            // Placeholder for when no stored entry has this MAC; the else branch
                            // further down then copies name and detail from this fresh object.
                            BaseControlDevice inDataBaseDevice = new BaseControlDevice();
                            for (int i = 0; i < blelist.size(); i++) {
                                if (device.getMac().equalsIgnoreCase(blelist.get(i).getMac())) {
                                    inDataBaseDevice = blelist.get(i);
                                    isInList = true;
                                    break;
                                }
                            }
                            // The device counts as new unless a stored entry has its MAC and the
                            // target is 2, 0 or 7; in that case it is marked not new and the
                            // stored entry's IFTTT rules are deleted.
                            device.setNew(true);
                            LogUtils.d("BleRx",mac + " 是否在数据库 " + isInList);
                            if (isInList) {
                                LogUtils.d("BleRx", " 数据库内短地址 " + (int) inDataBaseDevice.getShortID());
                                if (BusinessManager.getInstance().getCurrentTarget() == 2
                                        || BusinessManager.getInstance().getCurrentTarget() == 0
                                        || BusinessManager.getInstance().getCurrentTarget() == 7) {
                                    device.setNew(false);
                                    IftttManager.getInstance().deleteDeviceIfttt(inDataBaseDevice);

                                }
                            }


                            LogUtils.d("BleRx", "当前Target：" + BusinessManager.getInstance().getCurrentTarget());
                            // Targets 2, 0 and 7 give the device its default name; any other
                            // target keeps the stored entry's name and detail JSON.
                            if (BusinessManager.getInstance().getCurrentTarget() == 2 ||
                                    BusinessManager.getInstance().getCurrentTarget() == 0 ||
                                    BusinessManager.getInstance().getCurrentTarget() == 7) {
                                device.setDeviceDefaultName();

                            } else {
                                device.setDeviceName(inDataBaseDevice.getDeviceName());
                                device.setDetailJson(inDataBaseDevice.getDetailJson());
                            }

                            LogUtils.d("BleRx", "123");
                            // Online state and dealSeifBusiness are applied before the device is
                            // added to the list and saved, so both the list and the database get
                            // the final state.
                            device.setOnline(true);
                            device.dealSeifBusiness();

                            DeviceManager.getInstance().addBleDeviceToList(device);
                            DataBaseUtil.saveBleDevice(device, true, null);

                            //已经绑定房间的设备不需要回调出去
                            List<BaseControlDevice> resultDevices = new ArrayList<BaseControlDevice>();
                            resultDevices.addAll(DeviceManager.getInstance().getBleList(false));
                            for (int i = 0; i < resultDevices.size(); i++) {
                                if (resultDevices.get(i).getRoom() != null) {
                                    resultDevices.remove(i);
                                    i--;
                                }
                            }

                            LogUtils.d("BleRx", "1234");
                            // Under targets 19, 10 and 11 the UI callback is skipped. The
                            // transaction callback below is still answered.
                            if (BusinessManager.getInstance().getCurrentTarget() == 19
                                    || BusinessManager.getInstance().getCurrentTarget() == 10
                                    || BusinessManager.getInstance().getCurrentTarget() == 11) {
                                LogUtils.d("BleRx", "不回调界面，当前业务：" + BusinessManager.getInstance().getCurrentTarget());
                            } else {
                                LogUtils.d("BleRx", "回调界面");
                                OPGATTAdapter.getInstance().getTopCallBack().onSuccess(200, null, resultDevices);
                            }


                            //设备携带返回参数进去
                            callBack.onSuccess(200, null, null);
                            break;
                        } else {
                            LogUtils.d("BleRx","短地址和事务号不匹配" + shortId2 + " " + temp.getShortID());
                            callBack.onFail(901, null, null);
                            break;
                        }
                    } else {
                        LogUtils.d("BleRx","非BaseControlDevice");
                        callBack.onFail(901, null, null);
                        break;
                    }
                } else {
                    LogUtils.d("BleRx","找不到回调函数 ");
                    break;
                }
            case 0x02E1://客户端登录
                if (tooShort(b, 12, callBack)) {
                    break;
                }
                // Login reply: result 0 resets the GATT retry counter and succeeds with a text
                // content; any other result fails with 907.
                result = ByteUtil.byteToShort(b[11]);
                if (result == 0) {
                    OPGATTAdapter.getInstance().setRetryGattTimes(0);
                    LogUtils.d("BleRx","登录成功");
                    if (callBack != null) {
                        callBack.onSuccess(200, "登录成功", null);
                    }
                } else {
                    LogUtils.d("BleRx","登录失败");
                    if (callBack != null) {
                        callBack.onFail(907, null, null);
                    }
                }
                break;
            case 0x0304:
            case 0x0306:
                if (tooShort(b, 12, callBack)) {
                    break;
                }
                result = ByteUtil.byteToShort(b[11]);
                // For these two types a result of 2 counts as success, just like 0.
                if (result == 0 || result == 2) {//成功

                    LogUtils.d("BleRx","操作成功");
                    if (callBack != null) {
                        callBack.onSuccess(200, null, null);
                    }

                } else {

                    LogUtils.d("BleRx","操作失败");
                    if (callBack != null) {
                        callBack.onFail(result, null, null);
                    }
                }
                break;
            case 0x0399:
                if (tooShort(b, 12, callBack)) {
                    break;
                }
                // On success every byte after the result byte goes to dealSmartParam: a 20-byte
                // packet gives 20 - 11 - 1 = 8 bytes copied from offset 12, and a 12-byte packet
                // gives an empty array.
                if (ByteUtil.byteToShort(b[11]) == 0) {
                    LogUtils.d("BleRx","操作成功");
                    byte[] datas = new byte[b.length - 11 - 1];
                    System.arraycopy(b, 12, datas, 0, datas.length);
                    if (dev != null) {
                        dev.dealSmartParam(datas);
                    }
                    if (callBack != null) {
                        callBack.onSuccess(200, null, null);
                    }
                } else {
                    LogUtils.d("BleRx","操作失败");
                    if (callBack != null) {
                        // Failure reports code 917, not the device's result byte.
                        callBack.onFail(917, null, null);
                    }
                }

                break;
            case 0x0507://传感器上报有人没人
            {
                if (tooShort(b, 12, callBack)) {
                    break;
                }
                // Sensor reports carry the sender's short address at the start and the value from
                // offset 11; address 0 is ignored, so there is no deadline extension and no
                // broadcast.
                short shortId = ByteUtil.byteToShort(b, 0);
                short people = ByteUtil.byteToShort(b[11]);
                if (shortId != 0) {
                    // Each report moves notify_end_time to now plus notify_cost_time (1000 ms by
                    // default), which pushes back the NOTIFY broadcast that activityNotify's
                    // thread is waiting on.
                    SPUtils.put("notify_end_time", System.currentTimeMillis() + (int) SPUtils.get("notify_cost_time", 1000));
                    List<BaseControlDevice> blelist = DeviceManager.getInstance().getBleList(false);
                    for (int i = 0; i < blelist.size(); i++) {
                        // Every stored entry with this short address is handled, not just the
                        // first; entries of other types are still passed to updateBleListItem
                        // unchanged.
                        if (blelist.get(i).getShortID() == shortId) {
                            BaseControlDevice device = blelist.get(i);
                            if (device.getRoom() == null) {
                                LogUtils.d("BleRx add_quit", (int) device.getShortID() + " " + device.getMac() + " 上报 没有房间");
                            } else {
                                LogUtils.d("BleRx add_quit", (int) device.getShortID() + " " + device.getMac() + " 上报 房间:" + device.getRoom().getAreaName());
                            }
                            // Value 1 means people present and any other value clears it;
                            // getNotify is only set while BusinessManager allows processing data.
                            if (device instanceof SensorMotionDaylight) {
                                ((SensorMotionDaylight) device).setPeopleIn(people == 1);
                                if (BusinessManager.getInstance().isAllowProcessData()) {
                                    device.setGetNotify(true);
                                }
                                device.setOnline(true);
                                LogUtils.d("BleRx add_quit", device.getMac() + " 获取传感器上报有人没人:" + ((SensorMotionDaylight) device).isPeopleIn());
                            }
                            DeviceManager.getInstance().updateBleListItem(device);
                        }
                    }
                    activityNotify();
                }
                break;
            }
            case 0x0509://传感器上报照度
            {
                // Illuminance is two bytes at offsets 11-12, so 13 bytes are needed.
                if (tooShort(b, 13, callBack)) {
                    break;
                }
                short shortId = ByteUtil.byteToShort(b, 0);
                short bright = ByteUtil.byteToShort(b, 11);
                // Negative readings are stored as 0.
                if (bright < 0 || bright >= 65535) {
                    bright = 0;
                }
                if (shortId != 0) {
                    SPUtils.put("notify_end_time", System.currentTimeMillis() + (int) SPUtils.get("notify_cost_time", 1000));
                    List<BaseControlDevice> blelist = DeviceManager.getInstance().getBleList(false);
                    for (int i = 0; i < blelist.size(); i++) {
                        if (blelist.get(i).getShortID() == shortId) {
                            BaseControlDevice device = blelist.get(i);
                            if (device.getRoom() == null) {
                                LogUtils.d("BleRx add_quit", (int) device.getShortID() + " " + device.getMac() + " 上报 没有房间");
                            } else {
                                LogUtils.d("BleRx add_quit", (int) device.getShortID() + " " + device.getMac() + " 上报 房间:" + device.getRoom().getAreaName());
                            }
                            if (device instanceof SensorMotionDaylight) {
                                ((SensorMotionDaylight) device).setDaylight(bright);
                                device.setOnline(true);
                                LogUtils.d("BleRx add_quit", device.getMac() + " 获取传感器上报照度:" + ((SensorMotionDaylight) device).getDaylight());
                            }
                            DeviceManager.getInstance().updateBleListItem(device);
                        }
                    }
                    activityNotify();
                }
                break;
            }
            case 0x0515://传感器上报温度
            {
                // Temperature is two bytes at offsets 11-12, so 13 bytes are needed.
                if (tooShort(b, 13, callBack)) {
                    break;
                }
                short shortId = ByteUtil.byteToShort(b, 0);
                short temp = ByteUtil.byteToShort(b, 11);
                if (shortId != 0) {
                    // Only the raw pattern 0xFFFF passes this test and is replaced by 0; the
                    // stored temperature is in tenths, so raw 235 becomes 23.5.
                    if ((temp & 0xFFFF) >= 65535) {
                        temp = 0;
                    }
                    SPUtils.put("notify_end_time", System.currentTimeMillis() + (int) SPUtils.get("notify_cost_time", 1000));
                    List<BaseControlDevice> blelist = DeviceManager.getInstance().getBleList(false);
                    for (int i = 0; i < blelist.size(); i++) {
                        if (blelist.get(i).getShortID() == shortId) {
                            BaseControlDevice device = blelist.get(i);
                            if (device.getRoom() == null) {
                                LogUtils.d("BleRx add_quit", (int) device.getShortID() + " " + device.getMac() + " 上报 没有房间");
                            } else {
                                LogUtils.d("BleRx add_quit", (int) device.getShortID() + " " + device.getMac() + " 上报 房间:" + device.getRoom().getAreaName());
                            }
                            if (device instanceof SensorMotionDaylight) {
                                ((SensorMotionDaylight) device).setTemp(temp / 10.0);
                                device.setOnline(true);
                                LogUtils.d("BleRx add_quit", device.getMac() + " 获取传感器上报温度:" + ((SensorMotionDaylight) device).getTemp());
                            }
                            DeviceManager.getInstance().updateBleListItem(device);
                        }
                    }
                    activityNotify();
                }
                break;
            }
            case 0x0517://传感器上报湿度
            {
                if (tooShort(b, 12, callBack)) {
                    break;
                }
                short shortId = ByteUtil.byteToShort(b, 0);
                short humidity = ByteUtil.byteToShort(b[11]);
                // Humidity comes from a single byte; values outside 0 to 254 are stored as 0.
                if (humidity < 0 || humidity >= 255) {
                    humidity = 0;
                }
                if (shortId != 0) {
                    SPUtils.put("notify_end_time", System.currentTimeMillis() + (int) SPUtils.get("notify_cost_time", 1000));
                    List<BaseControlDevice> blelist = DeviceManager.getInstance().getBleList(false);
                    for (int i = 0; i < blelist.size(); i++) {
                        if (blelist.get(i).getShortID() == shortId) {
                            BaseControlDevice device = blelist.get(i);
                            if (device.getRoom() == null) {
                                LogUtils.d("BleRx add_quit", (int) device.getShortID() + " " + device.getMac() + " 上报 没有房间");
                            } else {
                                LogUtils.d("BleRx add_quit", (int) device.getShortID() + " " + device.getMac() + " 上报 房间:" + device.getRoom().getAreaName());
                            }
                            if (device instanceof SensorMotionDaylight) {
                                ((SensorMotionDaylight) device).setHumidity(humidity);
                                device.setOnline(true);
                                LogUtils.d("BleRx add_quit", device.getMac() + " 获取传感器上报湿度:" + ((SensorMotionDaylight) device).getHumidity());
                            }
                            DeviceManager.getInstance().updateBleListItem(device);
                        }
                    }
                    activityNotify();
                }
                break;
            }
            case 0x0519://面板在线上报
            {
                if (tooShort(b, 12, callBack)) {
                    break;
                }
                short shortId = ByteUtil.byteToShort(b, 0);
                if (shortId != 0) {
                    SPUtils.put("notify_end_time", System.currentTimeMillis() + (int) SPUtils.get("notify_cost_time", 1000));
                    List<BaseControlDevice> blelist = DeviceManager.getInstance().getBleList(false);
                    // Byte 11 is read as a counter; only a positive value marks the panel online,
                    // but the entry is passed to updateBleListItem either way, and for non-panels
                    // too.
                    short sn = ByteUtil.byteToShort(b[11]);
                    for (int i = 0; i < blelist.size(); i++) {
                        if (blelist.get(i).getShortID() == shortId) {
                            BaseControlDevice device = blelist.get(i);
                            if (device instanceof Panel) {
                                LogUtils.d("BleRx", "获取在线上报：" + device.getMac() + " " + shortId);
                                if (sn > 0) {
                                    if (BusinessManager.getInstance().isAllowProcessData()) {
                                        device.setGetNotify(true);
                                    }
                                    device.setOnline(true);
                                }
                            }
                            DeviceManager.getInstance().updateBleListItem(device);
                        }
                    }
                    activityNotify();
                }
                break;
            }
            case 0x051D://设备上报能耗
            {
                // Energy is four bytes at offsets 11-14, hence 15 bytes minimum; negative values
                // become 0 and the stored value is in tenths, so 1234 becomes 123.4.
                if (tooShort(b, 15, callBack)) {
                    break;
                }
                short shortId = ByteUtil.byteToShort(b, 0);
                int energy = ByteUtil.byteToInt(b, 11);
                if (energy < 0 || energy >= Integer.MAX_VALUE) {
                    energy = 0;
                }
                if (shortId != 0) {
                    SPUtils.put("notify_end_time", System.currentTimeMillis() + (int) SPUtils.get("notify_cost_time", 1000));
                    List<BaseControlDevice> blelist = DeviceManager.getInstance().getBleList(false);
                    for (int i = 0; i < blelist.size(); i++) {
                        if (blelist.get(i).getShortID() == shortId) {
                            BaseControlDevice device = blelist.get(i);
                            if (device.getRoom() == null) {
                                LogUtils.d("BleRx add_quit", (int) device.getShortID() + " " + device.getMac() + " 上报 没有房间");
                            } else {
                                LogUtils.d("BleRx add_quit", (int) device.getShortID() + " " + device.getMac() + " 上报 房间:" + device.getRoom().getAreaName());
                            }
                            device.setEnergy((float) (energy / 10.0));
                            device.setOnline(true);
                            LogUtils.d("BleRx add_quit", device.getMac() + " 获取设备上报能耗:" + device.getEnergy());
                            DeviceManager.getInstance().updateBleListItem(device);
                        }
                    }
                    activityNotify();
                }
                break;
            }
            case 0x0537://传感器上报pm2.5
            {
                // PM2.5 is two bytes at offsets 11-12; readings outside 0 to 2000 are stored as 0.
                if (tooShort(b, 13, callBack)) {
                    break;
                }
                short shortId = ByteUtil.byteToShort(b, 0);
                short pm25 = ByteUtil.byteToShort(b, 11);
                if (pm25 < 0 || pm25 > 2000) {
                    pm25 = 0;
                }
                if (shortId != 0) {
                    SPUtils.put("notify_end_time", System.currentTimeMillis() + (int) SPUtils.get("notify_cost_time", 1000));
                    List<BaseControlDevice> blelist = DeviceManager.getInstance().getBleList(false);
                    for (int i = 0; i < blelist.size(); i++) {
                        if (blelist.get(i).getShortID() == shortId) {
                            BaseControlDevice device = blelist.get(i);
                            if (device.getRoom() == null) {
                                LogUtils.d("BleRx add_quit", (int) device.getShortID() + " " + device.getMac() + " 上报 没有房间");
                            } else {
                                LogUtils.d("BleRx add_quit", (int) device.getShortID() + " " + device.getMac() + " 上报 房间:" + device.getRoom().getAreaName());
                            }
                            if (device instanceof SensorDaylightPM25) {
                                ((SensorDaylightPM25) device).setPm25(pm25);
                                device.setOnline(true);
                                LogUtils.d("BleRx add_quit", device.getMac() + " 获取传感器上报pm2.5:" + ((SensorDaylightPM25) device).getPm25());
                            }
                            DeviceManager.getInstance().updateBleListItem(device);
                        }
                    }
                    activityNotify();
                }
                break;
            }
            case 0x0539://传感器上报voc
            {
                if (tooShort(b, 12, callBack)) {
                    break;
                }
                short shortId = ByteUtil.byteToShort(b, 0);
                // VOC is a single byte stored without a range check.
                short voc = ByteUtil.byteToShort(b[11]);
                if (shortId != 0) {
                    SPUtils.put("notify_end_time", System.currentTimeMillis() + (int) SPUtils.get("notify_cost_time", 1000));
                    List<BaseControlDevice> blelist = DeviceManager.getInstance().getBleList(false);
                    for (int i = 0; i < blelist.size(); i++) {
                        if (blelist.get(i).getShortID() == shortId) {
                            BaseControlDevice device = blelist.get(i);
                            if (device.getRoom() == null) {
                                LogUtils.d("BleRx add_quit", (int) device.getShortID() + " " + device.getMac() + " 上报 没有房间");
                            } else {
                                LogUtils.d("BleRx add_quit", (int) device.getShortID() + " " + device.getMac() + " 上报 房间:" + device.getRoom().getAreaName());
                            }
                            if (device instanceof SensorDaylightCO2) {
                                ((SensorDaylightCO2) device).setVoc(voc);
                                device.setOnline(true);
                                LogUtils.d("BleRx add_quit", device.getMac() + " 获取传感器上报voc:" + ((SensorDaylightCO2) device).getVoc());
                            }
                            DeviceManager.getInstance().updateBleListItem(device);
                        }
                    }
                    activityNotify();
                }
                break;
            }
            case 0x053B://传感器上报co2
            {
                // CO2 is two bytes at offsets 11-12; readings outside 0 to 2000 are stored as 0.
                if (tooShort(b, 13, callBack)) {
                    break;
                }
                short shortId = ByteUtil.byteToShort(b, 0);
                short co2 = ByteUtil.byteToShort(b, 11);
                if (co2 < 0 || co2 > 2000) {
                    co2 = 0;
                }
                if (shortId != 0) {
                    SPUtils.put("notify_end_time", System.currentTimeMillis() + (int) SPUtils.get("notify_cost_time", 1000));
                    List<BaseControlDevice> blelist = DeviceManager.getInstance().getBleList(false);
                    for (int i = 0; i < blelist.size(); i++) {
                        if (blelist.get(i).getShortID() == shortId) {
                            BaseControlDevice device = blelist.get(i);
                            if (device.getRoom() == null) {
                                LogUtils.d("BleRx add_quit", (int) device.getShortID() + " " + device.getMac() + " 上报 没有房间");
                            } else {
                                LogUtils.d("BleRx add_quit", (int) device.getShortID() + " " + device.getMac() + " 上报 房间:" + device.getRoom().getAreaName());
                            }
                            if (device instanceof SensorDaylightCO2) {
                                ((SensorDaylightCO2) device).setCo2(co2);
                                device.setOnline(true);
                                LogUtils.d("BleRx add_quit", device.getMac() + " 获取传感器上报co2:" + ((SensorDaylightCO2) device).getCo2());
                            }
                            DeviceManager.getInstance().updateBleListItem(device);
                        }
                    }
                    activityNotify();
                }
                break;
            }
            case 0x0621:
            {
                // The delay is read from offsets 12-13, so 14 bytes are needed; byte 11 is not
                // examined, and the value goes back as decimal text in the success content.
                if (tooShort(b, 14, callBack)) {
                    break;
                }
                LogUtils.d("BleRx","操作成功");

                int delayTime = ByteUtil.byteToShort(b, 12);
                if (callBack != null) {
                    callBack.onSuccess(200, String.valueOf(delayTime), null);
                }
                break;
            }


            default:
                // Unknown message types still consume their transaction and fail its callback with
                // 901.
                LogUtils.d("BleRx","没有消息字");
                if (callBack != null) {
                    callBack.onFail(901, null, null);
                }

                break;


        }
    }


    /**
     * Returns false when the packet has at least length bytes. Otherwise it logs, fails any
     * callback with 901 and returns true so the case can break; an 11-byte packet in a case that
     * needs 12 takes this path.
     */
    private static boolean tooShort(byte[] b, int length, IMsgCallBack callBack) {
        if (b.length >= length) {
            return false;
        }
        LogUtils.d("BleRx", "报文长度不足: " + b.length);
        if (callBack != null) {
            callBack.onFail(901, null, null);
        }
        return true;
    }

    /**
     * Synchronized on the instance so two callers cannot both see the flag false and start two
     * threads. While a waiter runs, later calls return at once, and the running thread picks up
     * their reports through notify_end_time.
     */
    private synchronized void activityNotify() {
        if (!isNotifyThreadRunning) {
            //以下业务中不发送notify广播
            if (BusinessManager.getInstance().getCurrentTarget() == 2
                    || BusinessManager.getInstance().getCurrentTarget() == 0
                    || BusinessManager.getInstance().getCurrentTarget() == 7
                    || BusinessManager.getInstance().getCurrentTarget() == 13
                    || BusinessManager.getInstance().getCurrentTarget() == 24
                    || BusinessManager.getInstance().getCurrentTarget() == 6
                    || BusinessManager.getInstance().getCurrentTarget() == 20
                    || BusinessManager.getInstance().getCurrentTarget() == 17
                    || BusinessManager.getInstance().getCurrentTarget() == 35) {
                // Under the listed targets no thread is started and no broadcast is sent for this
                // report.
                return;
            }

            isNotifyThreadRunning = true;
            // The thread re-reads notify_end_time until the current time passes it, then sends one
            // NOTIFY broadcast. With a report at t and the default cost the deadline is t + 1000;
            // a second report at t + 600 moves it to t + 1600, so a burst of reports yields one
            // broadcast after it ends.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //等到notify上报结束后发送广播
                    while (allowReceiveNotify) {
                        if (System.currentTimeMillis() > (long) SPUtils.get("notify_end_time", 0L)) {
                            allowReceiveNotify = false;
                            Intent in = new Intent("NOTIFY");
                            BroadCastManager.getInstance().sendBroadCast(in);
                        }
                    }
                    // Resetting both flags after the loop lets the next activityNotify start a
                    // fresh waiter.
                    isNotifyThreadRunning = false;
                    allowReceiveNotify = true;
                }
            }).start();
        }
    }

    /**
     * 功能描述：处理设备上报的notify
     */
    public void processNotifyPacket(byte[] data) {
        // The short address is byte 0, so a single byte is enough to pass this check.
        if (data == null || data.length < 1) {
            LogUtils.d("BleRx", "报文长度不足");
            return;
        }
        short shortID = ByteUtil.byteToShort(data[0]);
        // The deadline is extended before the device lookup, so even a notify from an unknown
        // address delays the pending NOTIFY broadcast.
        SPUtils.put("notify_end_time", System.currentTimeMillis() + (int) SPUtils.get("notify_cost_time", 1000));

        BaseControlDevice device = DeviceManager.getInstance().getDeviceByShortId(shortID);
        if (device != null)
        {
            LogUtils.d("BleRx add_quit", "找到这个设备 短地址：" + (int) device.getShortID());
            // processNotify runs once here and again after the stored attributes have been copied
            // onto the device.
            device.processNotify(data);

            List<BaseControlDevice> blelist = DeviceManager.getInstance().getBleList(false);
            for (int i = 0; i < blelist.size(); i++) {
                // Only the first stored entry with a matching, non-zero short address is merged;
                // address 0 skips the merge and the list update but still triggers activityNotify.
                if (blelist.get(i).getShortID() == device.getShortID() && device.getShortID() != 0) {
                    //设备的class
                    device.setProductClass(blelist.get(i).getProductClass());
                    //设备的sku
                    device.setProductSku(blelist.get(i).getProductSku());
                    //设备版本
                    device.setVersion(blelist.get(i).getVersion());
                    //设备名称
                    device.setDeviceName(blelist.get(i).getDeviceName());
                    //设备mac
                    device.setMac(blelist.get(i).getMac());
                    //设备房间
                    device.setRoom(blelist.get(i).getRoom());
                    //设备是否是遗忘设备
                    device.setForgetDevice(blelist.get(i).isForgetDevice());
                    //设备是否是新设备
                    device.setNew(blelist.get(i).isNew());
                    //详情json
                    device.setDetailJson(blelist.get(i).getDetailJson());
                    // dealSeifBusiness and setNotifyInfo run on the merged attributes before the
                    // second processNotify, so the packet is applied on top of the stored state.
                    device.dealSeifBusiness();
                    device.setNotifyInfo(blelist.get(i));
                    device.processNotify(data);
                    if(BusinessManager.getInstance().isAllowProcessData()){
                        // Sensors that are online after processing are flagged as having a notify,
                        // and only while BusinessManager allows processing data.
                        if (device instanceof Sensor && device.isOnline()) {
                            LogUtils.d("BleRx",device.getMac() + " 获取到notify");
                            device.setGetNotify(true);
                        }
                    }

                    DeviceManager.getInstance().updateBleListItem(device);

                    break;
                }
            }
            activityNotify();

        } else {
            LogUtils.d("BleRx", "找不到这个设备 短地址：" + (int) shortID);
        }
    }


    /**
     * 功能描述：处理OTA进度、概要搜索上报和设备的ACK回复
     */
    public void processBriefScanPacket(byte[] b) {
        if (b == null || b.length < 11) {
            LogUtils.d("BleRx", "报文长度不足");
            return;
        }

        // Byte 7 selects the handling: 200 means OTA progress, and any other value goes through
        // the transaction numbered in byte 10.
        int msgtypeTL = ByteUtil.byteToInt(b[7]);
        int trans = ByteUtil.byteToInt(b[10]);


        //对OTA进度的显示
        if (msgtypeTL == 200) {
            Runnable otaTimeTask = new Runnable() {

                @Override
                public void run() {
                    // Each run counts one tick, even after the gate is cleared; only the run that
                    // finds the count at 300 or more with the gate still open clears the gate and
                    // queries device versions.
                    ota99checkTimes++;
                    LogUtils.d("BleRx", "检查OTA超时第" + ota99checkTimes + "秒");
                    if (otaTimeTaskCanRun) {
                        if (ota99checkTimes >= 300) {
                            otaTimeTaskCanRun = false;

                            IMsgCallBack topCallBack = OPGATTAdapter.getInstance().getTopCallBack();
                            short meshCls = OTAMaganer.getInstance().getCurCls();
                            short meshSku = OTAMaganer.getInstance().getCurSku();
                            // The query covers the class and SKU being upgraded, and its success
                            // and failure both go through the same checkVersion.
                            BusinessManager.getInstance().queryDevicesVersion(meshCls, meshSku,true, new IMsgCallBack() {
                                @Override
                                public void onSuccess(int succode, String content, List<?> objects) {
                                    checkVersion(content, objects);

                                }

                                @Override
                                public void onFail(int failcode, String content, List<?> objects) {
                                    checkVersion(content, objects);
                                }

                                // Any stored device of the upgraded class and SKU whose version is
                                // still below the cloud version fails the top callback with 901;
                                // otherwise it succeeds. Both paths end the target by setting it
                                // to -1 and reset OTA progress to -1.
                                private void checkVersion(String content, List<?> objects) {
                                    List<BaseControlDevice> blelist = DeviceManager.getInstance().getBleList(false);
                                    for (int i = 0; i < blelist.size(); i++) {
                                        if (blelist.get(i).getProductClass() == OTAMaganer.getInstance().getCurCls()
                                                && blelist.get(i).getProductSku() == OTAMaganer.getInstance().getCurSku()
                                                && blelist.get(i).getVersion() < OTAMaganer.getInstance().getSkuCloudVersion(blelist.get(i).getProductClass(), blelist.get(i).getProductSku())) {
                                            //消息结束
                                            BusinessManager.getInstance().setCurrentTarget(-1);
                                            topCallBack.onFail(901, content, objects);
                                            OTAMaganer.getInstance().setCurPorgress(-1);
                                            return;
                                        }
                                    }
                                    //消息结束
                                    BusinessManager.getInstance().setCurrentTarget(-1);
                                    OTAMaganer.getInstance().setCurPorgress(-1);
                                    topCallBack.onSuccess(200, content, objects);
                                }
                            });
                        }
                    }
                }

            };
            // Progress is only handled under target 10 and needs byte 11; byte 10 is read here as
            // the report type, and only type 4 carries a progress value.
            if (BusinessManager.getInstance().getCurrentTarget() == 10 && b.length >= 12) {
                int type = ByteUtil.byteToInt(b[10]);
                int progress = ByteUtil.byteToInt(b[11]);
                if (type == 4) {
                    LogUtils.d("BleRx", "meshota进度:" + progress);
                    // Each progress value is stored in OTAMaganer and sent on the ota broadcast.
                    Intent t = new Intent("ota");
                    t.putExtra("progress", progress);
                    OTAMaganer.getInstance().setCurPorgress(progress);
                    BroadCastManager.getInstance().sendBroadCast(t);

                    // At 98 the counter and gate are reset and a ticker starts: up to 310
                    // one-second sleeps, each followed by a fresh thread running otaTimeTask,
                    // stopping early once the gate is cleared. The 310 ticks reach past the count
                    // of 300 at which the check fires.
                    if (progress == 98) {
                        ota99checkTimes = 0;
                        otaTimeTaskCanRun = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < 310 && otaTimeTaskCanRun; i++) {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    new Thread(otaTimeTask).start();
                                }
                            }
                        }).start();

                    }

                    // At 100 the ticker is stopped, and this thread sleeps five seconds before
                    // querying device versions, blocking its caller for that time.
                    if (progress == 100) {
                        //升级结束后查询设备版本，判断是否完成升级
                        otaTimeTaskCanRun = false;
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The top callback is read now, so the result goes to whichever callback
                        // was current when progress 100 arrived.
                        IMsgCallBack topCallBack = OPGATTAdapter.getInstance().getTopCallBack();
                        short meshCls = OTAMaganer.getInstance().getCurCls();
                        short meshSku = OTAMaganer.getInstance().getCurSku();
                        BusinessManager.getInstance().queryDevicesVersion(meshCls, meshSku, true, new IMsgCallBack() {
                            @Override
                            public void onSuccess(int succode, String content, List<?> objects) {
                                LogUtils.d("BleRx", "mesh升级成功后查询版本成功 ");
                                checkVersion(content, objects);

                            }

                            @Override
                            public void onFail(int failcode, String content, List<?> objects) {
                                LogUtils.d("BleRx", "mesh升级成功后查询版本失败 ");
                                checkVersion(content, objects);
                            }

                            // Same check as the timeout path, except that OTA progress is not
                            // reset here.
                            private void checkVersion(String content, List<?> objects) {
                                List<BaseControlDevice> blelist = DeviceManager.getInstance().getBleList(false);
                                for (int i = 0; i < blelist.size(); i++) {
                                    if (blelist.get(i).getProductClass() == OTAMaganer.getInstance().getCurCls()
                                            && blelist.get(i).getProductSku() == OTAMaganer.getInstance().getCurSku()
                                            && blelist.get(i).getVersion() < OTAMaganer.getInstance().getSkuCloudVersion(blelist.get(i).getProductClass(), blelist.get(i).getProductSku())) {
                                        //消息结束
                                        BusinessManager.getInstance().setCurrentTarget(-1);
                                        topCallBack.onFail(901, content, objects);
                                        return;
                                    }
                                }
                                //消息结束
                                BusinessManager.getInstance().setCurrentTarget(-1);
                                topCallBack.onSuccess(200, content, objects);
                            }
                        });
                    }
                }
            }
        } else {
            LogUtils.d("BleRx", "收到数据的事务号: " + trans);
            //回应设备的事务号
            TransItem item;
            // The transaction is only looked up here; the code below shrinks its device list reply
            // by reply and calls AddItemForTL with what remains.
            item = TransManger.FindItem(trans);
            if (item != null) {
                List<BaseControlDevice> devs = TransManger.FindDevices(trans);
                // Transaction flag read by the low-power shortcut further down.
                boolean isAllLeDevices = TransManger.FindLERery(trans);
                if (devs != null) {
                    Log.d("BleRx", "需要回调设备数: " + devs.size());
                }
                IMsgCallBack callBack = TransManger.FindNeedCallback(trans);
                // A transaction that still has awaited devices but no callback is abandoned here,
                // before brief-search and acknowledgement handling.
                if (devs != null && callBack == null) {
                    LogUtils.d("BleRx", "devs == null || callBack != null 条件不满足");
                    if (devs == null) {
                        LogUtils.d("BleRx", "devs == null");
                    } else {
                        LogUtils.d("BleRx", "devs != null");
                    }
                    if (callBack == null) {
                        LogUtils.d("BleRx", "callBack == null");
                    } else {
                        LogUtils.d("BleRx", "callBack != null");
                    }
                    return;
                }


                //概要搜索上报
                if (msgtypeTL == 0xe1 && b.length >= 19) {
                    byte[] mac = new byte[6];
                    System.arraycopy(b, 13, mac, 0, 6);
                    String macHex = ByteUtil.byteToHexStringNoBlank(mac);
                    short shortId = ByteUtil.byteToShort(b[12]);
                    SPUtils.put("brief_time",System.currentTimeMillis() + (int)SPUtils.get("brief_search_cost_time",2000));
                    SPUtils.put("notify_end_time",System.currentTimeMillis() + (int)SPUtils.get("notify_cost_time",1000));
                    if (BusinessManager.getInstance().getCurrentBusiness() == 1) {
                        BaseControlDevice device = new BaseControlDevice();
                        device.setMac(macHex);
                        device.setShortID(shortId);
                        // With net type 0 the device joins the brief-scan list; under any other
                        // net type it is only passed to addForgetNewNetDevice when its MAC is
                        // absent from the stored list.
                        if(BusinessManager.getInstance().getNetType() == 0) {
                            DeviceManager.getInstance().addOrUpdateBriefScanDevice(device, true);
                        } else {
                            LogUtils.d("BleRx", "收到概要搜索");
                            List<BaseControlDevice> blelist = DeviceManager.getInstance().getBleList(false);
                            if (blelist.size() == 0) LogUtils.d("BleRx", "blelist为空");
                            boolean isInFinalList = false;
                            for (int i = 0; i < blelist.size(); i++) {
                                // The comparison ignores case, so MACs stored in upper- or
                                // lower-case hex both match.
                                if (blelist.get(i).getMac().equalsIgnoreCase(device.getMac())) {
                                    isInFinalList = true;
                                    LogUtils.d("BleRx", "设备在最终列表中 " + (int) device.getShortID());
                                }
                            }
                            if (!isInFinalList) {
                                DeviceManager.getInstance().addForgetNewNetDevice(device);
                            }

                        }

                    }
                }


                if (msgtypeTL == 0xeb && b.length >= 12) {
                    int msgType = ByteUtil.byteToInt(b[11]);
                    // Discovery reply: byte 12 is the short address, then class, SKU and version
                    // follow as two-byte fields at 13, 15 and 17, needing 19 bytes.
                    if (msgType == 0x42 && b.length >= 19) {
                        short shortId = ByteUtil.byteToShort(b[12]);


                        //产品的Class
                        short productClass = ByteUtil.byteToShort(b, 13);

                        //产品的SKU
                        short productSku = ByteUtil.byteToShort(b, 15);

                        //版本
                        short version = ByteUtil.byteToShort(b, 17);


                        //通过短地址得到mac地址
                        String mac = null;
                        List<BaseControlDevice> briefList = DeviceManager.getInstance().getBriefSearchList();
                        // As in ProcessDevPacket, the last brief-scan entry with this short
                        // address supplies the MAC.
                        for (int i = 0; i < briefList.size(); i++) {
                            if (briefList.get(i).getShortID() == shortId) {
                                mac = briefList.get(i).getMac();
                            }
                        }

                        if (mac != null) {
                            LogUtils.d("BleRx", "获取到设备：" + mac + " " + shortId);
                            LogUtils.d("BleRx", "factory4");
                            //根据sku和class 创建设备出来
                            BaseControlDevice device = DeviceFactory.getInstance().getDevice(productSku, productClass);

                            // A rejected device returns from the whole method, so the
                            // pending-device bookkeeping below is skipped for this reply.
                            if (!SKUUtil.isDeviceOfCL(device)) {
                                LogUtils.d("BleRx", "不是Acme设备 class = " + device.getClass().getSimpleName());
                                return;
                            }


                            //发现的设备对内信息赋值
                            device.setProductClass(productClass);
                            device.setProductSku(productSku);
                            device.setVersion(version);

                            //如果找到这个设备的离线缓存，从离线缓存里面拿到房间
                            List<BaseControlDevice> blelist = DeviceManager.getInstance().getBleList(false);
                            for (int i = 0; i < blelist.size(); i++) {
                                if (shortId == blelist.get(i).getShortID()) {
                                    if (blelist.get(i).getRoom() != null) {
                                        LogUtils.d("BleRx", "在缓存中有房间信息 ");
                                        device.setRoom(blelist.get(i).getRoom());
                                        device.setOnline(blelist.get(i).isOnline());
                                        device.setNotifyInfo(blelist.get(i));
                                    }
                                }
                            }

                            //找到的设备mac地址不在本地列表内，则标记为遗忘设备
                            LogUtils.d("BleRx", "当前目标： " + BusinessManager.getInstance().getCurrentTarget());
                            if (BusinessManager.getInstance().getCurrentTarget() == 0) {
                                boolean isLocalList = false;
                                for (int i = 0; i < blelist.size(); i++) {
                                    if (mac.equalsIgnoreCase(blelist.get(i).getMac())) {
                                        isLocalList = true;
                                    }
                                }
                                if (!isLocalList) {
                                    device.setForgetDevice(true);
                                } else device.setForgetDevice(false);
                            }


                            device.setShortID(shortId);
                            device.setMac(mac);
                            boolean isInList = false;
                            BaseControlDevice inDataBaseDevice = new BaseControlDevice();
                            for (int i = 0; i < blelist.size(); i++) {
                                if (device.getMac().equalsIgnoreCase(blelist.get(i).getMac())) {
                                    inDataBaseDevice = blelist.get(i);
                                    isInList = true;
                                    break;
                                }
                            }
                            device.setNew(true);
                            LogUtils.d("BleRx", mac + " 是否在数据库 " + isInList);
                            if (isInList) {
                                LogUtils.d("BleRx", " 数据库内短地址 " + (int) inDataBaseDevice.getShortID());
                                if (BusinessManager.getInstance().getCurrentTarget() == 2
                                        || BusinessManager.getInstance().getCurrentTarget() == 0
                                        || BusinessManager.getInstance().getCurrentTarget() == 7) {
                                    device.setNew(false);
                                    IftttManager.getInstance().deleteDeviceIfttt(inDataBaseDevice);

                                }
                            }

                            if (BusinessManager.getInstance().getCurrentTarget() == 2 ||
                                    BusinessManager.getInstance().getCurrentTarget() == 0 ||
                                    BusinessManager.getInstance().getCurrentTarget() == 7) {
                                LogUtils.d("BleRx", "当前业务：" + BusinessManager.getInstance().getCurrentTarget());
                                device.setDeviceDefaultName();
                            } else {
                                LogUtils.d("BleRx", "当前业务：" + BusinessManager.getInstance().getCurrentTarget());
                                device.setDeviceName(inDataBaseDevice.getDeviceName());
                                device.setDetailJson(inDataBaseDevice.getDetailJson());
                            }
                            device.setOnline(true);
                            device.dealSeifBusiness();
                            //将发现的设备加入列表并保存到数据库
                            DeviceManager.getInstance().addBleDeviceToList(device);
                            DataBaseUtil.saveBleDevice(device, true, null);


                            //已经绑定房间的设备不需要回调出去
                            resultDevices = new ArrayList<BaseControlDevice>();
                            // Same room filter as in ProcessDevPacket, but the result is kept in
                            // the resultDevices field for the area callback to send.
                            resultDevices.addAll(DeviceManager.getInstance().getBleList(false));
                            for (int i = 0; i < resultDevices.size(); i++) {
                                if (resultDevices.get(i).getRoom() != null) {
                                    resultDevices.remove(i);
                                    i--;
                                }
                            }

                            // The reply belongs to the target and top callback it came under: by
                            // the time the areas are reloaded, the query may have ended and the
                            // target moved on.
                            final int replyTarget = BusinessManager.getInstance().getCurrentTarget();
                            final IMsgCallBack replyTopCallBack = OPGATTAdapter.getInstance().getTopCallBack();
                            // The UI callback waits for AreaManager.init to succeed; targets 19
                            // and 10 suppress it, and a failed init sends nothing.
                            AreaManager.getInstance().init(new IMsgCallBack() {
                                @Override
                                public void onSuccess(int succode, String content, List<?> objects) {
                                    if (replyTarget == 19 || replyTarget == 10) {
                                        LogUtils.d("BleRx", "不回调界面，当前业务：" + replyTarget);
                                    } else {
                                        LogUtils.d("BleRx", "回调界面");
                                        if (resultDevices == null) {
                                            LogUtils.d("BleRx", "回调结果为空");
                                        } else if (resultDevices.size() == 0) {
                                            LogUtils.d("BleRx", "回调结果为0设备");
                                        } else LogUtils.d("BleRx", "有回调设备");
                                        replyTopCallBack.onSuccess(200, null, resultDevices);
                                    }
                                }

                                @Override
                                public void onFail(int failcode, String content, List<?> objects) {

                                }
                            });
                        } else {
                            // Without a MAC no device is created, but the reply still counts as an
                            // acknowledgement below.
                            LogUtils.d("BleRx", "设备mac未找到：" + shortId);
                        }
                        if (devs != null) {
                            // When the transaction allows it and every device still awaited
                            // implements IMethod_LE, waiting ends. The list is cleared and the
                            // callback succeeds at once; a later reply finds the list empty.
                            if (isAllLeDevices && devs.size() > 0) {
                                LogUtils.d("BleRx", "不对低功耗设备重试");
                                boolean isRemain = true;
                                for (int i = 0; i < devs.size(); i++) {
                                    if (!(devs.get(i) instanceof IMethod_LE)) {
                                        isRemain = false;
                                        break;
                                    }
                                }
                                if (isRemain) {
                                    LogUtils.d("BleRx", "剩下设备全是低功耗，不再等待");
                                    TransManger.RemoveRunnable(trans);
                                    devs.clear();
                                    callBack.onSuccess(200, null, null);
                                    return;
                                }
                            }
                            // An empty list means every awaited device has already replied, so
                            // this reply is ignored.
                            if (devs.size() == 0) {
                                LogUtils.d("BleRx", "错误设备回复ACK");
                                return;
                            } else if (devs.size() == 1) {
                                //比较回复设备和devs是否吻合
                                int replyShortId = ByteUtil.byteToInt(b[12]);
                                // With one device left, only a reply from its short address
                                // removes the runnable and empties the list; any other sender
                                // leaves both in place.
                                if (replyShortId == devs.get(0).getShortID()) {
                                    LogUtils.d("BleRx", "全部设备回复");

                                    TransManger.RemoveRunnable(trans);
                                    devs.remove(0);
                                }
                            } else {
                                // With several devices, every entry matching the sender is removed
                                // and AddItemForTL is called with the remaining list and the
                                // original runnable; awaiting 3, 5 and 7, a reply from 5 leaves 3
                                // and 7.
                                int replyShortId = ByteUtil.byteToInt(b[12]);
                                for (int i = 0; i < devs.size(); i++) {
                                    if (replyShortId == devs.get(i).getShortID()) {
                                        devs.remove(i);
                                        i--;
                                    }
                                }

                                TransManger.AddItemForTL(trans, callBack, devs, true, item.myRunnable);
                            }
                        }
                        // The callback succeeds on the reply that empties the list; later replies
                        // stop at the empty-list check above.
                        if (devs != null && devs.size() == 0) {
                            LogUtils.d("BleRx", "组播设备全部回复");
                            callBack.onSuccess(200, null, null);

                        } else {
                            LogUtils.d("BleRx", "收到设备回复 还有" + (devs == null ? 0 : devs.size()) + "个设备没回");

                        }
                    }

                    // Acknowledgements for msgType 1 to 4: byte 12 is the sender and byte 13 its
                    // status, and only status 0 or 2 counts as a reply, so a device answering 1
                    // stays awaited.
                    if ((msgType == 1 || msgType == 2 || msgType == 3 || msgType == 4) && b.length >= 14) {
                        if (devs != null) {

                            int replyShortId = ByteUtil.byteToInt(b[12]);
                            int desc = ByteUtil.byteToInt(b[13]);
                            if (devs.size() == 0) {
                                LogUtils.d("BleRx", "错误设备回复ACK");
                                return;
                            } else if (devs.size() == 1) {
                                //比较回复设备和devs是否吻合
                                if (replyShortId == devs.get(0).getShortID() && (desc == 0 || desc == 2)) {
                                    TransManger.RemoveRunnable(trans);

                                    devs.remove(0);
                                    LogUtils.d("BleRx", "回调删除");
                                }
                            } else {
                                for (int i = 0; i < devs.size(); i++) {
                                    if ((replyShortId == devs.get(i).getShortID()) && (desc == 0 || desc == 2)) {
                                        LogUtils.d("BleRx", "正确的回复设备 短地址：" + replyShortId);

                                        devs.remove(i);
                                        i--;
                                    }
                                }

                                // As in the discovery branch, AddItemForTL is called with the
                                // shrunk list and the original runnable.
                                TransManger.AddItemForTL(trans, callBack, devs, true, item.myRunnable);
                            }
                        }
                        // Success fires once, when the last awaited device has given an accepted
                        // status.
                        if (devs != null && devs.size() == 0) {
                            LogUtils.d("BleRx", "组播设备全部回复");
                            callBack.onSuccess(200, null, null);
                        } else {
                            LogUtils.d("BleRx", "收到设备回复 还有" + (devs == null ? 0 : devs.size()) + "个设备没回");

                        }

                    }
                }

            } else {
                // A reply whose transaction is not found is only logged.
                LogUtils.d("BleRx", "找不到事务对象");
            }

        }

    }
}
