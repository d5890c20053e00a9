/*
 * Holds a list of ids of any type.
 */
package com.evnetec.cn.smarthomeclient;

import java.util.ArrayList;
import java.util.List;

public class clsDevice {	
	public static final String TAG = clsDevice.class.getSimpleName();

	public List<Object> liId = new ArrayList<Object>();
}
