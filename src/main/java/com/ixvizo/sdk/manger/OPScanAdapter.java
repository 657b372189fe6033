/*
 * Runs BLE discovery and automatic pairing for bridge devices as a process-wide singleton.
 * beginScanAndConnect clears DeviceManager's lists, registers the scan callbacks and arms a timer
 * thread. Each advertisement goes through addDevcieToScanList, which parses the raw record and
 * filters by vendor markers, signal, pair status and network type; checkScanBroadInProject may
 * then narrow the list to known devices. The timer ends early when the list reaches the target
 * count, or else after its delay; either way it stops scanning, prunes the list and pairs with the
 * strongest device, trying others on failure. Results and error codes go to the business callback
 * or to OPGATTAdapter's top callback.
 */
package com.ixvizo.sdk.manger;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.device.BridgeDevice;
import com.ixvizo.sdk.device.DeviceFactory;
import com.ixvizo.sdk.util.ByteUtil;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.PhoneUtil;
import com.ixvizo.sdk.util.SKUUtil;
import com.ixvizo.sdk.util.SPUtils;
import com.ixvizo.sdk.util.business.ListUtil;

import java.util.List;

public class OPScanAdapter {

    /**
     * Values of scanState. The scan callbacks only record advertisements while it is
     * STATE_SCAN_ING, and stopBlescan sets it back to STATE_SCAN_STOP.
     */
    public static final int STATE_SCAN_STOP = 0;
    public static final int STATE_SCAN_ING = 1;

    //5s没有扫描到列表，则停止扫描
    public static final int TIME_SCAN = 5000;
    //10s没有扫描到列表，则停止扫描
    public static final int TIME_SCAN_CONFIRM_MAC = 10000;
    //普通模式，扫描设备数量
    public static final int NUM_MAX_NORMAL = 3;
    //固定mac模式，扫描设备数量
    public static final int NUM_MAX_CONFIRM_MAC = 1;

    public static final String CODE_COMPANY_IDENTIFIER_IXVIZO = "FEDC";// 公司标识
    public static final String CODE_COMPANY_IDENTIFIER_IXVIZO_NEW = "3905";// 公司标识
    public static final String CODE_COMPANY_IDENTIFIER_IXVIZO_TEMP = "0539";// 公司标识
    public static final String NODE_MESH_IXVIZO = "A9E5";// Mesh节点标识

    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile OPScanAdapter mOpScanAdapter;

    /**
     * Count of accepted devices at which, in connect mode, a scan callback cuts the timer short.
     * It is set from stopNum on each beginScanAndConnect and compared with ==, so it triggers when
     * the list size hits it exactly.
     */
    private int scanEnoughDeviceNum = 3;

    /**
     * Timer thread from the latest checkScanListInTime. Interrupting it while it sleeps makes it
     * run the list check at once.
     */
    private Thread scanThread;

    /**
     * Byte offsets into the advertisement, recomputed by addDevcieToScanList for every record. As
     * instance fields they hold the values from the last parsed record.
     */
    private int posCompanyIdentifier;
    private int posMeshNode;
    private int posBlueMac;
    private int posPairStatus;
    private int posClass;
    private int posSku;

    /**
     * Failed pair attempts in the current round. It is reset in beginScanAndConnect and on pair
     * success, and it also picks the next candidate.
     */
    private int pairTimes;
    /**
     * Index of the first candidate in the RSSI-sorted list. Nothing in this class changes it from
     * 0, so the strongest device is tried first.
     */
    private int curConnectDevicePos = 0;
    private BridgeDevice connectDevice;
    /**
     * Caller's callback, kept so addDevcieToScanList can push the growing list when connect is
     * false.
     */
    private IMsgCallBack businessCallBack;

    /**
     * Set by the timer thread while it evaluates the scan list. A second thread that finds it set
     * clears it and exits, and beginScanAndConnect clears it at the start of each round.
     */
    private boolean isCheckingScanList = false;

    /**
     * Set by either callback on any advertisement, before filtering or the state check. If the
     * round ends empty, it decides between 902 (broadcasts seen, none usable) and 919 (no
     * broadcasts seen).
     */
    private boolean canScanBroad;

    /**
     * Set when direct mode drops a non-window device. If the round ends empty, it makes the thread
     * report 909 instead of 902/919, and the flag is then cleared.
     */
    private boolean isHasOverWindowDevice;

    public void setScanState(int scanState) {

        LogUtils.d("Jas", "现在的扫描状态: " + scanState);
        this.scanState = scanState;
    }

    public int getScanState() {
        return scanState;
    }

    private OPScanAdapter() {
    }

    /**
     * The unsynchronized first test skips the lock once the instance exists. The second test,
     * inside the lock, stops two threads from each creating one.
     */
    public static OPScanAdapter getInstance() {
        if (mOpScanAdapter == null) {
            synchronized (OPScanAdapter.class) {
                if (mOpScanAdapter == null) {
                    mOpScanAdapter = new OPScanAdapter();
                }
            }
        }
        return mOpScanAdapter;
    }


    /**
     * Rebuilt on every beginScanAndConnect. stopBlescan passes these same references to the
     * adapter, so it stops the callbacks of the latest round.
     */
    private static OPBLEScanAdapter ScanAdapter = null;
    private static OPBLEScanAdapter2 scanAdapter2 = null;
    /**
     * True means the round ends by pairing with a found device. False means scan only, with new
     * entries pushed to businessCallBack as they arrive.
     */
    private boolean connect;
    private int scanState = STATE_SCAN_STOP;

    /**
     * @param connect          扫描后是否连接设备
     * @param businessCallBack 扫描回调
     * @param timeScan         扫描时长，到时检查扫描列表并连接
     * @param stopNum          扫描到指定个数即检查扫描列表,普通模式3个
     */
    public void beginScanAndConnect(boolean connect, IMsgCallBack businessCallBack, final int timeScan, int stopNum) {
        // Bluetooth is off: cancel any scan and connection and report 903 to the top callback,
        // leaving the stored round settings untouched.
        if (!PhoneUtil.isBtOpendAndOpenDialog()) {
            stopBlescan();
            OPGATTAdapter.getInstance().disConnect();
            if (OPGATTAdapter.getInstance().getTopCallBack() != null)
                OPGATTAdapter.getInstance().getTopCallBack().onFail(903, null, null);
            return;
        }
        this.businessCallBack = businessCallBack;
        this.connect = connect;
        // stopNum becomes the early-stop count that both scan callbacks compare against, e.g.
        // NUM_MAX_NORMAL.
        scanEnoughDeviceNum = stopNum;
        OPGATTAdapter.getInstance().setBusinessCallBack(businessCallBack);
        LogUtils.d("Jasscan", "开始搜索设备");
        // Reset per-round state before any callback can run, so flags left from an earlier round
        // don't change how this one ends.
        pairTimes = 0;
        isCheckingScanList = false;
        canScanBroad = false;
        // When target 2 is active, switch the business to 0 and announce it with a BUSINESS_CHANGE
        // broadcast before scanning.
        if (BusinessManager.getInstance().getCurrentTarget() == 2) {
            BusinessManager.getInstance().setCurrentBusiness(0);
            Intent intents = new Intent("BUSINESS_CHANGE");
            BroadCastManager.getInstance().sendBroadCast(intents);
        }

        // A call while a scan is running doesn't restart it. It stops the scan, reports 902 and
        // returns, so the caller must call again to begin a fresh round.
        if (scanState == STATE_SCAN_ING) {
            stopBlescan();
            if (OPGATTAdapter.getInstance().getTopCallBack() != null)
                OPGATTAdapter.getInstance().getTopCallBack().onFail(902, null, null);
            return;
        }

        // On API 21+ both the ScanCallback and the legacy LeScanCallback are registered, so one
        // advertisement can reach addDevcieToScanList through both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            scanAdapter2 = new OPBLEScanAdapter2(businessCallBack);
        ScanAdapter = new OPBLEScanAdapter(businessCallBack);
        // Clear the scan, brief and un-given network ID lists, so the round starts from an empty
        // scan list.
        DeviceManager.getInstance().initScanList();
        DeviceManager.getInstance().initBriefList();
        DeviceManager.getInstance().initUnGiveNetWorkIDs();
        OPGATTAdapter.getInstance().setAllowCallBack(true);
        try {
            if (null != BLEApplication.BLEadapter) {
                stopBlescan();
                // State becomes scanning only after stopBlescan, which itself sets it to stopped.
                scanState = STATE_SCAN_ING;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        // Blocks the calling thread for 500 ms between stopping and starting the
                        // scanners.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    BLEApplication.BLEadapter.getBluetoothLeScanner().startScan(scanAdapter2);
                    BLEApplication.BLEadapter.startLeScan(ScanAdapter);
                } else {
                    BLEApplication.BLEadapter.startLeScan(ScanAdapter);
                }

                // In fixed-MAC mode the stored MAC, class and SKU go straight into the list, and
                // the check runs after 1 ms without waiting for that device's advertisement. The
                // delay is 1 rather than 0 because a delay of 0 only interrupts an existing timer.
                if (isConfirmMac) {
                    BridgeDevice confirmMacDevice = new BridgeDevice();
                    confirmMacDevice.setMac(confirmConnectMac);
                    confirmMacDevice.setCls(confirmConnectCls);
                    confirmMacDevice.setSku(confirmConnectSku);
                    DeviceManager.getInstance().addScanDeviceToList(confirmMacDevice);
                    checkScanListInTime(businessCallBack, 1);
                } else {
                    // Scan-only rounds arm no timer, so nothing in this class ends them on a
                    // timeout.
                    if (connect)
                        checkScanListInTime(businessCallBack, timeScan);
                }
            } else {
                // No adapter: report 906 to the caller's callback. scanState is left unchanged.
                businessCallBack.onFail(906, null, null);
            }
        } catch (Exception e) {
            // Any failure while starting is handled like Bluetooth being off: stop, disconnect and
            // report 903.
            stopBlescan();
            OPGATTAdapter.getInstance().disConnect();
            if (OPGATTAdapter.getInstance().getTopCallBack() != null)
                OPGATTAdapter.getInstance().getTopCallBack().onFail(903, null, null);
        }

    }

    private void checkScanState() {
        if (scanState == STATE_SCAN_STOP) {
        }
    }

    @RequiresApi(api = 21)
    class OPBLEScanAdapter2 extends ScanCallback {
        IMsgCallBack mycall = null;

        public OPBLEScanAdapter2(IMsgCallBack mycall) {
            super();
            this.mycall = mycall;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            canScanBroad = true;
            // Locks the outer instance, the same monitor the timer thread holds while pruning, so
            // parsing and pruning don't interleave.
            synchronized (OPScanAdapter.this) {
            if (scanState == STATE_SCAN_ING) {
                addDevcieToScanList(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                checkScanBroadInProject();
                if (connect) {
                    // Reaching exactly scanEnoughDeviceNum calls checkScanListInTime with 0. That
                    // only interrupts the sleeping timer, so its check runs now.
                    if (DeviceManager.getInstance().getScanList().size() == scanEnoughDeviceNum) {
                        LogUtils.d("Jasscan", "OPBLEScanAdapter2 找到" + scanEnoughDeviceNum + "个设备广播");
                        checkScanListInTime(mycall, 0);
                    }
                }
            }
            }
        }
    }

    /**
     * Arms or triggers the end-of-scan check, interrupting any existing thread first. A non-zero
     * delay starts a thread that sleeps, stops scanning, prunes the list and pairs. A zero delay
     * starts nothing; the interrupt simply ends the current thread's sleep early.
     */
    private void checkScanListInTime(IMsgCallBack businessCallBack, int delayTime) {
        if (scanThread != null) {
            scanThread.interrupt();
        }
        if (delayTime == 0) {

        } else {
            // A check already in progress blocks a new timer; only the log records the attempt.
            if (isCheckingScanList) {
                LogUtils.d("Jasscan", "在检查扫描列表中");
            } else {
                scanThread = new Thread(new Runnable() {

                    public boolean allPanel;

                    @Override
                    public void run() {

                        LogUtils.d("Jasscan", this.hashCode()+" checkScanListInTime run: ===================================================delayTime:"+delayTime);
                        try {
                            // An interrupt from a zero-delay call lands here. It is caught, so the
                            // thread goes on to the check instead of quitting.
                            Thread.sleep(delayTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        stopBlescan();

                        // Stops two threads from evaluating one round: the late one clears the
                        // flag and exits without pairing.
                        if (isCheckingScanList) {
                            isCheckingScanList = false;
                            LogUtils.d("Jasscan", this.hashCode()+" run中断");
                            return;
                        }
                        LogUtils.d("Jasscan", this.hashCode()+" !isCheckingScanList");
                        isCheckingScanList = true;
                        final List<BridgeDevice> devices = DeviceManager.getInstance().getScanList();
                        synchronized (OPScanAdapter.this) {
                        // An empty list counts as all panels, so it skips pruning and reaches the
                        // empty-list branch.
                        allPanel = true;
                        for (int i = 0; i < devices.size(); i++) {
                            if (!SKUUtil.isPanel(devices.get(i).getCls(), devices.get(i).getSku())) {
                                allPanel = false;
                                break;
                            }
                        }
                        if (allPanel) {
                            LogUtils.d("Jasscan",  this.hashCode()+" 全是面板或没有设备");
                        } else {
                            LogUtils.d("Jasscan", this.hashCode()+" 不全是面板，开始剔除面板");
                            // Panels are dropped only when at least one non-panel exists. Each
                            // removal is followed by i-- so the element shifted into slot i gets
                            // checked. E.g. [panel, light, panel] removes index 0, re-checks the
                            // light at 0, then removes the panel at 1.
                            for (int i = 0; i < devices.size(); i++) {
                                //剔除面板
                                if (SKUUtil.isPanel(devices.get(i).getCls(), devices.get(i).getSku())) {
                                    devices.remove(i);
                                    i--;
                                //直连模式下剔除非窗口设备
                                } else if (BusinessManager.getInstance().getNetType() == 0 && !devices.get(i).isWindow()) {
                                    // In direct mode (net type 0) non-window devices are removed
                                    // too, and isHasOverWindowDevice records it for the error code
                                    // below.
                                    devices.remove(i);
                                    isHasOverWindowDevice = true;
                                    i--;
                                }
                            }
                        }
                        }


                        // Nothing left: pick the error code from the flags, clear fixed-MAC mode
                        // and the current target and business, and end without pairing.
                        // isCheckingScanList stays set until the next beginScanAndConnect.
                        if (devices == null || devices.size() == 0) {
                            LogUtils.d("Jasscan", this.hashCode()+" 没有新设备，停止搜索");
                            isConfirmMac = false;
                            if (!isHasOverWindowDevice) {
                                OPGATTAdapter.getInstance().setRetryGattTimes(0);
                                if (canScanBroad) {
                                    LogUtils.d("Jasscan", this.hashCode()+" 没有可连接设备");
                                    if (OPGATTAdapter.getInstance().getTopCallBack() != null)
                                        OPGATTAdapter.getInstance().getTopCallBack().onFail(902, null, null);
                                } else {
                                    LogUtils.d("Jasscan",  this.hashCode()+" 无法扫描广播");
                                    if (OPGATTAdapter.getInstance().getTopCallBack() != null)
                                        OPGATTAdapter.getInstance().getTopCallBack().onFail(919, null, null);
                                }
                            } else {
                                LogUtils.d("Jasscan",  this.hashCode()+" 有过窗口设备");
                                isHasOverWindowDevice = false;
                                OPGATTAdapter.getInstance().setRetryGattTimes(0);
                                if (OPGATTAdapter.getInstance().getTopCallBack() != null)
                                    OPGATTAdapter.getInstance().getTopCallBack().onFail(909, null, null);
                            }
                            BusinessManager.getInstance().setCurrentTarget(-1);
                            BusinessManager.getInstance().setCurrentBusiness(-1);
                            return;
                        }
                        LogUtils.d("Jasscan", this.hashCode()+" 有新设备，停止搜索，选择信号最好的设备连接");
                        // Candidates are ordered by RSSI, strongest first per the note below, and
                        // retries walk this same list.
                        final List<BridgeDevice> finalScanDevices = ListUtil.sortListByRssi(devices);

                        //拿到的devices是按照信号最强的排序的
                        connectDevice = finalScanDevices.get(curConnectDevicePos);

                        // A non-empty stored mac preference replaces the first candidate's MAC, so
                        // that address is paired using the chosen device's class and SKU. Retries
                        // use the candidates' own MACs.
                        String mac = (String) SPUtils.get("mac", "");
                        if (mac != null  && !mac.equalsIgnoreCase("")&& mac.length() != 0)
                            connectDevice.setMac(mac);
                        // Drop any existing GATT link before pairing; this class sets state type 2
                        // before each disConnect.
                        OPGATTAdapter.getInstance().setGattConnectStateType(2);
                        OPGATTAdapter.getInstance().disConnect();
                        LogUtils.d("Jasscan", this.hashCode()+" 当前连接设备mac:" + connectDevice.getMac() + " " + connectDevice.hashCode() + " class:" + connectDevice.getCls() + " sku:" + connectDevice.getSku());
                        // Fixed-MAC mode lasts one round and is cleared once pairing starts.
                        isConfirmMac = false;
                        // The pairing result goes to the businessCallBack passed into
                        // checkScanListInTime.
                        connectDevice.pair(new IMsgCallBack() {
                            @Override
                            public void onSuccess(int succode, String content, List<?> objects) {
                                pairTimes = 0;
                                businessCallBack.onSuccess(200, null, null);
                            }

                            @Override
                            public void onFail(int failcode, String content, List<?> objects) {
                                // Up to three attempts in all, rotating by pairTimes % size. With
                                // two candidates: index 0 fails (pairTimes 1), then index 1 fails
                                // (2), then index 0 fails (3), giving 907. With one candidate the
                                // first failure reports 907.
                                pairTimes++;
                                LogUtils.d("Jasscan",  this.hashCode()+" 登录失败次数：" + pairTimes);
                                if (pairTimes < 3) {
                                    OPGATTAdapter.getInstance().setGattConnectStateType(2);
                                    OPGATTAdapter.getInstance().disConnect();
                                    if (finalScanDevices.size() > 1) {
                                        connectDevice = finalScanDevices.get(pairTimes % finalScanDevices.size());
                                        LogUtils.d("Jasscan", this.hashCode()+ " 配对失败，新连接设备mac:" + connectDevice.getMac());
                                        // Reuses this same callback, so pairTimes keeps counting
                                        // across candidates.
                                        connectDevice.pair(this);
                                    } else {
                                        businessCallBack.onFail(907, content, objects);
                                        OPGATTAdapter.getInstance().setGattConnectStateType(2);
                                        LogUtils.d("Jasscan", "13");
                                        OPGATTAdapter.getInstance().disConnect();
                                    }

                                } else {

                                    businessCallBack.onFail(907, content, objects);
                                    OPGATTAdapter.getInstance().setGattConnectStateType(2);
                                    LogUtils.d("Jasscan", "14");
                                    OPGATTAdapter.getInstance().disConnect();
                                }
                            }
                        });

                    }
                });
                scanThread.start();

            }


        }


    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void stopBlescan() {
        Log.d("Jasscan", "停止扫描");
        scanState = STATE_SCAN_STOP;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BLEApplication.BLEadapter.getBluetoothLeScanner().stopScan(scanAdapter2);
                BLEApplication.BLEadapter.stopLeScan(ScanAdapter);
            } else {
                BLEApplication.BLEadapter.stopLeScan(ScanAdapter);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fixed-MAC mode: when true, the next round seeds the list with confirmConnectMac and, in net
     * type 1, accepts only advertisements from that MAC. The timer thread clears it.
     */
    private boolean isConfirmMac;
    private String confirmConnectMac;

    /**
     * Sets isConfirmMac. Set it together with the MAC, class and SKU setters before
     * beginScanAndConnect, which reads them.
     */
    public void isConirmMac(boolean isConirmMac) {
        this.isConfirmMac = isConirmMac;
    }

    public void setConfirmConnectMac(String confirmConnectMac) {
        this.confirmConnectMac = confirmConnectMac;
    }

    private short confirmConnectCls;

    public void setConfirmConnectCls(short confirmConnectCls) {
        this.confirmConnectCls = confirmConnectCls;
    }

    private short confirmConnectSku;

    public short getConfirmConnectCls() {
        return confirmConnectCls;
    }

    public void setConfirmConnectSku(short confirmConnectSku) {
        this.confirmConnectSku = confirmConnectSku;
    }

    public short getConfirmConnectSku() {
        return confirmConnectSku;
    }

    /**
     * In net type 1 outside mode 1, keeps only scanned devices whose MAC matches,
     * case-insensitively, a device from DeviceManager.getBleList(false); otherwise the list is
     * left as is. The result is stored back with setScanList. Each callback runs this after
     * adding, so the early-stop count sees the filtered size.
     */
    private void checkScanBroadInProject() {
        List<BridgeDevice> scanDevices = DeviceManager.getInstance().getScanList();
        if (BLEApplication.mode != 1 && BusinessManager.getInstance().getNetType() == 1) {
            List<BaseControlDevice> openPanels = DeviceManager.getInstance().getBleList(false);
            for (int i = 0; i < scanDevices.size(); i++) {
                boolean isOpenPanel = false;
                for (int j = 0; j < openPanels.size(); j++) {
                    if (scanDevices.get(i).getMac().equalsIgnoreCase(openPanels.get(j).getMac())) {
                        isOpenPanel = true;
                    }
                }
                if (!isOpenPanel) {
                    LogUtils.d("Jasscan", "不是自己设备，删除" + scanDevices.get(i).getMac());
                    // i-- keeps the index on the element that shifted into the removed slot.
                    scanDevices.remove(i);
                    i--;
                }
            }
        }
        DeviceManager.getInstance().setScanList(scanDevices);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    class OPBLEScanAdapter implements BluetoothAdapter.LeScanCallback {
        IMsgCallBack mycall = null;

        public OPBLEScanAdapter(IMsgCallBack mycall) {
            super();
            this.mycall = mycall;
        }

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                             final byte[] scanRecord) {
            canScanBroad = true;
            synchronized (OPScanAdapter.this) {
            if (scanState == STATE_SCAN_ING) {
                addDevcieToScanList(device, rssi, scanRecord);
                checkScanBroadInProject();
                if (connect) {
                    if (DeviceManager.getInstance().getScanList().size() == scanEnoughDeviceNum) {
                        LogUtils.d("Jasscan", "OPBLEScanAdapter 找到" + scanEnoughDeviceNum + "个设备广播");
                        checkScanListInTime(mycall, 0);
                    }
                }
            }
            }
        }
    }

    /**
     * Parses one raw advertisement and, if it passes every check, adds a BridgeDevice to
     * DeviceManager's scan list. Any exception, such as a record too short for the offsets, is
     * swallowed and the record dropped.
     */
    private void addDevcieToScanList(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (scanRecord != null && scanRecord.length > 0) {
            int packgeLength = ByteUtil.byteToInt(scanRecord[2]);
            // Only records whose byte 2 reads 5 or 6 are parsed further.
            if (packgeLength == 6 || packgeLength == 5) {
                int rawDataLength = ByteUtil.byteToInt(scanRecord[3]);
                // All offsets follow from byte 3: company ID at that value + 6, mesh node 2 later,
                // MAC 2 later, pair status 6 later, class 5 later, SKU 2 later. E.g. byte 3 = 3
                // gives 9, 11, 13, 19, 24, 26.
                posCompanyIdentifier = rawDataLength + 3 + 3;// 原始数据长度 + 从0开始数数要+1 + 自定义之后的+1
                posMeshNode = posCompanyIdentifier + 2;
                posBlueMac = posMeshNode + 2;
                posPairStatus = posBlueMac + 6;
                posClass = posPairStatus + 5;
                posSku = posClass + 2;

                try {
                    // Each field is two bytes read with ByteUtil.byteToShort; the IDs are then
                    // compared as hex text.
                    short companyIdentifier = ByteUtil.byteToShort(scanRecord, posCompanyIdentifier);
                    short meshNodeGet = ByteUtil.byteToShort(scanRecord, posMeshNode);
                    short classGet = ByteUtil.byteToShort(scanRecord, posClass);
                    short skuGet = ByteUtil.byteToShort(scanRecord, posSku);
                    BaseControlDevice device1 = DeviceFactory.getInstance().getDevice(skuGet, classGet);

                    // Accept only when the device built from class and SKU passes
                    // SKUUtil.isDeviceOfCL, the company ID matches one of the three identifiers,
                    // and the mesh node matches NODE_MESH_IXVIZO.
                    if ((SKUUtil.isDeviceOfCL(device1)) &&
                                    (ByteUtil.byteToHexStringNoBlank(ByteUtil.shortToByte(companyIdentifier)).equalsIgnoreCase(CODE_COMPANY_IDENTIFIER_IXVIZO) ||
                                            (ByteUtil.byteToHexStringNoBlank(ByteUtil.shortToByte(companyIdentifier)).equalsIgnoreCase(CODE_COMPANY_IDENTIFIER_IXVIZO_NEW))||
                                            (ByteUtil.byteToHexStringNoBlank(ByteUtil.shortToByte(companyIdentifier)).equalsIgnoreCase(CODE_COMPANY_IDENTIFIER_IXVIZO_TEMP)))
                                    && (ByteUtil.byteToHexStringNoBlank(ByteUtil.shortToByte(meshNodeGet)).equalsIgnoreCase(NODE_MESH_IXVIZO))) {

                        // Signal threshold: -84 dBm passes, while -85 and weaker are dropped.
                        if (rssi > -85) {
                            // In mode 1 sensors are skipped.
                            if (BLEApplication.mode == 1
                                    && SKUUtil.isSensor(classGet, skuGet))
                                return;

                            byte isPair = scanRecord[posPairStatus];
                            byte[] bBlueMac1 = new byte[6];
                            System.arraycopy(scanRecord, posBlueMac, bBlueMac1, 0, 6);
                            LogUtils.d("Jas", "class:" + classGet + " sku:" + skuGet + " isPair: " + isPair + "mac :" + ByteUtil.byteToHexStringNoBlank(bBlueMac1) + " " + rssi);
                            // Net type 0 (direct) accepts pair status 0 or 2 and marks status 0 as
                            // a window device. Net type 1 accepts only status 1. Other values are
                            // ignored.
                            if (BusinessManager.getInstance().getNetType() == 0) {
                                if (isPair == 0 || isPair == 2) {
                                    byte[] bBlueMac = new byte[6];
                                    System.arraycopy(scanRecord, posBlueMac, bBlueMac, 0, 6);
                                    String curMac = ByteUtil.byteToHexStringNoBlank(bBlueMac);
                                    BridgeDevice device2 = new BridgeDevice();
                                    // The stored MAC comes from the BluetoothDevice address with
                                    // colons removed, not from the MAC bytes in the record.
                                    device2.setMac(device.getAddress().replace(":", ""));
                                    device2.setRssi(rssi);
                                    device2.setCls(classGet);
                                    device2.setSku(skuGet);
                                    device2.setWindow(isPair == 0);
                                    DeviceManager.getInstance().addScanDeviceToList(device2);
                                }
                            } else if (BusinessManager.getInstance().getNetType() == 1) {
                                if (isPair == 1) {
                                    byte[] bBlueMac = new byte[6];
                                    System.arraycopy(scanRecord, posBlueMac, bBlueMac, 0, 6);
                                    String curMac = ByteUtil.byteToHexStringNoBlank(bBlueMac);
                                    LogUtils.d("Jas", "是否强制mac: " + isConfirmMac);
                                    // Fixed-MAC mode adds only the device whose address matches
                                    // confirmConnectMac, case-insensitively.
                                    if (isConfirmMac) {
                                        LogUtils.d("Jas", "强制连接MAC：" + confirmConnectMac);
                                        if (device.getAddress().replace(":", "").equalsIgnoreCase(confirmConnectMac)) {
                                            BridgeDevice device2 = new BridgeDevice();
                                            device2.setMac(device.getAddress().replace(":", ""));
                                            device2.setRssi(rssi);
                                            device2.setCls(classGet);
                                            device2.setSku(skuGet);
                                            DeviceManager.getInstance().addScanDeviceToList(device2);
                                        }
                                    } else {
                                        BridgeDevice device2 = new BridgeDevice();
                                        device2.setMac(device.getAddress().replace(":", ""));
                                        device2.setRssi(rssi);
                                        device2.setCls(classGet);
                                        device2.setSku(skuGet);
                                        // Comparing sizes around addScanDeviceToList shows whether
                                        // the device was new. In scan-only mode each growth is
                                        // pushed to the caller with the whole list.
                                        int numBefore = DeviceManager.getInstance().getScanList().size();
                                        DeviceManager.getInstance().addScanDeviceToList(device2);
                                        int numAfter = DeviceManager.getInstance().getScanList().size();
                                        if (!connect && numBefore != numAfter)
                                            businessCallBack.onSuccess(200, null, DeviceManager.getInstance().getScanList());
                                    }
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                }
            }
        }
    }

}
