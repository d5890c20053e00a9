/*
 * Plain holder of one snapshot of video and audio counters, with public fields that the
 * constructor sets once.
 */
package com.solbevex.camlib;

/**
 * Counters sent with the CAMERA_STATISTIC message. Ipcamera passes the source height before the
 * width.
 */
public class CamStatistic {

	public int srcHeight;
	public int srcWidth;
	public int videoFrames;
	public int videoRxPackets;
	public int videoRxBytes;
	public int aRxTotalPackets;
	public int aRxTotalBytes;
	public int aTxTotalPackets;
	public int aTxTotalBytes;

	/**
	 * All parameters are positional ints, so swapping srcHeight and srcWidth still compiles;
	 * callers must keep height first.
	 */
	public CamStatistic(int srcHeight, int srcWidth, int videoFrames, int videoRxPackets, int videoRxBytes,
			int aRxTotalPackets, int aRxTotalBytes, int aTxTotalPackets, int aTxTotalBytes) {
		this.srcHeight = srcHeight;
		this.srcWidth = srcWidth;
		this.videoFrames = videoFrames;
		this.videoRxPackets = videoRxPackets;
		this.videoRxBytes = videoRxBytes;
		this.aRxTotalPackets = aRxTotalPackets;
		this.aRxTotalBytes = aRxTotalBytes;
		this.aTxTotalPackets = aTxTotalPackets;
		this.aTxTotalBytes = aTxTotalBytes;
	}
}
