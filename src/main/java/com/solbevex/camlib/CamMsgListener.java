/*
 * A single-method listener through which camera messages reach the app.
 */
package com.solbevex.camlib;

import android.os.Message;

/**
 * Receives the messages an Ipcamera sends (Ipcamera.msgSend). Called on the core library's
 * thread, so an implementation that touches views posts them on to its own handler.
 */
public interface CamMsgListener {
	public void cameraMsg(Message msg);
}
