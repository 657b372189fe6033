/*
 * Maintains one Bluetooth LE GATT link to a bridge device as a process-wide singleton. connect
 * opens the link, a 10-second watchdog thread fails the attempt if it is still connecting, and the
 * inner callback sets connectState to connected once services are discovered. Outgoing payloads
 * are split by BLEPacketUtil and written on the shared thread pool with fixed pauses. Firmware
 * updates read the firmware revision first, then stream OTA packets on a 60 ms timer or paced by
 * write confirmations. Incoming notifications go to BLEReceiver by characteristic UUID, and
 * disconnects either retry, re-pair or report failure through businessCallBack.
 */
package com.ixvizo.sdk.manger;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.device.BridgeDevice;
import com.ixvizo.sdk.macro.BLEUUID;
import com.ixvizo.sdk.util.BLEPacketUtil;
import com.ixvizo.sdk.util.ByteUtil;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SPUtils;

import java.util.List;
import java.util.UUID;

public class OPGATTAdapter {
	private Context mContext;
	public static BluetoothDevice connectDevice = null;
	/**
	 * Values for connectState; the watchdog, the send methods and the disconnect branch of
	 * onConnectionStateChange each act on which of these is current.
	 */
	public static final int STATE_CONNECTING=0;
	public static final int STATE_CONNECTED=1;
	public static final int STATE_BREAK_CONNECT_MANNUAL=2;
	public static final int STATE_BREAK_READY_FOR_DETAIL_SEARCH=3;
	public static final int STATE_BREAK_CONNECT_ACCIDENT=4;
	/**
	 * The one open GATT handle, static so every caller shares it; disConnect sets it to null, and
	 * the send paths test it before writing.
	 */
	private static BluetoothGatt mBluetoothGatt = null;
	/**
	 * Characteristics cached by the send methods and reused by later calls and by their worker
	 * threads.
	 */
	private static BluetoothGattCharacteristic notifyChar=null;
	private static BluetoothGattCharacteristic sendChar=null;
	/**
	 * Compared with SERVICETYPE_DATA and SERVICETYPE_OTA before each send to decide whether
	 * services are looked up again.
	 */
	private static int servicetype=0;
	public static final int SERVICETYPE_NULL=0;
	public static final int SERVICETYPE_DATA=1;
	public static final int SERVICETYPE_OTA=2;
	/**
	 * OTA pacing modes picked in readyToSendOta from the firmware revision value.
	 */
	private static final int TYPE_OTA_60MS = 0;
	private static final int TYPE_OTA_NO_WAIT = 1;
	private BluetoothGattService RxService;
	private BluetoothGattService otaService;
	private BluetoothGattService deviceInfo;
	private BluetoothGattCharacteristic OTAChar;
	private BluetoothGattCharacteristic firmwareRevisionChar;
	/**
	 * Gates the RSSI polling loop: disConnect clears it and a GATT connect event sets it again.
	 */
	private boolean isCheckRssiAble;
	/**
	 * Receives the failure codes from the watchdog and from disconnect handling; topCallBack is
	 * only stored and logged here.
	 */
	private IMsgCallBack businessCallBack;
	private IMsgCallBack topCallBack;
	private BridgeDevice bridgeDevice;
	private Thread checkGattThread;
	/**
	 * One-shot hook fired by onCharacteristicRead when the firmware revision arrives, then
	 * cleared.
	 */
	private IMsgCallBack readCharacteristicCallBack;
	/**
	 * One-shot success hook cleared after service discovery; tempConnectGattCallBack keeps a copy
	 * so an unexpected disconnect can re-arm it before rediscovery.
	 */
	private IMsgCallBack connectGattCallBack;
	private IMsgCallBack tempConnectGattCallBack;
	/**
	 * Reset to false when an OTA transfer starts; nothing here sets it true except the setter.
	 */
	private boolean otaTransSuccess;
	/**
	 * Set before the OTA thread starts and read once at its start; sendOtaPackage clears it when
	 * the link is gone.
	 */
	private boolean otaThreadCanRun;
	private BluetoothGattService briefService;
	private BluetoothGattCharacteristic briefChar=null;
	/**
	 * Counts consecutive weak RSSI readings; any good reading resets it to zero.
	 */
	private int rssiNotEnoughTimes;
	private int otaSendType=TYPE_OTA_60MS;
	/**
	 * Counts failed pairing attempts during detail search; disConnect and each successful pair
	 * reset it.
	 */
	private int detailPairRetryTimes;
	private int connectState=STATE_BREAK_CONNECT_MANNUAL;
	/**
	 * Cleared before each guarded businessCallBack.onFail, so a guarded failure is reported at
	 * most once until a caller sets it true again.
	 */
	private boolean isAllowCallBack;
	public int testRetryGattTimes;
	/**
	 * Reports a manual break whenever DeviceManager holds no connected device, whatever
	 * connectState says, for example after disConnect has cleared the device.
	 */
	public int getConnectState() {
		if(DeviceManager.getInstance().getConnectDevice()==null)
		{
			return STATE_BREAK_CONNECT_MANNUAL;
		}
		return connectState;
	}
	/**
	 * startTime marks the start of a no-wait OTA run for the timing log; sendOtaPackageNum is that
	 * run's package cursor.
	 */
	private long startTime;
	private int sendOtaPackageNum;
	private Thread otaThread;


	public void setOtaThreadCanRun(boolean otaThreadCanRun) {
		this.otaThreadCanRun = otaThreadCanRun;
	}

	public void setConnectState(int connectState) {
		this.connectState = connectState;
	}

	/**
	 * Pacing hook for no-wait OTA: stored by sendOtaPackage at package 0, fired from
	 * onCharacteristicWrite, cleared after the last package and at each connect.
	 */
	private IMsgCallBack nextPackageCanWrightCallBack;

	/**
	 * Counts unexpected disconnects since the last connect; connect resets it, so the first drop
	 * (count 1) may reconnect and later drops fail or stop retrying.
	 */
	private int retryGattTimes;


	public int getRetryGattTimes() {
		return retryGattTimes;
	}

	public void setRetryGattTimes(int retryGattTimes) {
		this.retryGattTimes = retryGattTimes;
	}




	public void setGattConnectStateType(int type)
	{
		this.connectState=type;
	}
	/**
	 * target only appears in the log line.
	 */
	public void setTopCallBack(int target,IMsgCallBack topCallBack)
	{
		if(topCallBack!=null)
		{
			LogUtils.d("Jas",target+"======================设定顶层回调为: "+topCallBack.hashCode());
		}
		this.topCallBack=topCallBack;
	}
	public IMsgCallBack getTopCallBack()
	{
		if(topCallBack!=null)
		{
			LogUtils.d("Jas","获取顶层回调为: "+topCallBack.hashCode());
		}
		return topCallBack;
	}
	public void setBusinessCallBack(IMsgCallBack businessCallBack) {
		this.businessCallBack = businessCallBack;
	}
	public IMsgCallBack getBusinessCallBack()
	{
		return businessCallBack;
	}
	/**
	 * volatile so the double-checked locking in getInstance publishes a fully constructed instance
	 * to other threads.
	 */
	private static volatile OPGATTAdapter opGattAdapter;
	private OPGATTAdapter(){}
	/**
	 * The outer null check skips the lock once the instance exists; the inner check stops two
	 * threads that both passed it from creating two instances.
	 */
	public static OPGATTAdapter getInstance(){
		if(opGattAdapter==null)
		{
			synchronized (OPGATTAdapter.class)
			{
				if(opGattAdapter==null)
				{
					opGattAdapter=new OPGATTAdapter();
				}
			}
		}
		return opGattAdapter;
	}

	public boolean isAllowCallBack() {
		return isAllowCallBack;
	}

	public void setAllowCallBack(boolean allowCallBack) {
		isAllowCallBack = allowCallBack;
	}

	/**
	 * Steps run in order: drop any OTA pacing hook, tear down the old link, pause, record the
	 * callbacks and device, open a new GATT handle, register the device, then arm the watchdog.
	 * The calling thread is blocked by the 500 ms pause here and the one inside disConnect.
	 */
	public void connect(final BridgeDevice device,final IMsgCallBack callback)
	{
		nextPackageCanWrightCallBack=null;
		// Set before disConnect so the old link's disconnect event lands in the manual branch of
		// onConnectionStateChange instead of the retry logic.
		connectState=STATE_BREAK_CONNECT_MANNUAL;
		disConnect();
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		this.connectGattCallBack=callback;
		// Copy kept for the unexpected-disconnect branch, because connectGattCallBack is cleared
		// once it has fired.
		tempConnectGattCallBack=callback;
		this.bridgeDevice=device;
		// Resolves the remote device from the link MAC through the application's Bluetooth
		// adapter.
		connectDevice=BLEApplication.BLEadapter.getRemoteDevice(device.getLinkMac());
		// One callback object is created once and reused for every later connection.
		if(ixvizoGattCallBack==null)
		{
			ixvizoGattCallBack=new IxvizoGattCallback();
		}
		if(mBluetoothGatt!=null)
		{
			mBluetoothGatt.close();
		}
		// autoConnect is false, so this is a direct connection attempt; its events arrive in
		// ixvizoGattCallBack.
		mBluetoothGatt=connectDevice.connectGatt(BLEApplication.getInstance(),false,ixvizoGattCallBack);
		DeviceManager.getInstance().setConnectDevice(this.bridgeDevice);
		// Only a returned handle moves the state to connecting; otherwise it stays a manual break
		// and the watchdog started below will not fail anything.
		if(mBluetoothGatt!=null)
		{
			LogUtils.d("Jas","开始GATT连接"+mBluetoothGatt.hashCode());
			connectState=STATE_CONNECTING;
		}
		retryGattTimes=0;
		chenckGattConnectState();
	}
	/**
	 * Posts a loop on a Handler bound to the calling thread's Looper that reschedules itself every
	 * 1000 ms indefinitely; isCheckRssiAble only pauses the reads, and each call starts one more
	 * loop. Results arrive in onReadRemoteRssi.
	 */
	public void beginCheckRssi()
	{
		isCheckRssiAble=true;
		final Handler handler=new Handler();
		Runnable task=new Runnable() {
			@Override
			public void run() {
				if(isCheckRssiAble)
				{
					if(mBluetoothGatt!=null)
					{
						try {
							// Reads only while the app is in the foreground and connected;
							// exceptions are swallowed so the loop keeps rescheduling.
							if(BLEApplication.getInstance().isAppOnForeground()&&getConnectState()==STATE_CONNECTED)
							{
								mBluetoothGatt.readRemoteRssi();
							}
						}
						catch (Exception e)
						{

						}
					}
				}
				handler.postDelayed(this,1000);
			}
		};
		handler.post(task);
	}
	/**
	 * Every 30000 ms, unless a scan is running, asks BusinessManager to connect again when the
	 * adapter is neither connecting nor connected; the result callback ignores both outcomes.
	 */
	public void beginCheckGatt()
	{
		final Handler handler=new Handler();
		Runnable task=new Runnable() {
			@Override
			public void run() {
					if(!(OPScanAdapter.getInstance().getScanState()==OPScanAdapter.STATE_SCAN_ING)){
						if(!(getConnectState()==STATE_CONNECTING||getConnectState()==STATE_CONNECTED))
						{
							BusinessManager.getInstance().connectNewNet(new IMsgCallBack() {
								@Override
								public void onSuccess(int code, String msg, List<?> data) {

								}

								@Override
								public void onFail(int code, String msg, List<?> data) {

								}
							},true);
						}
					}
				handler.postDelayed(this,30000);
			}
		};
		handler.post(task);
	}
	/**
	 * Arms the connection watchdog. Any earlier watchdog is interrupted first, so only the newest
	 * one can fail an attempt. After 10 s, a state still at connecting is turned into a manual
	 * break with a disconnect and a 903 failure. Service discovery and the disconnect branches
	 * interrupt it early.
	 */
	private void chenckGattConnectState()
	{
		LogUtils.d("Jas","开始检查gatt连接情况");
		if(checkGattThread!=null)
		{
			LogUtils.d("Jas","检查gatt线程暂停："+checkGattThread.hashCode());
			checkGattThread.interrupt();
		}
		checkGattThread=new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtils.d("Jas","检查gatt线程创建："+checkGattThread.hashCode());
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					// An interrupt ends this watchdog: its attempt is over, or connect has already
					// set STATE_CONNECTING for the next attempt, which the next watchdog checks.
					return;
				}
				LogUtils.d("Jas","检查gatt线程准备执行："+checkGattThread.hashCode());
				if(connectState==STATE_CONNECTING)
				{
					LogUtils.d("Jas","检查gatt线程执行："+checkGattThread.hashCode());
					// Marked manual before disConnect so the resulting disconnect event is treated
					// as intentional rather than retried.
					connectState=STATE_BREAK_CONNECT_MANNUAL;
					LogUtils.d("Jas","56888");
					disConnect();
					setAllowCallBack(false);
					businessCallBack.onFail(903,null,null);
				}
			}
		});
		checkGattThread.start();
	}
	/**
	 * Does nothing when no handle exists. Otherwise it stops RSSI reads, records the last device,
	 * disconnects, waits 500 ms on the calling thread, closes the handle and clears the handle,
	 * device references and pairing retry count.
	 */
	public void disConnect()
	{
		if(mBluetoothGatt!=null)
		{
			isCheckRssiAble=false;
			// Called while DeviceManager still holds the connected device, which is cleared only
			// at the end of this method.
			DeviceManager.getInstance().setLastConnectDevice();
			mBluetoothGatt.disconnect();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Checked again because the handle is static and may be cleared by another thread
			// during the sleep.
			if(mBluetoothGatt!=null)
			{
				LogUtils.d("Jas", BusinessManager.getInstance().getCurrentTarget()+" "+mBluetoothGatt.hashCode()+"  GATT CLOSE============================");
				mBluetoothGatt.close();
			}
			mBluetoothGatt=null;
			connectDevice=null;
			bridgeDevice=null;
			DeviceManager.getInstance().setConnectDevice(null);
			detailPairRetryTimes=0;
		}
	}
	public void init(Context context)
	{
		mContext=context;
	}

	public void setOTATransSuccess(boolean otaTransSuccess) {
		this.otaTransSuccess = otaTransSuccess;
	}
	public boolean isOtaTransSuccess() {
		return otaTransSuccess;
	}

	/**
	 * Reconnects with the same GATT object rather than a new one, and restarts the watchdog so a
	 * reconnect that never completes is reported after 10 s.
	 */
	private void reconnectByGatt(BluetoothGatt gatt)
	{
		gatt.connect();
		connectState=STATE_CONNECTING;
		chenckGattConnectState();
	}

	/**
	 * Splits data with unmountData, looks up the mesh, brief and OTA services unless servicetype
	 * is data, and caches the characteristics and enables notifications only when all three
	 * services exist. It then writes each chunk without response on the shared pool, 50 ms apart;
	 * for example, 4 chunks take about 200 ms of pauses. A sendChar cached by an earlier call is
	 * still used when the lookup finds nothing.
	 */
	public void gattData(byte[] data)
	{
		if(mBluetoothGatt!=null)
		{
			final List<byte[]> sendBuffer=BLEPacketUtil.unmountData(data);
			if(servicetype!=SERVICETYPE_DATA)
			{
				RxService=mBluetoothGatt.getService(BLEUUID.MESH_SERVICE_UUID);
				briefService=mBluetoothGatt.getService(BLEUUID.BRIEF_SERVICE_UUID);
				otaService=mBluetoothGatt.getService(BLEUUID.OTA_SERVICE_UUID);
				if(RxService!=null&&briefService!=null&&otaService!=null)
				{
					notifyChar=RxService.getCharacteristic(BLEUUID.NOTIFY_DATA_UUID);
					briefChar=briefService.getCharacteristic(BLEUUID.BRIEF_SCAN_UUID);
					sendChar=RxService.getCharacteristic(BLEUUID.SEND_DATA_UUID);
					OTAChar=otaService.getCharacteristic(BLEUUID.OTA_DATA_UUID);
					// Enables local delivery of changes on these four characteristics to
					// onCharacteristicChanged.
					mBluetoothGatt.setCharacteristicNotification(sendChar,true);
					mBluetoothGatt.setCharacteristicNotification(notifyChar,true);
					mBluetoothGatt.setCharacteristicNotification(briefChar,true);
					mBluetoothGatt.setCharacteristicNotification(OTAChar,true);
				}
			}
			else
			{
				LogUtils.d("Jas","servicetype不正确");
			}
			// sendChar is shared and may come from an earlier call of this method or of
			// gattLightDemoData.
			if(sendChar!=null)
			{
				BLEApplication.getOPThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						for(byte[] b:sendBuffer)
						{
							sendChar.setValue(b);
							LogUtils.d("Jas","开始发送数据"+ByteUtil.byteToHexStringNoBlank(b));
							sendChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
							// Tested for each chunk because disConnect can clear the handle while
							// the loop runs; a skipped chunk still waits its 50 ms.
							if(mBluetoothGatt!=null&&sendChar!=null)
							{
								mBluetoothGatt.writeCharacteristic(sendChar);
							}
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
							}
						}
					}
				});
			}
			else
			{
				LogUtils.d("Jas","sendChar = null ");
			}
		}
		else
		{
			LogUtils.d("Jas","mBluetoothGatt = null ");
		}
	}

	/**
	 * Sends only while connected, through the light demo service, with 20 ms between chunks. It
	 * overwrites the shared RxService and sendChar fields that the other send methods also use.
	 */
	public void gattLightDemoData(byte[] data)
	{
		if(mBluetoothGatt!=null&&connectState==STATE_CONNECTED)
		{
			final List<byte[]> sendBuffer=BLEPacketUtil.unmountData(data);
			if(servicetype!=SERVICETYPE_DATA)
			{
				RxService=mBluetoothGatt.getService(BLEUUID.LIGHT_DEMO_SERVICE_UUID);
				if(RxService!=null)
				{
					sendChar=RxService.getCharacteristic(BLEUUID.LIGHT_DEMO_CHARA_UUID);
					mBluetoothGatt.setCharacteristicNotification(sendChar,true);
				}
			}
			// Proceeds when RxService is set by this lookup or one before it.
			if(RxService!=null)
			{
				BLEApplication.getOPThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						for(byte[] b:sendBuffer)
						{
							sendChar.setValue(b);
							sendChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
							mBluetoothGatt.writeCharacteristic(sendChar);
							try {
								Thread.sleep(20);
							} catch (InterruptedException e) {
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Unlike gattData, writes the whole payload as one unsplit value on the mesh send
	 * characteristic.
	 */
	public void gattInnoDemoData(final byte[] data)
	{
		if(mBluetoothGatt!=null&&connectState==STATE_CONNECTED)
		{
			if(servicetype!=SERVICETYPE_DATA)
			{
				RxService=mBluetoothGatt.getService(BLEUUID.MESH_SERVICE_UUID);
				if(RxService!=null)
				{
					sendChar=RxService.getCharacteristic(BLEUUID.SEND_DATA_UUID);
					mBluetoothGatt.setCharacteristicNotification(sendChar,true);
				}
			}
			if(RxService!=null)
			{
				BLEApplication.getOPThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						sendChar.setValue(data);
						sendChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
						mBluetoothGatt.writeCharacteristic(sendChar);
					}
				});
			}
		}
	}

	/**
	 * Works only while connected and when servicetype is not OTA. The packages are prepared first,
	 * then the firmware revision is read; readyToSendOta runs when that read completes. If either
	 * the OTA or the device information service is missing, nothing is sent and callBack is never
	 * called.
	 */
	public void gattOta(byte[] data,final IMsgCallBack callBack)
	{
		if(mBluetoothGatt!=null&&connectState==STATE_CONNECTED)
		{
			final List<byte[]> sendBuffer=BLEPacketUtil.unmountOTAData(data);
			if(servicetype!=SERVICETYPE_OTA)
			{
				otaService=mBluetoothGatt.getService(BLEUUID.OTA_SERVICE_UUID);
				deviceInfo=mBluetoothGatt.getService(BLEUUID.DEVICE_INFO_UUID);
				if(otaService!=null&&deviceInfo!=null)
				{
					OTAChar=otaService.getCharacteristic(BLEUUID.OTA_DATA_UUID);
					firmwareRevisionChar=deviceInfo.getCharacteristic(BLEUUID.FIRMWARE_REVISION_UUID);
					// the OTA transfer starts once the firmware revision has been read
					readCharacteristicCallBack=new IMsgCallBack() {
						@Override
						public void onSuccess(int code, String msg, List<?> objects) {
							readyToSendOta(callBack,sendBuffer);
						}

						@Override
						public void onFail(int code, String msg, List<?> objects) {

						}
					};
					// The read is asynchronous; the callback above is assigned first so it is in
					// place when onCharacteristicRead fires.
					mBluetoothGatt.readCharacteristic(firmwareRevisionChar);
					mBluetoothGatt.setCharacteristicNotification(OTAChar,true);
				}
				else
				{
					LogUtils.d("Jas","otaService is null");
				}
			}
		}
	}

	/**
	 * Runs from onCharacteristicRead once the revision is in. It picks the write type from the
	 * characteristic's properties and the pacing mode from the revision bytes, interrupts any
	 * earlier OTA thread, and starts a new one.
	 */
	private void readyToSendOta(final IMsgCallBack callBack,final List<byte[]> sendBuffer)
	{
		if(OTAChar!=null)
		{
			int properties=OTAChar.getProperties();
			LogUtils.d("Jas","properties = "+properties);
			// Bitmask test: properties 0x0C holds both write (0x08) and write-without-response
			// (0x04), and 0x0C & 0x04 equals 0x04, so writes go without response.
			if((properties&BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)==BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)
			{
				OTAChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			}
			else
			{
				OTAChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			}
			// byte 11 of the firmware revision selects the OTA send mode
			int value;
			// A null or shorter-than-12-byte value gives 0, which selects the 60 ms mode.
			if(firmwareRevisionChar.getValue()==null||firmwareRevisionChar.getValue().length<12)
			{
				value=0;
			}
			else
			{
				LogUtils.d("Jas","frim value: "+ByteUtil.byteToHexStringNoBlank(firmwareRevisionChar.getValue()));
				// Only a revision value of at least 12 bytes reaches here, since index 11 is read
				// directly.
				value=firmwareRevisionChar.getValue()[11];
			}
			LogUtils.d("Jas","ota方式  = "+value);
			// 0 selects 60 ms pacing and 49 the no-wait mode; any other value leaves otaSendType
			// as the previous run set it, initially 60 ms.
			if(value==0)
			{
				otaSendType=TYPE_OTA_60MS;
			}
			else if(value==49)
			{
				otaSendType=TYPE_OTA_NO_WAIT;
			}
			otaTransSuccess=false;
			if(otaThread!=null)
			{
				otaThread.interrupt();
			}
			otaThreadCanRun=true;
			otaThread=new Thread(new Runnable() {
				@Override
				public void run() {
					sendOtaPackageNum=0;
					if(otaThreadCanRun)
					{
						// In no-wait mode this thread sends only package 0; each later package is
						// sent from onCharacteristicWrite through the callback below.
						if(otaSendType==TYPE_OTA_NO_WAIT)
						{
							startTime=System.currentTimeMillis();
							// each successful write triggers the next package
							sendOtaPackage(sendOtaPackageNum,sendBuffer,callBack,new IMsgCallBack() {
								@Override
								public void onSuccess(int code, String msg, List<?> objects) {
									// The chain ends because sendOtaPackage clears
									// nextPackageCanWrightCallBack after the last package, so the
									// final write confirmation calls nothing.
									sendOtaPackageNum++;
									sendOtaPackage(sendOtaPackageNum,sendBuffer,callBack,this);
								}

								@Override
								public void onFail(int code, String msg, List<?> objects) {

								}
							});
						}
						else if(otaSendType==TYPE_OTA_60MS)
						{
							// Sends each package and then sleeps 60 ms, stopping on interrupt or
							// lost link. With 100 packages that is 6 s of sleeps plus the 2.3 s of
							// pauses sendOtaPackage adds before packages 0 and 1.
							for(int i=0;i<sendBuffer.size();i++)
							{
								sendOtaPackage(i,sendBuffer,callBack,null);
								try {
									Thread.sleep(60);
								} catch (InterruptedException e) {
									e.printStackTrace();
									return;
								}
								if(mBluetoothGatt==null||getConnectState()!=STATE_CONNECTED)
								{
									return;
								}
							}
						}
					}
				}
			});
			otaThread.start();
		}
		else
		{
			LogUtils.d("Jas","OTACHAR is null");
		}
	}

	/**
	 * Sets the package value, broadcasts progress, pauses before the first two packages, then
	 * writes. After the last package it reports success with 200. If the link is gone it tears
	 * everything down instead of writing.
	 */
	private void sendOtaPackage(int sendNum,List<byte[]> sendBuffer,IMsgCallBack callBack,IMsgCallBack nextPackageCanWriteCallBack)
	{
		if(sendNum==0)
		{
			// In 60 ms mode the hook passed is null, so onCharacteristicWrite starts nothing.
			nextPackageCanWrightCallBack=nextPackageCanWriteCallBack;
		}
		byte[] b=sendBuffer.get(sendNum);
		// Progress counts from 1: with 90 packages, sendNum 0 gives 1/90 for 1%, sendNum 30 gives
		// 31/90 for 34%, and sendNum 89 gives 100%.
		double percent=(double)(sendNum+1)/sendBuffer.size();
		OTAChar.setValue(b);
		if(mBluetoothGatt!=null&&getConnectState()==STATE_CONNECTED)
		{
			// Broadcasts only on every 30th package and the last, to limit broadcasts.
			if(sendNum%30==0||sendNum==sendBuffer.size()-1)
			{
				Intent intent=new Intent("OTA_TRANS_FIREWARE");
				intent.putExtra("progress",(int)(100.0*percent));
				BroadCastManager.getInstance().sendBroadCast(intent);
			}
			if(sendNum==0)
			{
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Restores the interrupt flag so the next 60 ms sleep in the send loop throws
					// at once and ends it.
					Thread.currentThread().interrupt();
				}
			}
			if(sendNum==1)
			{
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}
			}
			mBluetoothGatt.writeCharacteristic(OTAChar);
			if(sendNum==sendBuffer.size()-1)
			{
				long time=System.currentTimeMillis()-startTime;
				Log.d("Jas","包发完  回调 总用时："+time/1000.0+"秒");
				callBack.onSuccess(200,null,null);
				nextPackageCanWrightCallBack=null;
			}
		}
		else
		{
			LogUtils.d("Jas","12");
			// Marked manual first so the disconnect this causes is not retried; the OTA thread is
			// then interrupted and stopped.
			setGattConnectStateType(STATE_BREAK_CONNECT_MANNUAL);
			disConnect();
			otaThread.interrupt();
			otaThreadCanRun=false;
		}
	}

	/**
	 * One callback instance is reused for every connection made by connect.
	 */
	private IxvizoGattCallback ixvizoGattCallBack;
	class IxvizoGattCallback extends BluetoothGattCallback {
		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			super.onReadRemoteRssi(gatt, rssi, status);
				if(getInstance().getConnectState()==STATE_CONNECTED)
				{
					if(BLEApplication.getInstance().isAppOnForeground())
					{
						if(rssi<(int)SPUtils.get("rssi_down",-80)&&rssi<0)
						{
							rssiNotEnoughTimes++;
							if(rssiNotEnoughTimes>10)
							{
								rssiNotEnoughTimes=0;
								if(getInstance().getConnectState()!=STATE_CONNECTING)
								{
									LogUtils.d("Jas", "当前业务: " + BusinessManager.getInstance().getCurrentBusiness());
									if (BusinessManager.getInstance().isAllowProcessData() && getConnectState()==OPGATTAdapter.STATE_CONNECTED) {
										// Marked manual before connectNewNet so a disconnect that
										// follows goes to the manual branch instead of the retry
										// logic.
										setGattConnectStateType(OPGATTAdapter.STATE_BREAK_CONNECT_MANNUAL);
										BusinessManager.getInstance().connectNewNet(businessCallBack, false);
									}
								}
							}
						}
						else {
							rssiNotEnoughTimes=0;
						}
					}
				}
			}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			LogUtils.d("Jas",characteristic.getUuid().toString()+" GATT写入:"+ ByteUtil.byteToHexStringNoBlank(characteristic.getValue()));
			if(otaSendType==TYPE_OTA_NO_WAIT)
			{
				if(nextPackageCanWrightCallBack!=null)
				{
					if(status==BluetoothGatt.GATT_SUCCESS)
					{
						nextPackageCanWrightCallBack.onSuccess(200,null,null);
					}
					else
					{
						LogUtils.d("Jas","gatt 状态异常："+status);
					}
				}
			}
		}

		@Override
			public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
				super.onCharacteristicRead(gatt, characteristic, status);
				if(characteristic.getUuid().toString().equalsIgnoreCase(BLEUUID.FIRMWARE_REVISION_UUID.toString()))
				{
					LogUtils.d("Jas","读到firmwareRevisionChar");
					firmwareRevisionChar=characteristic;
					if(readCharacteristicCallBack!=null)
					{
						readCharacteristicCallBack.onSuccess(200,null,null);
						readCharacteristicCallBack=null;
					}
				}
		}

		@Override
			public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
				super.onCharacteristicChanged(gatt, characteristic);
				UUID uuid=characteristic.getUuid();
				byte[] data=characteristic.getValue();
				if(uuid.toString().equalsIgnoreCase(BLEUUID.NOTIFY_DATA_UUID.toString()))
				{
					LogUtils.d("Jas",uuid.toString()+" 收到设备返回源数据 "+ByteUtil.byteToHexStringNoBlank(data));
					BLEReceiver.getInstance().processNotifyPacket(data);
				}
				else if(uuid.toString().equalsIgnoreCase(BLEUUID.BRIEF_SCAN_UUID.toString()))
				{
					LogUtils.d("Jas",uuid.toString()+" 收到设备返回源数据 "+ByteUtil.byteToHexStringNoBlank(data));
					BLEReceiver.getInstance().processBriefScanPacket(data);
				}
				else
				{
					byte[] alldata=BLEPacketUtil.readData(data);
					synchronized (OPGATTAdapter.class){
						if(alldata!=null)
						{
							LogUtils.d("Jas",uuid.toString()+" 收到设备返回源数据 "+ByteUtil.byteToHexStringNoBlank(data));
							BLEReceiver.getInstance().ProcessBLEPacket(alldata);
						}
					}

				}
		}

		@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				super.onServicesDiscovered(gatt, status);
				if(status==BluetoothGatt.GATT_SUCCESS)
				{
					connectState=STATE_CONNECTED;
					LogUtils.d("Jas","Service服务发现");
					if(connectGattCallBack!=null)
					{
						checkGattThread.interrupt();
						connectGattCallBack.onSuccess(200,null,null);
						connectGattCallBack=null;
						DeviceManager.getInstance().setLastConnectDevice();
					}
				}
		}
		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			super.onMtuChanged(gatt, mtu, status);
			Log.d("Jas", "onMtuChanged: mtu = " + mtu);
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			LogUtils.d("Jas","GATT连接状态改变 "+gatt.hashCode()+" newState: "+newState);
			if(newState==BluetoothGatt.STATE_CONNECTED)
			{
				LogUtils.d("Jas","GATT连接成功:"+gatt.hashCode());
				if(connectState==STATE_CONNECTED)
				{
					return;
				}
				else {
					DeviceManager.getInstance().setConnectDevice(bridgeDevice);
					gatt.discoverServices();
					isCheckRssiAble=true;
				}
			}
			else
			{
				Intent intent=new Intent("GATT_DISCONNECT");
				BroadCastManager.getInstance().sendBroadCast(intent);
				if(connectState==STATE_BREAK_CONNECT_MANNUAL)
				{
					// An intended disconnect only records the last device and stops the watchdog.
					LogUtils.d("Jas","GATT主动断连");
					DeviceManager.getInstance().setLastConnectDevice();
					checkGattThread.interrupt();
				}
				else if(connectState==STATE_BREAK_READY_FOR_DETAIL_SEARCH)
				{
					// Stops the watchdog, blocks this callback for 2 s, tears down, then pairs a
					// new BridgeDevice built from the last device's mac, cls and sku. On success
					// it starts a quick detail search. Pairing failures retry with the stored
					// newpwd: failures 1 and 2 retry, and failure 3 reports 907 once and
					// disconnects.
					checkGattThread.interrupt();
					LogUtils.d("Jas","GATT断连准备详细搜索");
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					disConnect();
					final BridgeDevice bridgeDeviceForSearch=new BridgeDevice();
					BusinessManager.getInstance().setCurrentBusiness(4);
					Intent intentForBusinessChange=new Intent("BUSINESS_CHANGE");
					BroadCastManager.getInstance().sendBroadCast(intentForBusinessChange);
					BusinessManager.getInstance().setNetType(1);
					bridgeDeviceForSearch.setMac(DeviceManager.getInstance().getLastConnectedDevice().getMac());
					bridgeDeviceForSearch.setCls(DeviceManager.getInstance().getLastConnectedDevice().getCls());
					bridgeDeviceForSearch.setSku(DeviceManager.getInstance().getLastConnectedDevice().getSku());
					bridgeDeviceForSearch.pair(new IMsgCallBack() {
						@Override
						public void onSuccess(int code, String msg, List<?> data) {
							LogUtils.d("Jas","详细搜索登录成功");
							Intent intent=new Intent("LOG_GET");
							intent.putExtra("log","详细搜索登录成功");
							BroadCastManager.getInstance().sendBroadCast(intent);
							bridgeDeviceForSearch.setNowSendDetailDeviceNum(0);
							bridgeDeviceForSearch.setDetailSearchFailTimes(0);
							detailPairRetryTimes=0;
							bridgeDeviceForSearch.detailSearchQuick(true,null);
						}

						@Override
						public void onFail(int code, String msg, List<?> data) {
							detailPairRetryTimes++;
							if(detailPairRetryTimes<3)
							{
								LogUtils.d("Jas","详细搜索登录失败，重试 detailPairRetryTimes："+detailPairRetryTimes);
								String pwd= (String) SPUtils.get("newpwd", "");
								BusinessManager.getInstance().setPsd(pwd);
								bridgeDeviceForSearch.pair(this);
							}
							else {
								if(isAllowCallBack())
								{
									setAllowCallBack(false);
									businessCallBack.onFail(907,msg,data);
								}
								setGattConnectStateType(OPGATTAdapter.STATE_BREAK_CONNECT_MANNUAL);
								LogUtils.d("Jas","3");
								disConnect();
							}
						}
					});

				}
				else
				{
					LogUtils.d("Jas","GATT意外断连 "+status);
					// Re-armed so a successful rediscovery reports to the original connect caller
					// again.
					connectGattCallBack=tempConnectGattCallBack;
					// In the background there is no retry: the link is dropped and 903 is reported
					// once.
					if(!(BLEApplication.getInstance().isAppOnForeground()))
					{
						connectState=STATE_BREAK_CONNECT_MANNUAL;
						checkGattThread.interrupt();
						disConnect();
						if(isAllowCallBack())
						{
							if(businessCallBack!=null)
							{
								LogUtils.d("Jas","app在后台，允许回调");
								setAllowCallBack(false);
								businessCallBack.onFail(903,null,null);
							}
						}
					}
					else
					{
						// A manual state here means a teardown already began, so only other states
						// retry.
						if(connectState!=STATE_BREAK_CONNECT_MANNUAL)
						{
							connectState=STATE_BREAK_CONNECT_ACCIDENT;
							checkGattThread.interrupt();
							gatt.discoverServices();
							if(BusinessManager.getInstance().getCurrentTarget()!=10&&BusinessManager.getInstance().getCurrentTarget()!=11)
							{
								// Business 4 re-pairs on the first two drops since connect: count
								// 1 and 2 re-pair, count 3 reports 903. Re-pair failures follow
								// the three-attempt rule with 907, and a missing last device
								// reports 903 at once.
								if(BusinessManager.getInstance().getCurrentBusiness()==4)
								{
									LogUtils.d("Jas","详细搜索断连");
									retryGattTimes++;
									if(retryGattTimes<3)
									{
										detailPairRetryTimes=0;
										setGattConnectStateType(OPGATTAdapter.STATE_BREAK_CONNECT_MANNUAL);
										final BridgeDevice bridgeDeviceForSearch=new BridgeDevice();
										BusinessManager.getInstance().setCurrentBusiness(4);
										Intent intentForBusinessChange=new Intent("BUSINESS_CHANGE");
										BroadCastManager.getInstance().sendBroadCast(intentForBusinessChange);
										if(DeviceManager.getInstance().getLastConnectedDevice()!=null)
										{
											bridgeDeviceForSearch.setMac(DeviceManager.getInstance().getLastConnectedDevice().getMac());
											bridgeDeviceForSearch.setCls(DeviceManager.getInstance().getLastConnectedDevice().getCls());
											bridgeDeviceForSearch.setSku(DeviceManager.getInstance().getLastConnectedDevice().getSku());
											disConnect();
											bridgeDeviceForSearch.pair(new IMsgCallBack() {
												@Override
												public void onSuccess(int code, String msg, List<?> data) {
													LogUtils.d("Jas","详细搜索重新登录成功");
													bridgeDeviceForSearch.setNowSendDetailDeviceNum(0);
													bridgeDeviceForSearch.setDetailSearchFailTimes(0);
													detailPairRetryTimes=0;
													bridgeDeviceForSearch.detailSearchQuick(true,null);
												}

												@Override
												public void onFail(int code, String msg, List<?> data) {
													detailPairRetryTimes++;
													if(detailPairRetryTimes<3)
													{
														LogUtils.d("Jas","详细搜索重新登录失败，重试 detailPairRetryTimes："+detailPairRetryTimes);
														String pwd= (String) SPUtils.get("newpwd", "");
														BusinessManager.getInstance().setPsd(pwd);
														bridgeDeviceForSearch.pair(this);
													}
													else {
														detailPairRetryTimes=0;
														if(isAllowCallBack())
														{
															if(businessCallBack!=null)
															{
																setAllowCallBack(false);
																businessCallBack.onFail(907,null,null);
															}
														}
														LogUtils.d("Jas","8");
														setGattConnectStateType(OPGATTAdapter.STATE_BREAK_CONNECT_MANNUAL);
														disConnect();

													}

												}
											});
										}
										else
										{
											if(isAllowCallBack())
											{
												if(businessCallBack!=null)
												{
													setAllowCallBack(false);
													businessCallBack.onFail(903,null,null);
												}
											}
											LogUtils.d("Jas","9");
											setGattConnectStateType(OPGATTAdapter.STATE_BREAK_CONNECT_MANNUAL);
											disConnect();
										}
									}
									else {
										if(isAllowCallBack())
										{
											if(businessCallBack!=null)
											{
												setAllowCallBack(false);
												businessCallBack.onFail(903,null,null);
											}
										}
										LogUtils.d("Jas","122");
										setGattConnectStateType(OPGATTAdapter.STATE_BREAK_CONNECT_MANNUAL);
										disConnect();
									}
								}
								else
								{
									// Both net-type branches act alike apart from log text: the
									// first drop since connect (count 1) reconnects with the same
									// handle, and any later one reports 903 once and disconnects.
									testRetryGattTimes++;
									retryGattTimes++;
									LogUtils.d("Jas","GATT重连");
									if(BusinessManager.getInstance().getNetType()==1)
									{
										if(retryGattTimes==1)
										{
											LogUtils.d("Jas","直接重连888");
											reconnectByGatt(gatt);
										}
										else {
											if(isAllowCallBack())
											{
												if(businessCallBack!=null)
												{
													setAllowCallBack(false);
													businessCallBack.onFail(903,null,null);
												}
											}
											LogUtils.d("Jas","131422");
											setGattConnectStateType(OPGATTAdapter.STATE_BREAK_CONNECT_MANNUAL);
											disConnect();
										}
									}
									else
									{
										if(retryGattTimes==1)
										{
											LogUtils.d("Jas","直接重连999");
											reconnectByGatt(gatt);
										}
										else {
											if(isAllowCallBack())
											{
												if(businessCallBack!=null)
												{
													setAllowCallBack(false);
													businessCallBack.onFail(903,null,null);
												}
											}
											LogUtils.d("Jas","13113422");
											setGattConnectStateType(STATE_BREAK_CONNECT_MANNUAL);
											disConnect();
										}
									}
								}
							}
							else if(BusinessManager.getInstance().getCurrentBusiness()!=9&&
									BusinessManager.getInstance().getCurrentBusiness()!=10&&
									BusinessManager.getInstance().getCurrentBusiness()!=12)
							{
								// No retry for these businesses: business 8 reports 912 when the
								// target is 10 and 911 otherwise; others report 903 with the
								// business number as the message.
								if(BusinessManager.getInstance().getCurrentBusiness()==8)
								{
									retryGattTimes=0;
									LogUtils.d("Jas","21");
									connectState=STATE_BREAK_CONNECT_MANNUAL;
									disConnect();
									setAllowCallBack(false);
									LogUtils.d("Jas","businessCallBack 回调 "+businessCallBack.hashCode());
									businessCallBack.onFail(BusinessManager.getInstance().getCurrentTarget()==10?912:911,null,null);
								}
								else
								{
									retryGattTimes=0;
									LogUtils.d("Jas","5");
									connectState=STATE_BREAK_CONNECT_MANNUAL;
									disConnect();
									setAllowCallBack(false);
									businessCallBack.onFail(903,BusinessManager.getInstance().getCurrentBusiness()+"",null);
								}
							}
							else
							{
								// Businesses 9, 10 and 12 get one reconnect on the first drop; any
								// later drop reports 903 once and disconnects.
								retryGattTimes++;
								if(retryGattTimes==1)
								{
									LogUtils.d("Jas","直接重连777");
									reconnectByGatt(gatt);
								}
								else {
									if(isAllowCallBack())
									{
										if(businessCallBack!=null)
										{
											setAllowCallBack(false);
											businessCallBack.onFail(903,null,null);
										}
									}
									LogUtils.d("Jas","778");
									setGattConnectStateType(OPGATTAdapter.STATE_BREAK_CONNECT_MANNUAL);
									disConnect();
								}
							}
						}
					}

				}
		}

		}
	}
}
