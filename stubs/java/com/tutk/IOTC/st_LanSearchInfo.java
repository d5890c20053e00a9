/*
 * Stand-in for the TUTK IOTC SDK (a device SDK that can't be had): one answer of a LAN search.
 */
package com.tutk.IOTC;

public class st_LanSearchInfo {
	public byte[] UID;
}
