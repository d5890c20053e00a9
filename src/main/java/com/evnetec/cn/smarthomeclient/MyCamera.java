/*
 * Holds the connection identity of one TUTK IOTC camera for callers that need its UID and password
 * after construction.
 */
package com.evnetec.cn.smarthomeclient;

import com.tutk.IOTC.Camera;

/**
 * A TUTK camera with the UID and password it was created with; the name and account are not kept.
 */
public class MyCamera extends Camera {
	private String mUID;
	private String mPassword;

	public MyCamera(String name, String uid, String account, String password) {
		mUID = uid;
		mPassword = password;
	}

	public String getUID() {
		return mUID;
	}

	public String getPassword() {
		return mPassword;
	}
}
