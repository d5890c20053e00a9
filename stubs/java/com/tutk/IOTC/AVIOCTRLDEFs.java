/*
 * Stand-in for the TUTK IOTC SDK (a device SDK that can't be had): the IO-control types and the
 * byte layout of the two requests the app sends (all fields little-endian).
 */
package com.tutk.IOTC;

public class AVIOCTRLDEFs {

	public static final int IOTYPE_USER_IPCAM_PTZ_COMMAND = 0x1001;

	public static final int AVIOCTRL_PTZ_UP = 1;
	public static final int AVIOCTRL_PTZ_DOWN = 2;
	public static final int AVIOCTRL_PTZ_LEFT = 3;
	public static final int AVIOCTRL_PTZ_RIGHT = 6;

	/** 0 normal, 1 flip, 2 mirror, 3 flip and mirror */
	public static class SMsgAVIoctrlSetVideoModeReq {
		public static byte[] parseContent(int channel, byte mode) {
			byte[] b = new byte[8];
			for (int i = 0; i < 4; i++)
				b[i] = (byte) (channel >> (8 * i));
			b[4] = mode;
			return b;
		}
	}

	/** control, speed, point, limit, aux, channel, two reserved bytes */
	public static class SMsgAVIoctrlPtzCmd {
		public static byte[] parseContent(byte control, byte speed, byte point, byte limit, byte aux, byte channel) {
			return new byte[] { control, speed, point, limit, aux, channel, 0, 0 };
		}
	}
}
