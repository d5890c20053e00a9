/*
 * Parses the three header bytes of a frame into a combined mark and a type; BluetoothService
 * switches on the type.
 */
package com.ralreria.btdg.calss;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * @类功能说明：帧头：f[0] f[1] 为 FD FD，f[2] 为类型（251 压力，252 结果，253 错误，6 消息）
 */
public class Head implements IBean {

	private int mark;
	private int type;

	public Head() {
	}

	public void analysis(int[] f) {
		// The two bytes form a big-endian pair, so FD FD gives 0xFDFD, 65021. mark has no getter
		// but is kept through parceling.
		mark = f[0] * 256 + f[1];
		type = f[2];
	}

	public int getType() {
		return type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mark);
		dest.writeInt(type);
	}

	public static final Parcelable.Creator<Head> CREATOR = new Parcelable.Creator<Head>() {
		public Head createFromParcel(Parcel in) {
			Head h = new Head();
			h.mark = in.readInt();
			h.type = in.readInt();
			return h;
		}

		public Head[] newArray(int size) {
			return new Head[size];
		}
	};
}
