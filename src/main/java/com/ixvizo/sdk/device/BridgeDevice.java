/*
 * Drives the mesh bridge reached over the GATT link, and fans commands out from it. pair connects
 * if needed and sends the stored password. briefSearch repeats broadcast brief searches on a
 * stored deadline, assigns short IDs to new devices, broadcasts a new password and drops the link.
 * detailSearchQuick queries devices in batches, falls back to one-by-one queries, then either
 * starts a pass for missed devices or runs the closing sequence. The other methods pack small byte
 * payloads for group, broadcast and OTA commands. State is shared through the BusinessManager
 * business and target codes, the DeviceManager lists and the SPUtils keys, so these steps must run
 * in the order the callbacks chain them.
 */
package com.ixvizo.sdk.device;

import android.content.Intent;
import android.util.Log;

import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.manger.BroadCastManager;
import com.ixvizo.sdk.manger.BusinessManager;
import com.ixvizo.sdk.manger.DeviceManager;
import com.ixvizo.sdk.manger.IftttManager;
import com.ixvizo.sdk.manger.OPGATTAdapter;
import com.ixvizo.sdk.manger.OTAMaganer;
import com.ixvizo.sdk.manger.PublicMessanger;
import com.ixvizo.sdk.model.BLEProtocal;
import com.ixvizo.sdk.util.ByteUtil;
import com.ixvizo.sdk.util.FastPacketUtil;
import com.ixvizo.sdk.util.FileUtil;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SKUUtil;
import com.ixvizo.sdk.util.SPUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the scan counters and retry state of one bridge. Fields are written from the caller's
 * thread, the pool and ad-hoc threads, and only the brief deadline check is synchronized on this
 * instance.
 */
public class BridgeDevice extends BaseBLEDevice implements Serializable {

    protected boolean isWindow;

    /**
     * Product SKU and class of the bridge; SKUUtil.isPanel reads both to decide whether the GATT
     * link is broken at the end of a search.
     */
    private short sku;
    private short cls;

    /**
     * Brief rounds below this count always run another round; from here up to
     * BRIEF_MAX_SCAN_SEND_TIMES a round runs only if the brief list grew.
     */
    public static final int BRIEF_SCAN_SEND_TIMES = 3;  //概要搜索起始发包次数
    public static final int BRIEF_MAX_SCAN_SEND_TIMES = 10;  //概要搜索最大发包次数
    /**
     * Incremented by task on every send, not on replies, and set back to 0 by checkBriefList when
     * it ends the loop.
     */
    public int nowBriefScanSendTimes = 0;  //当前概要搜索发包次数
    /**
     * Brief list size seen at the previous round; checkBriefList compares it with
     * thisBriefDevicesNum to decide whether to keep searching.
     */
    private int lastBriefDevicesNum;   //上次概要搜索设备数
    private int thisBriefDevicesNum;   //本次概要搜索设备数
    private int nowSendDetailDeviceNum; //当前详细查询设备编号
    private int detailSearchFailTimes;  //详细查询设备失败次数
    /**
     * Set per missed device when its short ID equals that of any entry in the BLE list; a match
     * triggers a new round of short ID assignment.
     */
    private boolean isDeviceSameShortId; //设备是否短地址相同

    /**
     * Index into detailSearchNeedAckDevices during the one-by-one retry; it is advanced after each
     * reply, whether success or failure.
     */
    private int singleRetryDeviceNum; //已单播设备数
    private List<BaseControlDevice> singleRetrySuccessList = new ArrayList<>(); //重试成功设备列表

    private int detailSearchForOneDeviceRetry; //单点对一个设备详细查询的重试次数

    private int otaRetryTimes;

    /**
     * Set to the length of the firmware file read by otaSingleDevice.
     */
    private int fireWareLength;
    private int packageNum;
    private int refreshProgressTime;

    /**
     * Keeps the brief deadline thread looping; cleared under the instance lock once the deadline
     * has passed.
     */
    private boolean isAllowCheckBrief;
    private boolean isAllowCheckDetailSearch;

    /**
     * A new list is built on every detailSearchQuick call. The same instance goes to every batched
     * retry, to updateBriefSearchList and to the one-by-one retry walk.
     */
    private ArrayList<BaseControlDevice> detailSearchNeedAckDevices;

    /**
     * Device whose firmware version checkSingleOtaResult verifies. It stays a blank
     * BaseControlDevice when no BLE entry matches the stored MAC.
     */
    private BaseControlDevice checkVersionDevice;

    /**
     * A fresh object carrying only the bridge's MAC and short ID; meshOta uses it to query details
     * before starting mesh OTA.
     */
    private BaseControlDevice meshBridgeDevice;

    public void setDetailSearchFailTimes(int detailSearchFailTimes) {
        this.detailSearchFailTimes = detailSearchFailTimes;
    }

    public void setNowSendDetailDeviceNum(int nowSendDetailDeviceNum) {
        this.nowSendDetailDeviceNum = nowSendDetailDeviceNum;
    }

    public short getSku() {
        return sku;
    }

    public void setSku(short sku) {
        this.sku = sku;
    }

    public short getCls() {
        return cls;
    }

    public void setCls(short cls) {
        this.cls = cls;
    }

    public boolean isWindow() {
        return isWindow;
    }

    public void setWindow(boolean window) {
        isWindow = window;
    }

    /**
     * 检测BLE连接状态，如果没有连接，连接设备
     */
    public void pair(final IMsgCallBack pairCallBack) {
        // With the link already up, the password is sent after a 320 ms blocking wait. Otherwise
        // the link is opened first and the password is sent only on success code 200, so any other
        // success code ends without reaching pairCallBack.
        if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED) {
            try {
                Thread.sleep(320);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendPwd(pairCallBack);
        } else {
            connectGatt(new IMsgCallBack() {
                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    if (succode == 200) {
                        sendPwd(pairCallBack);
                    }
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    // A failed connect sets state type 2 and drops the link before the caller's
                    // callback gets the failure unchanged.
                    OPGATTAdapter.getInstance().setGattConnectStateType(2);
                    OPGATTAdapter.getInstance().disConnect();
                    pairCallBack.onFail(failcode, content, objects);
                }
            });
        }
    }

    /**
     * 连接上GATT之后发送密码
     */
    private void sendPwd(final IMsgCallBack pairCallBack) {
        LogUtils.d("Jas", "配对，进行密码验证 ");
        // The payload is the first four bytes of the stored password. A longer password is cut to
        // four bytes, and one under four bytes makes arraycopy throw IndexOutOfBoundsException.
        byte[] msg = new byte[4];
        byte[] pwdb = ByteUtil.StringTobyte(BusinessManager.getInstance().getPsd());
        System.arraycopy(pwdb, 0, msg, 0, 4);

        // Sent as command 736 with a 3000 ms timeout; the reply, or the timeout, reaches
        // pairCallBack.
        FastPacketUtil.FastData(null, (short) 736, msg, 3000, pairCallBack);
    }

    /**
     * 概要搜索
     */
    public void briefSearch(final IMsgCallBack topCallBack) {
        // With no linked device the caller gets 903 once. isAllowCallBack is cleared before the
        // call, so later paths that test it stay silent.
        if (DeviceManager.getInstance().getConnectDevice() == null) {
            if (topCallBack != null && OPGATTAdapter.getInstance().isAllowCallBack()) {
                OPGATTAdapter.getInstance().setAllowCallBack(false);
                topCallBack.onFail(903, null, null);
            }
        } else {
            // Business 1 marks the brief phase; listeners learn of it through the BUSINESS_CHANGE
            // broadcast.
            BusinessManager.getInstance().setCurrentBusiness(1);
            Intent intent = new Intent("BUSINESS_CHANGE");
            BroadCastManager.getInstance().sendBroadCast(intent);

            // The flag is set before the first send and before the polling thread starts, so the
            // thread's first check sees it true.
            isAllowCheckBrief = true;
            // task.run sends one brief search on the caller's thread and bumps the counter. The
            // next statement then stores the deadline as now plus the stored search cost, 2000 ms
            // by default: a start at T gives T+2000.
            task.run();
            //根据存储的耗时存一个时间点
            SPUtils.put("brief_time", System.currentTimeMillis() + (int) SPUtils.get("brief_search_cost_time", 2000));

            // The thread polls in a tight loop with no sleep until the deadline passes, then acts
            // once and returns.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isAllowCheckBrief) {
                        // The deadline is re-read from storage on every pass, so a later
                        // briefSearch call that rewrites it also moves this thread's wake-up time.
                        if (System.currentTimeMillis() > (long) SPUtils.get("brief_time", 0L)) {
                            // The flag is cleared under the instance lock, so any other polling
                            // loop of this device also stops at its next check.
                            synchronized (BridgeDevice.this){
                                isAllowCheckBrief = false;
                                // A pass whose device is no longer the linked one ended with its
                                // link: the deadline now belongs to the linked device's pass.
                                if (DeviceManager.getInstance().getConnectDevice() != BridgeDevice.this) {
                                    return;
                                }
                                // Net type 0 hands the round to checkBriefList. Any other value
                                // runs, on the pool, a pass over the devices DeviceManager lists
                                // as missed.
                                if (BusinessManager.getInstance().getNetType() == 0) {
                                    LogUtils.d("Jas", "老网设备概要搜索 ");
                                    checkBriefList(topCallBack);
                                } else {
                                    LogUtils.d("Jas", "新网设备概要搜索 ");
                                    BLEApplication.getOPThreadPool().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Each missed device joins the brief scan list. A
                                            // short ID that matches a BLE list entry is added with
                                            // the flag true and triggers checkDeviceShortID at
                                            // once, which assigns IDs to every entry not yet
                                            // marked.
                                            List<BaseControlDevice> forgetNewNetDevices =
                                                    DeviceManager.getInstance().getForgetNewNetDeviceList();

                                            for (int i = 0; i < forgetNewNetDevices.size(); i++) {
                                                // The flag is reset for each device; otherwise one
                                                // match would mark every later device as a
                                                // duplicate.
                                                isDeviceSameShortId = false;
                                                BaseControlDevice controlDevice = forgetNewNetDevices.get(i);
                                                LogUtils.d("Jas", "发现遗漏新网设备: " + controlDevice.getMac() + " " + controlDevice.getShortID());
                                                List<BaseControlDevice> bleList = DeviceManager.getInstance().getBleList(false);
                                                for (int j = 0; j < bleList.size(); j++) {
                                                    if (controlDevice.getShortID() == bleList.get(j).getShortID()) {
                                                        isDeviceSameShortId = true;
                                                        break;
                                                    }
                                                }
                                                if (isDeviceSameShortId) {
                                                    LogUtils.d("Jas", "短地址设备重复");
                                                    DeviceManager.getInstance().addOrUpdateBriefScanDevice(controlDevice, true);
                                                    checkDeviceShortID(topCallBack);
                                                } else {
                                                    LogUtils.d("Jas", "短地址设备不重复");
                                                    //短地址正常
                                                    DeviceManager.getInstance().addOrUpdateBriefScanDevice(controlDevice, false);
                                                }
                                            }

                                            // Any missed device leads to a batched detail query
                                            // with retries on and no callback. An empty list runs
                                            // the closing sequence instead: stop the mesh, notify
                                            // all devices, maybe drop a panel link, clear the
                                            // business.
                                            if (forgetNewNetDevices.size() > 0) {
                                                detailSearchQuick(true, null);
                                            } else {
                                                LogUtils.d("Jas", "没有发现遗漏设备，新网概要搜索结束");

                                                // The 320 ms wait after stopMesh and the 1000 ms
                                                // wait after the notify block this pool thread; they
                                                // space the broadcasts apart.
                                                stopMesh();

                                                try {
                                                    Thread.sleep(320);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }

                                                BusinessManager.getInstance().allDeviceNotify(null);

                                                try {
                                                    Thread.sleep(1000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }

                                                // For a panel the link is broken with command 1638.
                                                // A failed break falls back to a direct disconnect,
                                                // and a successful one needs no action.
                                                if (SKUUtil.isPanel(getCls(), getSku())) {
                                                    OPGATTAdapter.getInstance().setGattConnectStateType(2);
                                                    LogUtils.d("Jas", "连接的是面板，断开");
                                                    gattBreak(new IMsgCallBack() {
                                                        @Override
                                                        public void onSuccess(int succode, String content, List<?> objects) {

                                                        }

                                                        @Override
                                                        public void onFail(int failcode, String content, List<?> objects) {
                                                            OPGATTAdapter.getInstance().disConnect();
                                                        }
                                                    });
                                                    try {
                                                        Thread.sleep(320);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                LogUtils.d("Jas", "brief 发出没有业务广播");
                                                // Target and business go to -1 before the
                                                // BUSINESS_CHANGE and NOTIFY broadcasts, so
                                                // listeners read the idle state. Callbacks are then
                                                // disabled.
                                                BusinessManager.getInstance().setCurrentTarget(-1);
                                                BusinessManager.getInstance().setCurrentBusiness(-1);
                                                Intent intent = new Intent("BUSINESS_CHANGE");
                                                BroadCastManager.getInstance().sendBroadCast(intent);

                                                Intent intent2 = new Intent("NOTIFY");
                                                BroadCastManager.getInstance().sendBroadCast(intent2);
                                                OPGATTAdapter.getInstance().setAllowCallBack(false);
                                            }
                                        }
                                    });

                                }
                                // One deadline pass ends the thread. The next round, if any,
                                // starts its own thread through briefSearch.
                                return;
                            }

                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 连接BLE设备
     */
    public void connectGatt(IMsgCallBack connectGattCallBack) {
        // Passes this device to the adapter, which reports the outcome to the given callback.
        OPGATTAdapter.getInstance().connect(this, connectGattCallBack);
    }

    /**
     * Shared by briefSearch. Each run sends one brief search with no callback, so the counter
     * counts sends, not answers.
     */
    Runnable task = new Runnable() {
        public void run() {
            LogUtils.d("Jas", "发起概要搜索");
            new PublicMessanger().SEND_BRIEFSEARCH(BridgeDevice.this, null);
            nowBriefScanSendTimes++;
        }
    };

    /**
     * Runs on the pool. A stop, business -1, ends with 903. Otherwise short IDs are assigned first
     * and the list size is taken. For example, counts 1 and 2 always search again. At 3 a list
     * growing from 5 to 7 searches again, while a steady 7 ends. At 10 the loop always ends and
     * moves to readyToDetailScan.
     */
    private void checkBriefList(final IMsgCallBack topCallBack) {
        BLEApplication.getOPThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                if (BusinessManager.getInstance().getCurrentBusiness() == -1) {
                    LogUtils.d("Jas", "用户停止，准备改短地址");
                    if (topCallBack != null && OPGATTAdapter.getInstance().isAllowCallBack()) {
                        OPGATTAdapter.getInstance().setAllowCallBack(false);
                        topCallBack.onFail(903, null, null);
                    }
                    return;
                } else {
                    //如果概要搜索有变化，继续概要搜索
                    checkDeviceShortID(topCallBack);
                    // A counter of 0 means a fresh cycle, so both sizes restart from 0 before the
                    // new size is read.
                    if(nowBriefScanSendTimes == 0) {
                        lastBriefDevicesNum = 0;
                        thisBriefDevicesNum = 0;
                    }
                    // Read after checkDeviceShortID, so this size counts any entries that were
                    // just given short IDs.
                    thisBriefDevicesNum = DeviceManager.getInstance().getBriefSearchList().size();
                    if (nowBriefScanSendTimes < BRIEF_SCAN_SEND_TIMES) {
                        briefSearch(topCallBack);
                        // briefSearch returns once its polling thread has started, so the last
                        // size is stored well before that thread reaches its deadline.
                        lastBriefDevicesNum = thisBriefDevicesNum;
                    } else if(nowBriefScanSendTimes < BRIEF_MAX_SCAN_SEND_TIMES){
                        if (thisBriefDevicesNum > lastBriefDevicesNum){
                            briefSearch(topCallBack);
                            lastBriefDevicesNum = thisBriefDevicesNum;
                        }else{
                            // The counter is reset before the exit check, so the next briefSearch
                            // call starts a fresh cycle.
                            nowBriefScanSendTimes = 0;
                            // checkDeviceShortID has just set business 2, so -1 here means
                            // stopWorking or another path reset it while the round ran.
                            if (BusinessManager.getInstance().getCurrentBusiness() == -1) {
                                LogUtils.d("Jas", "用户停止，准备改密码");
                                if (topCallBack != null && OPGATTAdapter.getInstance().isAllowCallBack()) {
                                    OPGATTAdapter.getInstance().setAllowCallBack(false);
                                    topCallBack.onFail(903, null, null);
                                }
                            } else {
                                readyToDetailScan(topCallBack);
                            }
                        }
                    }else{
                        // At or past the maximum the loop ends whatever the list size did, by the
                        // same exit as a round without growth.
                        nowBriefScanSendTimes = 0;
                        if (BusinessManager.getInstance().getCurrentBusiness() == -1) {
                            LogUtils.d("Jas", "用户停止，准备改密码");
                            if (topCallBack != null && OPGATTAdapter.getInstance().isAllowCallBack()) {
                                OPGATTAdapter.getInstance().setAllowCallBack(false);
                                topCallBack.onFail(903, null, null);
                            }
                        } else {
                            readyToDetailScan(topCallBack);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a six-byte payload. Byte 0 is the short ID cast to byte, which keeps its low 8 bits,
     * so 0x0123 sends 0x23. Bytes 1 to 5 are the first five bytes decoded from the MAC text after
     * its first two characters. A MAC too short to yield five bytes makes the copy throw.
     */
    private void setShortID(List<BaseControlDevice> briefDeviceList, int deviceNum) {
        String mac = briefDeviceList.get(deviceNum).getMac();
        short shortId = briefDeviceList.get(deviceNum).getShortID();

        int POS_NETWORK_ID = 0;
        int POS_MAC_ADDR = POS_NETWORK_ID + 1;
        byte[] msg = new byte[POS_MAC_ADDR + 5];

        byte[] shortb = new byte[]{(byte) shortId};
        System.arraycopy(shortb, 0, msg, POS_NETWORK_ID, 1);
        mac = mac.substring(2);
        LogUtils.d("Jas", "mac: " + mac);
        byte[] macb = ByteUtil.hexStrToByte(mac);
        System.arraycopy(macb, 0, msg, POS_MAC_ADDR, 5);

        LogUtils.d("Jas", "设定网络地址:" + shortId + " mac：" + mac);

        // The same text goes out as a LOG_GET broadcast so listeners can show it.
        Intent intentLog2 = new Intent("LOG_GET");
        intentLog2.putExtra("log", "设定网络地址:" + shortId + " mac：" + mac);
        BroadCastManager.getInstance().sendBroadCast(intentLog2);
        // Broadcast as command 547 with no callback, so no reply is checked for the assignment.
        FastPacketUtil.FastData_Broadcast((short) 547, msg, 3000, null);
    }


    /**
     * 检测所有短地址数据，然后依次分配短地址
     */
    private void checkDeviceShortID(final IMsgCallBack topCallBack) {
        // Sets business 2 and sends a short ID assignment for each brief entry not yet marked, 500
        // ms apart. Marked entries are skipped, so calling this again sends only to new entries.
        BusinessManager.getInstance().setCurrentBusiness(2);
        Intent intent = new Intent("BUSINESS_CHANGE");
        BroadCastManager.getInstance().sendBroadCast(intent);

        List<BaseControlDevice> briefSearchList = DeviceManager.getInstance().getBriefSearchList();

        LogUtils.d("Jas", "分配短地址，读取概要搜索列表");
        Intent intentLog2 = new Intent("LOG_GET");
        intentLog2.putExtra("log", "分配短地址，读取概要搜索列表");
        BroadCastManager.getInstance().sendBroadCast(intentLog2);

        for (int i = 0; i < briefSearchList.size(); i++) {
            if (!briefSearchList.get(i).isShortIdSet()) {
                // Marked before the send, so a failed or unanswered assignment is not retried by
                // later calls.
                briefSearchList.get(i).setShortIdSet(true);
                setShortID(briefSearchList, i);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // The list is written back so the marks persist for the next round.
        DeviceManager.getInstance().setBriefSearchList(briefSearchList);
    }

    /**
     * 概要搜索结束后设定新密码并断开连接
     */
    public void readyToDetailScan(final IMsgCallBack topCallBack) {
        // No linked device gives 903, and an empty brief list gives 905, each only while callbacks
        // are allowed. Otherwise, after a 400 ms wait, the new password is broadcast and the link
        // is broken with state type 3.
        if (DeviceManager.getInstance().getConnectDevice() == null) {
            if (topCallBack != null && OPGATTAdapter.getInstance().isAllowCallBack()) {
                OPGATTAdapter.getInstance().setAllowCallBack(false);
                topCallBack.onFail(903, null, null);
            }
        } else {
            List<BaseControlDevice> briefSearchList = DeviceManager.getInstance().getBriefSearchList();

            if (briefSearchList.size() == 0) {
                LogUtils.d("Jas", "改密码，没有未配对过的新设备");
                Intent intentLog2 = new Intent("LOG_GET");
                intentLog2.putExtra("log", "改密码，没有未配对过的新设备");
                BroadCastManager.getInstance().sendBroadCast(intentLog2);
                if (topCallBack != null && OPGATTAdapter.getInstance().isAllowCallBack()) {
                    OPGATTAdapter.getInstance().setAllowCallBack(false);
                    topCallBack.onFail(905, null, null);
                }
            } else {
                LogUtils.d("Jas", "短地址全部分配成功");
                Intent intentLog2 = new Intent("LOG_GET");
                intentLog2.putExtra("log", "短地址全部分配成功");
                BroadCastManager.getInstance().sendBroadCast(intentLog2);
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //设定新密码
                setAllNewControlDevicePsd();
                // State type 3 is set before the break command, so the adapter already holds it
                // when the link drops.
                OPGATTAdapter.getInstance().setGattConnectStateType(3);
                gattBreak(new IMsgCallBack() {
                    @Override
                    public void onSuccess(int succode, String content, List<?> objects) {
                        // A successful break only logs; the caller is not notified here.
                        LogUtils.d("Jas", "断开成功");
                    }

                    @Override
                    public void onFail(int failcode, String content, List<?> objects) {
                        LogUtils.d("Jas", "断开失败");
                        // If the break command fails, a link still reported as connected is
                        // dropped directly. A link already down gives the caller 903.
                        if (OPGATTAdapter.getInstance().getConnectState() == OPGATTAdapter.STATE_CONNECTED) {
                            OPGATTAdapter.getInstance().disConnect();
                        } else {
                            LogUtils.d("Jas", "连接已经断开，失败");
                            if (topCallBack != null && OPGATTAdapter.getInstance().isAllowCallBack()) {
                                OPGATTAdapter.getInstance().setAllowCallBack(false);
                                topCallBack.onFail(903, null, null);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 快速详细查询
     */
    public void detailSearchQuick(boolean leRetry, final IMsgCallBack callBack) {

        // Each new query starts its failure count from 0.
        detailSearchFailTimes = 0;

        BusinessManager.getInstance().setCurrentBusiness(4);
        Intent intent = new Intent("BUSINESS_CHANGE");
        BroadCastManager.getInstance().sendBroadCast(intent);

        // Set true here; no other line of this class reads it.
        isAllowCheckDetailSearch = true;

        List<BaseControlDevice> deviceList;
        // Targets 0 and 7 query the missed-device list; every other target queries the brief list.
        // beginFindForgetNewNetDevices sets target 7 before its extra brief search.
        if (BusinessManager.getInstance().getCurrentTarget() == 0
                || BusinessManager.getInstance().getCurrentTarget() == 7) {
            deviceList = DeviceManager.getInstance().getForgetNewNetDeviceList();
        } else {
            deviceList = DeviceManager.getInstance().getBriefSearchList();
        }

        //按要发送数据的设备数量实例化设备列表
        detailSearchNeedAckDevices = new ArrayList<>();
        // The pending list is separate from DeviceManager's list, so retry handling changes this
        // list alone.
        detailSearchNeedAckDevices.addAll(deviceList);

        LogUtils.d("Jas", hashCode() + " 发送详细查询");
        // Sent from group 0 as command 549, with a timeout equal to the stored brief search cost,
        // 2000 ms by default.
        FastPacketUtil.fastDataForTL(BridgeDevice.this, 0
                , detailSearchNeedAckDevices, leRetry, (short) 549, null
                , (int) SPUtils.get("brief_search_cost_time", 2000), new IMsgCallBack() {
                    @Override
                    public void onSuccess(int succode, String content, List<?> objects) {
                        // On success the failure count resets and the missed-device pass starts
                        // before the caller, if any, gets 200.
                        detailSearchFailTimes = 0;
                        //遗漏设备查询
                        beginFindForgetNewNetDevices();
                        if (callBack != null) {
                            callBack.onSuccess(200, null, null);
                        }
                    }

                    @Override
                    public void onFail(int failcode, final String content, List<?> objects) {
                        // Failures 1 and 2 sync the brief list from the pending list and resend in
                        // a batch, reusing this same callback. The third failure falls back to
                        // one-by-one queries when 1 to N devices are pending, N being stored under
                        // single_retry_num_retry, 5 by default. With N at 5, 4 pending devices go
                        // one by one and 8 go straight to the end.
                        detailSearchFailTimes++;
                        if (detailSearchFailTimes < 3) {
                            LogUtils.d("Jas", "详细查询重试" + detailSearchFailTimes + "次");
                            DeviceManager.getInstance().updateBriefSearchList(detailSearchNeedAckDevices);
                            Log.d("Jas", "设置回调设备数：" + detailSearchNeedAckDevices.size());
                            //重试
                            FastPacketUtil.fastDataForTL(BridgeDevice.this, 0
                                    , detailSearchNeedAckDevices, true, (short) 549, null
                                    , (int) SPUtils.get("brief_search_cost_time", 2000), this);
                        } else if (detailSearchFailTimes == 3) {

                            if (detailSearchNeedAckDevices.size() > 0
                                    && detailSearchNeedAckDevices.size() <= (int) SPUtils.get("single_retry_num_retry", 5)) {
                                singleRetryDeviceNum = 0;
                                singleRetrySuccessList.clear();
                                // Starts at index 0. singleNext advances on success and on failure
                                // alike, so each pending device gets exactly one query in list
                                // order.
                                LogUtils.d("Jas", "11 单播重试：" + detailSearchNeedAckDevices.get(singleRetryDeviceNum).getMac());
                                detailSearchNeedAckDevices.get(singleRetryDeviceNum).sendDetailQuest(new IMsgCallBack() {
                                    @Override
                                    public void onSuccess(int succode, String content, List<?> objects) {
                                        LogUtils.d("Jas", "单播重试成功：");
                                        singleNext(content);
                                    }

                                    private void singleNext(String content){
                                        singleRetryDeviceNum++;
                                        if (singleRetryDeviceNum < detailSearchNeedAckDevices.size()) {
                                            LogUtils.d("Jas", "12 单播重试：" + detailSearchNeedAckDevices.get(singleRetryDeviceNum).getMac());
                                            detailSearchNeedAckDevices.get(singleRetryDeviceNum).sendDetailQuest(this);
                                        } else {
                                            LogUtils.d("Jas", "全部设备重试完成");
                                            detailSearchFailTimes = 0;
                                            // Targets 19, 10 and 11 end by reporting 901 with the
                                            // last reply's content, even when every query
                                            // succeeded; other targets go on to the missed-device
                                            // pass.
                                            if (BusinessManager.getInstance().getCurrentTarget() == 19
                                                    || BusinessManager.getInstance().getCurrentTarget() == 10
                                                    || BusinessManager.getInstance().getCurrentTarget() == 11) {
                                                if (callBack != null) {
                                                    callBack.onFail(901, content, null);
                                                }
                                            } else {
                                                beginFindForgetNewNetDevices();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFail(int failcode, String content, List<?> objects) {
                                        LogUtils.d("Jas", "单播重试失败：");
                                        singleNext(content);
                                    }
                                });
                            } else {
                                Log.d("Jas", "12345 ");
                                // The count goes back to 0 before the outcome, so a later retry
                                // cycle starts clean.
                                detailSearchFailTimes = 0;
                                if (BusinessManager.getInstance().getCurrentTarget() == 19
                                        || BusinessManager.getInstance().getCurrentTarget() == 10
                                        || BusinessManager.getInstance().getCurrentTarget() == 11) {
                                    if (callBack != null) {
                                        callBack.onFail(901, content, null);
                                    }
                                } else {
                                    beginFindForgetNewNetDevices();
                                }
                            }
                        } else {
                            // A count above three forwards the batch's own fail code and objects
                            // to the caller for targets 19, 10 and 11.
                            Log.d("Jas", "123456 ");
                            detailSearchFailTimes = 0;

                            if (BusinessManager.getInstance().getCurrentTarget() == 19
                                    || BusinessManager.getInstance().getCurrentTarget() == 10
                                    || BusinessManager.getInstance().getCurrentTarget() == 11) {
                                if (callBack != null) {
                                    callBack.onFail(failcode, content, objects);
                                }
                            } else {
                                beginFindForgetNewNetDevices();
                            }
                        }
                    }
                });
    }

    /**
     * The missed-device list is re-initialised first. Target 2 then waits 1 s on a new thread,
     * switches to target 7 and runs another brief search with no callback. Any other target runs
     * the closing sequence on the calling thread, with blocking waits.
     */
    private void beginFindForgetNewNetDevices() {
        DeviceManager.getInstance().initForgetNewNetList();
        if (BusinessManager.getInstance().getCurrentTarget() == 2) {
            LogUtils.d("Jas", "详细查询结束，开始寻找遗留设备");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    BusinessManager.getInstance().setCurrentTarget(7);
                    briefSearch(null);
                    LogUtils.d("Jas", "详细查询结束");
                }
            }).start();
        } else {
            LogUtils.d("Jas", "准备结束");
            // Panels get their link broken before the mesh is stopped; a failed break falls back
            // to a direct disconnect.
            if (SKUUtil.isPanel(getCls(), getSku())) {
                OPGATTAdapter.getInstance().setGattConnectStateType(2);
                gattBreak(new IMsgCallBack() {
                    @Override
                    public void onSuccess(int succode, String content, List<?> objects) {

                    }

                    @Override
                    public void onFail(int failcode, String content, List<?> objects) {
                        OPGATTAdapter.getInstance().disConnect();
                    }
                });
                try {
                    Thread.sleep(320);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Stop, wait, notify, wait: each 320 ms wait blocks this thread so the broadcasts go
            // out apart.
            stopMesh();

            try {
                Thread.sleep(320);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            BusinessManager.getInstance().allDeviceNotify(null);

            try {
                Thread.sleep(320);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            LogUtils.d("Jas", "发出没有业务广播");
            // Target and business go to -1 before BUSINESS_CHANGE is sent, and callbacks are
            // disabled after it.
            BusinessManager.getInstance().setCurrentTarget(-1);
            BusinessManager.getInstance().setCurrentBusiness(-1);
            Intent intent = new Intent("BUSINESS_CHANGE");
            BroadCastManager.getInstance().sendBroadCast(intent);
            OPGATTAdapter.getInstance().setAllowCallBack(false);
        }
    }

    /**
     * 设定新密码，并广播
     */
    private void setAllNewControlDevicePsd() {
        // Without a linked device the adapter's top callback gets 903, if callbacks are still
        // allowed.
        if (DeviceManager.getInstance().getConnectDevice() == null) {
            if (OPGATTAdapter.getInstance().getTopCallBack() != null && OPGATTAdapter.getInstance().isAllowCallBack()) {
                OPGATTAdapter.getInstance().setAllowCallBack(false);
                OPGATTAdapter.getInstance().getTopCallBack().onFail(903, null, null);
            }
        } else {
            LogUtils.d("Jas", "设定密码，开始广播");
            Intent intentLog2 = new Intent("LOG_GET");
            intentLog2.putExtra("log", "设定密码，开始广播");
            BroadCastManager.getInstance().sendBroadCast(intentLog2);

            // Business 3 marks the password change phase for listeners.
            BusinessManager.getInstance().setCurrentBusiness(3);
            Intent intent = new Intent("BUSINESS_CHANGE");
            BroadCastManager.getInstance().sendBroadCast(intent);

            // The new password is read from storage, default empty, and stored as the current one,
            // so a later pair call sends it in sendPwd.
            String pwd = (String) SPUtils.get("newpwd", "");
            BusinessManager.getInstance().setPsd(pwd);
            new PublicMessanger().SEND_CHANGEADD(pwd);

            try {
                // The 400 ms wait gives the change broadcast time before the caller breaks the
                // link.
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 恢复出厂设置
     */
    public void restoreAllDevice(IMsgCallBack callBack) {
        LogUtils.d("Jas", "设备重置");
        // Broadcast as command 519; the state type is set to 2 after the send has been issued.
        FastPacketUtil.FastData_Broadcast((short) 519, null, 3000, callBack);
        OPGATTAdapter.getInstance().setGattConnectStateType(2);
    }

    /**
     * 重启
     */
    public void reStartDevive(IMsgCallBack callBack) {
        LogUtils.d("Jas", "所有设备重启");
        // Broadcast as command 525 with a null callback, so callBack receives no reply.
        FastPacketUtil.FastData_Broadcast((short) 525, null, 3000, null);
    }

    /**
     * 停止所有业务
     */
    public void stopWorking() {
        // Only sets business -1. checkBriefList reads it between rounds; sends already in flight
        // go on.
        BusinessManager.getInstance().setCurrentBusiness(-1);
    }

    /**
     * 所有房间设备开关
     */
    public void allGroupOnOff(int roomGunpId, boolean on) {
        // The payload is one byte, 1 for on and 0 for off. The group send uses command 785, the
        // same code allMeshOnOff broadcasts.
        byte[] msg = new byte[1];
        byte[] check = new byte[]{(byte) 0};
        if (on) {
            check = new byte[]{(byte) 1};
            LogUtils.d("Jas", "打开所有房间设备");
        } else {
            check = new byte[]{(byte) 0};
            LogUtils.d("Jas", "关闭所有房间设备");
        }
        System.arraycopy(check, 0, msg, 0, 1);
        FastPacketUtil.fastDataGroup(roomGunpId, (short) 785, msg, 3000, null);
    }

    /**
     * 所有房间设备亮度调节
     */
    public void allGroupDim(int roomGunpId, int value) {
        // The value is narrowed to short and one byte of short8ToByte's result is sent, as group
        // command 787.
        LogUtils.d("Jas", "房间亮度设置" + value + " gpNo：" + roomGunpId);
        byte[] msg = new byte[1];
        byte[] bright = ByteUtil.short8ToByte((short) value);
        System.arraycopy(bright, 0, msg, 0, 1);
        FastPacketUtil.fastDataGroup(roomGunpId, (short) 787, msg, 3000, null);
    }

    /**
     * 全网开关
     */
    public void allMeshOnOff(boolean on) {
        byte[] msg = new byte[1];
        byte[] check = new byte[]{(byte) 0};
        if (on) {
            check = new byte[]{(byte) 1};
            LogUtils.d("Jas", "打开所有设备");
        } else {
            check = new byte[]{(byte) 0};
            LogUtils.d("Jas", "关闭所有设备");
        }
        System.arraycopy(check, 0, msg, 0, 1);
        FastPacketUtil.FastData_Broadcast((short) 785, msg, 3000, null);
    }

    /**
     * 分配ifttt至房间
     */
    public void allRoomJoinGroupByIfttt(int gpNo, int ifttGpNo) {
        LogUtils.d("Jas", "ifttt组播绑定组 " + gpNo + " " + ifttGpNo);
        // Bytes 1-2 hold the rule instance ID, 5-6 the target group 0 and 9-10 the IFTTT group;
        // all other bytes stay 0, so LENGTH_IFTTT_MOVE must be at least 11.
        byte[] cmd = new byte[BLEProtocal.LENGTH_IFTTT_MOVE];
        byte[] ruleInstId = ByteUtil.shortToByte(IftttManager.getInstance().getRuleInstId());
        System.arraycopy(ruleInstId, 0, cmd, 1, 2);
        byte[] group = ByteUtil.shortToByte((short) ifttGpNo);
        System.arraycopy(group, 0, cmd, 9, 2);
        byte[] toGroup = ByteUtil.shortToByte((short) 0);
        System.arraycopy(toGroup, 0, cmd, 5, 2);
        FastPacketUtil.fastDataGroup(gpNo, (short) 551,
                cmd, 3000, null);
    }

    /**
     * ifttt 退出房间
     */
    public void allRoomQuitGroupByIfttt(int gpNo, int ifttGpNo) {
        LogUtils.d("Jas", "ifttt组播退出组 " + gpNo + " " + ifttGpNo);
        // Same layout as allRoomJoinGroupByIfttt but with target group -1, sent as the same
        // command 551.
        byte[] cmd = new byte[BLEProtocal.LENGTH_IFTTT_MOVE];
        byte[] ruleInstId = ByteUtil.shortToByte(IftttManager.getInstance().getRuleInstId());
        System.arraycopy(ruleInstId, 0, cmd, 1, 2);
        byte[] group = ByteUtil.shortToByte((short) ifttGpNo);
        System.arraycopy(group, 0, cmd, 9, 2);
        byte[] toGroup = ByteUtil.shortToByte((short) -1);
        System.arraycopy(toGroup, 0, cmd, 5, 2);
        FastPacketUtil.fastDataGroup(gpNo, (short) 551,
                cmd, 3000, null);
    }

    /**
     * 组播绑定组
     */
    public void allGroupJoinGroup(List<BaseControlDevice> list, int from
            , int operate, int to, IMsgCallBack iMsgCallBack) {
        LogUtils.d("Jas", "开始组播绑定组 " + from + " " + to);
        // The payload is the target group as two bytes. from becomes the sending group, retries
        // are on, and the timeout is 2000 ms with command 771.
        byte[] cmd = new byte[2];
        byte[] group = ByteUtil.shortToByte((short) to);
        System.arraycopy(group, 0, cmd, 0, 2);
        FastPacketUtil.fastDataForTL(BridgeDevice.this, (short) from, list, true,
                (short) 771, cmd, 2000, iMsgCallBack);
    }

    /**
     * 组播退出组
     */
    public void allGroupQuitGroup(List<BaseControlDevice> list, int from, int to, IMsgCallBack iMsgCallBack) {
        LogUtils.d("Jas", "开始组播脱离组 " + to);
        // Same payload and send as allGroupJoinGroup, under command 773.
        byte[] cmd = new byte[2];
        byte[] group = ByteUtil.shortToByte((short) to);
        System.arraycopy(group, 0, cmd, 0, 2);
        FastPacketUtil.fastDataForTL(BridgeDevice.this, (short) from, list, true,
                (short) 773, cmd, 2000, iMsgCallBack);
    }

    /**
     * 亮度步长调节
     */
    public void allGroupBrightStep(int groupId, int ctrlTypeBr, int stepNum
            , int stepTime, int brightValue) {

        LogUtils.d("Jas", "开始组播步长调节亮度" + ctrlTypeBr + " " + stepNum + " " + stepTime + " " + brightValue);
        // Layout: byte 0 control type, byte 1 step count, bytes 2-3 step time, bytes 4-5
        // brightness; each value is narrowed to short first, so values past the short range wrap.
        int BLE_OPGRP_CTRL_TYPE = 0;
        int BLE_OPGRP_STEP_NUM = 1;
        int BLE_OPGRP_STEP_TIME = 2;
        int BLE_OPGRP_BRIGHT_VALUE = 4;

        byte[] cmd = new byte[6];

        byte[] ctrlTypeBrightb = ByteUtil.short8ToByte((short) ctrlTypeBr);
        System.arraycopy(ctrlTypeBrightb, 0, cmd, BLE_OPGRP_CTRL_TYPE, 1);

        byte[] stepNumb = ByteUtil.short8ToByte((short) stepNum);
        System.arraycopy(stepNumb, 0, cmd, BLE_OPGRP_STEP_NUM, 1);

        byte[] beginTimeb = ByteUtil.shortToByte((short) stepTime);
        System.arraycopy(beginTimeb, 0, cmd, BLE_OPGRP_STEP_TIME, 2);

        byte[] endValuer = ByteUtil.shortToByte((short) brightValue);
        System.arraycopy(endValuer, 0, cmd, BLE_OPGRP_BRIGHT_VALUE, 2);

        FastPacketUtil.fastDataGroup(groupId, (short) 789,
                cmd, 3000, null);
    }

    /**
     * 房间调用场景
     */
    public void allGroupCallScene(int groupId, int sceneNumber) {
        LogUtils.d("Jas", "开始组播调用场景 组：" + groupId + " 场景：" + sceneNumber);
        // The payload is whatever intToByte yields for the scene number, sent as group command
        // 781.
        byte[] cmd = ByteUtil.intToByte(sceneNumber);
        FastPacketUtil.fastDataGroup(groupId, (short) 781,
                cmd, 3000, null);
    }

    /**
     * 设备升级,长文
     */
    public void otaSingleDevice(short cls, short sku, final IMsgCallBack callBack) {
        // Business 8 and the current class and SKU are set before the file is read, so OTAMaganer
        // holds them during the transfer.
        BusinessManager.getInstance().setCurrentBusiness(8);
        OTAMaganer.getInstance().setCurSku(cls, sku);

        LogUtils.d("Jas", "OTA升级,发送固件");
        // The firmware comes from OTAPath, a folder named by the class and SKU string, and the
        // file bridge.bin.
        byte[] bytes = FileUtil.readByteFromFile(OTAMaganer.OTAPath + "/" + SKUUtil.getStringClassSKu(cls, sku) + "/bridge.bin");
        OTAMaganer.getInstance().setCurFireWare(bytes);
        fireWareLength = bytes.length;
        LogUtils.d("Jas", "bin文件长度" + bytes.length);

        otaRetryTimes = 0;
        // Results go to the adapter's top callback, not to callBack. After a success, a thread
        // waits 15 s and reports 912 for target 10, or 911 otherwise, if the adapter has not
        // marked the transfer as done.
        OPGATTAdapter.getInstance().gattOta(bytes, new IMsgCallBack() {
            @Override
            public void onSuccess(int succode, final String content, final List<?> objects) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(15000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (!OPGATTAdapter.getInstance().isOtaTransSuccess()) {
                            OPGATTAdapter.getInstance().getTopCallBack().onFail(BusinessManager.getInstance().getCurrentTarget()
                                    == 10 ? 912 : 911, content, objects);
                        }
                    }
                }).start();
            }

            @Override
            public void onFail(int failcode, String content, List<?> objects) {
                // A failed start reports with the same target-based code, 912 for target 10 and
                // 911 otherwise.
                LogUtils.d("Jas", "getTopCallBack() 回调 " + OPGATTAdapter.getInstance().getTopCallBack().hashCode());
                OPGATTAdapter.getInstance().getTopCallBack().onFail(BusinessManager.getInstance().getCurrentTarget()
                        == 10 ? 912 : 911, content, objects);
            }
        });
    }

    /**
     * 直接发送命令
     *
     * @param command 命令 2byte
     */
    public void commandDirectly(int gpNo, byte[] command, byte[] msg) {
        LogUtils.d("Jas", "开始直接发送指令 ");
        // The first two bytes of command form the command code; msg is sent unchanged to the
        // group.
        FastPacketUtil.fastDataGroup(gpNo, ByteUtil.byteToShort(command, 0), msg, 3000, null);
    }


    /**
     * 组播添加/更新场景
     */
    public void addUpdateScene(final List<BaseControlDevice> deviceList, int gpId, int sceneId, IMsgCallBack iMsgCallBack) {
        LogUtils.d("Jas", "组播添加/更新场景" + sceneId);
        // Unlike allGroupSaveScene, this sends from this bridge and passes gpId without narrowing.
        byte[] cmd = ByteUtil.intToByte(sceneId);
        FastPacketUtil.fastDataForTL(BridgeDevice.this, gpId, deviceList, true,
                (short) 777, cmd, 3000, iMsgCallBack);
    }

    /**
     * 组播添加/更新场景
     */
    public void allGroupSaveScene(final List<BaseControlDevice> deviceList, int gpId, int sceneId, IMsgCallBack iMsgCallBack) {
        LogUtils.d("Jas", "组播添加/更新场景" + sceneId);
        // Sends from the device DeviceManager reports as linked, narrowing gpId to short, under
        // the same command 777.
        byte[] cmd = ByteUtil.intToByte(sceneId);
        FastPacketUtil.fastDataForTL(DeviceManager.getInstance().getConnectDevice(), (short) gpId, deviceList, true,
                (short) 777, cmd, 3000, iMsgCallBack);
    }


    /**
     * 广播通知所有设备
     */
    public void allDeviceNotify() {
        // Broadcast as command 1537 with no callback.
        FastPacketUtil.FastData_Broadcast((short) 1537, null, 3000, null);
    }

    public void stopMesh() {
        // Broadcast as command 1552 with no callback.
        FastPacketUtil.FastData_Broadcast((short) 1552, null, 3000, null);
    }

    /**
     * gatt断开
     */
    public void gattBreak(IMsgCallBack breakCallBack) {
        // Sent to this bridge alone as command 1638; breakCallBack gets the reply or the timeout.
        FastPacketUtil.FastData(BridgeDevice.this, (short) 1638, null, 3000, breakCallBack);
    }

    /**
     * 组播删除ifttt
     */
    public void allGroupDeleteIFTTT(List<BaseControlDevice> devices, short gpNo, int ruleId, IMsgCallBack iMsgCallBack) {
        LogUtils.d("Jas", "组播删除IFTTT: " + ruleId);
        // Sent from the linked device as command 563, with retries on.
        byte[] deleteByte = ByteUtil.intToByte(ruleId);
        FastPacketUtil.fastDataForTL(DeviceManager.getInstance().getConnectDevice(), gpNo, devices, true,
                (short) 563, deleteByte, 3000, iMsgCallBack);
    }

    /**
     * ifttt的使能或者禁能
     */
    public void allGroupEnableDisableIfttt(short gpNo, int ruleInstID, boolean enable) {
        LogUtils.d("Jas", "开始组播使能禁能IFTTT：" + gpNo + " ruleInstID：" + ruleInstID + " enable：" + enable);
        // Bytes 0-3 hold the rule instance ID, so intToByte must yield at least four bytes; byte 4
        // is 1 to enable and 0 to disable.
        byte[] cmd = new byte[5];
        System.arraycopy(ByteUtil.intToByte(ruleInstID), 0, cmd, 0, 4);
        byte[] enableValueByte = ByteUtil.short8ToByte(enable ? (short) 1 : 0);
        System.arraycopy(enableValueByte, 0, cmd, 4, 1);
        FastPacketUtil.fastDataGroup(gpNo, (short) 557,
                cmd, 3000, null);
    }

    /**
     * 色温步长调节
     */
    public void allGroupCCTStep(int opGroupGuID, int ctrlTypeCCT, int stepNum
            , int stepTime, int colorValue) {
        LogUtils.d("Jas", "组播步长调节色温: " + (short) ctrlTypeCCT + " " + (short) stepNum + " " + stepTime + " " + colorValue);

        // Same six-byte layout as allGroupBrightStep, with colour temperature in bytes 4-5, sent
        // as command 904.
        int BLE_OPGRP_CTRL_TYPE = 0;
        int BLE_OPGRP_STEP_NUM = 1;
        int BLE_OPGRP_STEP_TIME = 2;
        int BLE_OPGRP_COLOR_VALUE = 4;

        byte[] cmd = new byte[6];

        byte[] ctrlTypeColorb = ByteUtil.short8ToByte((short) ctrlTypeCCT);
        System.arraycopy(ctrlTypeColorb, 0, cmd, BLE_OPGRP_CTRL_TYPE, 1);

        byte[] stepNumb = ByteUtil.short8ToByte((short) stepNum);
        System.arraycopy(stepNumb, 0, cmd, BLE_OPGRP_STEP_NUM, 1);

        byte[] beginTimeb = ByteUtil.shortToByte((short) stepTime);
        System.arraycopy(beginTimeb, 0, cmd, BLE_OPGRP_STEP_TIME, 2);

        byte[] endSValuer = ByteUtil.shortToByte((short) colorValue);
        System.arraycopy(endSValuer, 0, cmd, BLE_OPGRP_COLOR_VALUE, 2);

        FastPacketUtil.fastDataGroup(opGroupGuID, (short) 904
                , cmd, 3000, null);
    }

    public void groupCCT(int groupId, int colorValue) {
        LogUtils.d("Jas", "组播调节色温: " + colorValue);
        // The payload is the colour value narrowed to short, as two bytes, sent as group command
        // 795.
        byte[] bytes30 = new byte[2];
        System.arraycopy(ByteUtil.shortToByte((short) colorValue), 0, bytes30, 0, 2);
        FastPacketUtil.fastDataGroup(groupId, (short) 795,
                bytes30, 3000, null);
    }

    public void meshOta(final IMsgCallBack callBack){
        // Business 11 is set, then the brief list is reset to hold only the BLE entry whose MAC
        // matches this bridge, ignoring case. With no match, curConnectDevice stays a blank object
        // for the class and SKU test.
        BusinessManager.getInstance().setCurrentBusiness(11);

        BaseControlDevice curConnectDevice = new BaseControlDevice();
        DeviceManager.getInstance().initBriefList();

        List<BaseControlDevice> bleList = DeviceManager.getInstance().getBleList(false);
        for (int i = 0; i < bleList.size(); i++) {
            if (bleList.get(i).getMac().equalsIgnoreCase(getMac())){
                curConnectDevice = bleList.get(i);
                DeviceManager.getInstance().addOrUpdateBriefScanDevice(bleList.get(i), false);
            }

        }

        // A bridge of the class and SKU being updated must first reach the cloud version before
        // command 752 starts mesh OTA. Other bridges send 752 at once, without resetting progress
        // or calling checkOTABegin.
        if (curConnectDevice.getProductClass() == OTAMaganer.getInstance().getCurCls() && curConnectDevice.getProductSku() == OTAMaganer.getInstance().getCurSku()) {
            meshBridgeDevice = new BaseControlDevice();
            meshBridgeDevice.setMac(curConnectDevice.getMac());
            meshBridgeDevice.setShortID(curConnectDevice.getShortID());

            meshBridgeDevice.sendDetailQuest(new IMsgCallBack() {
                // Counts failed detail queries on this callback: failures 1 and 2 resend, and the
                // third stops retrying and checks the version anyway.
                public int checkFailTimes;

                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    DeviceManager.getInstance().initBleList(new IMsgCallBack() {
                        @Override
                        public void onSuccess(int succode, String content, List<?> objects) {
                            List<BaseControlDevice> bleList = DeviceManager.getInstance().getBleList(false);
                            for (int i = 0; i < bleList.size(); i++) {
                                if (bleList.get(i).getMac().equalsIgnoreCase(getMac())){
                                    LogUtils.d("Jas", bleList.get(i).getMac()+" ota后设备版本："+(int) bleList.get(i).getVersion());
                                    // Equal or newer than the cloud version resets progress, waits
                                    // 320 ms, sends 752 to the linked device and calls
                                    // checkOTABegin; older reports 913 to callBack.
                                    if (bleList.get(i).getVersion() >= OTAMaganer.getInstance()
                                            .getSkuCloudVersion(bleList.get(i).getProductClass(),bleList.get(i).getProductSku())){
                                        try {
                                            Thread.sleep(320);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        LogUtils.d("Jas", "单点升级成功，通知开始meshOta");
                                        OTAMaganer.getInstance().setCurPorgress(0);
                                        FastPacketUtil.FastData(DeviceManager.getInstance().getConnectDevice(), (short) 752, null, 3000, null);
                                        OTAMaganer.getInstance().checkOTABegin();
                                    }else{
                                        LogUtils.d("Jas", "单点升级失败");
                                        callBack.onFail(913, null, null);
                                    }
                                }
                            }

                        }

                        // A failed BLE list reload does nothing, so callBack gets no result on
                        // this path.
                        @Override
                        public void onFail(int failcode, String content, List<?> objects) {

                        }
                    });
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    checkFailTimes++;
                    if (checkFailTimes < 3){
                        meshBridgeDevice.sendDetailQuest(this);
                    }else{
                        DeviceManager.getInstance().initBleList(new IMsgCallBack() {
                            @Override
                            public void onSuccess(int succode, String content, List<?> objects) {
                                List<BaseControlDevice> bleList = DeviceManager.getInstance().getBleList(false);
                                for (int i = 0; i < bleList.size(); i++) {
                                    if (bleList.get(i).getMac().equalsIgnoreCase(getMac())){
                                        LogUtils.d("Jas", bleList.get(i).getMac()+" ota后设备版本："+(int) bleList.get(i).getVersion());
                                        // Same version rule as the success path: equal or newer
                                        // starts mesh OTA, older gives 913.
                                        if (bleList.get(i).getVersion() >= OTAMaganer.getInstance()
                                                .getSkuCloudVersion(bleList.get(i).getProductClass(),bleList.get(i).getProductSku())){
                                            try {
                                                Thread.sleep(320);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            LogUtils.d("Jas", "单点升级成功，通知开始meshOta");
                                            OTAMaganer.getInstance().setCurPorgress(0);
                                            FastPacketUtil.FastData(DeviceManager.getInstance().getConnectDevice(), (short) 752, null, 3000, null);
                                            OTAMaganer.getInstance().checkOTABegin();
                                        }else{
                                            LogUtils.d("Jas", "单点升级失败");
                                            callBack.onFail(913, null, null);
                                        }
                                    }
                                }

                            }

                            @Override
                            public void onFail(int failcode, String content, List<?> objects) {

                            }
                        });
                    }
                }
            });
        } else {
            LogUtils.d("Jas", "连接设备不需要OTA，通知开始meshOta");
            FastPacketUtil.FastData(DeviceManager.getInstance().getConnectDevice(), (short) 752, null, 3000, null);
        }

    }

    public void checkSingleOtaResult(final IMsgCallBack callBack){
        // An empty stored single-OTA MAC gives 901 at once. Otherwise the last BLE entry matching
        // it is added to the brief list and queried for details.
        final List<BaseControlDevice> bleList = DeviceManager.getInstance().getBleList(false);
        checkVersionDevice = new BaseControlDevice();
        if (!DeviceManager.getInstance().getCurrentSingleOtaDeviceMac().isEmpty()){
            for (BaseControlDevice device : bleList) {
                if (device.getMac().equalsIgnoreCase(DeviceManager.getInstance().getCurrentSingleOtaDeviceMac())) {
                    checkVersionDevice = device;
                    DeviceManager.getInstance().addOrUpdateBriefScanDevice(checkVersionDevice,false);
                }
            }

            checkVersionDevice.sendDetailQuest(new IMsgCallBack() {
                // The query is tried up to three times; after the third failure the version is
                // checked anyway.
                public int checkFailTimes = 0;

                @Override
                public void onSuccess(int succode, String content, List<?> objects) {
                    checkVersion();
                }

                @Override
                public void onFail(int failcode, String content, List<?> objects) {
                    checkFailTimes++;
                    if (checkFailTimes < 3){
                        checkVersionDevice.sendDetailQuest(this);
                    }else{
                        checkVersion();
                    }
                }

                // Re-reads the BLE list rather than reusing the one taken at the start. The first
                // entry with the MAC decides: equal or newer than the cloud version gives 200,
                // older gives 901, and no match also gives 901.
                private void checkVersion(){
                    final List<BaseControlDevice> bleList = DeviceManager.getInstance().getBleList(false);
                    for (int i = 0; i < bleList.size(); i++) {
                        if (bleList.get(i).getMac().equalsIgnoreCase(checkVersionDevice.getMac())) {
                            if (bleList.get(i).getVersion() >= OTAMaganer.getInstance().getSkuCloudVersion(bleList.get(i).getProductClass(), bleList.get(i).getProductSku())){
                                callBack.onSuccess(200, null, null);
                                return;
                            }else{
                                break;
                            }
                        }
                    }
                    callBack.onFail(901, null, null);
                }
            });
        }else{
            callBack.onFail(901, null, null);
        }
    }
}
