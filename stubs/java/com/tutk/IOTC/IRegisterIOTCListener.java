/*
 * Stand-in for the TUTK IOTC SDK (a device SDK that can't be had): the listener a Camera reports
 * its session, channels, frames and IO-control replies to, on the SDK's thread.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

public interface IRegisterIOTCListener {
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);

	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount);

	public void receiveSessionInfo(Camera camera, int resultCode);

	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);
}
