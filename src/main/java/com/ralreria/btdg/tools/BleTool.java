/*
 * Process-wide singleton that owns the BluetoothService and routes its results to one
 * DataListener. The constructor creates the service and gives it a BleToolHandler, which turns
 * handler messages into ICallback calls that BleToolCallback forwards to the current listener.
 * init must run first: it stops any earlier connect worker, picks a bonded device by name and
 * starts a DoSomething thread to connect. onStart then either writes a fixed command to the device
 * or reports status message code 1.
 */
package com.ralreria.btdg.tools;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralreria.btdg.calss.Msg;
import com.ralreria.btdg.service.BluetoothService;
import com.example.interfaces.DataListener;
import com.example.interfaces.ICallback;

import java.util.Set;

/**
 * 
 * @类功能说明：连接数据
 */
public class BleTool {

	private static BleTool instance = null;

	/**
	 * Read by onStart to choose between writing to the device and reporting a not-connected
	 * message; nothing shown here sets it.
	 */
	public static boolean isConnected = false;

	public static String userName;
	DataListener listener;
	public static boolean isSendSMS = false;

	private BluetoothService service;

	ICallback callback = new BleToolCallback(this);
	private Handler handler = new BleToolHandler(this);

	public static DoSomething doSome;
	public static BluetoothSocket mySocket;
	public static Thread myThread;

	/**
	 * setupChat must run before setHandler, because it creates the service that setHandler is
	 * called on.
	 */
	private BleTool() {
		setupChat();
		service.setHandler(handler);
	}

	/**
	 * synchronized so two threads calling this first at the same time cannot build two instances.
	 */
	public synchronized static BleTool getInstance() {
		if (instance == null) {
			instance = new BleTool();
		}
		return instance;
	}

	public ICallback getCall() {
		return this.callback;
	}

	public BluetoothService getService() {
		return service;
	}

	public void init(String name, Context context, DataListener listener) {
		this.listener = listener;
		BleTool.userName = name;
		Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
		if (doSome != null) {
			doSome.stopRequest();
			doSome = null;
		}
		if (myThread != null) {
			myThread.interrupt();
			mySocket = null;
			myThread = null;
		}
		// A null or empty user name only shows a prompt dialog; no device is chosen and no connect
		// thread starts.
		if (userName == null || userName.equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("请选择一个用户").setPositiveButton("确定", null).show();
		} else {
			// When several bonded devices match, each setDevice call replaces the previous one, so
			// the last match in the set's iteration order is used.
			for (BluetoothDevice device : pairedDevices) {
				if (device != null) {
					if ("Dual-SPP".equals(device.getName()) || "Bluetooth BP".equals(device.getName())
							|| "SPP-CA".equals(device.getName())) {
						getService().setDevice(device);
					}
				}
			}
			doSome = new DoSomething(context);
			new Thread(doSome).start();
		}
	}

	public void onStart(DataListener listener) {
		this.listener = listener;
		if (isConnected) {
			// Fixed six-byte command, sent only while connected.
			byte[] buff = new byte[] { (byte) 0xFD, (byte) 0xFD, (byte) 0xFA, 0x05, 0x0D, 0x0A };
			getInstance().getService().write(buff);
		} else {
			// what 1 is routed by BleToolHandler to onMessage, so the listener receives a Msg with
			// code 1.
			Message msg = handler.obtainMessage(1);
			Bundle bundle = new Bundle();
			bundle.putParcelable("bean", new Msg(1, null));
			msg.setData(bundle);
			msg.sendToTarget();
		}
	}

	public void setupChat() {
		if (service == null)
			service = new BluetoothService();
	}

}
