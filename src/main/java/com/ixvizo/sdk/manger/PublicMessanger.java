/*
 * Sends two fixed commands. One is a brief/search query sent through FastPacketUtil.fastDataForTL
 * to one device with a 3000 ms wait. The other is a four-byte key broadcast with no callback.
 */
package com.ixvizo.sdk.manger;

import com.ixvizo.sdk.bleinterface.IMsgCallBack;
import com.ixvizo.sdk.device.BridgeDevice;
import com.ixvizo.sdk.util.ByteUtil;
import com.ixvizo.sdk.util.FastPacketUtil;
import com.ixvizo.sdk.util.LogUtils;

public class PublicMessanger {
	public PublicMessanger() {
	}

	/**
	 * 简单模式和搜索模式查询
	 * 
	 * @param dev
	 *            目标设备
	 * @param callback
	 *            回调消息
	 */
	public void SEND_BRIEFSEARCH(BridgeDevice dev, IMsgCallBack callback) {
		IMsgCallBack mycall = callback;
		byte[] mydata = null;
		FastPacketUtil.fastDataForTL(dev, 0, null, true, (short) 513, mydata, 3000, mycall);
	}

	/**
	 * 发送更换管理员加密密钥
	 */
	public void SEND_CHANGEADD(String psw) {
		int SendLenth = 0;
		SendLenth += 4;

		int pos = 0;
		byte[] mybyte = new byte[SendLenth];

		byte[] passWord = ByteUtil.StringTobyte(psw);

		// Takes only the first four bytes of ByteUtil.StringTobyte(psw). A shorter array makes
		// System.arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(passWord, 0, mybyte, pos, 4);
		LogUtils.d("Jas", "设定密钥");

		// 广播命令并附带数据
		FastPacketUtil.FastData_Broadcast((short) 545, mybyte, 3000, null);
	}
}
