/*
 * Models a controllable Bluetooth device that is stored as an ORMLite row in the BleList table,
 * and sends that device its commands. Most command methods build a small byte payload and pass it
 * to FastPacketUtil.FastData with a command number and a timeout in milliseconds, forwarding the
 * reply to the caller's IMsgCallBack. Local changes such as room, name, labels or deletion are
 * written through DataBaseUtil. They are then followed by AreaManager.init and
 * DeviceManager.initBleList so the in-memory lists are rebuilt, sometimes with a cloud sync
 * through BusinessManager. processNotify fills runtime fields from a device report, and detailJson
 * holds a JSON copy of the device from which dealSeifBusiness restores the label fields.
 */
package com.ixvizo.sdk.device;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixvizo.sdk.bleinterface.IHttpCallBack;
import com.ixvizo.sdk.bleinterface.IMethod_Device;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.db.DataBaseUtil;
import com.ixvizo.sdk.manger.AreaManager;
import com.ixvizo.sdk.manger.BroadCastManager;
import com.ixvizo.sdk.manger.BusinessManager;
import com.ixvizo.sdk.manger.DeviceManager;
import com.ixvizo.sdk.manger.OPGATTAdapter;
import com.ixvizo.sdk.manger.OTAMaganer;
import com.ixvizo.sdk.model.Ifttt;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.sdk.model.SceneModule;
import com.ixvizo.sdk.util.ByteUtil;
import com.ixvizo.sdk.util.FastPacketUtil;
import com.ixvizo.sdk.util.FileUtil;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SKUUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 设备基类，所有设备继承于它
 */
@DatabaseTable(tableName = "BleList")
public class BaseControlDevice extends BaseBLEDevice implements
        IMethod_Device, Serializable, Cloneable {

    public final static short VERSION_BACK_KVV=4250;

    public byte[] SUPPORT_SMART_PARAM_KEYS = new byte[]{};

    @DatabaseField
    private short shortID;// 短地址

    @DatabaseField
    private short productClass;// 产品簇

    @DatabaseField
    private short productSku;// 产品sku

    @DatabaseField
    private short version;// 版本

    private int switchState;// 状态 0 关； 1 开

    private boolean online = false;

    private boolean share = false;// true 别人分享 ； false 本人所有

    private boolean forgetDevice = false;

    private boolean getNotify = false;// 是否已获取过设备上传数据

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Room room;// 设备所在房间

    @DatabaseField
    private short gpNo;

    protected short state;

    @DatabaseField
    protected String deviceName;// 灯设备名称

    @DatabaseField
    private String detailJson;

    private boolean isNew = false;// 服务器设备是否为新增（本地没有）

    private int otaRetryTimes;//ota升级时登录桥重试次数

    private boolean isShortIdSet;//标记是在连接设备时短ID是否设置成功

    public final static short STATE_SWITCH_ON = 1;
    public final static short STATE_SWITCH_OFF = 0;

    /**
     * Setting the flag to true starts a one-shot reset one second later, while setting it to false
     * only stores the value. A run of true calls therefore starts one timer thread per call.
     */
    public void setGetNotify(boolean getNotify) {
        this.getNotify = getNotify;
        //每次收到identify 后，过1秒后重置为false
        if(getNotify) {
            LogUtils.d("OPDev",this.getMac()+"收到identify");
            // A plain background thread sleeps for 1000 ms, so the reset runs off the caller's
            // thread. An interrupt only prints the stack trace and the reset still happens.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Takes the same AreaManager.class lock as JOIN_ROOM and QUIT_ROOM, so the
                    // reset never interleaves with a room change.
                    synchronized (AreaManager.class) {
                        // The reset targets whatever instance DeviceManager currently holds for
                        // this shortID, which may be a different object from this one. If no
                        // device matches, nothing is reset.
                        BaseControlDevice device = DeviceManager.getInstance().getDeviceByShortId(shortID);
                        if (device != null) {
                            // Passing false does not start another thread, so the reset chain ends
                            // here before the list item is refreshed.
                            device.setGetNotify(false);
                            DeviceManager.getInstance().updateBleListItem(device);
                        }
                    }
                }
            }).start();
        }
    }

    public boolean isForgetDevice() {
        return forgetDevice;
    }

    public void setForgetDevice(boolean forgetDevice) {
        this.forgetDevice = forgetDevice;
    }


    public short getShortID() {
        return shortID;
    }

    public void setShortID(short shortID) {
        this.shortID = shortID;
    }

    public short getProductClass() {
        return productClass;
    }

    public void setProductClass(short productClass) {
        this.productClass = productClass;
    }

    public short getProductSku() {
        return productSku;
    }

    public void setProductSku(short productSku) {
        this.productSku = productSku;
    }

    public short getVersion() {
        return version;
    }

    public void setVersion(short version) {
        this.version = version;
    }

    public int getSwitchState() {
        return switchState;
    }

    public void setSwitchState(int switchState) {
        this.switchState = switchState;
    }

    public boolean isOnline() {
        return this.online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    // 获取蓝牙列表默认名称
    public void setDeviceDefaultName() {
        // Builds the name from characters 8 to 11 of the MAC string. A MAC shorter than 12
        // characters makes substring throw StringIndexOutOfBoundsException.
        setDeviceName("OP_"+this.getMac().substring(8, 12));
    }

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public short getGpNo() {
        return gpNo;
    }

    public void setGpNo(short gpNo) {
        this.gpNo = gpNo;
    }

    public short getState() {
        return state;
    }

    public void setState(short state) {
        this.state = state;
    }

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public boolean isShortIdSet() {
        return isShortIdSet;
    }

    public void setShortIdSet(boolean shortIdSet) {
        isShortIdSet = shortIdSet;
    }

    public String getDetailJson() {
        return detailJson;
    }

    public void setDetailJson(String detailJson) {
        this.detailJson = detailJson;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    /**
     * The base class has no default name and returns null, so callers must handle a null result.
     */
    public String getDefaultName() {
        return null;
    }

    /**
     * Set by processNotify in watts with one decimal place, and copied between instances by
     * setNotifyInfo.
     */
    protected float instantaneousPower;//瞬时功率
    private float energy;//能耗

    public float getInstantaneousPower() {
        return instantaneousPower;
    }

    public void setInstantaneousPower(float instantaneousPower) {
        this.instantaneousPower = instantaneousPower;
    }

    public float getEnergy() {
        return energy;
    }

    public void setEnergy(float energy) {
        this.energy = energy;
    }

    /*添加标签如 火警 风机 人体感应的sign*/
    private String label = "";


    /*添加标签的code*/
    private String labelCode = "0";

    /*标签绑定的模式*/
    private String modulePlanCode = "0";

    /*标签绑定的区域模式*/
    private String moduleRoomCode = "0";

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabelCode() {
        return labelCode;
    }

    public void setLabelCode(String labelCode) {
        this.labelCode = labelCode;
    }

    public String getModulePlanCode() {
        return modulePlanCode;
    }

    public void setModulePlanCode(String modulePlanCode) {
        this.modulePlanCode = modulePlanCode;
    }

    public String getModuleRoomCode() {
        return moduleRoomCode;
    }

    public void setModuleRoomCode(String moduleRoomCode) {
        this.moduleRoomCode = moduleRoomCode;
    }

    /**
     * Widens Object.clone to public and delegates to super.clone. modifyLabel uses it to build a
     * copy that is serialized into detailJson.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /*
     * 通过网络模式开关操作 除窗帘
     *
     * @see
     * com.ixvizo.sdk.bleinterface.IMethod_Device#sendDeviceOpenClose(int,
     * com.ixvizo.sdk.bleinterface.IMsgCallBack)
     */
    @Override
    public void sendDeviceOpenClose(int openClose, final IMsgCallBack callBack) {
        byte[] data, msg;
        // Only the value 1 means on, and every other value is treated as off. switchState is
        // updated before the command is sent, so it records the request rather than a device
        // reply.
        if (openClose == 1) {
            switchState = 1;
            data = new byte[]{1};// 1开 0关
            LogUtils.d("OPDev", "打开设备");
        } else {
            switchState = 0;
            data = new byte[]{0};
            LogUtils.d("OPDev", "关闭设备");
        }
        msg = new byte[1];
        System.arraycopy(data, 0, msg, 0, 1);

        // Sends command 785 with a one-byte payload and a 3000 ms timeout.
        FastPacketUtil.FastData(BaseControlDevice.this, (short) 785,
                msg, 3000, null);
    }

    // 查询设备名称
    @Override
    public void sendQueryDeviceName(final IMsgCallBack callBack) {
        LogUtils.d("OPDev", "查询设备名称");
        // Command 530 carries no payload, and the device's reply content is taken as the name.
        FastPacketUtil.FastData(BaseControlDevice.this, (short) 530, null, 3000,
                new IMsgCallBack() {

                    @Override
                    public void onSuccess(int succode, String content, List<?> objects) {
                        // The queried name is kept in memory only. Nothing here writes it to the
                        // database.
                        deviceName = content;
                        callBack.onSuccess(succode, content, objects);
                    }

                    @Override
                    public void onFail(int failcode, String content, List<?> objects) {
                        callBack.onFail(failcode, content, objects);
                    }
                });
    }

    @Override
    public void sendAlterDeviceName(final String deviceName,final IMsgCallBack callBack) {
        LogUtils.d("OPDev", "开始修改名称:");

        // The payload is a fixed 6 bytes. Longer names are cut to their first 6 bytes, and shorter
        // names leave the rest as zero bytes. For example, "Lamp" becomes 4C 61 6D 70 00 00.
        byte[] msg = new byte[6];
        byte[] nameInfo = deviceName.getBytes();

        // 名称最多占用6字节，超出部分截断
        System.arraycopy(nameInfo, 0, msg, 0, Math.min(nameInfo.length, msg.length));
        FastPacketUtil.FastData(BaseControlDevice.this, (short) 517, msg, 3000, new IMsgCallBack() {
            @Override
            public void onSuccess(int succode, String content, List<?> objects) {
                // The field is changed only after the device confirms. On failure the old name
                // stays.
                BaseControlDevice.this.deviceName = deviceName;
                callBack.onSuccess(succode, content, objects);
            }

            @Override
            public void onFail(int failcode, String content, List<?> objects) {
                callBack.onFail(failcode, content, objects);
            }
        });
    }

    @Override
    public void sendReset(final int state, final IMsgCallBack callBack, final boolean updateToCloud) {
        // callBack must be non-null, because hashCode is called on it before anything is sent.
        LogUtils.d("OPDev", "开始重置设备  callBack = " + callBack.hashCode());

        short controlType = 0;// 重置net 类型
        byte[] data, msg;
        data = new byte[1];
        msg = new byte[1];

        // state 1 and state 3 send control type 1, and every other state sends 0. The state value
        // also chooses the local cleanup that runs after the device replies.
        if (state == 1 || state == 3) {
            controlType = 1;
        }
        // Only the first byte produced by ByteUtil.short8ToByte is copied into the one-byte
        // payload for command 519.
        byte[] b = ByteUtil.short8ToByte(controlType);
        System.arraycopy(b, 0, data, 0, 1);
        System.arraycopy(data, 0, msg, 0, 1);
        FastPacketUtil.FastData(this, (short) 519, msg, 3000,
                new IMsgCallBack() {

                    @Override
                    public void onSuccess(int succode, String content, List<?> objects) {
                        // state 0 removes the device entirely. The GATT link is dropped only when
                        // this device is the one currently connected.
                        if (state == 0) {// 删除本地设备并刷新列表
                            // DeviceManager.getConnectDevice() must return a device here, because
                            // its MAC is read without a null check.
                            if (DeviceManager.getInstance().getConnectDevice().getMac().equalsIgnoreCase(BaseControlDevice.this.getMac())) {
                                // The connect-state type is set to 2 before disConnect, so the
                                // disconnection that follows is marked as one the app caused
                                // itself.
                                OPGATTAdapter.getInstance().setGattConnectStateType(2);// 表示重置设备后手机系断开连接
                                OPGATTAdapter.getInstance().disConnect();// 断开
                            }

                            // The IFTTT rows are deleted before the device row, and only then is
                            // the device removed from the in-memory list.
                            DataBaseUtil.deleteDeviceIftttByDevice(BaseControlDevice.this);
                            DataBaseUtil.deleteDevice(BaseControlDevice.this);// 清本地
                            DeviceManager.getInstance().removeBleDevice(BaseControlDevice.this);// 清本地
                            // Sleeps 500 ms on the callback's thread before the lists are rebuilt.
                            // That thread is blocked for the whole pause.
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The lists are rebuilt in a fixed order: first the areas, then the
                            // Bluetooth device list, then, when updateToCloud is set, the cloud
                            // sync. A failure at any step goes to callBack.onFail.
                            AreaManager.getInstance().init(new IMsgCallBack() {// 初始化蓝牙设备列表
                                @Override
                                public void onSuccess(int succode, String content, List<?> objects) {

                                    DeviceManager.getInstance().initBleList(new IMsgCallBack() {
                                        @Override
                                        public void onSuccess(int succode, String content, List<?> objects) {
                                            if (updateToCloud) {
                                                BusinessManager.getInstance().updateAllDatas(new IHttpCallBack() {

                                                    @Override
                                                    public void onSuccess(JSONObject obj, String msg) {
                                                        try {
                                                            Thread.sleep(500);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }

                                                        LogUtils.d("OPDev", "updateAllDatas success callBack = " + callBack.hashCode());
                                                        callBack.onSuccess(succode, content, objects);
                                                    }

                                                    @Override
                                                    public void onFail(int code, String msg) {
                                                        LogUtils.d("OPDev", "updateAllDatas fail callBack = " + callBack.hashCode());

                                                        try {
                                                            Thread.sleep(500);
                                                        } catch (InterruptedException e) {
                                                            e.printStackTrace();
                                                        }

                                                        // A cloud failure with code 104 or 131 is still
                                                        // reported as success, using the values from the
                                                        // earlier initBleList step. Any other code is passed
                                                        // on with null content.
                                                        if (code == 104 || code == 131) {
                                                            callBack.onSuccess(succode, content, objects);
                                                        } else {
                                                            callBack.onFail(code, null, null);
                                                        }
                                                    }
                                                });
                                            } else {
                                                LogUtils.d("OPDev", "不上传数据");
                                                callBack.onSuccess(succode, content, objects);
                                            }
                                        }

                                        @Override
                                        public void onFail(int failcode, String content, List<?> objects) {
                                            callBack.onFail(failcode, content, objects);
                                        }
                                    });
                                }

                                @Override
                                public void onFail(int failcode, String content, List<?> objects) {
                                    callBack.onFail(failcode, content, objects);
                                }
                            });
                        } else if (state == 1) {// 清除设备的ifttt及所在房间
                            DataBaseUtil.deleteDeviceIftttByDevice(BaseControlDevice.this);
                            setRoom(null);
                            DataBaseUtil.saveBleDevice(BaseControlDevice.this, true, null);
                            AreaManager.getInstance().init(new IMsgCallBack() {// 初始化蓝牙设备列表
                                @Override
                                public void onSuccess(int succode, String content, List<?> objects) {
                                    DeviceManager.getInstance().initBleList(new IMsgCallBack() {
                                        @Override
                                        public void onSuccess(int succode, String content, List<?> objects) {
                                            callBack.onSuccess(succode, content, objects);
                                        }

                                        @Override
                                        public void onFail(int failcode, String content, List<?> objects) {
                                            callBack.onFail(failcode, content, objects);
                                        }
                                    });
                                }

                                @Override
                                public void onFail(int failcode, String content, List<?> objects) {
                                    callBack.onFail(failcode, content, objects);
                                }
                            });
                        } else if (state == 3) {
                            callBack.onSuccess(succode, content, objects);
                        }
                    }

                    @Override
                    public void onFail(int failcode, String content, List<?> objects) {
                        callBack.onFail(failcode, content, objects);
                    }
                });
    }

    // 重启
    @Override
    public void sendReboot(final IMsgCallBack callBack) {
        LogUtils.d("OPDev", "开始重启设备");
        FastPacketUtil.FastData(BaseControlDevice.this, (short) 525, null, 3000, new IMsgCallBack() {

            @Override
            public void onSuccess(int succode, String content, List<?> objects) {
                OPGATTAdapter.getInstance().setGattConnectStateType(2);// 修改为 人为设置断开
                callBack.onSuccess(succode, content, objects);
            }

            @Override
            public void onFail(int failcode, String content, List<?> objects) {
                callBack.onFail(failcode, content, objects);
            }
        });
    }

    @Override
    public void sendAddUpdateScene(int sceneNum, IMsgCallBack callBack) {
        LogUtils.d("OPDev", "开始添加/更新场景" + sceneNum);
        // The scene number is encoded with ByteUtil.intToByte and sent as command 777 with the
        // caller's callback.
        byte[] msg = ByteUtil.intToByte(sceneNum);
        FastPacketUtil.FastData(this, (short) 777, msg, 3000,
                callBack);
    }

    @Override
    public void sendDelScene(int sceneNum, IMsgCallBack callBack) {
        LogUtils.d("OPDev", "开始删除场景" + sceneNum);
        byte[] msg = ByteUtil.intToByte(sceneNum);
        FastPacketUtil.FastData(this, (short) 779, msg, 3000,
                callBack);
    }


    @Override
    public void sendCallScene(int sceneNum, IMsgCallBack callBack) {
        LogUtils.d("OPDev", "开始调用场景" + sceneNum);
        byte[] msg = ByteUtil.intToByte(sceneNum);
        // Command 781 is sent with a null callback, so callBack is not invoked by this method.
        FastPacketUtil.FastData(this, (short) 781, msg, 3000,
                null);
    }

    @Override
    public void sendAddGroup(int groupNo, int isTimeWindow, final IMsgCallBack callBack) {
        LogUtils.d("OPDev", "开始绑定组 " + groupNo + " " + (short) isTimeWindow);
        byte[] msg = new byte[2];
        // The group number is cast to short and sent as 2 bytes. Values above 32767 wrap under the
        // cast, so 40000 becomes -25536.
        System.arraycopy(ByteUtil.shortToByte((short) groupNo), 0, msg, 0, 2);
        FastPacketUtil.FastData(this, (short) 771, msg, 3000,
                new IMsgCallBack() {

                    @Override
                    public void onSuccess(int succode, String content, List<?> objects) {
                        callBack.onSuccess(succode, content, objects);
                    }

                    @Override
                    public void onFail(int failcode, String content, List<?> objects) {
                        callBack.onFail(failcode, content, objects);

                    }
                });
    }

    @Override
    public void sendDelGroup(int groupNo, final IMsgCallBack callBack) {
        LogUtils.d("OPDev", "开始脱离组 " + groupNo);
        byte[] msg = new byte[2];
        System.arraycopy(ByteUtil.shortToByte((short) groupNo), 0, msg, 0, 2);
        FastPacketUtil.FastData(this, (short) 773, msg, 3000,
                new IMsgCallBack() {
                    @Override
                    public void onSuccess(int succode, String content, List<?> objects) {
                        callBack.onSuccess(succode, content, objects);
                    }

                    @Override
                    public void onFail(int failcode, String content, List<?> objects) {
                        callBack.onFail(failcode, content, objects);

                    }
                });
    }

    @Override
    public void sendOta(final IMsgCallBack callBack) {

        // Business state 5 is set and the BUSINESS_CHANGE broadcast goes out before any data is
        // sent, so listeners learn about the upgrade first.
        BusinessManager.getInstance().setCurrentBusiness(5);// 前端业务设置为OTA升级中
        Intent intent;
        intent = new Intent("BUSINESS_CHANGE");
        BroadCastManager.getInstance().sendBroadCast(intent);

        LogUtils.d("OPDev", "OTA升级,准备群升");

        // The 6-byte payload holds productClass, productSku and version, each written as 2 bytes
        // by shortToByte at offsets 0, 2 and 4.
        byte[] data = new byte[6];
        byte[] b;
        b = ByteUtil.shortToByte(productClass);
        System.arraycopy(b, 0, data, 0, 2);
        b = ByteUtil.shortToByte(productSku);
        System.arraycopy(b, 0, data, 2, 2);
        b = ByteUtil.shortToByte(version);
        System.arraycopy(b, 0, data, 4, 2);

        // FastData_Broadcast takes no target device. Command 752 goes out with this payload and no
        // callback.
        FastPacketUtil.FastData_Broadcast((short) 752, data, 3000,
                null);
        try {
            // Waits 300 ms between the broadcast and the firmware transfer.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        LogUtils.d("OPDev", "OTA升级,发送固件");

        // The firmware is read from OTAPath/<class-SKU string>/bridge.bin, where the directory
        // name comes from SKUUtil.getStringClassSKu for this device's productClass and productSku.
        byte[] firmware = FileUtil.readByteFromFile(OTAMaganer.OTAPath + "/"
                + SKUUtil.getStringClassSKu(productClass, productSku) + "/bridge.bin");

        // The retry counter is reset here, so each OTA run allows its own pairing retries.
        otaRetryTimes = 0;

        OPGATTAdapter.getInstance().gattOta(firmware, new IMsgCallBack() {// 传输固件
            @Override
            public void onSuccess(int succode, String content, List<?> objects) {
                // Waits 4000 ms after the transfer before pairing. This blocks the thread that
                // delivered the callback.
                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Looper.prepare gives the callback thread its own message loop so that the
                // Handler below has a Looper. It throws a RuntimeException if the thread already
                // has one.
                Looper.prepare();
                final Looper otaLooper = Looper.myLooper();
                // A new BridgeDevice is paired using the MAC of the last connected device, not
                // this device's MAC.
                final BridgeDevice bridgeDevice = new BridgeDevice();
                bridgeDevice.setMac(DeviceManager.getInstance().getLastConnectedDevice().getMac());
                bridgeDevice.pair(new IMsgCallBack() {

                    @Override
                    public void onSuccess(int succode, String content, List<?> objects) {
                        LogUtils.d("OPDev", "ota登录成功");
                        LogUtils.d("OPDev", "OTA升级,通知开始群升");
                        // Sends command 752 again, this time with no payload, once pairing
                        // succeeds.
                        FastPacketUtil.FastData(BaseControlDevice.this, (short) 752, null, 3000, null);// 通知开始群升

                        // The Handler is bound to otaLooper. After 420000 ms, which is 7 minutes,
                        // it sets the business state back to -1 and quits the loop, which ends
                        // this thread's Looper.loop.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BusinessManager.getInstance().setCurrentBusiness(-1);// 前端业务设置回正常使用
                                otaLooper.quit();
                            }
                        }, 420000);
                    }

                    @Override
                    public void onFail(int failcode, String content, List<?> objects) {
                        LogUtils.d("OPDev", "连接ota登录失败");
                        // Pairing is retried while otaRetryTimes is below 3, which allows at most
                        // one initial attempt plus three retries. After that, failure 1 is
                        // reported and the loop is quit.
                        if (otaRetryTimes < 3) {
                            otaRetryTimes++;
                            bridgeDevice.pair(this);
                        } else {
                            callBack.onFail(1, null, null);
                            otaLooper.quit();
                        }
                    }
                });
                // Blocks this thread, running posted messages until otaLooper.quit is called from
                // the success timer or the final pairing failure.
                Looper.loop();
            }

            @Override
            public void onFail(int failcode, String content, List<?> objects) {
                // When the firmware transfer fails, the business state is set back to -1 before
                // the failure is forwarded.
                BusinessManager.getInstance().setCurrentBusiness(-1);// 前端业务设置回正常使用
                callBack.onFail(failcode, content, objects);
            }
        });
    }

    public void sendIftttSetting(Ifttt ifttt, final IMsgCallBack callBack) {
        // The rule's own getMsg bytes are sent unchanged as command 551.
        LogUtils.d("OPDev", "ifttt设定 " + ByteUtil.byteToHexStringNoBlank(ifttt.getMsg()));
        byte[] msg = ifttt.getMsg();
        FastPacketUtil.FastData(this, (short) 551, msg, 3000, callBack);
    }

    public void sendIdentify(int timeLength) {
        LogUtils.d("OPDev", "设备识别");
        byte[] msg = new byte[1];
        // timeLength is cast to short and only the first byte from short8ToByte is sent with
        // command 880. No callback is given.
        byte[] time = ByteUtil.short8ToByte((short) timeLength);
        System.arraycopy(time, 0, msg, 0, 1);
        FastPacketUtil.FastData(this, (short) 880, msg, 3000, null);
    }

    @Override
    public void JOIN_ROOM(final IMsgCallBack callBack) {
        // Holding the AreaManager.class lock keeps the room assignment, serialization and save
        // together, apart from the delayed identify reset and QUIT_ROOM.
        synchronized (AreaManager.class) {
            LogUtils.d("OPDev add_quit", getMac() + " JOIN_ROOM");

            // AreaManager must have a current room. If it does not, getRoom() returns null and the
            // next line throws NullPointerException.
            setRoom(AreaManager.getInstance().getCurrentRoom());// 设备所在房间改为选中房间
            // The room's device list is cleared before serializing, so the Gson snapshot of this
            // device does not carry that list.
            getRoom().setDevices(null);
            // Panel instances keep their existing detailJson. Every other device type gets a fresh
            // snapshot.
            if(!(this instanceof Panel)) {
                // detailJson is nulled first because Gson skips null fields by default, so the old
                // snapshot is not nested inside the new one.
                setDetailJson(null);
                setDetailJson(new Gson().toJson(this));
            }

            LogUtils.d("OPDev add_quit", "room:" + getRoom().getAreaName());

            // The row is saved and the list item updated before the lists are rebuilt, so the
            // rebuild reads the new room. callBack receives only the initBleList result.
            DataBaseUtil.saveBleDevice(this, true, null);
            DeviceManager.getInstance().updateBleListItem(this);
            AreaManager.getInstance().init(new IMsgCallBack() {// 初始化蓝牙设备列表

                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    DeviceManager.getInstance().initBleList(callBack);
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {

                }
            });
        }
    }

    @Override
    public void QUIT_ROOM(final IMsgCallBack callBack) {
        synchronized (AreaManager.class) {
            LogUtils.d("OPDev add_quit", getMac() + " QUIT_ROOM");

            // Mirrors JOIN_ROOM. With room set to null, the snapshot and the saved row carry no
            // room.
            setRoom(null);// 退出房间，设备所在房间改为null

            if(!(this instanceof Panel)) {
                setDetailJson(null);
                setDetailJson(new Gson().toJson(this));
            }

            DataBaseUtil.saveBleDevice(this, true, null);
            DeviceManager.getInstance().updateBleListItem(this);
            AreaManager.getInstance().init(new IMsgCallBack() {// 初始化蓝牙设备列表

                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    DeviceManager.getInstance().initBleList(callBack);
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {

                }
            });
        }
    }

    @Override
    public boolean IS_STATE_NORMAL() {
        // Treats only state 0 as normal.
        return state == STATE_SWITCH_OFF;
    }

    @Override
    public boolean IS_STATE_FAULT() {
        // Both this method and IS_STATE_LIEF_END return true unconditionally in the base class.
        return true;
    }

    @Override
    public boolean IS_STATE_LIEF_END() {
        return true;
    }

    @Override
    public void CHOOSE() {
        DeviceManager.getInstance().setCurrentDevice(this);
    }

    /**
     * Reads fixed positions in a device report. Byte 0 is the short ID, byte 1 is the online flag
     * (nonzero means online), the group number starts at offset 4, the state is byte 6, and the
     * power starts at offset 8. Bytes 2, 3, 5 and 7 are not read here.
     */
    public void processNotify(byte[] packet) {

        shortID = ByteUtil.byteToShort(packet[0]);
        short temp = packet[1];
        online = (temp == 0) ? false : true;
        gpNo = ByteUtil.byteToShort(packet, 4);
        state = packet[6];

        // Masking with 0xFFFF turns the short into an unsigned value from 0 to 65535. The raw
        // value 65535 is then forced to 0.
        int power = ByteUtil.byteToShort(packet, 8) & 0xFFFF;
        if ((power < 0) || (power >= 65535)) power = 0;

        // The raw value is in tenths of a watt. For example, raw 0x04D2, which is 1234, gives
        // 123.4 W, and raw 0xFFFF gives 0.0 W.
        instantaneousPower = (float) (power / 10.0);// 瞬时功率（W）
        LogUtils.d("OPDev", getMac() + " 瞬时功率 " + instantaneousPower);

    }

    public void dealSeifBusiness() {

        // Parses detailJson with fastjson into a temporary device and copies the four label fields
        // back. label is taken only when it is non-null, while the three code fields are copied
        // even when null.
        if (getDetailJson() != null) {
            BaseControlDevice dev = JSON.parseObject(getDetailJson(),
                    BaseControlDevice.class);
            if (dev != null) {
                if (dev.getLabel() != null) {
                    setLabel(dev.getLabel());
                }
                setLabelCode(dev.getLabelCode());
                setModulePlanCode(dev.getModulePlanCode());
                setModuleRoomCode(dev.getModuleRoomCode());
            }
        }
    }


    public void setReset(final IMsgCallBack callBack) {
        LogUtils.d("OPDev", "设置清除 ");
        FastPacketUtil.FastData(this, (short) 800, null, 3000, callBack);
    }

    /**
     * Removes the device's IFTTT rules and row from the database without messaging the device. It
     * then rebuilds the areas and the Bluetooth list, and optionally syncs to the cloud.
     */
    public void DELETE(final IMsgCallBack callBack, final boolean updateToCloud) {
        DataBaseUtil.deleteDeviceIftttByDevice(this);
        DataBaseUtil.deleteDevice(this);
        AreaManager.getInstance().init(new IMsgCallBack() {                // 初始化蓝牙设备列表

            @Override
            public void onSuccess(int succode, String content, List<?> objects) {
                DeviceManager.getInstance().initBleList(new IMsgCallBack() {

                    @Override
                    public void onSuccess(int succode, String content, List<?> objects) {

                        if (updateToCloud) {
                            BusinessManager.getInstance().updateAllDatas(new IHttpCallBack() {

                                @Override
                                public void onSuccess(JSONObject obj, String msg) {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // Reports code 200 with null content, not the values from the
                                    // sync.
                                    callBack.onSuccess(200, null, null);
                                }

                                @Override
                                public void onFail(int code, String msg) {
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // A cloud failure is reported to the caller as success with
                                    // code 200, after the same 500 ms pause.
                                    callBack.onSuccess(200, null, null);
                                }
                            });
                        } else {
                            callBack.onSuccess(200, null, null);
                        }
                    }

                    @Override
                    public void onFail(int failcode, String content, List<?> objects) {
                        callBack.onFail(failcode, content, objects);
                    }
                });
            }

            @Override
            public void onFail(int failcode, String content, List<?> objects) {
                callBack.onFail(failcode, content, objects);
            }
        });
    }

    public void MODIFY_NAME(String newName, final IMsgCallBack callBack) {
        // Changes only the local name and database row. No command is sent to the device, unlike
        // sendAlterDeviceName. The lists are rebuilt in the order Bluetooth list first, then
        // areas.
        this.deviceName = newName;

        DataBaseUtil.saveBleDevice(BaseControlDevice.this, true, null);
        DeviceManager.getInstance().initBleList(new IMsgCallBack() {
            @Override
            public void onSuccess(int succode, String content, List<?> objects) {
                AreaManager.getInstance().init(callBack);
            }

            @Override
            public void onFail(int failcode, String content, List<?> objects) {

            }
        });
    }

    public void modifyLabel(String label, String code, final IMsgCallBack callBack) {
        // Updates the label fields, then refreshes detailJson, because those fields are persisted
        // only through that JSON.
        this.label = label;
        this.labelCode = code;
        try {
            // The snapshot is taken from a clone, so that nulling detailJson on the copy leaves
            // this instance's value to be replaced below.
            BaseControlDevice temp = (BaseControlDevice) this.clone();
            if (temp.getRoom() != null) {
                // The room's device list is cleared before serializing, so fastjson does not write
                // it into the snapshot.
                temp.getRoom().setDevices(null);
            }
            // fastjson skips null fields by default, so the old detailJson does not end up nested
            // in the new one.
            temp.setDetailJson(null);
            setDetailJson(JSON.toJSONString(temp));
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // The row is saved with the new detailJson before the lists are rebuilt. The caller's
        // callback receives the AreaManager.init result.
        DataBaseUtil.saveBleDevice(BaseControlDevice.this, true, null);
        DeviceManager.getInstance().initBleList(new IMsgCallBack() {
            @Override
            public void onSuccess(int succode, String content, List<?> objects) {
                AreaManager.getInstance().init(callBack);
            }

            @Override
            public void onFail(int failcode, String content, List<?> objects) {

            }
        });
    }

    public boolean isGetNotify() {
        return getNotify;
    }

    /**
     * Copies only the two report-derived fields, power and state, from another instance of the
     * same device.
     */
    public void setNotifyInfo(BaseControlDevice device) {
        this.instantaneousPower = device.getInstantaneousPower();
        this.state = device.getState();
    }

    public void sendDetailQuest(IMsgCallBack callBack) {
        // Command 549 uses a shorter 1500 ms timeout, where most commands here use 3000 ms.
        FastPacketUtil.FastData(BaseControlDevice.this, (short) 549, null, 1500, callBack);
    }

    /**
     * 删除ifttt情景
     */
    public void sendDelIfttt(int ruleId, final IMsgCallBack callBack) {
        // The rule ID is encoded with ByteUtil.intToByte and sent as command 563.
        FastPacketUtil.FastData(BaseControlDevice.this, (short) 563, ByteUtil.intToByte(ruleId), 3000, callBack);
    }

    public void SEND_BEGIN_NOTIFY() {
        // Command 1537 is sent with no payload and no callback.
        FastPacketUtil.FastData(BaseControlDevice.this, (short) 1537, null, 3000, null);
    }

    public void keepUserInput(BaseControlDevice device) {
        //设置设备是否保留用户的输入
    }
    @Override
    public void queryAllSmartParam(byte[] key, IMsgCallBack callBack){
        LogUtils.d("OPDev","开始读取所有智能参数 keys="+ByteUtil.byteToHexStringNoBlank(key));

        // Each key is one byte, so the message is a byte-for-byte copy of key. An empty key array
        // sends an empty payload with command 920.
        int keySize = key.length;
        int msgLength = 1 * keySize;
        byte[] msg = new byte[msgLength];
        for(int i=0;i<keySize;i++){
            byte[] bs = new byte[]{key[i]};
            System.arraycopy(bs, 0, msg, i*1, 1);
        }
        FastPacketUtil.FastData(BaseControlDevice.this, (short) 920,msg,3000,callBack);

    }

    @Override
    public void dealSmartParam(byte[] packet) {

    }

    @Override
    public void setAllSmartParam(int[] key,int[] value,int[] valueLength,boolean kvv,IMsgCallBack callBack) {
        LogUtils.d("OPDev","setAllSmartParam kvv:"+kvv);
        // When the arrays are empty or their lengths differ, the method only logs. Nothing is sent
        // and callBack is not invoked.
        if((key.length == 0) || (value.length == 0) || (valueLength.length == 0)){
            //如果有数组对象为空，则认为没有填写
            LogUtils.d("OPDev","有参数没有填写");
        }else if((key.length != value.length) || (key.length != valueLength.length) || (value.length != valueLength.length)){
            //如果几个数组对象长度不相等，则认为没有填齐
            LogUtils.d("OPDev","参数长度不一致");
        }else{
            int keySize = key.length;
            int valueSize = 0;
            for(int i=0;i<keySize;i++){
                valueSize += valueLength[i];
            }

            // Each entry takes 1 key byte plus its value length. For example, keys {1,2} with
            // lengths {1,2} give 2 + 3 = 5 bytes, laid out as k1 v1 k2 v2a v2b.
            int msgLength = keySize + valueSize;

            byte[] msg;
            if(!kvv) {
                msg = new byte[msgLength];
            }else {
                // In kvv mode each entry gains 4 more bytes, so the same example grows to 5 + 2*4
                // = 13 bytes.
                msg = new byte[msgLength + keySize * 4];
            }
            LogUtils.d("OPDev","setAllSmartParam msg length:"+msg.length);

            int hasSetPos = 0;//指针记录

            for(int i=0;i<keySize;i++) {
                int keyTemp = key[i];
                int valueTemp = value[i];
                int valueLengthTemp = valueLength[i];


                LogUtils.d("OPDev","开始配置参数: key"+keyTemp+" value："+valueTemp+" valueLength："+valueLengthTemp);
                byte[] keyByte = new byte[]{(byte) keyTemp};
                //配置key
                System.arraycopy(keyByte, 0, msg, hasSetPos, 1);
                hasSetPos++;
                //配置value
                byte[] bs = new byte[valueLengthTemp];
                // Value lengths 1, 2 and 4 are encoded with short8ToByte, shortToByte and
                // intToByte. Each value is cast to short first for lengths 1 and 2.
                switch (valueLengthTemp){
                    case 1:
                        bs = ByteUtil.short8ToByte((short) valueTemp);
                        break;
                    case 2:
                        bs = ByteUtil.shortToByte((short) valueTemp);
                        break;
                    case 4:
                        bs = ByteUtil.intToByte(valueTemp);
                        break;
                }
                // Copies exactly valueLengthTemp bytes and advances the write position by the same
                // amount, so the layout stays in step with msgLength.
                System.arraycopy(bs, 0, msg, hasSetPos, valueLengthTemp);
                hasSetPos += valueLengthTemp;
                //配置默认Confidence
                if(kvv) {
                    // In kvv mode each entry is followed by the four bytes FF FF FF FF, written as
                    // the default confidence.
                    byte[] Confidence = new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff};
                    System.arraycopy(Confidence, 0, msg, hasSetPos, 4);
                    hasSetPos += 4;
                }

            }
            LogUtils.d("OPDev","msg："+ByteUtil.byteToHexStringNoBlank(msg));
            FastPacketUtil.FastData(BaseControlDevice.this, (short) 922, msg, 3000, new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    // callBack may be null here. Success is forwarded unchanged, while failure is
                    // forwarded with null content and objects.
                    if(callBack != null){
                        callBack.onSuccess(succode,content,objects);
                    }
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    if(callBack != null){
                        callBack.onFail(failcode, null, null);
                    }
                }
            });
        }
    }


    public void updateParam(SceneModule.ModuleLableParam param) {
    }
}
