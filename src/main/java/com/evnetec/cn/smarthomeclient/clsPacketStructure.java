/*
 * Plain holder for a packet layout: update and view ids, key-length arrays, per-loop key lengths
 * and flags. Destroy empties the loop list and sets it to null, so it must not be used afterwards.
 */
package com.evnetec.cn.smarthomeclient;

import java.util.Vector;

public class clsPacketStructure {
	public short UpdateId;
	public short ViewId;
	public int[] UpdateKeyLength;
	public int[] ViewKeyLength;
	public boolean NoParemeter = false;
	public Vector<int[]> ViewKeyLoopLength = new Vector<int[]>();
	public boolean Encrypted = false;
	public boolean RefreshOnReconnect = false;
	
	public void Destroy()
	{
		if (ViewKeyLoopLength != null)
		{
			ViewKeyLoopLength.clear();
			ViewKeyLoopLength = null;
		}
	}
}
