/*
 * Describes the byte layout of a BLE message and builds one. The message is an 11-byte header
 * holding addresses, transaction number, length, group number and message type, followed by an
 * optional parameter block. Header offsets index the packet, request offsets starting at 0 index
 * the parameter block, and report offsets of 11 land on the first byte after the header. Callers
 * fill the header through the setters, attach parameters, then call getWholePacket for the joined
 * bytes.
 */
package com.ixvizo.sdk.model;

import com.ixvizo.sdk.util.ByteUtil;

public class BLEProtocal {
	public static final int LENGTH_U8INT = 1;
	public static final int LENGTH_U16INT = 2;
	public static final int LENGTH_U24INT = 3;
	public static final int LENGTH_U32INT = 4;
	public static final int LENGTH_U40INT = 5;
	public static final int LENGTH_U48INT = 6;
	public static final int LENGTH_MAC = 6;
	public static final int ADDR_APP = 0x0000;
	public static final int ADDR_BROADCAST = 0xffff;
	public static final String REGTYPE_EMAIL="8";
	
	/**
	 * Header size: the parameter block always begins at this offset, which is why POS_PARAMETERS
	 * and the many report positions equal 11.
	 */
	public final static int LENGTH_HEAD=11;

	public final static int POS_SRC_ADDR = 0;


	/**
	 * These offsets reach past the 11-byte header (up to 17), so they index packets that carry a
	 * body, not the head array alone.
	 */
	public final static int POS_TL_TLCOMMAND = 7;
	public final static int POS_TL_TRANS_NO = 10;
	public final static int POS_TL_MSGTYPE = 11;
	public final static int POS_TL_BRIEF_MAC = 13;
	public final static int POS_TL_ADD_QUIT_GROUP = 13;

	public final static int POS_TL_DETAIL_CLASS = 13;
	public final static int POS_TL_DETAIL_SKU = 15;
	public final static int POS_TL_DETAIL_VERSION = 17;

	public final static int POS_TL_SHORT_ID = 12;
	public final static int POS_FLAG_DATA = 2;
	public final static int POS_SHORT_NAME_LENGTH = 3;

	/**
	 * Addresses, group number and message type take two bytes each (2-3, 7-8, 9-10), and the
	 * transaction numbers and length take one byte each. The setters below write exactly these
	 * slices.
	 */
	public final static int POS_DST_ADDR = 2;
	public final static int POS_SRC_TRANS_NO = 4;
	public final static int POS_DST_TRANS_NO = 5;
	public final static int POS_MSG_LENGTH = 6;
	public final static int POS_GP_NO = 7;
	public final static int POS_MSG_TYPE = 9;
	public final static int POS_PARAMETERS = 11;

	public final static int TRANS_NO_NONE = 0x00;

	public final static int OPCODE_SUCCESS = 0x00;
	public final static int OPCODE_NOT_WORK = 0x02;

	public final static int LENGTH_ADD_GRP_REQ=2;
	public final static int POS_ADD_GRP_REQ_GROUP_NO=0;

	public final static int LENGTH_DEL_GRP_REQ=2;
	public final static int POS_DEL_GRP_REQ_GROUP_NO=0;

	public final static int POS_IDENTIFY_STATE=0;

	/**
	 * From here on, request offsets index the parameter block. For example, an RGB set request is
	 * red, green and blue at 0, 1 and 2; once it is appended after the header, red sits at packet
	 * byte 11.
	 */
	public final static int POS_RGB_SET_REQ_RED_COLOR=0;
	public final static int POS_RGB_SET_REQ_GREEN_COLOR=1;
	public final static int POS_RGB_SET_REQ_BLUE_COLOR=2;
	public final static int LENGTH_RGB_SET_REQ=3;

	/**
	 * Step time takes one byte here, since red follows at 3, while in the CCT step below it spans
	 * bytes 2-3.
	 */
	public final static int POS_RGB_STEP_REQ_CTRLTYPE=0;
	public final static int POS_RGB_STEP_REQ_STEP_NUM=1;
	public final static int POS_RGB_STEP_REQ_STEP_TIME=2;
	public final static int POS_RGB_STEP_REQ_REDCOLOR=3;
	public final static int POS_RGB_STEP_REQ_GREENCOLOR=4;
	public final static int POS_RGB_STEP_REQ_BLUECOLOR=5;
	public final static int LENGTH_RGB_STEP_REQ=6;


	/**
	 * Step time spans bytes 2-3 and the CCT value bytes 4-5, which gives the length of 6.
	 */
	public final static int POS_CCT_STEP_REQ_CTRLTYPE=0;
	public final static int POS_CCT_STEP_REQ_STEP_NUM=1;
	public final static int POS_CCT_STEP_REQ_STEP_TIME=2;
	public final static int POS_CCT_STEP_REQ_CCT=4;
	public final static int LENGTH_CCT_STEP_REQ = 6;

	/**
	 * Class, SKU and version take two bytes each: 0-1, 2-3 and 4-5.
	 */
	public final static int POS_OTA_PRODUCT_CLASS = 0;
	public final static int POS_OTA_PRODUCT_SKU = 2;
	public final static int POS_OTA_VERSION = 4;
	public final static int LENGTH_OTA_REQ = 6;

	public final static int POS_NET_CONF_REQ_BRIDGETIMES = 0;
	public final static int POS_NET_CONF_REQ_NOTIFYTIME = 1;
	public final static int POS_NET_CONF_REQ_BEACONTIME = 2;
	public final static int LENGTH_NET_CONF_REQ = 3;

	/**
	 * Reply offsets count from the start of the packet, so they are the request offsets 0, 1 and 2
	 * shifted by the 11-byte header.
	 */
	public final static int POS_NET_CONF_RES_BRIDGETIMES = 11;
	public final static int POS_NET_CONF_RES_NOTIFYTIME = 12;
	public final static int POS_NET_CONF_RES_BEACONTIME = 13;


	/**
	 * The daylight threshold spans bytes 2-3, which makes the request 4 bytes long.
	 */
	public final static int POS_LDR_SENSOR_PARA_REQ_WORKMODE = 0;
	public final static int POS_LDR_SENSOR_PARA_REQ_RATE = 1;
	public final static int POS_LDR_SENSOR_PARA_REQ_DAYLIGHT_THRESHOLD = 2;
	public final static int LENGTH_LDR_SENSOR_PARA_REQ = 4;

	public final static int POS_PIR_SENSOR_PARA_REQ_WORKMODE = 0;
	public final static int POS_PIR_SENSOR_PARA_REQ_DELAY_TIME = 1;
	public final static int LENGTH_PIR_SENSOR_PARA_REQ = 3;


	public final static int POS_IFTTT_RULE_INST_ID = 1;
	public final static int LENGTH_IFTTT_STATE_SETTING_REQ = 3;

	public final static int POS_IFTTT_STATE_SETTING_REQ_RULE_ID = 0;
	public final static int POS_IFTTT_STATE_SETTING_REQ_RULE_ATTR = 2;


	public final static int POS_IFTTT_STATE_QUERY_ITEM_REQ_RULE_ID = 0;
	public final static int LENGTH_IFTTT_STATE_QUERY_ITEM_REQ = 2;

	public final static int POS_IFTTT_STATE_QUERY_ITEM_RES_RULE_TMP_ID = 0;
	public final static int POS_IFTTT_STATE_QUERY_ITEM_RES_RULE_ATTR = 1;


	public final static int POS_IFTTT_STATE_QUERY_ALL_RES_RULE_NUM = 0;
	public final static int POS_IFTTT_STATE_QUERY_ALL_RES_RULE_ID = 1;
	public final static int POS_IFTTT_STATE_QUERY_ALL_RES_RULE_TEMP1_ID = 3;
	public final static int POS_IFTTT_STATE_QUERY_ALL_RES_RULE_ATTR = 5;

	/**
	 * The rule id spans bytes 0-3 and the state byte follows at 4, which gives the 5-byte length.
	 */
	public final static int POS_ENABLE_DISABLE_IFTTT_RULE_ID = 0;
	public final static int POS_ENABLE_DISABLE_IFTTT_STATE = 4;
	public final static int LENGTH_ENABLE_DISABLE_IFTTT_REQ = 5;

	public final static int POS_BRIGHT_REPORT_BRIGHT = 11;
	public final static int	POS_BRIGHT_STEP_CTRLTYPE = 0;
	public final static int	POS_BRIGHT_STEP_STEP_NUM = 1;
	public final static int	POS_BRIGHT_STEP_STEP_TIME = 2;
	public final static int	POS_BRIGHT_STEP_BRIGHT = 4;

	public final static int POS_NOTIFY_NET_WORK_ADDR = 0;
	public final static int POS_NOTIFY_SN = 1;
	public final static int POS_NOTIFY_SKU = 2;
	public final static int POS_NOTIFY_GP_NO = 4;
	/**
	 * Bright, on/off, PIR and PM2.5 temperature share offset 7, so a reader picks one according to
	 * the message being parsed.
	 */
	public final static int POS_NOTIFY_BRIGHT = 7;
	public final static int POS_NOTIFY_ONOFF = 7;
	public final static int POS_NOTIFY_STATE = 6;
	public final static int POS_NOTIFY_DAY_LIGHT = 8;
	public final static int POS_NOTIFY_PIR = 7;
	public final static int POS_NOTIFY_POWER = 8;
	public final static int POS_NOTIFY_PM25_TEMP = 7;
	public final static int POS_NOTIFY_PM25_HUMIDITY = 9;

	public final static int POS_SMART_PARAM_FIRST_KEY = 0;
	public final static int POS_SMART_PARAM_EACH_PARAM = 1;
	public final static int POS_RESET_REPORT_STATUS = 11;
	public final static int POS_DEVICE_REPORT_ENERGY = 11;
	public final static int POS_SENSOR_READ_WORK_MODE = 11;
	public final static int POS_SENSOR_READ_DELAY_TIME = 12;
	public final static int POS_PEOPLE_REPORT_PEOPLE = 11;
	public final static int POS_TEMP_REPORT_TEMP = 11;
	public final static int POS_HUMIDITY_REPORT_HUMIDITY = 11;
	public final static int POS_CO2_REPORT = 11;
	public final static int POS_VOC_REPORT = 11;
	public final static int POS_PM25_REPORT = 11;


	public final static int POS_IFTTT_ENABLE = 0;
	public final static int POS_IFTTT_DAYLIGHT_SENSOR_NUM = 8;
	public final static int POS_IFTTT_DAYLIGHT_SENSOR_GP_NO = 9;
	/**
	 * These fields are not final and have no initializer, so they read as 0 until other code
	 * assigns them.
	 */
	public static int POS_IFTTT_DAYLIGHT_SENSOR_THRESHOLD;
	public static int POS_IFTTT_DAYLIGHT_MODE;
	public final static int POS_IFTTT_RULE_ATTR = 7;
	public final static int POS_IFTTT_RULE_TMP1_ID = 5;

	public final static int POS_IFTTT_MOVE_DO_ID = 8;
	public final static int POS_IFTTT_MOVE_GROUP_NO = 9;
	public final static int POS_IFTTT_MOVE_MSGID = 11;
	public final static int POS_IFTTT_MOVE_PARA = 13;
	public final static int POS_IFTTT_MOVE_SENSOR_NUM = 17;
	public final static int POS_IFTTT_MOVE_SENSOR_GP_NO = 18;
	public static int POS_IFTTT_MOVE_DELAY_TIME;
	public static int POS_IFTTT_MOVE_PERCENT;
	public static int POS_IFTTT_MOVE_SHUTTER_ANGLE;

	public static int POS_IFTTT_NOBODY_PERCENT;
	public static int POS_IFTTT_NOBODY_SHUTTER_ANGLE;
	public static int POS_IFTTT_NOBODY_OFF_DELAY_TIME;


	public static int LENGTH_IFTTT_DAYLIGHT;
	public static int LENGTH_IFTTT_MOVE;

	public final static int POS_QUERY_SCENE_SCENE_NUM = 12;
	public final static int POS_QUERY_SCENE_SCENE_NO_ARRAY = 14;


	public final static int LENGTH_IDENTIFY_REQ = 1;

	/**
	 * Appended after the header by getWholePacket; stays null when the message has no body.
	 */
	byte[] parameters;

	/**
	 * Zero-filled at construction. Each setter writes only its own slice, so any field never set
	 * goes out as zero.
	 */
	byte[] head = new byte[LENGTH_HEAD];

	public BLEProtocal()
	{

	}

	/**
	 * Copies the first two bytes from ByteUtil.shortToByte into bytes 0-1. The getter reads them
	 * back through the matching ByteUtil call, so byte order is whatever that pair uses.
	 */
	public  void setSrcAdd(short srcAdd) {
		byte[] badd = ByteUtil.shortToByte(srcAdd);
		System.arraycopy(badd, 0,head, 0,2);
	}
	public short getSrcAdd(){
		return ByteUtil.byteToShort(head, 0);
	}

	public void setDestAdd(short destAdd) {
		byte[] badd = ByteUtil.shortToByte(destAdd);
		System.arraycopy(badd, 0,head, 2,2);
	}
	public short getDestAdd(){
		return ByteUtil.byteToShort(head, 2);
	}

	/**
	 * Only the source transaction number has accessors; byte 5 stays zero in this class.
	 */
	public void setSrcTrans(byte tl) {
		head[4]=tl;
	}
	public byte getSrcTrans(){
		return head[4];
	}

	/**
	 * The length byte is never derived from parameters, so callers must set it themselves.
	 */
	public void setMsglen(byte len) {
		head[6]=len;
	}
	public byte getMsgLen(){
		return head[6];
	}

	public void setGpNo(short gpNo) {
		byte[] gpNob = ByteUtil.shortToByte(gpNo);
		System.arraycopy(gpNob, 0,head, 7,2);

	}
	public short getGpNo(){
		return ByteUtil.byteToShort(head, 7);
	}

	public void setMsgType(short type) {
		byte[] badd = ByteUtil.shortToByte(type);
		System.arraycopy(badd, 0,head, 9,2);
	}
	public short getMsgType(){
		return ByteUtil.byteToShort(head, 9);
	}


	/**
	 * Keeps the caller's array reference, so any edits to it before getWholePacket show up in the
	 * packet.
	 */
	public void setParameters(byte[] parameters) {
		this.parameters = parameters;
	}
	public byte[] getParameters() {
		return this.parameters;
	}

	/**
	 * For example, a 3-byte RGB request yields a 14-byte array with the colours at 11-13. Without
	 * parameters it returns a copy of the header, so changes to the result never reach this
	 * object.
	 */
	public byte[] getWholePacket()
	{
		byte[] wholepacket;
		if(parameters==null){
			wholepacket = head.clone();
		}else{
			wholepacket = new byte[head.length+parameters.length];
			System.arraycopy(head,0,wholepacket,0,head.length);
			System.arraycopy(parameters,0,wholepacket,head.length,parameters.length);
		}
		return wholepacket;
	}

        
}
