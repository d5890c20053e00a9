/*
 * Holds one blood-pressure result frame, with the values set by analysis and the header by a
 * separate setHead call. The parcel carries head, sys, dia and pul in a fixed order that
 * writeToParcel and CREATOR must share.
 */
package com.ralreria.btdg.calss;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * @类功能说明：测量结果（类型 252）：f[3] 收缩压，f[4] 舒张压，f[5] 脉搏
 */
public class Data implements IBean {

	private Head head;
	private int sys;
	private int dia;
	private int pul;

	public Data() {
	}

	/**
	 * Needs at least six entries; only indexes 3 to 5 are read, so the header and the trailing
	 * bytes are ignored here.
	 */
	public void analysis(int[] f) {
		sys = f[3];
		dia = f[4];
		pul = f[5];
	}

	public void setHead(Head head) {
		this.head = head;
	}

	public int getSys() {
		return sys;
	}

	public int getDia() {
		return dia;
	}

	public int getPul() {
		return pul;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(head, flags);
		dest.writeInt(sys);
		dest.writeInt(dia);
		dest.writeInt(pul);
	}

	public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
		public Data createFromParcel(Parcel in) {
			Data d = new Data();
			d.head = in.readParcelable(Head.class.getClassLoader());
			d.sys = in.readInt();
			d.dia = in.readInt();
			d.pul = in.readInt();
			return d;
		}

		public Data[] newArray(int size) {
			return new Data[size];
		}
	};
}
