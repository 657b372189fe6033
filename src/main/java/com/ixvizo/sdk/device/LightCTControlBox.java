/*
 * Models a colour-temperature control box on top of Light. processNotify reads brightness, colour
 * temperature and a power/state byte from each notify packet, and setNotifyInfo copies colour
 * temperature from another device object. The fade flag and fade time are written through
 * setAllSmartParam and read back in dealSmartParam. All three of those methods choose the same kvv
 * flag: for the control-box SKU it is true only from firmware VERSION_BACK_KVV upward, and for any
 * other SKU it stays true.
 */
package com.ixvizo.sdk.device;

import com.ixvizo.sdk.R;
import com.ixvizo.sdk.application.BLEApplication;
import com.ixvizo.sdk.bleinterface.IMethod_GradualChange;
import com.ixvizo.sdk.bleinterface.IMethod_Settings;
import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.util.ByteUtil;
import com.ixvizo.sdk.util.LogUtils;
import com.ixvizo.sdk.util.SKUUtil;

public class LightCTControlBox extends Light implements Warm , IMethod_Settings , IMethod_GradualChange{
	@Override
	public void setDeviceDefaultName() {
		deviceName = BLEApplication.getInstance().getString(R.string.ct_box);
	}
	@Override
	public String getDefaultName() {
		return BLEApplication.getInstance().getString(R.string.ct_box);
	}

	/**
	 * Raw state codes from the notify byte. isStateNormal treats 0 up to 0xFA, and also 255, as
	 * normal, so all four of these count as abnormal.
	 */
	public static final int STATE_SHORT = 0xFC;
	public static final int STATE_OPEN = 0xFD;
	public static final int STATE_FAULT = 0xFE;
	public static final int STATE_END_OF_LIFE = 0xFB;


	/**
	 * Byte offsets into the notify packet. Offsets 0 to 5 are left to super.processNotify.
	 */
	private static final int POS_NOTIFY_BRIGHT = 6;
	private static final int POS_NOTIFY_CCT = 7;
	private static final int POS_NOTIFY_POWER_STATE = 9;
	
	/**
	 * Smart-parameter keys as signed bytes, so -128 is 0x80 and -127 is 0x81. Because
	 * dealSmartParam sign-extends body[0] to an int, the switch still matches these cases.
	 */
	protected static final byte KEY_SMART_PARAM_GRADUAL_CHANGE_ENABLE = -128;
	protected static final byte KEY_SMART_PARAM_GRADUAL_CHANGE_TIME = -127;
	
	public LightCTControlBox() {
		// dealSmartParam makes one pass per entry in this array, so here it parses two records.
		SUPPORT_SMART_PARAM_KEYS = new byte[]{KEY_SMART_PARAM_GRADUAL_CHANGE_ENABLE,KEY_SMART_PARAM_GRADUAL_CHANGE_TIME};
	}

	@Override
	public void processNotify(byte[] data) {
		super.processNotify(data);
		bright = ByteUtil.byteToShort(data[POS_NOTIFY_BRIGHT]);
		cct = ByteUtil.byteToShort(data, POS_NOTIFY_CCT);

		//power
		short power = ByteUtil.byteToShort(data[POS_NOTIFY_POWER_STATE]);
		// Values outside 0..250 are treated as invalid and reported as 0, so a reading of 251
		// shows as 0.
		if (power < 0 || power > 250) {
			//无效值
			power = 0;
		}
		instantaneousPower = power;
		LogUtils.d("Jas", getMac()+" 色温控制盒 瞬时功率：" +instantaneousPower);
		
		// state comes from the same byte as power but is not clamped, so isStateNormal sees raw
		// codes such as 0xFC.
		state = ByteUtil.byteToShort(data[POS_NOTIFY_POWER_STATE]);
	}
	
	
	@Override
	public void setNotifyInfo(BaseControlDevice notifyDevice) {
		super.setNotifyInfo(notifyDevice);
		// Colour temperature is copied only when the source is also a control box. Any other
		// source keeps the base-class copy only.
		if (notifyDevice instanceof LightCTControlBox) {
			cct = ((LightCTControlBox) notifyDevice).getCct();
		}
	}
	
	/**
	 * Examples: 0xFA is normal, 0xFB to 0xFE are not, and 0xFF (255) is normal again.
	 */
	public boolean isStateNormal() {
		return ( state>=0 && state<STATE_END_OF_LIFE) || state == 255;
	}
	
	@Override
	public void sendGradualChangeEnable(final boolean enable, final IMsgCallBack callBack) {
		LogUtils.d("Jas", "开始渐变开关设定，使用智能设备参数接口: "+enable);
		int[] keys = {KEY_SMART_PARAM_GRADUAL_CHANGE_ENABLE};
		int[] values = {enable?1:0};
		int [] valuesLength = {1};
		boolean kvv = true;
		// Older control-box firmware replies without the 4-byte version, so the record format has
		// to match what the device sends back.
		if (getProductSku() == SKUUtil.SKU_BLE_CCT_CONTROL_BOX) {
			if (getVersion() >= VERSION_BACK_KVV) {
				kvv = true;
			}else {
				kvv = false;
			}
		}
		// valuesLength gives the byte width of each value: 1 for the on/off flag.
		setAllSmartParam(keys, values, valuesLength,kvv,callBack);
	}


	@Override
	public void sendGradualChangeTime(int time, final IMsgCallBack callBack) {
		LogUtils.d("Jas", "开始渐变延时设定，使用智能设备参数接口: "+time);
		int[] keys = {KEY_SMART_PARAM_GRADUAL_CHANGE_TIME};
		int[] values = {time};
		// The fade time is sent as a 2-byte value.
		int [] valuesLength = {2};
		boolean kvv = true;
		if (getProductSku() == SKUUtil.SKU_BLE_CCT_CONTROL_BOX) {
			if (getVersion() >= VERSION_BACK_KVV) {
				kvv = true;
			}else {
				kvv = false;
			}
		}
		setAllSmartParam(keys, values, valuesLength,kvv,callBack);
	}

	
	
	@Override
	public void dealSmartParam(byte[] body) {
		// Each pass consumes one record from the front of body: 1 key byte, the value bytes, then
		// 4 version bytes when kvv is set. Example with kvv: an enable record (1+1+4 = 6 bytes)
		// followed by a time record (1+2+4 = 7 bytes) shrinks a 13-byte body to 7 bytes and then
		// to 0. The body must hold a full record for each key.
		for(int i = 0; i < SUPPORT_SMART_PARAM_KEYS.length; i++) {
			LogUtils.d("Jas", "body = "+ByteUtil.byteToHexStringNoBlank(body));
			int valueLength = 0;
			int key = body[0];
			switch (key) {
				case KEY_SMART_PARAM_GRADUAL_CHANGE_ENABLE:
				{
					valueLength = 1;
					int value = body[1];
					fadeEnable = (value == 1);
					LogUtils.d("Jas", "fadeEnable = "+fadeEnable);
				}
				break;
				case KEY_SMART_PARAM_GRADUAL_CHANGE_TIME:
				{
					valueLength = 2;
					// Reads the two value bytes that follow the key.
					int value = ByteUtil.byteToShortNew(body,1,2);
					fadeChangeTime = value;
					LogUtils.d("Jas", "fadeChangeTime = "+fadeChangeTime);
				}
				break;
			}
			boolean kvv = true;
			if (getProductSku() == SKUUtil.SKU_BLE_CCT_CONTROL_BOX) {//该型号只有固件版本大于等于4250才有4个字节版本号
				if (getVersion() >= VERSION_BACK_KVV) {
					kvv = true;
				}else {
					kvv = false;
				}
			}
			// An unknown key leaves valueLength at 0, so only the key byte and the version bytes
			// are skipped.
			int versionLength = 0;
			if (kvv) { //带4个字节的版本号
				versionLength = 4;
			}
			byte[] newBody = new byte[body.length - 1 - valueLength -versionLength];
			System.arraycopy(body, 1+valueLength + versionLength, newBody, 0, body.length - 1 - valueLength - versionLength);
			body = newBody;
		}
	}
}
