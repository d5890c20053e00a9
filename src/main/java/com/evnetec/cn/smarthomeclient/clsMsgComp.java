/*
 * Builds outgoing protocol packets as byte arrays and reads fixed-size fields back out of received
 * ones. Each builder writes a 4-byte big-endian length that excludes those 4 bytes, then a
 * one-byte message id, usually a flag byte, then its own header fields. The builders take a
 * variable payload from an Object[] that SerializeObjParam turns into one byte chunk per
 * parameter, in array order. The sum it returns sizes the payload before the chunks are copied in.
 * The class keeps no state of its own; MsgInternalCmd and EncapsulateWithCloudHeader read
 * connection values from clsGlobal.
 */
package com.evnetec.cn.smarthomeclient;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class clsMsgComp {
	//-->	const for MsgCodeXxxx
	public static final byte MsgCodeNoMsgCode = 0;
	public static final byte MsgCodeProductNotFound = 1;
	public static final byte MsgCodeViewNotFound = 2;
	public static final byte MsgCodeViewError = 3;

	//<--	end const for MsgCodeXxxx

	public static final byte MsgControllerChecker = 1;
	/**
	 * One-byte message ids, written right after the length prefix; the builders here use MsgView
	 * and MsgPushRequest.
	 */
	public static final byte MsgLogin = 2;
	public static final byte MsgLogout = 3;
	public static final byte MsgHeartBeat = 4;
	public static final byte MsgTestRequest = 5;
	public static final byte MsgView = 6;
	public static final byte MsgForceKill = 14;
	public static final byte MsgPushRequest = 15;
	public static final byte MsgServerUpgrade = 11;
	public static final byte MsgBackup = 12;
	public static final byte MsgRestore = 13;




	/*--> For Cloud */
	public static final byte MsgC_Login = (byte) 0xB2; //178
	/**
	 * Cloud ids are above 127, so as Java bytes they hold negative values; the trailing decimal
	 * comments give the unsigned value.
	 */
	public static final byte MsgC_HeartBeat = (byte) 0xB3; //179
	public static final byte MsgC_TestRequest = (byte) 0xB4; //180
	public static final byte MsgC_Logout = (byte) 0xB7; //183
	public static final byte MsgC_ForceKill = (byte) 0xB8; //184
	public static final byte MsgC_MessageFromController = (byte) 0xB5; //181
	public static final byte MsgC_MessageFromSmartPhone = (byte) 0xB6; //182
	/*<-- End For Cloud */

	public static final byte MsgInternalCommand = (byte) 0xBF; //191;
	public static final byte MsgKillServer = (byte) 0xFF;
	/**
	 * Each flag is a single distinct bit, so the builders combine them by adding; PacketEnd plus
	 * Encrypted gives 0x30.
	 */
	public static final byte FlagPacketStart = (byte) 0x80; //1000 0000
	public static final byte FlagPacketContinues = (byte) 0x40; //0100 0000;
	public static final byte FlagPacketEnd = (byte) 0x20;// 0010 0000;
	public static final byte FlagEncrypted = (byte) 0x10; // 0001 0000;
	public static final byte FlagCompressed = (byte) 0x08; // 0000 1000;

	/**
	 * Int codes in the 76xx range; no method in this class reads them.
	 */
	public static final int Msg_ControllerFirstTime = 7601;
	public static final int Msg_ControllerNotFirstTime = 7602;
	public static final int Msg_OpenSocket = 7603;
	public static final int Msg_OpenSocketSuccess = 7604;
	public static final int Msg_OpenSocketFailed = 7605;
	public static final int Msg_login = 7606;
	public static final int Msg_LoginSuccess = 7607;
	public static final int Msg_LoginSuccessFirstTimeLogin = 7608;
	public static final int Msg_LoginSuccessChangePassword = 7609;
	public static final int Msg_LoginFailed = 7610;
	public static final int Msg_Reconnect = 7611;
	public static final int Msg_CloseSocket = 7612;
	public static final int Msg_NoNetwork = 7615;
	public static final int Msg_Timer = 7616;
	public static final int Msg_Timer1 = 7617;
	public static final int Msg_Timer2 = 7618;
	public static final int Msg_Timer3 = 7619;
	public static final int Msg_Timer4 = 7620;
	public static final int Msg_Timer5 = 7621;
	public static final int Msg_Timer6 = 7622;
	public static final int Msg_Timer7 = 7623;
	public static final int Msg_Timer8 = 7624;
	public static final int Msg_Timer9 = 7625;
	public static final int Msg_ForceKillByAnotherLogin = 7626;
	public static final int Msg_Logout = 7627;
	public static final int Msg_PushRequestViewId1 = 7628;
	public static final int Msg_PushRequestViewId20 = 7629;
	public static final int Msg_ForceKillByUserIdDeleted = 7630;
	public static final int Msg_BackupDB = 7631;
	public static final int Msg_RestoreDBSuccess = 7632;
	public static final int Msg_RestoreDBFailed = 7633;
	public static final int Msg_ForceKillByUnMatchedVersion = 7634;
	public static final int Msg_ReconnectSuccess = 7635;
	public static final int Msg_AutoUpdateDeviceState = 7636;
	public static final int Msg_LoginToCloudFailed = 7637;
	public static final int Msg_LoginToCloudSuccess = 7638;
	public static final int Msg_ServerUpgrade = 7639;
	public static final int Msg_CameraVideoUpdate = 7640;
	public static final int Msg_CameraAudioUpdate = 7641;
	public static final int Msg_ConnectToCloudIdViaActMain = 7642;
	public static final int Msg_ReconnectFailed = 7643;
	public static final int Msg_CameraConnectFailed = 7644;
	public static final int Msg_CameraConnected = 7645;
	public static final int Msg_CameraReturnError = 7646;
	public static final int Msg_RequestTimeOut = 7647;
	public static final int Msg_ClosedSocketSuccess = 7648;
	public static final int Msg_BT_ACTION_START_DISCOVERY = 7649;
	public static final int Msg_BT_ACTION_FOUND = 7650;
	public static final int Msg_BT_ACTION_DISCOVERY_FINISHED = 7651;
	public static final int MsgC_CloudRegisterSuccess = 7652;
	public static final int MsgC_CloudRegisterFailed = 7653;
	public static final int Msg_AutoSaveCloudId = 7654;

	/**
	 * Update-mode codes in their own 20000 range, apart from the 76xx codes; no method in this
	 * class reads them.
	 */
	public static final int Upd_AddOrReplace = 20000;
	public static final int Upd_ClearThenAdd = 20001;
	public static final int Upd_AddOnly = 20002;
	public static final int Upd_UnsetAll = 20003;
	public static final int Upd_UnsetAllReplaceAllFieldsByNull = 20004;
	public static final int Upd_RunningTrade = 20005;
	public static final int Upd_CreateColumnHeader = 20006;




	/**
	 * Returns the raw signed byte, so a value such as 0xB5 comes back negative.
	 */
	public static byte GetByte(byte[] byteData, int iOffset) {
		return byteData[iOffset];
	}

	/**
	 * Reads a fixed-width text field using the platform default charset and cuts it at the first
	 * NUL, so bytes 'A','B',0,'C' with length 4 give "AB".
	 */
	public static String GetString(byte[] byteData, int iLength, int iOffset) {

		// The extra zero byte means the decoded text always ends in a NUL, so ExTrim still stops
		// at the field end when the field itself has none.
		byte[] byteResult = new byte[iLength + 1];
		System.arraycopy(byteData, iOffset, byteResult, 0, iLength);
		String szReturn = new String(byteResult);

		szReturn = ExTrim(szReturn);

		return szReturn;
	}

	/**
	 * Keeps everything before the first NUL character; input that starts with NUL, or is empty,
	 * yields an empty string.
	 */
	public static String ExTrim(String szInput) {
		int iFind = szInput.indexOf("\0");
		if (iFind >= 0) {
			return szInput.substring(0, iFind);
		} else  {
			return szInput;
		}
	}

	/**
	 * Copies 8 bytes from the offset and decodes them big-endian, the ByteBuffer default that the
	 * builders also write with.
	 */
	public static double GetDouble(byte[] byteData, int iOffset) {
		byte[] byteResult = new byte[8];
		System.arraycopy(byteData, iOffset, byteResult, 0, 8);
		return ByteBuffer.wrap(byteResult).getDouble();
	}

	/**
	 * Big-endian 4-byte read; throws if fewer than 4 bytes follow the offset.
	 */
	public static int GetInt(byte[] byteData, int iOffset) {
		byte[] byteResult = new byte[4];
		System.arraycopy(byteData, iOffset, byteResult, 0, 4);
		return ByteBuffer.wrap(byteResult).getInt();
	}

	/**
	 * Big-endian 2-byte read, returned signed, so 0xFFFF reads as -1.
	 */
	public static short GetShort(byte[] byteData, int iOffset) {
		byte[] byteResult = new byte[2];
		System.arraycopy(byteData, iOffset, byteResult, 0, 2);
		return ByteBuffer.wrap(byteResult).getShort();
	}

	/**
	 * Big-endian 8-byte read, the counterpart of the Long case in SerializeObjParam.
	 */
	public static long GetLong(byte[] byteData, int iOffset) {
		byte[] byteResult = new byte[8];
		System.arraycopy(byteData, iOffset, byteResult, 0, 8);
		return ByteBuffer.wrap(byteResult).getLong();
	}

	/**
	 * Same packet as the two-argument form with an empty description.
	 */
	public static byte[] MsgInternalCmd(int InternalCmdId){
		return MsgInternalCmd(InternalCmdId, "");

	}
	/**
	 * Fixed-size packet: the length field is always 210, then id, flag, the 4-byte command at
	 * offset 6 and a 200-byte description at offset 10.
	 */
	public static byte[] MsgInternalCmd(int InternalCmdId, String sDescription) {

	  /*	struct MsgInternalCommand
		{
			int cmd;
			char[200] desc;
		}
		*/
		int iLength = 0;
		byte btMsgID = MsgInternalCommand;
		byte btMsgFlag = 0;
		// FlagPacketEnd alone, so this command goes out as a single unencrypted packet.
		btMsgFlag += FlagPacketEnd;

		// 214 bytes in all; the writes below fill the first 210, so the last 4 stay zero.
		byte[] btData = new byte[4 + 1 + 1 + 4 + 4 + 200];
		int iOffset = 0;

		//Insert Byte 01: bytes Length excude the length the first 4 bytes
		byte[] btLength;
		btLength = ByteBuffer.allocate(4).putInt(210).array();
		System.arraycopy(btLength, 0, btData, iOffset, 4);
		iOffset += btLength.length;

		//Insert Byte 05: MsgID
		btData[iOffset] = btMsgID;
		iOffset++;

		//Insert Byte 06: MsgFlag
		btData[iOffset] = btMsgFlag;
		iOffset++;

		//Insert Byte 07~10: MsgCmd : 4 bytes
		byte[] btParam = ByteBuffer.allocate(4).putInt(InternalCmdId).array();
		System.arraycopy(btParam, 0, btData, iOffset, btParam.length);
		iOffset += btParam.length;

		char[] chParam;
		// The description goes through clsGlobal.StringToCharArray with a size of 200, and exactly
		// 200 bytes of its encoding are then copied into the packet.
		chParam = clsGlobal.StringToCharArray(sDescription, new short[] {200});

		String strTemp = new String(chParam);
		byte[] btChar = strTemp.getBytes();
		System.arraycopy(btChar, 0, btData, iOffset, 200);
		iOffset += btParam.length; //Adjust the next byte position;

		//Insert Byte : CloudId, CloudServerId, CloudConnectId
		if (clsGlobal.IsConnectedToCloud && !clsGlobal.IsUsingOldCloud) {
			// Only when connected to the cloud and not using the old cloud is the packet wrapped
			// by clsMgrCloud; otherwise it is returned exactly as built.
			btData = clsMgrCloud.EncapsulateByCloudHeader(btData, clsMgrCloud.MsgC_InternalCommand);
		}
		return btData;

	}


	/**
	 * Cloud header packets carry no flag byte: length, id, then the serialized parameters. For one
	 * Integer parameter the length field is 5 and the array is 9 bytes.
	 */
	public static byte[] MsgCloudHeader(byte MsgId,  Object[] objParam, boolean bEncrypt){
		int iLength = 0;
		byte btMsgID = MsgId;
		iLength += 1; // msgid byte

		int iOffset = 0;

		List<byte[]> btParamList = new ArrayList();
		// The returned sum sizes the buffer; the loop then recounts the offset so the two agree
		// for every type whose chunk length matches its counted length.
		int iViewDataLength = SerializeObjParam(objParam, btParamList);
		byte[] btViewSummData;
		btViewSummData = new byte[iViewDataLength];
		for (int i = 0; i < btParamList.size(); i++) {
			byte[] btTemp = btParamList.get(i);
			System.arraycopy(btTemp, 0, btViewSummData, iOffset, btTemp.length);
			iOffset += btTemp.length;
		}
		iViewDataLength =iOffset;

		iLength += iViewDataLength;
		// The 4 extra bytes hold the length prefix, which is not counted in iLength.
		byte[] btData = new byte[4 + iLength];
		iOffset = 0;

		//Insert Byte 01: bytes Length excude the length the first 4 bytes
		byte[] btLength;
		btLength = ByteBuffer.allocate(4).putInt(iLength).array();
		System.arraycopy(btLength, 0, btData, iOffset, btLength.length);
		iOffset += btLength.length;

		//Insert Byte 05: MsgID
		btData[iOffset] = btMsgID;
		iOffset += 1;

		//Insert Byte
		System.arraycopy(btViewSummData, 0, btData, iOffset, btViewSummData.length); //Assign byts of each Obj parameter;
		iOffset += btViewSummData.length;

		return btData;
	}

	/**
	 * Same shape as MsgCloudHeader plus a flag byte after the id. For one Integer parameter
	 * iLength is 1 + 1 + 4 = 6, so the array is 10 bytes beginning 00 00 00 06.
	 */
	public static byte[] MsgGlobalHeader(byte MsgId,  Object[] objParam, boolean bEncrypt){
		int iLength = 0;
		byte btMsgID = MsgId;
		byte btMsgFlag = 0;

		iLength += 1; // msgid byte
		iLength += 1;
		// Only the flag bit records encryption; this method copies the parameter bytes as
		// serialized.
		if (bEncrypt) {
			btMsgFlag += FlagPacketEnd;
			btMsgFlag += FlagEncrypted;
		} else {
			btMsgFlag += FlagPacketEnd;
		}

		int iOffset = 0;

		List<byte[]> btParamList = new ArrayList();
		int iViewDataLength = SerializeObjParam(objParam, btParamList);
		byte[] btViewSummData;
		btViewSummData = new byte[iViewDataLength];
		for (int i = 0; i < btParamList.size(); i++) {
			byte[] btTemp = btParamList.get(i);
			System.arraycopy(btTemp, 0, btViewSummData, iOffset, btTemp.length);
			iOffset += btTemp.length;
		}
		iViewDataLength =iOffset;

		//MsgHeader: 6 bytes
		iLength += iViewDataLength;
		// Sized from iLength, which here counts the id, flag and payload but not the prefix.
		byte[] btData = new byte[4 + iLength];
		iOffset = 0;

		//Insert Byte 01: bytes Length excude the length the first 4 bytes
		byte[] btLength;
		btLength = ByteBuffer.allocate(4).putInt(iLength).array();
		System.arraycopy(btLength, 0, btData, iOffset, btLength.length);
		iOffset += btLength.length;

		//Insert Byte 05: MsgID
		btData[iOffset] = btMsgID;
		iOffset += 1;

		//Insert Byte
		btData[iOffset] = btMsgFlag;
		iOffset += 1;

		//Insert Byte
		System.arraycopy(btViewSummData, 0, btData, iOffset, btViewSummData.length); //Assign byts of each Obj parameter;
		iOffset += btViewSummData.length;

		return btData;
	}

	/**
	 * View request layout after the prefix: id, flag, view id (2), MsgCode (1), request id (2),
	 * window id (4), then a 4-byte payload length and the payload.
	 */
	public static byte[] MsgView( short iViewId, short iReqId, int iWindowsId,  Object[] objParam, boolean bEncrypt){
	/*	V(ushort	+	byte	+	ushort	+	int	+	ViewSummData(int	+	Dynamic)
		struct MsgView
		{
			ushort ViewId;
			byte MsgCode = 0;
			ushort MessageId;
			int WindowsId;
			int lengthOfViewSummData;
			ViewSummData viewSummData;
		}
		 */
		int iLength = 0;
		byte btMsgID = MsgView;
		byte btMsgFlag = 0;

		iLength += 1; // msgid byte
		iLength += 1;
		if (bEncrypt) {
			btMsgFlag += FlagPacketEnd;
			btMsgFlag += FlagEncrypted;
		} else {
			btMsgFlag += FlagPacketEnd;
		}

		// Each field adds its size to iLength before any byte is written, so the buffer below is
		// allocated once at its final size.
		iLength += 2;
		byte[] btViewId = ByteBuffer.allocate(2).putShort(iViewId).array();

		iLength += 1;
		byte btMsgCode = MsgCodeNoMsgCode;

		iLength += 2;
		byte[] btReqId = ByteBuffer.allocate(2).putShort(iReqId).array();

		iLength += 4;
		byte[] btWindowsId = ByteBuffer.allocate(4).putInt(iWindowsId).array();

		int iOffset = 0;

		List<byte[]> btParamList = new ArrayList();
		int iViewDataLength = SerializeObjParam(objParam, btParamList);
		byte[] btViewSummData;
		// The payload block begins with its own 4-byte length, which counts only the serialized
		// parameters. For {Integer 5, Short 2} that value is 6, the block is 10 bytes, iLength is
		// 11 + 10 = 21 and the array is 25 bytes.
		btViewSummData = new byte[iViewDataLength + 4];
		byte[] btViewDataLength = ByteBuffer.allocate(4).putInt(iViewDataLength).array();
		System.arraycopy(btViewDataLength, 0, btViewSummData, iOffset, btViewDataLength.length);
		iOffset += btViewDataLength.length;
		for (int i = 0; i < btParamList.size(); i++) {
			byte[] btTemp = btParamList.get(i);
			System.arraycopy(btTemp, 0, btViewSummData, iOffset, btTemp.length);
			iOffset += btTemp.length;
		}
		iViewDataLength =iOffset;

		//MsgHeader: 6 bytes
		iLength += iViewDataLength;
		// iViewDataLength now includes the inner 4-byte length, since it was reset to the final
		// offset.
		byte[] btData = new byte[4 + iLength];
		iOffset = 0;

		//Insert Byte 01: bytes Length excude the length the first 4 bytes
		byte[] btLength;
		btLength = ByteBuffer.allocate(4).putInt(iLength).array();
		System.arraycopy(btLength, 0, btData, iOffset, btLength.length);
		iOffset += btLength.length;

		//Insert Byte 05: MsgID
		btData[iOffset] = btMsgID;
		iOffset += 1;

		//Insert Byte
		btData[iOffset] = btMsgFlag;
		iOffset += 1;

		//Insert Byte 07~08: iViewId 2byte
		System.arraycopy(btViewId, 0, btData, iOffset, btViewId.length);
		iOffset += btViewId.length;

		//Insert Byte 09: MsgCode
		btData[iOffset] = btMsgCode;
		iOffset += 1;

		//Insert Byte 10~11: MsgId: 2 byte
		System.arraycopy(btReqId, 0, btData, iOffset, btReqId.length);
		iOffset += btReqId.length;

		//Insert Byte 12~15: iWindowsId: 4 byte
		System.arraycopy(btWindowsId, 0, btData, iOffset, btWindowsId.length);
		iOffset += btWindowsId.length;

		//Insert Byte: iViewDataLength: 4 + data
		System.arraycopy(btViewSummData, 0, btData, iOffset, btViewSummData.length); //Assign byts of each Obj parameter;
		iOffset += btViewSummData.length;
		return btData;
	}

	/**
	 * Prepends a cloud header: id MsgC_MessageFromSmartPhone, cloud id, server id and connection
	 * id, then the whole input packet with its own prefix. The iLength argument is not read; sizes
	 * come from btData.length.
	 */
	static byte[] EncapsulateWithCloudHeader(byte[] btData, int iLength) {
		// MsgId(1) + CloudId(8) + CloudServerId(4) + CloudConnectionId(4) + original data
		int iCloudLength = 1 + 8 + 4 + 4 + btData.length;
		int iOffset = 0;

		byte[] btDataCloud = new byte[4 + iCloudLength];
		byte[] btTemp;

		// The outer length counts the 17 header bytes plus the full input, so a 25-byte packet
		// gives 42 and a 46-byte result.
		btTemp = ByteBuffer.allocate(4).putInt(iCloudLength).array();
		System.arraycopy(btTemp, 0, btDataCloud, iOffset, btTemp.length);
		iOffset += btTemp.length;

		btDataCloud[iOffset] = MsgC_MessageFromSmartPhone;
		iOffset += 1;

		// Space for the cloud id is reserved as 8 bytes; it is written from clsGlobal.CloudId
		// after clsGlobal.StringToCharArray with a size of 8.
		btTemp = new String(clsGlobal.StringToCharArray(clsGlobal.CloudId, new short[] {8})).getBytes();
		System.arraycopy(btTemp, 0, btDataCloud, iOffset, btTemp.length);
		iOffset += btTemp.length;

		btTemp = ByteBuffer.allocate(4).putInt(clsGlobal.CloudServerId).array();
		System.arraycopy(btTemp, 0, btDataCloud, iOffset, btTemp.length);
		iOffset += btTemp.length;

		btTemp = ByteBuffer.allocate(4).putInt(clsGlobal.CloudConnectionId).array();
		System.arraycopy(btTemp, 0, btDataCloud, iOffset, btTemp.length);
		iOffset += btTemp.length;

		//Copy Orignal data
		System.arraycopy(btData, 0, btDataCloud, iOffset, btData.length);

		// The input array is copied, not modified.
		return btDataCloud;

	}

	/**
	 * Push-request layout after the prefix: id, flag, chFlag, AutoUpdateId (2), key length (2),
	 * key count (4), then the payload.
	 */
	public static byte[] MsgAutoUpdate(short iAutoUpdateId, char chFlag,  Object[] objParam) {
	/*	struct MsgAutoUpdate
		{
			char Flag;
			ushort AutoUpdateId;
			ushort KeyLength;
			int NoKeys;
			KeyValuePair  keyValuePair;
		}
		struct KeyValuePair
		{
			int lengthOfKey;
			Key_Dynamic key;
			int LengthOfValue;
			Value		value;
		}
		 */
		int iLength = 0;
		byte btMsgID = MsgPushRequest;
		byte btMsgFlag = 0;
		// Only the low 8 bits of the char are kept.
		byte btFlag = (byte) chFlag;
		btMsgFlag += FlagPacketEnd;
		byte[] btAutoUpdateId = ByteBuffer.allocate(2).putShort(iAutoUpdateId).array();
		// The key count is always written as 1, whatever objParam holds.
		byte[] btNoKeys = ByteBuffer.allocate(4).putInt(1).array();

		iLength += 1;// for MsgFlag
		iLength += 1;// for MsgId
		iLength += 1;// for btFlag
		iLength += 2; //for btAutoUpdateId
		iLength += 2;// for btAutoUpdateKeyLength
		iLength += 4;// for btNoKeys

		int iOffset = 0;

		List<byte[]> btParamList = new ArrayList();
		// The total is narrowed to a short, so a payload above 32767 bytes wraps negative and the
		// allocation below throws NegativeArraySizeException.
		short iTotal = (short) SerializeObjParam(objParam, btParamList);
		byte[] btAutoUpdateKeyLength = ByteBuffer.allocate(2).putShort(iTotal).array(); //ushort lengthOfViewSummData


		// With chFlag 'A' and {Integer 3, char[] {'k'}} the payload is 5 bytes, iLength is 11 + 5
		// = 16 and the array is 20 bytes.
		byte[] btViewSummData = new byte[iTotal];

		for (int i = 0; i < btParamList.size(); i++) {
			byte[] btTemp = btParamList.get(i);
			System.arraycopy(btTemp, 0, btViewSummData, iOffset, btTemp.length);
			iOffset += btTemp.length;
		}
		int iViewDataLength =iOffset;

		//MsgHeader: 6 bytes
		iLength += iViewDataLength;
		byte[] btData = new byte[4 + iLength];
		iOffset = 0;

		//Insert Byte 01: bytes Length excude the length the first 4 bytes
		byte[] btLength;
		btLength = ByteBuffer.allocate(4).putInt(iLength).array();
		System.arraycopy(btLength, 0, btData, iOffset, btLength.length);
		iOffset += btLength.length;

		//Insert Byte 05: MsgID
		btData[iOffset] = btMsgID;
		iOffset += 1;

		//Insert Byte
		btData[iOffset] = btMsgFlag;
		iOffset += 1;

		//Insert Btye
		btData[iOffset] = btFlag;
		iOffset += 1;

		//Insert Btye
		System.arraycopy(btAutoUpdateId, 0, btData, iOffset, btAutoUpdateId.length);
		iOffset += btAutoUpdateId.length;

		//Insert Btye
		System.arraycopy(btAutoUpdateKeyLength, 0, btData, iOffset, btAutoUpdateKeyLength.length);
		iOffset += btAutoUpdateKeyLength.length;

		//Insert Btye
		System.arraycopy(btNoKeys, 0, btData, iOffset, btNoKeys.length);
		iOffset += btNoKeys.length;

		//Insert Byte: data
		System.arraycopy(btViewSummData, 0, btData, iOffset, btViewSummData.length); //Assign byts of each Obj parameter;
		iOffset += btViewSummData.length;
		return btData;
	}



	/**
	 * Appends one chunk per supported element to btParamList, in element order, and returns their
	 * counted byte total. Byte, Short, Integer, Long and Double become 1, 2, 4, 8 and 8 big-endian
	 * bytes; char[] and byte[] keep their length. Other types add nothing, and a null element
	 * makes getClass throw NullPointerException.
	 */
	private static int SerializeObjParam(Object[] objParam, List<byte[]> btParamList) {
		byte[] btParam;

		int iViewDataLength = 0;
		if (objParam != null) { //May be null when there are no parameters
			for (int iObj = 0; iObj < objParam.length; iObj++) {
				// The checks are separate ifs rather than else-ifs; the types are disjoint, so
				// each element still matches at most one.
				if (objParam[iObj] instanceof Byte) {
					btParam = new byte[1];
					byte btTemp = ((Byte) objParam[iObj]).byteValue();
					btParam[0] = btTemp;
					iViewDataLength += btParam.length;
					btParamList.add(btParam);
				}
				if (objParam[iObj] instanceof Short) {
					Short iParam = (Short) objParam[iObj];
					btParam = ByteBuffer.allocate(2).putShort(iParam).array();
					iViewDataLength += btParam.length;
					btParamList.add(btParam);
				}
				if (objParam[iObj] instanceof Integer) {
					int iParam = (Integer) objParam[iObj];
					btParam = ByteBuffer.allocate(4).putInt(iParam).array();
					iViewDataLength += btParam.length;
					btParamList.add(btParam);
				}
				if (objParam[iObj] instanceof Long) {
					long lParam = (Long) objParam[iObj];
					btParam = ByteBuffer.allocate(8).putLong(lParam).array();
					iViewDataLength += btParam.length;
					btParamList.add(btParam);
				}
				if (objParam[iObj] instanceof Double) {
					double dParam = (Double) objParam[iObj];
					btParam = ByteBuffer.allocate(8).putDouble(dParam).array();
					iViewDataLength += btParam.length;
					btParamList.add(btParam);
				}
				// Matched by runtime class name because instanceof cannot name a primitive array
				// here as an Object test in this style.
				if (objParam[iObj].getClass().getName().equals("[C")) { //Char[]
					char[] chParam = (char[])objParam[iObj];
					String strTemp = new String(chParam);
					byte[] btTemp = strTemp.getBytes();

					// One byte per char, taken from the start of the default-charset encoding, so
					// {'a','b'} gives two bytes.
					btParam = new byte[chParam.length];
					for (int x = 0; x < btParam.length; x++) {
						btParam[x] = btTemp[x];
					}

					iViewDataLength += btParam.length;
					btParamList.add(btParam);
				}
				// Counted as one byte, while the chunk holds the full default-charset encoding of
				// the character.
				if (objParam[iObj] instanceof Character) { //Character
					Character chParam = (Character)(objParam[iObj]);
					String strTemp = chParam.toString();
					btParam = strTemp.getBytes();

					iViewDataLength += 1;
					btParamList.add(btParam);
				}

				// A copy is stored, so later changes to the caller's array do not reach the
				// packet.
				if (objParam[iObj].getClass().getName().equals("[B")) { //byte[]
					btParam = ((byte[])objParam[iObj]).clone();
					iViewDataLength += btParam.length;
					btParamList.add(btParam);
				}
			}
		}
		return iViewDataLength;
	}

	/**
	 * this function reverses array
	 *
	 * @param array array to be reversed
	 */
	public static void ReverseByte(byte[] array) {
		if (array == null) {
			return;
		}
		// Swaps from both ends toward the middle in place: {1,2,3} becomes {3,2,1}; length 0 or 1
		// is left as is.
		int i = 0;
		int j = array.length - 1;
		byte tmp;
		while (j > i) {
			tmp = array[j];
			array[j] = array[i];
			array[i] = tmp;
			j--;
			i++;
		}
	}

	/**
	 * Returns a new array of exactly iLength bytes; an empty result when iLength is 0.
	 */
	public static byte[] GetArrayOfByte(byte[] byteData, int iLength, int iOffset) {
		byte[] byteResult = new byte[iLength];
		System.arraycopy(byteData, iOffset, byteResult, 0, iLength);
		return byteResult;
	}

}
