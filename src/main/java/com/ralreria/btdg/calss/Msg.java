/*
 * Holds a device message code and its header; BluetoothService also builds one by hand, with code
 * 1 and no header, when the connection fails.
 */
package com.ralreria.btdg.calss;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * @类功能说明：设备消息（类型 6）：f[3] 为消息码，1 表示测量失败或未连接
 */
public class Msg implements IBean {

	private Head head;
	private int msg_code;

	public Msg() {
	}

	/**
	 * head may be null here. writeParcelable then writes a null marker, and CREATOR reads back
	 * null.
	 */
	public Msg(int msg_code, Head head) {
		this.msg_code = msg_code;
		this.head = head;
	}

	public void analysis(int[] f) {
		msg_code = f[3];
	}

	public void setHead(Head head) {
		this.head = head;
	}

	public int getMsg_code() {
		return msg_code;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(head, flags);
		dest.writeInt(msg_code);
	}

	public static final Parcelable.Creator<Msg> CREATOR = new Parcelable.Creator<Msg>() {
		public Msg createFromParcel(Parcel in) {
			Msg m = new Msg();
			m.head = in.readParcelable(Head.class.getClassLoader());
			m.msg_code = in.readInt();
			return m;
		}

		public Msg[] newArray(int size) {
			return new Msg[size];
		}
	};
}
