/*
 * A commercial light that adds fade on/off and fade time as smart parameters. It sends them with
 * setAllSmartParam and reads them back in dealSmartParam. The send methods and dealSmartParam drop
 * the 4-byte version (kvv false) only for the SKU_BLE_COMMERCIAL_MIN_1_LIGHT SKU below
 * VERSION_BACK_KVV.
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

public class LightCommercialMin1 extends Light implements  IMethod_Settings , IMethod_GradualChange{
		
	protected static final byte KEY_SMART_PARAM_GRADUAL_CHANGE_ENABLE = -128;
	protected static final byte KEY_SMART_PARAM_GRADUAL_CHANGE_TIME = -127;
	
	public LightCommercialMin1() {
		// The loop count in dealSmartParam comes from this array: two records, enable then time.
		SUPPORT_SMART_PARAM_KEYS = new byte[]{KEY_SMART_PARAM_GRADUAL_CHANGE_ENABLE,KEY_SMART_PARAM_GRADUAL_CHANGE_TIME};
	}

	@Override
	public void setDeviceDefaultName() {
		deviceName = BLEApplication.getInstance().getString(R.string.lamp);
	}
	
	@Override
	public String getDefaultName() {
		return BLEApplication.getInstance().getString(R.string.lamp);
	}

	@Override
	public void sendGradualChangeEnable(final boolean enable, final IMsgCallBack callBack) {
		LogUtils.d("Jas", "开始渐变开关设定，使用智能设备参数接口: "+enable);
		int[] keys = {KEY_SMART_PARAM_GRADUAL_CHANGE_ENABLE};
		int[] values = {enable?1:0};
		// 1-byte value for the flag. The time setter uses 2 bytes.
		int [] valuesLength = {1};
		boolean kvv = true;
		if (getProductSku() == SKUUtil.SKU_BLE_COMMERCIAL_MIN_1_LIGHT) {
			if (getVersion() >= VERSION_BACK_KVV) {
				kvv = true;
			}else {
				kvv = false;
			}
		}
		setAllSmartParam(keys, values, valuesLength,kvv,callBack);
	}

	@Override
	public void sendGradualChangeTime(int time, final IMsgCallBack callBack) {
		LogUtils.d("Jas", "开始渐变延时设定，使用智能设备参数接口: "+time);
		int[] keys = {KEY_SMART_PARAM_GRADUAL_CHANGE_TIME};
		int[] values = {time};
		int [] valuesLength = {2};
		boolean kvv = true;
		if (getProductSku() == SKUUtil.SKU_BLE_COMMERCIAL_MIN_1_LIGHT) {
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
		// Each pass strips one record: key, value (1 byte for enable, 2 for time), plus 4 version
		// bytes when kvv. With kvv, 13 bytes become 7 and then 0.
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
					int value = ByteUtil.byteToShortNew(body,1,2);
					fadeChangeTime = value;
					LogUtils.d("Jas", "fadeChangeTime = "+fadeChangeTime);
				}
				break;
			}
			boolean kvv = true;
			if (getProductSku() == SKUUtil.SKU_BLE_COMMERCIAL_MIN_1_LIGHT) {//商用灯只有固件版本大于等于4250才有4个字节版本号
				if (getVersion() >= VERSION_BACK_KVV) {
					kvv = true;
				}else {
					kvv = false;
				}
			}
			// An unknown key skips only the key byte and the version bytes.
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
