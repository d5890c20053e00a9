/*
 * Holds the error code of one error frame together with its header, and carries both through a
 * Parcel.
 */
package com.ralreria.btdg.calss;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * @类功能说明：测量错误（类型 253）：f[3] 为错误码
 */
public class Error implements IBean {

	private Head head;
	private int error_code;

	public Error() {
	}

	public void analysis(int[] f) {
		// Only index 3 is read here, because Head parses the header bytes.
		error_code = f[3];
	}

	public void setHead(Head head) {
		this.head = head;
	}

	public int getError_code() {
		return error_code;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes head and then the code, the same order createFromParcel reads them in.
		dest.writeParcelable(head, flags);
		dest.writeInt(error_code);
	}

	public static final Parcelable.Creator<Error> CREATOR = new Parcelable.Creator<Error>() {
		public Error createFromParcel(Parcel in) {
			Error e = new Error();
			e.head = in.readParcelable(Head.class.getClassLoader());
			e.error_code = in.readInt();
			return e;
		}

		public Error[] newArray(int size) {
			return new Error[size];
		}
	};
}
