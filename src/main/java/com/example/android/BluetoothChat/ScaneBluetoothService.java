/*
 * Runs a Bluetooth discovery scan as a started service and reports what it finds. onCreate
 * registers one receiver for the discovery-started, device-found and discovery-finished
 * broadcasts. Each start request clears the collected set and restarts discovery. The receiver
 * rebroadcasts the start as ACTION_START_DISCOVERY, forwards every found device's name and address
 * to clsGlobal.ActiveFragment, and keeps devices named "Electronic Scale". When discovery finishes
 * it stops the service, while the static discoverying flag tracks whether a scan is running.
 */
package com.example.android.BluetoothChat;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.evnetec.cn.smarthomeclient.clsGlobal;
import com.evnetec.cn.smarthomeclient.clsMsgComp;

import java.util.HashSet;
import java.util.Set;

public class ScaneBluetoothService extends Service {

	public static String ACTION = "ScaneBluetoothService";
	public static final String ACTION_START_DISCOVERY = "ACTION_START_DISCOVERY";
	private static String TAG = "ScaneBluetoothService";
	/**
	 * Static so other classes can read it without a reference to the service; set true just before
	 * startDiscovery and false when the finished broadcast arrives.
	 */
	public static boolean discoverying = false;
	/** Member object for the chat services */
	public BluetoothChatService mChatService = null;
	private BluetoothAdapter mBtAdapter;
	/**
	 * Holds only devices whose name is exactly "Electronic Scale"; being a HashSet, a device
	 * reported twice in one scan is stored once.
	 */
	Set<BluetoothDevice> devices = new HashSet<BluetoothDevice>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		registerReceiver(mReceiver, filter);
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(mReceiver, filter);
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		this.registerReceiver(mReceiver, filter);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		devices.clear();
		doDiscovery();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 停止搜索
		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
		}

		// 注销广播接收器
		this.unregisterReceiver(mReceiver);
		stopSelf();
	}

	private void doDiscovery() {
		if (devices.size() > 0)
			devices.clear();

		if (mBtAdapter != null) {

			// 如果正在搜索，停止该搜索
			if (mBtAdapter.isDiscovering()) {
				mBtAdapter.cancelDiscovery();
				discoverying = false;
			}
			// 开始搜索设备
			discoverying = true;
			mBtAdapter.startDiscovery();
		}
	}

	// The BroadcastReceiver that listens for discovered devices and
	// stops the service when discovery is finished
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {// 开始扫描
				Intent msg = new Intent(ACTION_START_DISCOVERY);
				sendBroadcast(msg);
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {// 发现设备

				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				device.getName();
				Log.e("test", "ACTION_FOUND!" + device.getName());
				// 发到前台显示
				clsGlobal.ActiveFragment.PutHandleMessage(
						clsGlobal.CreateHandleMsg(clsMsgComp.Msg_BT_ACTION_FOUND, device.getName() + "\'_\'/" + device.getAddress()));

				if (device != null && device.getName() != null && "Electronic Scale".equals(device.getName())) {
					Log.e(TAG, "连接未绑定设备 ：" + device.getName());
					devices.add(device);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {// 扫描结束
				discoverying = false;
				Log.e(TAG, "FINISHED !!!!! ：" + devices.size());
				// Finishing discovery ends the service, which leads to onDestroy cancelling
				// discovery and unregistering the receiver.
				stopSelf();
			}
		}
	};
}
