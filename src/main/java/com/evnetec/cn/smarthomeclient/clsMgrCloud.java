/*
 * Builds and parses the framed messages for a cloud relay. Each frame starts with a 4-byte
 * big-endian length that excludes itself, then a message id byte and two one-character type
 * fields. MsgCloudRegister clears ServerId and ConnectionId, ProcessReceivedData sets them from
 * the registration reply, and EncapsulateByCloudHeader stamps them into every later relayed frame,
 * so registration has to finish before data is wrapped. Received relay frames have their 83-byte
 * cloud header stripped and the payload returned, and control frames trigger commands on
 * clsGlobal.appSock.
 */
package com.evnetec.cn.smarthomeclient;

import android.os.Handler;
import android.os.Message;

import java.nio.ByteBuffer;
import java.util.Map;

public class clsMgrCloud {
	/**
	 * Created lazily on first call. After onDestroy clears the static instance, the next call
	 * builds a fresh object.
	 */
	public static clsMgrCloud GetInstance() {
		if (instance == null)
			instance = new clsMgrCloud();
		return instance;
	}

	public void onDestroy() {
		instance = null;
	}

	public static clsMgrCloud instance = null;

	/**
	 * Shared by all senders through EncapsulateByCloudHeader. Both are zero until a registration
	 * reply arrives.
	 */
	static int ServerId = 0;
	static long ConnectionId = 0;

	final static byte MsgC_CloudRegister = 0x51; // Q
	final static byte MsgC_HeartBeat = 0x44; // D
	final static byte MsgC_ForceKill = 0x45; // E
	final static byte MsgC_ClientToGateway = 0x10;
	final static byte MsgC_GatewayToClient = 0x11;

	final static byte MsgC_ReplyCloudRegister = 0x52; // R
	final static byte MsgC_InternalCommand = (byte) 0xCF;

	// Handle Message
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			HandleMsg(msg);
		};
	};

	private clsMgrCloud() {
		new clsDataManager.UpdateDataListener() {
			@Override
			public void OnUpdateData(clsDataManager dm, int UpdateType,
					Object objParam) {
				PutHandleMessage(clsGlobal.CreateHandleMsg(dm.iViewId,
						UpdateType, objParam, dm.iWindId));
			}
		};
	}

	/**
	 * Destroys a clsDataTable payload once the message is handled, then drops the reference.
	 */
	private void HandleMsg(Message msg) {
		if ((msg.obj != null) && (msg.obj instanceof clsDataTable)) {
			((clsDataTable) msg.obj).Destroy();
		}

		msg.obj = null;
	}

	// Msg Cloud
	public byte[] MsgCloudRegister() {
		byte[] btResult = null;
		int iOffset = 0, iLength = 0;

		ServerId = 0;
		ConnectionId = 0;

		// 71 = 4 length + 1 id + 1 + 1 type chars + 64 cloud id. The length field holds 67.
		iLength = 71;
		btResult = new byte[iLength];

		byte[] btTemp = null;
		// Msg Length
		btTemp = ByteBuffer.allocate(4).putInt(iLength - 4).array();
		System.arraycopy(btTemp, 0, btResult, iOffset, 4);
		iOffset += 4;

		btResult[iOffset] = MsgC_CloudRegister;
		iOffset++;

		btTemp = new String(clsGlobal.StringToCharArray("X",
				new short[] { 1 })).getBytes();
		System.arraycopy(btTemp, 0, btResult, iOffset, btTemp.length);
		iOffset += btTemp.length;

		// BtType
		btTemp = new String(clsGlobal.StringToCharArray("C",
				new short[] { 1 })).getBytes();
		System.arraycopy(btTemp, 0, btResult, iOffset, btTemp.length);
		iOffset += btTemp.length;

		// Cloud ID
		btTemp = new String(clsGlobal.StringToCharArray(clsGlobal.CloudId,
				new short[] { 64 })).getBytes();
		System.arraycopy(btTemp, 0, btResult, iOffset, btTemp.length);
		iOffset += btTemp.length;

		return btResult;
	}

	/**
	 * Returns the inner payload for relay and internal-command frames, and null for control frames
	 * or unknown ids. The length read at offset 0 excludes its own 4 bytes.
	 */
	public static byte[] ProcessReceivedData(byte[] byteData) {

		byte[] btResult = null;

		int iOffset = 0;

		int iLength = clsMsgComp.GetInt(byteData, iOffset);
		iOffset += 4;

		byte btMsgId = clsMsgComp.GetByte(byteData, iOffset);
		iOffset++;
		String strBType = clsMsgComp.GetString(byteData, 1, iOffset);
		iOffset++;

		String strSBType = clsMsgComp.GetString(byteData, 1, iOffset);
		iOffset++;

		String ClientId = null;

		String ReasonFlag = null;
		String ReplyStatus = null;

		switch (btMsgId) {
		case MsgC_ClientToGateway:

			// The header is 4+1+2+64+4+8 = 83 bytes and the length field excludes 4 of them, so a
			// field value of 100 gives 100 + 4 − 83 = 21 payload bytes, copied from offset 83.
			btResult = new byte[iLength - 79];
			System.arraycopy(byteData, 83, btResult, 0, btResult.length);

			break;
		case MsgC_GatewayToClient:
			btResult = new byte[iLength - 79];
			System.arraycopy(byteData, 83, btResult, 0, btResult.length);

			break;
		case MsgC_HeartBeat:
			// gateway reply heart beat
			clsGlobal.iRecvHeartBeat = 0;
			break;
		case MsgC_ForceKill:
			ReasonFlag = clsMsgComp.GetString(byteData, 1, iOffset);
			iOffset++;

			// Only reason '1' acts, by raising Msg_NoNetwork. Any other reason is ignored.
			switch (ReasonFlag.charAt(0)) {
			case '1':
				clsGlobal.appSock.ExecuteInternalCommand(clsMsgComp.Msg_NoNetwork, "");
				break;
			case '0':
			default:
				break;
			}

			break;
		case MsgC_InternalCommand:

			btResult = new byte[iLength - 79];
			System.arraycopy(byteData, 83, btResult, 0, btResult.length);

			break;
		case MsgC_ReplyCloudRegister:
			// Reply layout after the 7-byte prefix: 64-char client id, 4-byte server id, 8-byte
			// connection id, then a 1-char status where "1" means success.
			ClientId = clsMsgComp.GetString(byteData, 64, iOffset);
			iOffset += 64;
			ServerId = clsMsgComp.GetInt(byteData, iOffset);
			iOffset += 4;
			ConnectionId = clsMsgComp.GetLong(byteData, iOffset);
			iOffset += 8;
			ReplyStatus = clsMsgComp.GetString(byteData, 1, iOffset);
			iOffset++;

			if (ReplyStatus.equals("1")) {
				clsGlobal.appSock.ExecuteInternalCommand(clsMsgComp.MsgC_CloudRegisterSuccess, "");
			} else {
				clsGlobal.appSock.ExecuteInternalCommand(clsMsgComp.MsgC_CloudRegisterFailed, "");
			}

			break;
		default:
			break;
		}

		return btResult;
	}

	static byte[] EncapsulateByCloudHeader(byte[] btData) {
		return EncapsulateByCloudHeader(btData, MsgC_ClientToGateway);
	}

	static byte[] EncapsulateByCloudHeader(byte[] btData, byte btMsg) {
		int iLength = 0;
		int iOffset = 0;
		byte[] btResult = null;

		// Same 83-byte header that ProcessReceivedData skips. A 10-byte payload gives a 93-byte
		// frame whose length field is 89.
		iLength = 4 + 1 + 2 + 64 + 4 + 8 + btData.length;
		btResult = new byte[iLength];

		byte[] btTemp = null;
		// Msg Length
		btTemp = ByteBuffer.allocate(4).putInt(iLength - 4).array();
		System.arraycopy(btTemp, 0, btResult, iOffset, 4);
		iOffset += 4;

		btResult[iOffset] = btMsg;
		iOffset++;

		btTemp = new String(clsGlobal.StringToCharArray("X",
				new short[] { 1 })).getBytes();
		System.arraycopy(btTemp, 0, btResult, iOffset, btTemp.length);
		iOffset += btTemp.length;

		btTemp = new String(clsGlobal.StringToCharArray("G",
				new short[] { 1 })).getBytes();
		System.arraycopy(btTemp, 0, btResult, iOffset, btTemp.length);
		iOffset += btTemp.length;

		btTemp = new String(clsGlobal.StringToCharArray(clsGlobal.CloudId,
				new short[] { 64 })).getBytes();
		System.arraycopy(btTemp, 0, btResult, iOffset, btTemp.length);
		iOffset += btTemp.length;

		// Written big-endian by ByteBuffer, matching how the reply values were read.
		System.arraycopy(ByteBuffer.allocate(4).putInt(ServerId).array(), 0,
				btResult, iOffset, 4);
		iOffset += 4;

		System.arraycopy(ByteBuffer.allocate(8).putLong(ConnectionId).array(),
				0, btResult, iOffset, 8);
		iOffset += 8;

		System.arraycopy(btData, 0, btResult, iOffset, btData.length);

		return btResult;
	}

	public static byte[] MsgHeartBeat() {
		int iLength = 0;
		int iOffset = 0;
		byte[] btResult = null;

		// 4 length + 1 id + 2 type chars. The length field holds 3.
		iLength = 7;
		btResult = new byte[iLength];

		byte[] btTemp = null;
		// Msg Length
		btTemp = ByteBuffer.allocate(4).putInt(iLength - 4).array();
		System.arraycopy(btTemp, 0, btResult, iOffset, 4);
		iOffset += 4;

		btResult[iOffset] = MsgC_HeartBeat;
		iOffset++;

		btTemp = new String(clsGlobal.StringToCharArray("X",
				new short[] { 1 })).getBytes();
		System.arraycopy(btTemp, 0, btResult, iOffset, btTemp.length);
		iOffset += btTemp.length;

		// BtType
		btTemp = new String(clsGlobal.StringToCharArray("C",
				new short[] { 1 })).getBytes();
		System.arraycopy(btTemp, 0, btResult, iOffset, btTemp.length);
		iOffset += btTemp.length;

		return btResult;
	}

	private void PutHandleMessage(Object[] obj) {
		PutHandleMessage(obj, 0);
	}

	/**
	 * obj[0] must be a map with "what", "UpdateType" and "WinId" entries that parse as integers.
	 * obj[1], if present, becomes the payload that HandleMsg later releases. A delay of 0 sends at
	 * once.
	 */
	private void PutHandleMessage(Object[] obj, long DelayMilis) {

		@SuppressWarnings("unchecked")
		Map<String, Object> Header = (Map<String, Object>) obj[0];

		Message msg = handler.obtainMessage();
		msg.what = Integer.parseInt(Header.get("what").toString());
		msg.arg1 = Integer.parseInt(Header.get("UpdateType").toString());
		msg.arg2 = Integer.parseInt(Header.get("WinId").toString());
		if (obj.length > 1)
			msg.obj = obj[1];

		if (DelayMilis == 0)
			handler.sendMessage(msg);
		else
			handler.sendMessageDelayed(msg, DelayMilis);
	}

}
