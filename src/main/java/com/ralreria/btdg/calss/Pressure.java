/*
 * Holds one live pressure reading parsed from a seven-byte frame, plus its header, and carries
 * both through a Parcel.
 */
package com.ralreria.btdg.calss;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * @类功能说明：测量中的实时压力（类型 251）：f[3] 高字节，f[4] 低字节，单位 mmHg
 */
public class Pressure implements IBean {

	private Head head;
	private int pressure;

	public Pressure() {
	}

	public void analysis(int[] f) {
		// The two bytes are big-endian: f[3]=0x01 and f[4]=0x2C give 256 + 44 = 300.
		pressure = f[3] * 256 + f[4];
	}

	public void setHead(Head head) {
		this.head = head;
	}

	public int getPressure() {
		return pressure;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes head and then pressure, the same order createFromParcel reads them in.
		dest.writeParcelable(head, flags);
		dest.writeInt(pressure);
	}

	public static final Parcelable.Creator<Pressure> CREATOR = new Parcelable.Creator<Pressure>() {
		public Pressure createFromParcel(Parcel in) {
			Pressure p = new Pressure();
			p.head = in.readParcelable(Head.class.getClassLoader());
			p.pressure = in.readInt();
			return p;
		}

		public Pressure[] newArray(int size) {
			return new Pressure[size];
		}
	};
}
