package com.evnetec.cn.smarthomeclient;

import com.tutk.IOTC.Camera;

/**
 * A TUTK camera with the name, UID and credentials it was created with.
 */
public class MyCamera extends Camera {
	private String mName;
	private String mUID;
	private String mAccount;
	private String mPassword;

	public MyCamera(String name, String uid, String account, String password) {
		mName = name;
		mUID = uid;
		mAccount = account;
		mPassword = password;
	}

	public String getUID() {
		return mUID;
	}

	public String getPassword() {
		return mPassword;
	}
}
